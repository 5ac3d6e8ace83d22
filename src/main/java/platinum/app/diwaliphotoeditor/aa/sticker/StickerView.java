/*
 * Draws one bitmap through a matrix that maps its pixels to view coordinates, centring it the
 * first time the view has a size, and changes that matrix from touches. A press on the bitmap
 * drags it, a press near the right-bottom corner scales and rotates it about its centre, and a
 * press near the left-top corner asks the listener to remove it. Drawing and touch handling share
 * the matrix and the edit flag. A press that starts a drag also brings the view to the front and
 * reports it to the listener.
 */
package platinum.app.diwaliphotoeditor.aa.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker drawn through a matrix. In edit mode it shows a border, a delete handle on its first
 * corner and a scale-and-rotate handle on the opposite one. Dragging moves it, and touches that
 * miss its bitmap pass through to what lies under it.
 */
public class StickerView extends View {
    /**
     * NONE means no gesture is running; MOVE is a drag on the bitmap; SCALE_ROTATE is a drag that
     * began on the corner handle.
     */
    private static final int NONE = 0, MOVE = 1, SCALE_ROTATE = 2;
    /**
     * matrix is the live mapping from bitmap pixels to the view. startMatrix is a copy taken when
     * the corner handle is pressed; every scale-rotate move rebuilds from it rather than adding to
     * the last move.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix startMatrix = new Matrix();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Handles are drawn with a 12 dp radius, and touches within 1.5 times that count as hits on a
     * handle.
     */
    private final float handleRadius;
    private Bitmap bitmap;
    private boolean inEdit;
    /**
     * Stays false until place has run. setBitmap clears it, so a new bitmap is centred again.
     */
    private boolean placed;
    private int mode = NONE;
    /**
     * lastX and lastY hold the previous drag point. The other four fix the sticker's centre and
     * the finger's distance and angle from it at the moment the handle was pressed.
     */
    private float lastX, lastY, centerX, centerY, startDistance, startAngle;
    /**
     * Called on the delete handle and on every press on the bitmap, so it must be set before such
     * touches arrive.
     */
    private StickerOperationListener operationListener;

    public StickerView(Context context) {
        super(context);
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        deletePaint.setColor(Color.RED);
        scalePaint.setColor(Color.BLUE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /** The bitmap's corners on the view: left-top, right-top, right-bottom, left-bottom. */
    private float[] corners() {
        // Index pairs 0-1 are left-top and 4-5 are right-bottom; the delete and scale handles sit
        // on those two corners. The points follow any rotation, since they go through the matrix.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    /** Centres the bitmap on the view the first time it is sized, no wider than half of it. */
    private void place() {
        // The scale never enlarges and caps the width at half the view. With a 320 px view, a 64
        // px bitmap keeps scale 1 and lands at (128, 203) on a 470 px tall view, while a 400 px
        // bitmap gets 0.4 and becomes 160 px wide. Height is not capped.
        float scale = Math.min(1f, getWidth() / 2f / bitmap.getWidth());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // Before layout the width is 0, which would give scale 0, so placing waits for a real
        // size.
        if (!placed && getWidth() > 0) {
            place();
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            // Joins each corner to the next. (i + 2) % 8 wraps the last corner back to the first,
            // closing the outline.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
            }
            canvas.drawCircle(c[0], c[1], handleRadius, deletePaint);
            canvas.drawCircle(c[4], c[5], handleRadius, scalePaint);
        }
    }

    private boolean near(float x, float y, float px, float py) {
        // With density 1 the handle radius is 12 px, so a touch up to 18 px from a corner counts.
        return Math.hypot(x - px, y - py) <= handleRadius * 1.5f;
    }

    /**
     * The touch is mapped back into bitmap pixels with the inverted matrix, so the test is exact
     * for a scaled or rotated sticker, not just its bounding box.
     */
    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // A touch can come before the first draw, and the hit tests need a placed matrix.
        if (!placed) {
            place();
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The delete handle is tested first, so when the sticker is small enough for the
                // two handle zones to overlap, delete wins.
                if (inEdit && near(x, y, c[0], c[1])) {
                    operationListener.onRemove();
                    return true;
                }
                if (inEdit && near(x, y, c[4], c[5])) {
                    mode = SCALE_ROTATE;
                    startMatrix.set(matrix);
                    // The midpoint of the left-top and right-bottom corners is the bitmap's centre
                    // under any scale or rotation. For example, a 64 px sticker at 168..232 by
                    // 203..267 has its centre at (200, 235) and its handle at (232, 267).
                    centerX = (c[0] + c[4]) / 2;
                    centerY = (c[1] + c[5]) / 2;
                    startDistance = (float) Math.hypot(x - centerX, y - centerY);
                    startAngle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                    return true;
                }
                if (!onBitmap(x, y)) {
                    // A touch beside the sticker ends its editing and goes on to the views below.
                    setInEdit(false);
                    return false;
                }
                // A press on the bitmap always starts a drag, raises this view among its siblings
                // and reports it. onSelect is only called when the sticker was not already being
                // edited.
                mode = MOVE;
                lastX = x;
                lastY = y;
                bringToFront();
                operationListener.onBringToFront(this);
                if (!inEdit) {
                    operationListener.onSelect(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    // postTranslate works in view coordinates, so the sticker moves by exactly the
                    // finger's step since the last event.
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == SCALE_ROTATE) {
                    // The scale is the finger's distance from the centre now over its distance at
                    // the press. Dragging the handle from (232, 267) to (264, 299) about the
                    // centre (200, 235) goes from about 45.3 to 90.5 px, so the scale is 2 with no
                    // change of angle, and no rotation.
                    float scale = (float) Math.hypot(x - centerX, y - centerY) / startDistance;
                    float angle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                    matrix.set(startMatrix);
                    matrix.postScale(scale, scale, centerX, centerY);
                    matrix.postRotate(angle - startAngle, centerX, centerY);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the gesture; later moves change nothing until the next press.
                mode = NONE;
                return true;
        }
        // Other actions, such as a second finger going down, are still consumed.
        return true;
    }

    /**
     * onRemove answers the delete handle; onSelect answers a press on a sticker not being edited;
     * onBringToFront follows every press on the bitmap, after the view has been raised.
     */
    public interface StickerOperationListener {
        void onRemove();

        void onSelect(StickerView stickerView);

        void onBringToFront(StickerView stickerView);
    }
}
