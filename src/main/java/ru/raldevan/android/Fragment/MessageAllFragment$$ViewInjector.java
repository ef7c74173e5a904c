/*
 * Binds MessageAllFragment's list, swipe-refresh layout, progress bar and retry panel to their
 * views. inject looks each id up in the source with findRequiredView, which fails with the given
 * field description if the view is missing, then casts the view to the field's declared type and
 * assigns it. reset clears the same fields.
 */
package ru.raldevan.android.Fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import ru.raldevan.android.R;

public class MessageAllFragment$$ViewInjector<T extends ru.raldevan.android.Fragment.MessageAllFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.refresh, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.refresh, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.refreshConnection, "field 'refreshConnection'");
    target.refreshConnection = finder.castView(view, R.id.refreshConnection, "field 'refreshConnection'");
  }

  /**
   * Undoes inject field by field, so any field added to inject must also be cleared here.
   */
  @Override public void reset(T target) {
    target.recyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.progressBar = null;
    target.refreshConnection = null;
  }
}
