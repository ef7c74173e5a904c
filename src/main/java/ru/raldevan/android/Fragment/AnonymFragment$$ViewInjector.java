/*
 * Binds AnonymFragment's views: inject looks up each required view by its layout id inside the
 * given source, casts it to the field's widget type and assigns it to the fragment, and reset sets
 * all ten fields back to null. Field names and ids differ in places, for example image comes from
 * imageImage, background from backgroundImage and mSwipeRefreshLayout from refresh.
 */
package ru.raldevan.android.Fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.raldevan.android.R;

public class AnonymFragment$$ViewInjector<T extends AnonymFragment> implements ButterKnife.Injector<T> {
  /**
   * Each lookup throws an exception naming the field when its id is missing from the source, and
   * the cast fails when the view has another type, so every listed id must be present with a
   * matching widget.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.refresh, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.<SwipeRefreshLayout>castView(view, R.id.refresh, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.<ListView>castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.<ProgressBar>castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.<TextView>castView(view, R.id.text, "field 'text'");
    view = finder.findRequiredView(source, R.id.comment, "field 'comment'");
    target.comment = finder.<TextView>castView(view, R.id.comment, "field 'comment'");
    view = finder.findRequiredView(source, R.id.like, "field 'like'");
    target.like = finder.<CheckBox>castView(view, R.id.like, "field 'like'");
    view = finder.findRequiredView(source, R.id.imageImage, "field 'image'");
    target.image = finder.<ImageView>castView(view, R.id.imageImage, "field 'image'");
    view = finder.findRequiredView(source, R.id.backgroundImage, "field 'background'");
    target.background = finder.<ImageView>castView(view, R.id.backgroundImage, "field 'background'");
    view = finder.findRequiredView(source, R.id.editText, "field 'editText'");
    target.editText = finder.<EditText>castView(view, R.id.editText, "field 'editText'");
    view = finder.findRequiredView(source, R.id.refreshConnection, "field 'refreshConnection'");
    target.refreshConnection = finder.<LinearLayout>castView(view, R.id.refreshConnection, "field 'refreshConnection'");
  }

  /**
   * Clears every reference so the fragment holds no views after its layout is gone; code touching
   * these fields afterwards must check for null, as several of the fragment's callbacks do.
   */
  @Override public void reset(T target) {
    target.mSwipeRefreshLayout = null;
    target.listView = null;
    target.progressBar = null;
    target.text = null;
    target.comment = null;
    target.like = null;
    target.image = null;
    target.background = null;
    target.editText = null;
    target.refreshConnection = null;
  }
}
