/*
 * Turns touches on an ImageView into its image matrix. One finger translates the image by the
 * total offset from where it went down. A second finger more than 10 px from the first switches to
 * scaling about the two fingers' starting midpoint, by the ratio of their spread to the starting
 * spread. Each move rebuilds from the matrix saved when the gesture began, so step errors never
 * add up. The matrix lives in the listener, so one instance attached to two views would share it.
 */
package platinum.app.diwaliphotoeditor.aa.touch;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/** Drags the photo with one finger and zooms it with two, through the ImageView's image matrix. */
public class ImageTouchListener implements View.OnTouchListener {
    private static final int NONE = 0, DRAG = 1, ZOOM = 2;
    private final Matrix matrix = new Matrix();
    /**
     * The matrix as it was when the current drag or pinch began.
     */
    private final Matrix savedMatrix = new Matrix();
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    private float startDistance;
    private int mode = NONE;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        if (view.getScaleType() != ImageView.ScaleType.MATRIX) {
            // Start from where the photo is fitted now, so the first touch does not move it.
            matrix.set(view.getImageMatrix());
            view.setScaleType(ImageView.ScaleType.MATRIX);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every new gesture restarts from the current matrix and the press point.
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                // A second finger 10 px or closer to the first would make later ratios jump, so in
                // that case the gesture stays a drag.
                if (startDistance > 10f) {
                    savedMatrix.set(matrix);
                    // The pivot is fixed at the pinch's start, so the point between the fingers
                    // stays put while zooming.
                    mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    // Uses the total offset, not the step: dragging from (100, 100) to (130, 120)
                    // shifts the image by exactly 30 and 20.
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM) {
                    // Fingers starting 50 px apart and spreading to 100 px give scale 2 about
                    // their starting midpoint.
                    float scale = distance(event) / startDistance;
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, mid.x, mid.y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the gesture. A finger still down does nothing until a
                // new press starts another drag.
                mode = NONE;
                break;
        }
        // The matrix is applied on every event, including the press, so the image always shows the
        // listener's current state.
        view.setImageMatrix(matrix);
        return true;
    }

    private static float distance(MotionEvent event) {
        // Reads pointers 0 and 1 only, so it is called only while two fingers are down.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
