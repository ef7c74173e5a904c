/*
 * Connects VisitorsFragment's layout views to its fields and releases them again. inject runs six
 * lookup-and-cast pairs, one per field: each looks up a required id in the source and casts the
 * view it finds to the field's declared type. reset sets the same six fields back to null.
 */
package ru.raldevan.android.Fragment;

import android.view.View;

import butterknife.ButterKnife;

public class VisitorsFragment$$ViewInjector<T extends ru.raldevan.android.Fragment.VisitorsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source, and its message names the
    // quoted field, so every listed id must exist in the inflated layout.
    view = finder.findRequiredView(source, ru.raldevan.android.R.id.refresh, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, ru.raldevan.android.R.id.refresh, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, ru.raldevan.android.R.id.grid_view, "field 'gridView'");
    target.gridView = finder.castView(view, ru.raldevan.android.R.id.grid_view, "field 'gridView'");
    view = finder.findRequiredView(source, ru.raldevan.android.R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, ru.raldevan.android.R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, ru.raldevan.android.R.id.text, "field 'text'");
    target.text = finder.castView(view, ru.raldevan.android.R.id.text, "field 'text'");
    view = finder.findRequiredView(source, ru.raldevan.android.R.id.emptyVisitors, "field 'emptyVisitors'");
    target.emptyVisitors = finder.castView(view, ru.raldevan.android.R.id.emptyVisitors, "field 'emptyVisitors'");
    view = finder.findRequiredView(source, ru.raldevan.android.R.id.refreshConnection, "field 'refreshConnection'");
    target.refreshConnection = finder.castView(view, ru.raldevan.android.R.id.refreshConnection, "field 'refreshConnection'");
  }

  /**
   * After reset, the fragment's null checks on progressBar, emptyVisitors and refreshConnection
   * treat those views as gone.
   */
  @Override public void reset(T target) {
    target.mSwipeRefreshLayout = null;
    target.gridView = null;
    target.progressBar = null;
    target.text = null;
    target.emptyVisitors = null;
    target.refreshConnection = null;
  }
}
