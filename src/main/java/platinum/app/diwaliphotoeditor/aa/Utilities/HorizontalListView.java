/*
 * Lays out every adapter item left to right in one row, shifted left by a scroll offset that drags
 * change, and turns a tap into an item click on the child under the finger. Data-set changes and
 * setAdapter both rebuild the children through fillViews. Layout then places them back to back
 * from that offset.
 */
package platinum.app.diwaliphotoeditor.aa.Utilities;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * An AdapterView that lays its items out in one row and scrolls sideways by dragging; a tap on an
 * item calls the item click listener. Every item keeps its view, as the lists here are short.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * How far the row is shifted left, in pixels. scrollBy keeps it between 0 and the content
     * width minus the view width, and setAdapter resets it to 0.
     */
    private int scrollX;
    private final GestureDetector gestureDetector;
    /**
     * Whatever change the adapter reports, the children are rebuilt, reusing the existing views. A
     * changed highlight or item count therefore shows without a new setAdapter.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The detector's answer for the down event is what onTouchEvent returns. Returning
                // false here would stop the view from receiving the rest of the gesture, so no
                // scroll or tap would follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x. Dragging the finger 30 px to
                // the left gives +30, which raises scrollX and moves the content left with the
                // finger.
                scrollBy((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Child i is always adapter position i, because fillViews adds them in that order.
                // The children's left and right edges already include the scroll shift, so the
                // tap's x is compared directly. Only x is checked; any height in the row counts.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
        // Two quick taps are two item clicks, not a double tap.
        gestureDetector.setOnDoubleTapListener(null);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaching from the old adapter keeps its later changes from rebuilding this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        // A null adapter throws here, so setAdapter needs a real adapter.
        adapter.registerDataSetObserver(dataObserver);
        // A new adapter always starts at the left end of the row.
        scrollX = 0;
        fillViews();
    }

    @Override
    public View getSelectedView() {
        // No selection is tracked here; an adapter such as FrameAdapter draws its own highlight.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /** Asks the adapter for every item's view again, handing back the old ones to reuse. */
    private void fillViews() {
        // Child i is handed to the adapter as the view to reuse. If the adapter returns the same
        // view it stays in place; if it returns a different one, the old view is removed and the
        // new one takes index i. Children past the new count are then dropped. For example, going
        // from 15 items to 12 removes index 12 three times.
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View child = adapter.getView(i, old, this);
            if (child != old) {
                if (old != null) {
                    removeViewInLayout(old);
                }
                LayoutParams params = child.getLayoutParams();
                // Views without layout params get a width from their content and the row's full
                // height. Passing true skips a layout request for each add, since requestLayout
                // runs once at the end.
                addViewInLayout(child, i, params != null ? params : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
            }
        }
        while (getChildCount() > count) {
            removeViewInLayout(getChildAt(count));
        }
        requestLayout();
        invalidate();
    }

    private void scrollBy(int dx) {
        // The last child's right edge is in shifted coordinates, so adding scrollX back gives the
        // unshifted content width. For example, a right edge of 700 with scrollX 100 gives 800; on
        // a 320 px wide view scrollX then stays within 0 to 480.
        int contentWidth = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() + scrollX;
        // Applying min before max means a row narrower than the view, where the upper bound is
        // negative, stays at 0 instead of going negative.
        scrollX = Math.max(0, Math.min(scrollX + dx, contentWidth - getWidth()));
        // Only the layout pass moves the children, so the new offset shows once onLayout runs
        // again.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each child is measured with unlimited width, so it takes its own content width. Its
            // height is bounded by the row's measured height less padding, as measureChild works
            // it out.
            measureChild(getChildAt(i), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children go edge to edge with no gaps, starting at the left padding minus the scroll
        // offset, each at its measured width and height.
        int x = getPaddingLeft() - scrollX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the detector. Its result decides whether this view keeps receiving
        // the gesture.
        return gestureDetector.onTouchEvent(event);
    }
}
