/*
 * Builds a photo editing screen that stacks the photo, a decorative frame and movable stickers in
 * layers, then exports the result as one JPEG. bindViews wires the toolbar and four bottom panels:
 * frames, brightness/contrast/saturation sliders, preset effects and stickers. onClick shows one
 * panel at a time, or hands off to AddTextActivity (request 111) or the save-and-share flow
 * (request 1111). The sliders put a color filter on photoView, while an effect swaps photoView's
 * bitmap for a filtered copy of AppState.baseBitmap after a delay. Stickers are tracked in
 * stickerViews and the static currentSticker, and the static deselectListener takes a sticker out
 * of edit state when the layout is touched or a toolbar button is pressed.
 */
package platinum.app.diwaliphotoeditor.aa.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import platinum.app.diwaliphotoeditor.R;
import platinum.app.diwaliphotoeditor.SplashExit.activities.ShareActivity;
import platinum.app.diwaliphotoeditor.aa.Utilities.AppState;
import platinum.app.diwaliphotoeditor.aa.Utilities.HorizontalListView;
import platinum.app.diwaliphotoeditor.aa.adapter.EffectAdapter;
import platinum.app.diwaliphotoeditor.aa.adapter.FrameAdapter;
import platinum.app.diwaliphotoeditor.aa.adapter.StickerAdapter;
import platinum.app.diwaliphotoeditor.aa.model.ItemModel;
import platinum.app.diwaliphotoeditor.aa.touch.ImageTouchListener;
import platinum.app.diwaliphotoeditor.aa.sticker.OnEditDeselectListener;
import platinum.app.diwaliphotoeditor.aa.sticker.StickerView;

@SuppressLint("ClickableViewAccessibility")
public class ImageEditingActivity extends AppCompatActivity implements View.OnClickListener {

    static {
        // Runs once, when the class is first initialised, so the native code that the photofilters
        // Filter objects rely on is loaded before any effect can be applied in initEffects.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Static, so it is shared by every instance of this screen and works through the static
     * currentSticker; deselect does nothing when no sticker has been picked yet, which keeps the
     * touch handler and onClick from failing on a fresh screen.
     */
    public static OnEditDeselectListener deselectListener = new OnEditDeselectListener() {
        @Override
        public void deselect() {
            if (ImageEditingActivity.currentSticker != null) {
                ImageEditingActivity.currentSticker.setInEdit(false);
            }
        }
    };
    /**
     * Absolute path of the last JPEG that saveBitmap tried to write, made of the external storage
     * root, the app_name folder and the timestamped file name.
     */
    public static String savedPath;
    /**
     * The sticker that is in edit state; setCurrentSticker and the sticker listeners switch it,
     * and deselectListener clears its edit state without dropping the reference.
     */
    public static StickerView currentSticker;
    /**
     * The last capture of mainLayout taken by shareImage, kept in a static field after the JPEG is
     * written.
     */
    public static Bitmap savedBitmap;
    ArrayList<ItemModel> effectItems;
    /**
     * Stays null until an effect at positions 1 to 16 is tapped; position 0 sets noFilterSelected
     * instead, and the delayed runnable reads this field only when that flag is false.
     */
    Filter activeFilter;
    private FrameLayout galleryContainer;
    private ImageView photoView;
    private ImageView frameImage;
    private ImageView frameButton;
    private ImageView adjustButton;
    private ImageView effectButton;
    private ImageView stickerButton;
    private ImageView textButton;
    private ImageView backButton;
    private ImageView resetButton;
    private ImageView saveButton;
    private TextView titleText;
    private FrameLayout mainLayout;
    private FrameLayout stickerLayer;
    private FrameLayout panelLayout;
    private HorizontalListView frameList;
    private ArrayList<ItemModel> frameItems;
    private FrameAdapter frameAdapter;
    private LinearLayout adjustPanel;
    private SeekBar seekBrightness;
    private SeekBar seekContrast;
    private SeekBar seekSaturation;
    private HorizontalListView effectList;
    private EffectAdapter effectAdapter;
    private HorizontalListView stickerList;
    private ArrayList<Integer> stickerIds;
    private StickerAdapter stickerAdapter;
    /**
     * Insertion order of the stickers on stickerLayer; onBringToFront moves an entry to the end,
     * and onRemove and reset take entries out.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();
    private int selectedEffect;
    /**
     * Fresh mutable copy of AppState.baseBitmap made for every effect, so each effect starts from
     * the untouched photo and does not stack on an earlier one.
     */
    private Bitmap workingBitmap;
    private CardView progressCard;
    private int screenWidth;
    private int screenHeight;
    /**
     * True when the last effect tap was position 0, meaning the delayed runnable shows
     * AppState.baseBitmap unchanged.
     */
    private boolean noFilterSelected = false;
    private InterstitialAd interstitialAd;

    /**
     * Draws the whole view tree of the layout into a new ARGB_8888 bitmap of its current size, so
     * the photo, frame and stickers come out as one image; the layout must already be measured,
     * because Bitmap.createBitmap throws for a width or height of 0.
     */
    private Bitmap captureLayout(FrameLayout frameLayout) {
        Bitmap capturedBitmap = Bitmap.createBitmap(frameLayout.getWidth(), frameLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(capturedBitmap);
        frameLayout.draw(bitmapCanvas);
        return capturedBitmap;
    }

    /**
     * Creates the interstitial with the admob_interstitial unit id; nothing loads here, and
     * onCreate calls requestAd right after this so the field is set before loading.
     */
    private void initInterstitialAd(Context context) {
        this.interstitialAd = new InterstitialAd(context);
        this.interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_interstitial));
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void a() {
                super.a();
            }

            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                Log.i("dsityadmobintr", "onAdFailedToLoad: " + error);
            }

