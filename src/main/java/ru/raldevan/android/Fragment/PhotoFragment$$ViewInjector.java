/*
 * Binds the fragment's optional views. inject looks up each view id in the source and assigns the
 * view, cast to the field's type, to the matching field of the target. reset clears the same six
 * fields so that the fragment keeps no views once it is unbound.
 */
package ru.raldevan.android.Fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import ru.raldevan.android.R;

public class PhotoFragment$$ViewInjector<T extends PhotoFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.button1, null);
    target.button1 = finder.castView(view, R.id.button1, "field 'button1'");
    view = finder.findOptionalView(source, R.id.button2, null);
    target.button2 = finder.castView(view, R.id.button2, "field 'button2'");
    view = finder.findOptionalView(source, R.id.button3, null);
    target.button3 = finder.castView(view, R.id.button3, "field 'button3'");
    view = finder.findOptionalView(source, R.id.button4, null);
    target.button4 = finder.castView(view, R.id.button4, "field 'button4'");
    view = finder.findOptionalView(source, R.id.symphLinearLayout, null);
    target.symphLinearLayout = finder.castView(view, R.id.symphLinearLayout, "field 'symphLinearLayout'");
    view = finder.findOptionalView(source, R.id.relativeLayout1, null);
    // The field relativeLayoutProfile is filled from the view with id relativeLayout1, not from an
    // id of its own name.
    target.relativeLayoutProfile = finder.castView(view, R.id.relativeLayout1, "field 'relativeLayoutProfile'");
  }

  /**
   * Must null every field that inject sets, so a field added to one method needs a matching line
   * in the other.
   */
  @Override public void reset(T target) {
    target.button1 = null;
    target.button2 = null;
    target.button3 = null;
    target.button4 = null;
    target.symphLinearLayout = null;
    target.relativeLayoutProfile = null;
  }
}
