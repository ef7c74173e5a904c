/*
 * Fills the wallet fragment's grid and scroll view fields from an inflated layout, and clears them
 * again. inject finds each view by id, fails with the quoted field name if it is missing, and
 * casts it to the field's type.
 */
package ru.raldevan.android.Fragment;

import android.view.View;

import butterknife.ButterKnife;

import ru.raldevan.android.R;
import ru.raldevan.android.Views.ExpandableHeightGridView;
import ru.raldevan.android.Views.ScrollViewExt;

public class WalletFragment$$ViewInjector<T extends ru.raldevan.android.Fragment.WalletFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridView, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.gridView, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
  }

  /**
   * Nulls both fields, so neither view is usable until inject runs again.
   */
  @Override public void reset(T target) {
    target.gridView = null;
    target.scrollView = null;
  }
}