            @Override
            public void b() {
                super.b();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Loads a new ad each time one is closed, so showInterstitialAd has a loaded ad
                // ready for the next save.
                ImageEditingActivity.this.requestAd();
            }

            @Override
            public void d() {
                super.d();
            }
        });
    }

    /**
     * Writes the bitmap as a full-quality JPEG into an app_name folder under external storage,
     * then asks the media scanner to index it; returns true only when the write and the broadcast
     * both finish without an exception.
     */
    private boolean saveBitmap(Bitmap bitmap) {
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name);
        File file = new File(dirPath);
        // The return value is not checked; if the folder cannot be made, the FileOutputStream
        // below throws and the method returns false.
        file.mkdirs();

        // The name has second resolution, for example yyyyMMdd_HHmmss plus .jpg, so two saves
        // within the same second get the same name and the second file replaces the first.
        String name = (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new Date()) + ".jpg";
        File file1 = new File(file, name);

        // Set before the write, so it holds this path even when the method goes on to return
        // false.
        this.savedPath = "" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + name;

        try {
            OutputStream fOut = new FileOutputStream(file1);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();

            // Broadcasts the new file's Uri so the media scanner adds it to the device's media
            // index without waiting for a rescan.
            Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            Uri contentUri = Uri.fromFile(file1);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Tints all seven action buttons white and then only the given one with selecter_color, so
     * exactly one of them looks selected; backButton is left alone. The slide-up animation is
     * attached to the panel container on every call.
     */
    private void highlightButton(ImageView button) {
        frameButton.setColorFilter(getResources().getColor(R.color.white));
        adjustButton.setColorFilter(getResources().getColor(R.color.white));
        effectButton.setColorFilter(getResources().getColor(R.color.white));
        stickerButton.setColorFilter(getResources().getColor(R.color.white));
        textButton.setColorFilter(getResources().getColor(R.color.white));
        resetButton.setColorFilter(getResources().getColor(R.color.white));
        saveButton.setColorFilter(getResources().getColor(R.color.white));

        button.setColorFilter(getResources().getColor(R.color.selecter_color));

        panelLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_up_slide));
    }

    /**
     * Takes the previous sticker out of edit state before pointing currentSticker at the new one,
     * so at most one sticker shows as being edited; newSticker must not be null, because it is
     * called on right away.
     */
    private void setCurrentSticker(StickerView newSticker) {
        if (ImageEditingActivity.currentSticker != null) {
            ImageEditingActivity.currentSticker.setInEdit(false);
        }
        ImageEditingActivity.currentSticker = newSticker;
        ImageEditingActivity.currentSticker.setInEdit(true);
    }

    /**
     * Must run after setContentView, since it looks up every view in activity_image_editing. It
     * wires the buttons, builds photoView from AppState.baseBitmap, fills the four panels and ends
     * by selecting the frame tool, whose list initFrames leaves visible.
     */
    private void bindViews() {
        frameButton = (ImageView) findViewById(R.id.frame);
        frameButton.setOnClickListener(this);

        adjustButton = (ImageView) findViewById(R.id.adjust);
        adjustButton.setOnClickListener(this);

        effectButton = (ImageView) findViewById(R.id.effect);
        effectButton.setOnClickListener(this);

        stickerButton = (ImageView) findViewById(R.id.sticker);
        stickerButton.setOnClickListener(this);

        textButton = (ImageView) findViewById(R.id.text);
        textButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.titleImageEditing);
        backButton.setOnClickListener(this);

        resetButton = (ImageView) findViewById(R.id.reset);
        resetButton.setOnClickListener(this);

        saveButton = (ImageView) findViewById(R.id.save);
        saveButton.setOnClickListener(this);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        mainLayout = (FrameLayout) findViewById(R.id.fl_main);
        // Sizes the composite area to the full screen in pixels, which is also the size of the
        // bitmap that captureLayout produces when saving.
        mainLayout.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight));
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the touch still goes on to
                // normal handling after the current sticker leaves edit state.
                ImageEditingActivity.deselectListener.deselect();
                return false;
            }
        });

        galleryContainer = (FrameLayout) findViewById(R.id.fl_gallery_img);
        photoView = new ImageView(this);
        // photoView is built in code instead of the layout so confirmReset can throw it away and
        // rebuild it, which drops any effect bitmap and slider color filter in one step.
        photoView.setImageBitmap(AppState.baseBitmap);
        photoView.setOnTouchListener(new ImageTouchListener());
        galleryContainer.addView(photoView);

        frameImage = (ImageView) findViewById(R.id.frame_img);
        // Starts with frame1 on screen, which is also the frame that confirmReset restores.
        frameImage.setImageResource(R.drawable.frame1);

        stickerLayer = (FrameLayout) findViewById(R.id.fl_sticker);

        panelLayout = (FrameLayout) findViewById(R.id.fl_list_panel);

        initFrames();
        initAdjustControls();
        initEffects();
        initStickers();
        highlightButton(frameButton);
    }

    /**
     * Fills the frame panel with 15 entries that use the same drawable for the thumbnail and the
     * full frame, and marks AppState.selectedFrame as selected in the adapter. A tap moves the
     * highlight and swaps frameImage to the tapped frame.
     */
    private void initFrames() {
        frameList = (HorizontalListView) findViewById(R.id.hlv_frame);
        frameItems = new ArrayList<>();
        frameItems.add(new ItemModel(R.drawable.frame1, R.drawable.frame1));
        frameItems.add(new ItemModel(R.drawable.frame2, R.drawable.frame2));
        frameItems.add(new ItemModel(R.drawable.frame3, R.drawable.frame3));
        frameItems.add(new ItemModel(R.drawable.frame4, R.drawable.frame4));
        frameItems.add(new ItemModel(R.drawable.frame5, R.drawable.frame5));
        frameItems.add(new ItemModel(R.drawable.frame6, R.drawable.frame6));
        frameItems.add(new ItemModel(R.drawable.frame7, R.drawable.frame7));
        frameItems.add(new ItemModel(R.drawable.frame8, R.drawable.frame8));
        frameItems.add(new ItemModel(R.drawable.frame9, R.drawable.frame9));
        frameItems.add(new ItemModel(R.drawable.frame10, R.drawable.frame10));
        frameItems.add(new ItemModel(R.drawable.frame11, R.drawable.frame11));
        frameItems.add(new ItemModel(R.drawable.frame12, R.drawable.frame12));
        frameItems.add(new ItemModel(R.drawable.frame13, R.drawable.frame13));
        frameItems.add(new ItemModel(R.drawable.frame14, R.drawable.frame14));
        frameItems.add(new ItemModel(R.drawable.frame15, R.drawable.frame15));

        frameAdapter = new FrameAdapter(ImageEditingActivity.this, frameItems);
        frameList.setAdapter(frameAdapter);
        frameAdapter.setSelectedPosition(AppState.selectedFrame);
        frameAdapter.notifyDataSetChanged();
        frameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                frameAdapter.setSelectedPosition(position);
                frameAdapter.notifyDataSetChanged();

                // Only the frame overlay changes, so the photo, sliders, effect and stickers stay
                // as they are.
                frameImage.setImageResource(frameItems.get(position).getDrawableId());
            }
        });
        frameList.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the three sliders. Each listener rebuilds the whole color filter from all three
     * sliders, its own new progress plus the current progress of the other two, so moving one
     * slider never drops the other two settings.
     */
    private void initAdjustControls() {
        adjustPanel = (LinearLayout) findViewById(R.id.ll_adjust);

        seekBrightness = (SeekBar) findViewById(R.id.seek_brightness);
        // Progress is set before setMax while the default maximum of 100 still applies, and before
        // any listener is attached, so no filter is applied during setup.
        seekBrightness.setProgress(100);
        seekBrightness.setMax(200);
        seekBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Brightness progress 0 to 200 becomes an offset of -100 to +100 added to each
                // color channel; the starting progress 100 gives an offset of 0.
                photoView.setColorFilter(buildColorFilter(seekContrast.getProgress() / 100.0f, progress - 100, seekSaturation.getProgress() / 256.0f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        seekContrast = (SeekBar) findViewById(R.id.seek_contrast);
        // Contrast progress 0 to 150 is divided by 100 into a channel scale of 0 to 1.5; the
        // starting value 75 gives 0.75.
        seekContrast.setProgress(75);
        seekContrast.setMax(150);
        seekContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                photoView.setColorFilter(buildColorFilter(progress / 100.0f, seekBrightness.getProgress() - 100, seekSaturation.getProgress() / 256.0f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        seekSaturation = (SeekBar) findViewById(R.id.seek_saturation);
        // Saturation progress 0 to 512 is divided by 256 into 0 to 2.0; the starting value 256
        // gives 1.0, which leaves saturation unchanged.
        seekSaturation.setMax(512);
        seekSaturation.setProgress(256);
        seekSaturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                photoView.setColorFilter(buildColorFilter(seekContrast.getProgress() / 100.0f, seekBrightness.getProgress() - 100, progress / 256.0f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Fills the effect panel with 17 thumbnail entries, positions 0 to 16. A tap shows
     * progressCard, records the choice in the switch, and applies it to photoView after a delay.
     */
    private void initEffects() {
        effectList = (HorizontalListView) findViewById(R.id.hlv_effect);

        effectItems = new ArrayList<>();
        effectItems.add(new ItemModel(R.mipmap.theme_thumb));
        effectItems.add(new ItemModel(R.mipmap.theme_thumb));
        effectItems.add(new ItemModel(R.mipmap.theme_thumb));
        effectItems.add(new ItemModel(R.mipmap.theme_thumb));
        effectItems.add(new ItemModel(R.mipmap.theme_thumb));
        effectItems.add(new ItemModel(R.mipmap.theme_thumb));
        effectItems.add(new ItemModel(R.mipmap.theme_thumb));
        effectItems.add(new ItemModel(R.mipmap.theme_thumb));
        effectItems.add(new ItemModel(R.mipmap.theme_thumb));
        effectItems.add(new ItemModel(R.mipmap.theme_thumb));
        effectItems.add(new ItemModel(R.mipmap.theme_thumb));
        effectItems.add(new ItemModel(R.mipmap.theme_thumb));
        effectItems.add(new ItemModel(R.mipmap.theme_thumb));
        effectItems.add(new ItemModel(R.mipmap.theme_thumb));
        effectItems.add(new ItemModel(R.mipmap.theme_thumb));
        effectItems.add(new ItemModel(R.mipmap.theme_thumb));
        effectItems.add(new ItemModel(R.mipmap.theme_thumb));

        effectAdapter = new EffectAdapter(ImageEditingActivity.this, effectItems);
        progressCard = (CardView) findViewById(R.id.llProgress);
        effectList.setAdapter(effectAdapter);
        effectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The progress card stays up until the delayed runnable below hides it.
                progressCard.setVisibility(View.VISIBLE);
                effectAdapter.setSelectedPosition(position);
                effectAdapter.notifyDataSetChanged();
                selectedEffect = position;
                noFilterSelected = false;
                // Positions 1 to 15 map to FilterPack.b through FilterPack.p in order, and
                // position 16 maps to FilterPack.a; every position from 0 to 16 has a case,
                // matching the 17 entries.
                switch (position) {
                    case 1: {
                        activeFilter = FilterPack.b(getApplicationContext());
                        Log.i("", "onItemClick: " + selectedEffect);
                    }
                    break;

                    case 2: {
                        activeFilter = FilterPack.c(getApplicationContext());
                        Log.i("", "onItemClick: " + selectedEffect);
                    }
                    break;

                    case 3: {
                        activeFilter = FilterPack.d(getApplicationContext());
                        Log.i("", "onItemClick: " + selectedEffect);
                    }
                    break;

                    case 4: {
                        activeFilter = FilterPack.e(getApplicationContext());
                        Log.i("", "onItemClick: " + selectedEffect);
                    }
                    break;

                    case 5: {
                        activeFilter = FilterPack.f(getApplicationContext());
                        Log.i("", "onItemClick: " + selectedEffect);
                    }
                    break;

                    case 6: {
                        activeFilter = FilterPack.g(getApplicationContext());
                        Log.i("", "onItemClick: " + selectedEffect);
                    }
                    break;

                    case 7: {
                        activeFilter = FilterPack.h(getApplicationContext());
                        Log.i("", "onItemClick: " + selectedEffect);
                    }
                    break;

                    case 8: {
                        activeFilter = FilterPack.i(getApplicationContext());
                        Log.i("", "onItemClick: " + selectedEffect);
                    }
                    break;

                    case 9: {
                        activeFilter = FilterPack.j(getApplicationContext());
                        Log.i("", "onItemClick: " + selectedEffect);
                    }
                    break;

                    case 10: {
                        activeFilter = FilterPack.k(getApplicationContext());
                        Log.i("", "onItemClick: " + selectedEffect);
                    }
                    break;

                    case 11: {
                        activeFilter = FilterPack.l(getApplicationContext());
                        Log.i("", "onItemClick: " + selectedEffect);
                    }
                    break;

                    case 12: {
                        activeFilter = FilterPack.m(getApplicationContext());
                        Log.i("", "onItemClick: " + selectedEffect);
                    }
                    break;

                    case 13: {
                        activeFilter = FilterPack.n(getApplicationContext());
                        Log.i("", "onItemClick: " + selectedEffect);
                    }
                    break;

                    case 14: {
                        activeFilter = FilterPack.o(getApplicationContext());
                        Log.i("", "onItemClick: " + selectedEffect);
                    }
                    break;

                    case 15: {
                        activeFilter = FilterPack.p(getApplicationContext());
                        Log.i("", "onItemClick: " + selectedEffect);
                    }
                    break;

                    case 16: {
                        activeFilter = FilterPack.a(getApplicationContext());
                        Log.i("", "onItemClick: " + selectedEffect);
                    }
                    break;

                    // Position 0 only sets the flag and leaves activeFilter as it was; the
                    // runnable checks the flag first, so that stale filter is not used.
                    case 0:
                        noFilterSelected = true;
                        Log.i("", "onItemClick: " + selectedEffect);

                }

                // The switch above only records the choice; the image changes 2000 ms later on
                // this thread's looper. Each tap posts its own runnable, and each one applies the
                // latest choice: activeFilter, or the photo itself when noFilterSelected is set.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (noFilterSelected) {
                            photoView.setImageBitmap(AppState.baseBitmap);
                        } else {
                            // A mutable ARGB_8888 copy is filtered, so AppState.baseBitmap stays
                            // the untouched source for later effects and for position 0. The
                            // slider color filter sits on photoView and not in the bitmap, so it
                            // stays on top of whichever bitmap is set here.
                            workingBitmap = AppState.baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            photoView.setImageBitmap(activeFilter.processFilter(workingBitmap));
                        }
                        progressCard.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        });
    }

    /**
     * Fills the sticker panel with 20 drawables. Each tap builds a new StickerView from the tapped
     * drawable, adds it to stickerLayer and stickerViews, and makes it the current sticker.
     */
    private void initStickers() {
        stickerList = (HorizontalListView) findViewById(R.id.hlv_sticker);
        stickerIds = new ArrayList<>();

        stickerIds.add(R.drawable.sticker_1);

        stickerIds.add(R.drawable.sticker_2);

        stickerIds.add(R.drawable.sticker_3);

        stickerIds.add(R.drawable.sticker_4);

        stickerIds.add(R.drawable.sticker_6);

        stickerIds.add(R.drawable.sticker_9);

        stickerIds.add(R.drawable.sticker_10);

        stickerIds.add(R.drawable.sticker_11);

        stickerIds.add(R.drawable.sticker_12);

        stickerIds.add(R.drawable.sticker_13);

        stickerIds.add(R.drawable.sticker_14);

        stickerIds.add(R.drawable.sticker_15);

        stickerIds.add(R.drawable.sticker_17);

        stickerIds.add(R.drawable.sticker_18);

        stickerIds.add(R.drawable.sticker_20);

        stickerIds.add(R.drawable.sticker_21);

        stickerIds.add(R.drawable.sticker_22);

        stickerIds.add(R.drawable.sticker_23);

        stickerIds.add(R.drawable.sticker_24);

        stickerIds.add(R.drawable.sticker_25);


        stickerAdapter = new StickerAdapter(ImageEditingActivity.this, stickerIds);
        stickerList.setAdapter(stickerAdapter);
        stickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new view is made on every tap, so tapping the same thumbnail twice gives two
                // separate stickers.
                final StickerView stickerView = new StickerView(ImageEditingActivity.this);
                stickerView.setBitmap(BitmapFactory.decodeResource(getResources(), stickerIds.get(position)));
                stickerView.setOperationListener(new StickerView.StickerOperationListener() {
                    @Override
                    public void onRemove() {
                        // Removes the sticker from both the tracking list and the layer, so
                        // stickerViews stays in step with what is on screen.
                        stickerViews.remove(stickerView);
                        stickerLayer.removeView(stickerView);
                    }

                    @Override
                    public void onSelect(StickerView v) {
                        // Unlike setCurrentSticker, this calls straight on currentSticker, which
                        // is set by the time any sticker can be selected, since adding a sticker
                        // always makes it current.
                        currentSticker.setInEdit(false);
                        currentSticker = v;
                        currentSticker.setInEdit(true);
                    }

                    @Override
                    public void onBringToFront(StickerView v) {
                        // Moves the sticker to the end of stickerViews; with list [A, B, C] and v
                        // = A, currPos is 0 and lastPos is 2, so A is removed and appended, giving
                        // [B, C, A]. A sticker that is already last is left in place.
                        int currPos = stickerViews.indexOf(v);
                        int lastPos = stickerViews.size() - 1;

                        if (currPos == lastPos) {
                            return;
                        }

                        stickerViews.add(stickerViews.remove(currPos));
                    }
                });

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                stickerView.setLayoutParams(new FrameLayout.LayoutParams(200, 200, Gravity.CENTER));
                // The params given to addView are what the view gets inside stickerLayer.
                stickerLayer.addView(stickerView, params);
                stickerViews.add(stickerView);
                // The new sticker goes into edit state at once and the one before it leaves edit
                // state.
                setCurrentSticker(stickerView);
            }
        });
    }

    /**
     * Asks before reverting; YES rebuilds the photo view, restores frame1, clears every sticker
     * and sets the sliders back to their starting values, while NO just closes the dialog.
     */
    private void confirmReset() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Are you sure you want to revert all changes?");

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Removes the old photoView together with its effect bitmap and color filter, and
                // adds a new one showing AppState.baseBitmap with a new touch listener.
                galleryContainer.removeAllViews();
                photoView = new ImageView(ImageEditingActivity.this);
                photoView.setImageBitmap(AppState.baseBitmap);
                photoView.setOnTouchListener(new ImageTouchListener());
                galleryContainer.addView(photoView);
                frameImage.setImageResource(R.drawable.frame1);
                // Clears both the layer and the list, so nothing in stickerViews points at a view
                // that is no longer shown.
                stickerLayer.removeAllViews();
                stickerViews.clear();
                // setProgress fires the listeners, which now target the new photoView, only when a
                // value actually changes, so the new view gets a filter from these defaults
                // (contrast 0.75, offset 0, saturation 1.0) only if a slider had been moved.
                seekBrightness.setProgress(100);
                seekContrast.setProgress(75);
                seekSaturation.setProgress(256);
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

// Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * onClick calls deselect before this, so no sticker is in edit state when mainLayout is drawn
     * into the bitmap.
     */
    private void shareImage() {
        // The capture is taken and written to storage, and ShareActivity starts only once it is
        // saved. Request code 1111 brings its result back to onActivityResult.
        savedBitmap = captureLayout(mainLayout);

        if (saveBitmap(savedBitmap)) {
            startActivityForResult(new Intent(this, ShareActivity.class), 1111);
        }
        // Runs whether or not the save worked and right after ShareActivity is started.
        showInterstitialAd();
    }

    /**
     * Does nothing until initInterstitialAd has created the ad; it is called from onCreate and
     * again each time an ad is closed.
     */
    private void requestAd() {
        if (interstitialAd != null) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    private void showInterstitialAd() {
        // Shows the interstitial only when one exists and is loaded; otherwise nothing is shown.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * The result may be a different object from the argument, so callers must use the return
     * value; onActivityResult stores it back into AppState.editBitmap.
     */
    public Bitmap fillWithColor(Bitmap bitmap, int selectedColor) {
        if (!bitmap.isMutable()) {
            // A Canvas can draw only into a mutable bitmap, so an immutable input is first copied
            // into a mutable ARGB_8888 bitmap.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        // Scale the bitmap's alpha by the lowest byte of the given value
        Canvas bmpCanvas = new Canvas(bitmap);
        // With DST_IN the source color is used only for its alpha, so each pixel keeps its color
        // and has its alpha multiplied by that byte over 255: a low byte of 0xFF leaves the bitmap
        // unchanged, 0x80 roughly halves every alpha, and 0 makes it fully transparent.
        bmpCanvas.drawColor((selectedColor & 0xff) << 24, PorterDuff.Mode.DST_IN);

        return bitmap;
    }

    /**
     * Builds the slider filter from the three values that the slider listeners derive: each RGB
     * channel is first multiplied by contrast and offset by brightness, and then the saturation
     * change is applied.
     */
    public ColorMatrixColorFilter buildColorFilter(float contrast, float brightness, float saturation) {
        ColorMatrix saturationMatrix = new ColorMatrix();
        saturationMatrix.setSaturation(saturation);

        float scale = contrast;
        float translate = brightness;

        // Row form of the 4x5 color matrix: for a red value of 100 with contrast 1.0 and
        // brightness 20, red becomes 1.0 * 100 + 20 = 120; the last row keeps alpha as it is.
        // Results past the 0 to 255 range are clamped when the filter is drawn.
        ColorMatrix colorScale = new ColorMatrix(new float[]{
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0
        });
        // postConcat puts the saturation matrix after the scale-and-offset matrix, so saturation
        // works on the already adjusted colors.
        colorScale.postConcat(saturationMatrix);
        return new ColorMatrixColorFilter(colorScale);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Result of the text tool started from onClick. AppState.editBitmap has its alpha
                // scaled by the low byte of AppState.fillColor, is doubled in size and is then
                // added as a new sticker in the same way as initStickers does.
                case 111:
                    final StickerView stickerView = new StickerView(ImageEditingActivity.this);
                    AppState.editBitmap = fillWithColor(AppState.editBitmap, AppState.fillColor);
                    // Doubles both sides with no filtering, so a 150x40 bitmap becomes 300x80 with
                    // hard pixel edges.
                    AppState.editBitmap = Bitmap.createScaledBitmap(AppState.editBitmap, AppState.editBitmap.getWidth() * 2, AppState.editBitmap.getHeight() * 2, false);

                    stickerView.setBitmap(AppState.editBitmap);
                    stickerView.setOperationListener(new StickerView.StickerOperationListener() {
                        @Override
                        public void onRemove() {
                            stickerViews.remove(stickerView);
                            stickerLayer.removeView(stickerView);
                        }

                        @Override
                        public void onSelect(StickerView view) {
                            currentSticker.setInEdit(false);
                            currentSticker = view;
                            currentSticker.setInEdit(true);
                        }

                        @Override
                        public void onBringToFront(StickerView v) {
                            int currPos = stickerViews.indexOf(v);
                            int lastPos = stickerViews.size() - 1;

                            if (currPos == lastPos) {
                                return;
                            }

                            stickerViews.add(stickerViews.remove(currPos));
                        }
                    });

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                    stickerView.setLayoutParams(new FrameLayout.LayoutParams(200, 200, Gravity.CENTER));
                    stickerLayer.addView(stickerView, params);
                    stickerViews.add(stickerView);
                    setCurrentSticker(stickerView);
                    break;

                // Result of the share screen started from shareImage; this screen passes RESULT_OK
                // on to the activity that opened it and closes.
                case 1111:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only hands over to the default back behaviour; the toolbar back button ends up here
        // through onClick.
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frame: {
                deselectListener.deselect();
                // A second tap on the same tool hides its panel, but highlightButton below still
                // marks that tool as selected.
                if (frameList.getVisibility() == View.VISIBLE) {
                    frameList.setVisibility(View.GONE);
                } else {
                    frameList.setVisibility(View.VISIBLE);
                }
                adjustPanel.setVisibility(View.GONE);
                effectList.setVisibility(View.GONE);
                stickerList.setVisibility(View.GONE);

                highlightButton(frameButton);
            }
            break;

            case R.id.adjust: {
                deselectListener.deselect();
                if (adjustPanel.getVisibility() == View.VISIBLE) {
                    adjustPanel.setVisibility(View.GONE);
                } else {
                    adjustPanel.setVisibility(View.VISIBLE);
                }
                frameList.setVisibility(View.GONE);
                effectList.setVisibility(View.GONE);
                stickerList.setVisibility(View.GONE);
                highlightButton(adjustButton);
            }
            break;

            case R.id.effect: {
                deselectListener.deselect();
                if (effectList.getVisibility() == View.VISIBLE) {
                    effectList.setVisibility(View.GONE);
                } else {
                    effectList.setVisibility(View.VISIBLE);
                }
                frameList.setVisibility(View.GONE);
                adjustPanel.setVisibility(View.GONE);
                stickerList.setVisibility(View.GONE);
                highlightButton(effectButton);
            }
            break;

            case R.id.sticker: {
                deselectListener.deselect();
                if (stickerList.getVisibility() == View.VISIBLE) {
                    stickerList.setVisibility(View.GONE);
                } else {
                    stickerList.setVisibility(View.VISIBLE);
                }
                frameList.setVisibility(View.GONE);
                adjustPanel.setVisibility(View.GONE);
                effectList.setVisibility(View.GONE);
                highlightButton(stickerButton);
            }
            break;

            case R.id.text: {
                deselectListener.deselect();
                frameList.setVisibility(View.GONE);
                adjustPanel.setVisibility(View.GONE);
                effectList.setVisibility(View.GONE);
                stickerList.setVisibility(View.GONE);
                // Request code 111 routes the text result to onActivityResult, where it becomes a
                // sticker.
                startActivityForResult(new Intent(this, AddTextActivity.class), 111);
                highlightButton(textButton);
            }
            break;

            case R.id.iv_back: {
                onBackPressed();
            }
            break;

            case R.id.reset: {
                deselectListener.deselect();
                frameList.setVisibility(View.GONE);
                adjustPanel.setVisibility(View.GONE);
                effectList.setVisibility(View.GONE);
                stickerList.setVisibility(View.GONE);
                highlightButton(resetButton);
                // The highlight moves before the dialog opens, so it stays on reset whether the
                // user confirms or cancels.
                confirmReset();
            }
            break;

            case R.id.save: {
                deselectListener.deselect();
                frameList.setVisibility(View.GONE);
                adjustPanel.setVisibility(View.GONE);
                effectList.setVisibility(View.GONE);
                stickerList.setVisibility(View.GONE);
                // shareImage runs before the highlight changes, so the capture happens with the
                // toolbar not yet updated; the toolbar is outside mainLayout either way.
                shareImage();
                highlightButton(saveButton);
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full-screen mode hides the status bar, so the screen-size pixels that bindViews uses for
        // mainLayout cover the whole display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_editing);
        initInterstitialAd(this);
        requestAd();
        bindViews();
    }
}
