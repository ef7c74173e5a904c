/*
 * Binds the seven views of a SettingsFragment's layout to its fields. inject looks each one up by
 * resource id in the source and casts it to the field's type. reset sets the same fields back to
 * null, so the fragment holds no views after they are released.
 */
package ru.raldevan.android.Fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import de.hdodenhof.circleimageview.CircleImageView;

import ru.raldevan.android.R;

public class SettingsFragment$$ViewInjector<T extends SettingsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name in its message when the id is absent, so
    // every listed view must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.radioGroup, "field 'radioGroup'");
    target.radioGroup = finder.castView(view, R.id.radioGroup, "field 'radioGroup'");
    view = finder.findRequiredView(source, R.id.notif_all, "field 'notif_all'");
    target.notif_all = finder.castView(view, R.id.notif_all, "field 'notif_all'");
    view = finder.findRequiredView(source, R.id.notif_day, "field 'notif_day'");
    target.notif_day = finder.castView(view, R.id.notif_day, "field 'notif_day'");
    view = finder.findRequiredView(source, R.id.notif_hour, "field 'notif_hour'");
    target.notif_hour = finder.castView(view, R.id.notif_hour, "field 'notif_hour'");
    view = finder.findRequiredView(source, R.id.notif_gen, "field 'notif_gen'");
    target.notif_gen = finder.castView(view, R.id.notif_gen, "field 'notif_gen'");
    view = finder.findRequiredView(source, R.id.logOut, "field 'logOut'");
    target.logOut = finder.castView(view, R.id.logOut, "field 'logOut'");
  }

  /**
   * Clears exactly the fields that inject filled.
   */
  @Override public void reset(T target) {
    target.avatar = null;
    target.radioGroup = null;
    target.notif_all = null;
    target.notif_day = null;
    target.notif_hour = null;
    target.notif_gen = null;
    target.logOut = null;
  }
}
