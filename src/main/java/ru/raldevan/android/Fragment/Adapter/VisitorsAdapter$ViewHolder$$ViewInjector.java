/*
 * Binds the views of one visitor row to the matching fields of a VisitorsAdapter.ViewHolder, and
 * clears them again. inject looks up each view by id through the finder and casts it to the
 * field's type. reset nulls the same seven fields, so the holder stops holding the row's views.
 */
package ru.raldevan.android.Fragment.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.makeramen.roundedimageview.RoundedImageView;

import ru.raldevan.android.R;

public class VisitorsAdapter$ViewHolder$$ViewInjector<T extends VisitorsAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the row layout lacks this id, so a
    // layout missing any of these views breaks at binding time rather than later.
    view = finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.nameView, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.ageView, "field 'ageView'");
    target.ageView = finder.castView(view, R.id.ageView, "field 'ageView'");
    view = finder.findRequiredView(source, R.id.photoLinear, "field 'photoLinear'");
    target.photoLinear = finder.castView(view, R.id.photoLinear, "field 'photoLinear'");
    view = finder.findRequiredView(source, R.id.photoCount, "field 'photoCount'");
    target.photoCount = finder.castView(view, R.id.photoCount, "field 'photoCount'");
    view = finder.findRequiredView(source, R.id.photoView, "field 'photoView'");
    target.photoView = finder.castView(view, R.id.photoView, "field 'photoView'");
    view = finder.findRequiredView(source, R.id.imageGift, "field 'imageGift'");
    target.imageGift = finder.castView(view, R.id.imageGift, "field 'imageGift'");
    view = finder.findRequiredView(source, R.id.onlineBadge, "field 'onlineBadge'");
    // onlineBadge is declared as a plain View, so it is stored without a cast.
    target.onlineBadge = view;
  }

  @Override public void reset(T target) {
    target.nameView = null;
    target.ageView = null;
    target.photoLinear = null;
    target.photoCount = null;
    target.photoView = null;
    target.imageGift = null;
    target.onlineBadge = null;
  }
}
