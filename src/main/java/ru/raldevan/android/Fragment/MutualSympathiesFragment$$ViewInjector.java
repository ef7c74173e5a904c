/*
 * Binds six views of an inflated layout to the matching fields of a MutualSympathiesFragment when
 * ButterKnife.inject(this, view) is called. Each view is looked up by id and then cast to the
 * field's type. reset nulls the same six fields, so the fragment keeps no references to the old
 * view tree.
 */
package ru.raldevan.android.Fragment;

import android.view.View;

import ru.raldevan.android.R;

public class MutualSympathiesFragment$$ViewInjector<T extends ru.raldevan.android.Fragment.MutualSympathiesFragment> implements butterknife.ButterKnife.Injector<T> {
  /**
   * The quoted field name is used only in the error message; a layout missing any of these ids
   * makes findRequiredView throw there, with the earlier fields already set.
   */
  @Override public void inject(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.refresh, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.refresh, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.grid_view, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.grid_view, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
    view = finder.findRequiredView(source, R.id.emptyVisitors, "field 'emptyVisitors'");
    target.emptyVisitors = finder.castView(view, R.id.emptyVisitors, "field 'emptyVisitors'");
    view = finder.findRequiredView(source, R.id.refreshConnection, "field 'refreshConnection'");
    target.refreshConnection = finder.castView(view, R.id.refreshConnection, "field 'refreshConnection'");
  }

  @Override public void reset(T target) {
    target.mSwipeRefreshLayout = null;
    target.gridView = null;
    target.progressBar = null;
    target.text = null;
    target.emptyVisitors = null;
    target.refreshConnection = null;
  }
}
