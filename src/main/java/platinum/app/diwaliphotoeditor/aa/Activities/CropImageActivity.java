/*
 * Crop step between picking a photo and editing it. CropView fits AppState.selectedBitmap into
 * itself, keeps a crop rectangle in view coordinates that touch moves or resizes within the photo,
 * and maps it back to photo pixels on done. The result goes to AppState.baseBitmap before
 * ImageEditingActivity starts, and this screen finishes, so back skips it.
 */
package platinum.app.diwaliphotoeditor.aa.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import platinum.app.diwaliphotoeditor.R;
import platinum.app.diwaliphotoeditor.aa.Utilities.AppState;

/**
 * Shows the picked photo under a crop rectangle that the user moves, or resizes by a corner.
 * Done puts the cropped photo in AppState.baseBitmap and opens the editor.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
    private CropView cropView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_crop);
        cropView = (CropView) findViewById(R.id.crop_view);
        // setBitmap must run before the first layout, since onSizeChanged reads the bitmap's size.
        cropView.setBitmap(AppState.selectedBitmap);
        findViewById(R.id.btn_crop_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        AppState.baseBitmap = cropView.getCroppedBitmap();
        startActivity(new Intent(this, ImageEditingActivity.class));
        finish();
    }

    public static class CropView extends View {
        private final Paint dimPaint = new Paint();
        private final Paint borderPaint = new Paint();
        /**
         * 24 dp, the reach of a corner grab; doubled, it is also the smallest side a crop can
         * have.
         */
        private final float touchSlop;
        /** Where the photo is drawn, and the crop rectangle, both on the view. */
        private final RectF image = new RectF();
        private final RectF crop = new RectF();
        private Bitmap bitmap;
        /** The corner being dragged (0 left-top, 1 right-top, 2 right-bottom, 3 left-bottom), 4 for a move, -1 for none. */
        private int dragging = -1;
        private float lastX, lastY;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            touchSlop = 24 * getResources().getDisplayMetrics().density;
            // Drawn over the photo outside the crop.
            dimPaint.setColor(0x99000000);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(3);
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            requestLayout();
        }

        /** Fits the photo in the view and starts with the crop on the whole photo. */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Uniform scale to fit: a 2000x1000 photo in a 1080x1500 view gives min(0.54, 1.5) =
            // 0.54, so the photo is 1080x540, placed at (0, 480)-(1080, 1020).
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float width = bitmap.getWidth() * scale, height = bitmap.getHeight() * scale;
            image.set((w - width) / 2, (h - height) / 2, (w + width) / 2, (h + height) / 2);
            crop.set(image);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, image, null);
            // Four bands dim the photo around the crop: full-width ones above and below it, and
            // side ones only between its top and bottom, so nothing is dimmed twice.
            canvas.drawRect(image.left, image.top, image.right, crop.top, dimPaint);
            canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, dimPaint);
            canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, dimPaint);
            canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, dimPaint);
            canvas.drawRect(crop, borderPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    float[] corners = {crop.left, crop.top, crop.right, crop.top, crop.right, crop.bottom, crop.left, crop.bottom};
                    // A touch inside the rectangle means a move; the corner loop then overrides
                    // it, and the last corner within reach wins.
                    dragging = crop.contains(x, y) ? 4 : -1;
                    for (int i = 0; i < 4; i++) {
                        if (Math.hypot(x - corners[2 * i], y - corners[2 * i + 1]) <= touchSlop) {
                            dragging = i;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragging == 4) {
                        // The delta is clamped so no edge leaves the photo: with crop.left at 100
                        // and image.left at 0, a drag of -150 moves only -100.
                        float dx = Math.max(image.left - crop.left, Math.min(x - lastX, image.right - crop.right));
                        float dy = Math.max(image.top - crop.top, Math.min(y - lastY, image.bottom - crop.bottom));
                        crop.offset(dx, dy);
                    } else if (dragging >= 0) {
                        // Resizing keeps each side at least twice the touch reach, so opposite
                        // corners never overlap.
                        float min = 2 * touchSlop;
                        // Corners 0 and 3 move the left edge and 1 and 2 the right; corners 0 and
                        // 1 move the top and 2 and 3 the bottom.
                        if (dragging == 0 || dragging == 3) {
                            crop.left = Math.max(image.left, Math.min(x, crop.right - min));
                        } else {
                            crop.right = Math.min(image.right, Math.max(x, crop.left + min));
                        }
                        if (dragging < 2) {
                            crop.top = Math.max(image.top, Math.min(y, crop.bottom - min));
                        } else {
                            crop.bottom = Math.min(image.bottom, Math.max(y, crop.top + min));
                        }
                    }
                    invalidate();
                    break;
                default:
                    // Up, cancel and any other action end the drag.
                    dragging = -1;
            }
            // Stored on every event, so each move's delta runs from the previous event.
            lastX = x;
            lastY = y;
            // Returning true claims the gesture; otherwise the moves after a down wouldn't arrive.
            return true;
        }

        /** The part of the photo under the crop rectangle, at the photo's own resolution. */
        public Bitmap getCroppedBitmap() {
            // The fit scale is uniform, so the width ratio serves both axes: a 2000-pixel photo
            // shown 1080 wide gives about 1.852, and a crop 100 view pixels right of the photo's
            // left edge starts at pixel 185.
            float scale = bitmap.getWidth() / image.width();
            int left = Math.round((crop.left - image.left) * scale);
            int top = Math.round((crop.top - image.top) * scale);
            // Rounding can run a pixel past the photo's edge, so width and height are capped by
            // what remains and floored at 1.
            int width = Math.min(bitmap.getWidth() - left, Math.max(1, Math.round(crop.width() * scale)));
            int height = Math.min(bitmap.getHeight() - top, Math.max(1, Math.round(crop.height() * scale)));
            return Bitmap.createBitmap(bitmap, left, top, width, height);
        }
    }
}
