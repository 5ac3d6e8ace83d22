/*
 * Robolectric tests drive the editor screens through their views and check the visible results and
 * started activities. Before each test, an 80 by 60 bitmap of one colour is put in
 * AppState.baseBitmap and ImageEditingActivity is built on it. The tests can then compare
 * displayed pixels and bitmap identity with that known photo. List entries are chosen by a press
 * and a release at an entry's centre, so they go through HorizontalListView's tap handling.
 * Colours read back from the saved JPEG are compared within a tolerance.
 */
package platinum.app.diwaliphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import platinum.app.diwaliphotoeditor.SplashExit.activities.ShareActivity;
import platinum.app.diwaliphotoeditor.aa.Activities.AddTextActivity;
import platinum.app.diwaliphotoeditor.aa.Activities.CropImageActivity;
import platinum.app.diwaliphotoeditor.aa.Activities.ImageEditingActivity;
import platinum.app.diwaliphotoeditor.aa.Utilities.AppState;
import platinum.app.diwaliphotoeditor.aa.Utilities.HorizontalListView;

public class EditorTest extends Harness {
    /**
     * An opaque colour used to tell the untouched photo apart from an effect's output or a frame.
     */
    private static final int PHOTO = 0xFF3366CC;
    private ImageEditingActivity editor;

    @Before
    public void openEditor() {
        // Set before the activity is built so the editor opens on this exact bitmap object; later
        // tests check identity against it.
        AppState.baseBitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        AppState.baseBitmap.eraseColor(PHOTO);
        editor = Robolectric.buildActivity(ImageEditingActivity.class).setup().get();
        idle(100);
    }

    private ImageView photo() {
        // The displayed photo is the first child of the gallery container.
        return (ImageView) ((ViewGroup) editor.findViewById(R.id.fl_gallery_img)).getChildAt(0);
    }

    private ViewGroup stickers() {
        return (ViewGroup) editor.findViewById(R.id.fl_sticker);
    }

    /** Opens the panel of button and taps entry position of its list. */
    private void pick(int button, int list, int position) {
        // Button 0 means the list is already showing, so no panel needs opening.
        if (button != 0) {
            editor.findViewById(button).performClick();
            idle(100);
        }
        HorizontalListView items = (HorizontalListView) editor.findViewById(list);
        View item = items.getChildAt(position);
        // The press is at the entry's horizontal centre and 20 px down, inside the row. A press
        // and release with no movement is a single tap, which becomes an item click on that
        // child's index.
        float x = item.getLeft() + item.getWidth() / 2f;
        touch(items, MotionEvent.ACTION_DOWN, x, 20);
        touch(items, MotionEvent.ACTION_UP, x, 20);
    }

    private static int pixel(ImageView view) {
        // Reads one pixel near the corner of the bitmap the ImageView shows; this requires a
        // BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(2, 2);
    }

    private int framePixel(int frame) {
        return BitmapFactory.decodeResource(editor.getResources(), frame).getPixel(2, 2);
    }

    private static boolean near(int expected, int actual) {
        // Sums the absolute red, green and blue differences and ignores alpha. For example, off by
        // 10 in each channel gives 30, which fails.
        return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 30;
    }

