/*
 * Scroll listener for list views with two jobs. While the list moves, it pauses Picasso requests
 * tagged with the list's Context, and it resumes them when the list stops. When the last item
 * becomes visible, it asks an optional ILoadMoreListener for the next page. onScrollStateChanged
 * records the state that onScroll then checks, so more items are requested only while the list is
 * scrolling or flinging.
 */
package ru.raldevan.android.Views;

import android.content.Context;
import android.util.Log;
import android.widget.AbsListView;

import com.squareup.picasso.Picasso;

public class LoadMoreScrollListener implements AbsListView.OnScrollListener {

    private static final String TAG = LoadMoreScrollListener.class.getSimpleName();
    private ILoadMoreListener iLoadMoreListener;

    private int mCurrentScrollState;

    public void setLoadMoreListener(ILoadMoreListener iLoadMoreListener) {
        this.iLoadMoreListener = iLoadMoreListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.mCurrentScrollState = scrollState;

        Context context = view.getContext();
        Picasso picasso = Picasso.with(context);
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Only requests tagged with this same Context object are paused or resumed.
            picasso.resumeTag(context);
            Log.i(TAG, "onScrollStateChanged resumeTag");
        } else {
            picasso.pauseTag(context);
            Log.i(TAG, "onScrollStateChanged pauseTag");
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (this.iLoadMoreListener != null) {
            // Example: first 10 plus 5 visible meets a total of 15, which triggers a load; an
            // empty list never triggers one.
            if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount )) {
                // it is time to invoke the listener for loading the next page
                if(mCurrentScrollState != SCROLL_STATE_IDLE) {
                    iLoadMoreListener.loadMore();
                }

            }
        }
    }

    public interface ILoadMoreListener {

        /**
         * Fires when list view items are close to the end and more items should be loaded
         */
        void loadMore();
    }
}
