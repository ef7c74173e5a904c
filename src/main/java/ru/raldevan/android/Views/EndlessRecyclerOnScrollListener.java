/*
 * Turns RecyclerView scroll events into two callbacks for subclasses to override. onScrolled reads
 * the first and last visible positions from the layout manager, reports changes in whether
 * position 0 is visible, and asks for more data on downward scrolls near the end.
 */
package ru.raldevan.android.Views;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Scroll listener for paged lists: onBottom() fires on each scroll down that shows one of the
 * last VISIBLE_THRESHOLD items (the caller keeps one request at a time), onFirstItem() each time
 * the first item comes into view or leaves it. Works with linear and staggered grid managers.
 */
public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener implements OnBottomListener {

    private static final int VISIBLE_THRESHOLD = 5;

    /**
     * Null until the first scroll, so the first call always reports the starting state; after that
     * onFirstItem fires only when the value flips.
     */
    private Boolean firstShown;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager == null) return;

        int first;
        int last;
        if (manager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggered = (StaggeredGridLayoutManager) manager;
            // Staggered grids report one position per span; the smallest first and the largest
            // last cover the whole visible range.
            first = min(staggered.findFirstVisibleItemPositions(null));
            last = max(staggered.findLastVisibleItemPositions(null));
        } else if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager linear = (LinearLayoutManager) manager;
            first = linear.findFirstVisibleItemPosition();
            last = linear.findLastVisibleItemPosition();
        } else {
            return;
        }

        boolean isFirst = first == 0;
        if (firstShown == null || firstShown != isFirst) {
            firstShown = isFirst;
            onFirstItem(isFirst);
        }

        int total = manager.getItemCount();
        // Example: with 20 items, onBottom fires once the last visible position reaches 15, since
        // 15 >= 20 - 5; dy > 0 keeps upward scrolls from firing it.
        if (dy > 0 && total > 0 && last >= total - VISIBLE_THRESHOLD) {
            onBottom();
        }
    }

    @Override
    public void onBottom() {
    }

    @Override
    public void onFirstItem(boolean isFirst) {
    }

    private static int min(int[] positions) {
        int result = RecyclerView.NO_POSITION;
        for (int position : positions) {
            // Spans without a visible item report NO_POSITION (-1), so they are skipped here; in
            // max, -1 loses every comparison anyway.
            if (position != RecyclerView.NO_POSITION && (result == RecyclerView.NO_POSITION || position < result)) {
                result = position;
            }
        }
        return result;
    }

    private static int max(int[] positions) {
        int result = RecyclerView.NO_POSITION;
        for (int position : positions) {
            if (position > result) result = position;
        }
        return result;
    }
}