    @Test
    public void cropKeepsTheChosenRectangleAndOpensTheEditor() {
        // A 200 by 100 blue photo with a single red marker at (10, 50), so the crop's position can
        // be checked.
        AppState.selectedBitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        AppState.selectedBitmap.eraseColor(Color.BLUE);
        AppState.selectedBitmap.setPixel(10, 50, Color.RED);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class).setup().get();
        idle(100);
        View cropView = crop.findViewById(R.id.crop_view);
        // top is the upper edge of a band half the view's width tall, centred vertically. The drag
        // goes from the view's right edge to its middle at that height. The assertions expect a
        // 100 by 100 result with the red marker still at (10, 50).
        float width = cropView.getWidth(), top = (cropView.getHeight() - width / 2) / 2;
        drag(cropView, width, top, width / 2, top);
        crop.findViewById(R.id.btn_crop_done).performClick();
        assertEquals(100, AppState.baseBitmap.getWidth());
        assertEquals(100, AppState.baseBitmap.getHeight());
        assertEquals(Color.RED, AppState.baseBitmap.getPixel(10, 50));
        // Finishing the crop both starts the editor and closes the crop screen.
        assertEquals(ImageEditingActivity.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void frameTapChangesTheOverlayAndHighlight() {
        HorizontalListView frames = (HorizontalListView) editor.findViewById(R.id.hlv_frame);
        assertEquals(15, frames.getChildCount());
        // Entry 3 is expected to apply frame4, and after it the highlight sits on entry 3 while
        // entry 0 turns transparent.
        pick(0, R.id.hlv_frame, 3);
        assertEquals(framePixel(R.drawable.frame4), pixel((ImageView) editor.findViewById(R.id.frame_img)));
        assertEquals(editor.getResources().getColor(R.color.selecter_color), ((ColorDrawable) frames.getChildAt(3).getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) frames.getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void adjustBarsStartCentredAndRecolourThePhoto() {
        SeekBar brightness = (SeekBar) editor.findViewById(R.id.seek_brightness);
        SeekBar contrast = (SeekBar) editor.findViewById(R.id.seek_contrast);
        SeekBar saturation = (SeekBar) editor.findViewById(R.id.seek_saturation);
        // The bars start at 100, 75 and 256 of 512. No colour filter is set until one of them
        // moves.
        assertEquals(100, brightness.getProgress());
        assertEquals(75, contrast.getProgress());
        assertEquals(256, saturation.getProgress());
        assertEquals(512, saturation.getMax());
        assertNull(photo().getColorFilter());
        brightness.setProgress(150);
        assertNotNull(photo().getColorFilter());
    }

    @Test
    public void effectAppliesAfterTwoSecondsAndNoneRestores() {
        // Two quick taps on "none" before any effect keep the photo.
        pick(R.id.effect, R.id.hlv_effect, 0);
        pick(0, R.id.hlv_effect, 0);
        idle(2000);
        // Comparing object identity shows the photo was not replaced at all.
        assertSame(AppState.baseBitmap, ((BitmapDrawable) photo().getDrawable()).getBitmap());
        pick(0, R.id.hlv_effect, 1);
        // The progress panel shows while the effect runs and is hidden after the two-second wait.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.llProgress).getVisibility());
        idle(2000);
        assertEquals(View.GONE, editor.findViewById(R.id.llProgress).getVisibility());
        assertNotEquals(PHOTO, pixel(photo()));
        // The displayed pixel changed while baseBitmap did not, so the effect draws into another
        // bitmap.
        assertEquals(PHOTO, AppState.baseBitmap.getPixel(2, 2));
        pick(0, R.id.hlv_effect, 0);
        idle(2000);
        // Choosing "None" again shows the very same baseBitmap object.
        assertSame(AppState.baseBitmap, ((BitmapDrawable) photo().getDrawable()).getBitmap());
    }

    @Test
    public void stickerMovesScalesSelectsAndDeletes() {
        pick(R.id.sticker, R.id.hlv_sticker, 0);
        idle(100);
        View first = stickers().getChildAt(0);
        // 64 px, centred on the 320 x 470 layer: 128..192 x 203..267.
        assertTrue(drag(stickers(), 160, 235, 200, 235));
        // The scale handle on the far corner doubles it around its centre (200, 235).
        drag(stickers(), 232, 267, 264, 299);
        // The point (140, 235) lies inside the enlarged sticker; before scaling it would have been
        // left of its 168 px edge.
        assertTrue(touch(stickers(), MotionEvent.ACTION_DOWN, 140, 235));
        touch(stickers(), MotionEvent.ACTION_UP, 140, 235);
        // A second sticker becomes current; touching the first selects it and brings it to front.
        pick(0, R.id.hlv_sticker, 1);
        idle(100);
        View second = stickers().getChildAt(1);
        assertSame(second, ImageEditingActivity.currentSticker);
        // Moves the second sticker by -100 and -135 to 28..92 by 68..132, clear of the first.
        drag(stickers(), 160, 235, 60, 100);
        // The point (250, 235) is on the first sticker only. A press and release without movement
        // selects it and raises it to the top child index.
        assertTrue(drag(stickers(), 250, 235, 250, 235));
        assertSame(first, ImageEditingActivity.currentSticker);
        assertSame(first, stickers().getChildAt(1));
        // The delete handle sits on the first corner, now at (136, 171).
        touch(stickers(), MotionEvent.ACTION_DOWN, 136, 171);
        // Only the second sticker remains, so it drops to index 0.
        assertEquals(1, stickers().getChildCount());
        assertSame(second, stickers().getChildAt(0));
    }

    @Test
    public void textBecomesAStickerAtItsOpacity() {
        editor.findViewById(R.id.text).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        // The text screen is started for a result with request code 111.
        assertEquals(111, request.requestCode);
        AddTextActivity text = Robolectric.buildActivity(AddTextActivity.class, request.intent).setup().get();
        text.findViewById(R.id.btn_text_done).performClick();
        // An empty text is refused with a toast, and the screen stays open.
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        assertFalse(text.isFinishing());
        ((EditText) text.findViewById(R.id.et_text)).setText("Diwali");
        ((SeekBar) text.findViewById(R.id.seek_opacity)).setProgress(128);
        text.findViewById(R.id.btn_text_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        // Handing the result to the editor turns the drawn text into one sticker.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(1, stickers().getChildCount());
        int alpha = 0;
        Bitmap sticker = AppState.editBitmap;
        // The highest alpha over all pixels is taken because glyph edges are fainter; opacity 128
        // should cap it at 128, within 1 for rounding.
        for (int x = 0; x < sticker.getWidth(); x++) {
            for (int y = 0; y < sticker.getHeight(); y++) {
                alpha = Math.max(alpha, Color.alpha(sticker.getPixel(x, y)));
            }
        }
        assertEquals(128, alpha, 1);
    }

    @Test
    public void photoDragsAndPinchZooms() {
        ImageView photo = photo();
        float[] before = new float[9], after = new float[9];
        photo.getImageMatrix().getValues(before);
        // Values 2 and 5 are the matrix's x and y translation, which must grow by exactly the 30
        // and 20 dragged.
        drag(photo, 100, 100, 130, 120);
        photo.getImageMatrix().getValues(after);
        assertEquals(before[2] + 30, after[2], 0.01);
        assertEquals(before[5] + 20, after[5], 0.01);
        touch(photo, MotionEvent.ACTION_DOWN, 100, 200);
        // The second pointer goes down 50 px from the first, above the 10 px threshold, so zooming
        // starts about (125, 200).
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 200, 150, 200);
        // Spreading to 100 px apart doubles the scale, read from value 0 of the matrix; before is
        // reused to hold the new values.
        touch(photo, MotionEvent.ACTION_MOVE, 75, 200, 175, 200);
        photo.getImageMatrix().getValues(before);
        assertEquals(after[0] * 2, before[0], 0.01);
    }

    @Test
    public void resetAsksThenRestoresEverythingOnYesOnly() {
        // Sets up a frame, a sticker and a brightness change, so the reset has something to undo
        // in each.
        pick(0, R.id.hlv_frame, 5);
        pick(R.id.sticker, R.id.hlv_sticker, 2);
        ((SeekBar) editor.findViewById(R.id.seek_brightness)).setProgress(180);
        editor.findViewById(R.id.reset).performClick();
        // The negative button must leave everything as it was.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertEquals(1, stickers().getChildCount());
        assertNotNull(photo().getColorFilter());
        editor.findViewById(R.id.reset).performClick();
        // The positive button clears the stickers, recentres brightness at 100, restores frame1
        // and shows baseBitmap again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(0, stickers().getChildCount());
        assertEquals(100, ((SeekBar) editor.findViewById(R.id.seek_brightness)).getProgress());
        assertEquals(framePixel(R.drawable.frame1), pixel((ImageView) editor.findViewById(R.id.frame_img)));
        assertSame(AppState.baseBitmap, ((BitmapDrawable) photo().getDrawable()).getBitmap());
    }

    private ShadowActivity.IntentForResult save() {
        editor.findViewById(R.id.save).performClick();
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    @Test
    public void saveWritesTheJpegWithPhotoAndFrame() {
        ShadowActivity.IntentForResult share = save();
        // Saving opens ShareActivity for a result with request code 1111.
        assertEquals(1111, share.requestCode);
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        File saved = new File(ImageEditingActivity.savedPath);
        assertTrue(saved.getParentFile().getName().equals(editor.getString(R.string.app_name)));
        // The file lies in a folder named after the app, and its name is eight digits, an
        // underscore, six digits and .jpg.
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        // The centre should show the photo and the left edge the frame's colour, compared with
        // near because JPEG shifts colours.
        assertTrue(near(PHOTO, jpeg.getPixel(160, 235)));
        assertTrue(near(framePixel(R.drawable.frame1), jpeg.getPixel(3, 235)));
        // The first broadcast the app sent must carry the saved file's Uri.
        Intent scan = shadowOf(editor.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Uri.fromFile(saved), scan.getData());
    }

    @Test
    public void shareSendsTheCreationAndDoneClosesTheEditor() {
        ShadowActivity.IntentForResult request = save();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, request.intent).setup().get();
        assertNotNull(((ImageView) share.findViewById(R.id.iv_saved)).getDrawable());
        share.findViewById(R.id.btn_share).performClick();
        // The started activity wraps the send intent in EXTRA_INTENT, as a chooser does.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared through the app's content provider authority, not as a file Uri.
        assertEquals("platinum.app.diwaliphotoeditor.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(new File(ImageEditingActivity.savedPath).getName()));
        share.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        // Done returns OK, and passing that result to the editor must close the editor as well.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backClosesTheEditor() {
        // The back arrow finishes the editor directly, with no dialog.
        editor.findViewById(R.id.iv_back).performClick();
        assertTrue(editor.isFinishing());
    }
}
