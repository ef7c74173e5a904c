package ru.raldevan.android.Views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list that lays its items out in one row and scrolls sideways (drag and fling). Only the items
 * in view exist as child views; those that scroll out are handed back to the adapter as convert
 * views. A tap on an item goes to the OnItemClickListener.
 * The touch handling is in onTouchEvent, so a caller's OnTouchListener may pass events on to it.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /** Scroll offset in pixels from the start of the row. */
    private int scrollOffset;
    /** The largest offset, known once the last item has been laid out. */
    private int maxOffset = Integer.MAX_VALUE;
    /** Adapter position of the first child view, and its left edge in row coordinates. */
    private int firstPosition;
    private int firstLeft;
    private final Queue<View> recycled = new LinkedList<>();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // item sizes may have changed: lay the row out again from the same start
            clearChildren();
            maxOffset = Integer.MAX_VALUE;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollOffset += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxOffset, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        int position = firstPosition + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        reset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // a row of images has no selection
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // wrap_content height: as tall as the first item
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            View first = adapter.getView(0, recycled.poll(), this);
            measureItem(first, heightMeasureSpec);
            int height = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            recycled.offer(first);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) return;

        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrX();
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
            scroller.forceFinished(true);
        }
        if (scrollOffset > maxOffset) {
            scrollOffset = maxOffset;
            scroller.forceFinished(true);
        }

        removeHiddenChildren();
        fillRow();
        // the end of the row may have just come into view
        if (scrollOffset > maxOffset) {
            scrollOffset = maxOffset;
            scroller.forceFinished(true);
            removeHiddenChildren();
            fillRow();
        }
        positionChildren();

        if (!scroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    /** Hands back the children that lie wholly outside the view. */
    private void removeHiddenChildren() {
        int width = getWidth();
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            if (firstLeft + child.getMeasuredWidth() - scrollOffset > 0) break;
            firstLeft += child.getMeasuredWidth();
            firstPosition++;
            recycled.offer(child);
            removeViewInLayout(child);
        }
        while (getChildCount() > 0) {
            View child = getChildAt(getChildCount() - 1);
            if (rowRight() - child.getMeasuredWidth() - scrollOffset < width) break;
            recycled.offer(child);
            removeViewInLayout(child);
        }
    }

    /** Adds items on both sides until the view is covered or the adapter has no more. */
    private void fillRow() {
        int width = getWidth();
        int count = adapter.getCount();
        if (firstPosition > 0 && firstPosition >= count) {
            // the data shrank below the first shown item: start the row again
            reset();
        }
        while (rowRight() - scrollOffset < width && firstPosition + getChildCount() < count) {
            addItem(firstPosition + getChildCount(), -1);
        }
        if (firstPosition + getChildCount() >= count) {
            maxOffset = Math.max(rowRight() - width, 0);
        }
        while (firstLeft - scrollOffset > 0 && firstPosition > 0) {
            firstPosition--;
            View child = addItem(firstPosition, 0);
            firstLeft -= child.getMeasuredWidth();
        }
    }

    private View addItem(int position, int index) {
        View child = adapter.getView(position, recycled.poll(), this);
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, params, true);
        measureItem(child, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        return child;
    }

    private void measureItem(View child, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        int heightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
                params != null ? params.height : LayoutParams.WRAP_CONTENT);
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
    }

    private void positionChildren() {
        int left = firstLeft - scrollOffset;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    /** Right edge of the last child in row coordinates. */
    private int rowRight() {
        int right = firstLeft;
        for (int i = 0; i < getChildCount(); i++) {
            right += getChildAt(i).getMeasuredWidth();
        }
        return right;
    }

    private void clearChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            recycled.offer(getChildAt(i));
        }
        removeAllViewsInLayout();
    }

    private void reset() {
        clearChildren();
        recycled.clear();
        scroller.forceFinished(true);
        scrollOffset = 0;
        firstPosition = 0;
        firstLeft = 0;
        maxOffset = Integer.MAX_VALUE;
    }
}
