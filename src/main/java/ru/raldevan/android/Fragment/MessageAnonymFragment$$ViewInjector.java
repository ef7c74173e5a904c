/*
 * Binds the five view fields of MessageAnonymFragment to views looked up by id in a source, and
 * clears them again. inject finds each view through the ButterKnife finder and casts it to the
 * field's type. reset sets the same five fields to null, so the fragment keeps no references to
 * views once they are dropped.
 */
package ru.raldevan.android.Fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.melnykov.fab.FloatingActionButton;

import ru.raldevan.android.R;

public class MessageAnonymFragment$$ViewInjector<T extends MessageAnonymFragment> implements ButterKnife.Injector<T> {
  /**
   * Each field is found and then cast under the same id, and the quoted field name is passed to
   * both calls so that a failed lookup or cast can name the field.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.fab, "field 'fab'");
    target.fab = finder.castView(view, R.id.fab, "field 'fab'");
    view = finder.findRequiredView(source, R.id.refresh, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.refresh, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.refreshConnection, "field 'refreshConnection'");
    target.refreshConnection = finder.castView(view, R.id.refreshConnection, "field 'refreshConnection'");
  }

  /**
   * Clears exactly the fields that inject fills.
   */
  @Override public void reset(T target) {
    target.listView = null;
    target.fab = null;
    target.mSwipeRefreshLayout = null;
    target.progressBar = null;
    target.refreshConnection = null;
  }
}
