/*
 * Binds InTopView's fields to the views in a given source. inject looks up twoWayView,
 * topListLinearLayout and avatar by id, throwing if any is missing, and casts them to the field
 * types. It also hooks the inTopButton view to inTopButtonAction through a listener that drops
 * rapid repeat taps. reset clears the three field references; the click listener stays on the
 * button.
 */
package ru.raldevan.android.Fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import org.lucasr.twowayview.TwoWayView;

import ru.raldevan.android.R;

public class InTopView$$ViewInjector<T extends InTopView>  implements ButterKnife.Injector<T> {

  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.twoWayView, "field 'twoWayView'");
    target.twoWayView = finder.castView(view, R.id.twoWayView, "field 'twoWayView'");
    view = finder.findRequiredView(source, R.id.topListLinearLayout, "field 'topListLinearLayout'");
    target.topListLinearLayout = finder.castView(view, R.id.topListLinearLayout, "field 'topListLinearLayout'");
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    // The button is looked up only to attach its click handler; no field holds it.
    view = finder.findRequiredView(source, R.id.inTopButton, "method 'inTopButtonAction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.inTopButtonAction();
      }
    });
  }

  @Override public void reset(T target) {
    target.twoWayView = null;
    target.topListLinearLayout = null;
    target.avatar = null;
  }
}
