/*
 * Binds LikedMeFragment's six view fields to views found by id in a source view, and clears them
 * again. inject looks up each id, casts the view to the field's type and assigns it; reset sets
 * every one of those fields back to null so the fragment keeps no reference to a discarded view.
 */
package ru.raldevan.android.Fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.raldevan.android.R;

public class LikedMeFragment$$ViewInjector<T extends LikedMeFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, and the field text goes into that error
    // message to name the field that could not be bound.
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
