/*
 * Binds the dialog's annotated view fields and click handlers for a given source, and is reached
 * through ButterKnife.inject in onCreateView. inject looks up each view by resource id, casts it
 * to the field's type and stores it on the target. It then attaches listeners that forward clicks
 * on three views to the target's methods. reset afterwards clears the stored view fields.
 */
package ru.raldevan.android.Dialog;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import ru.raldevan.android.R;

public class OfferWallCoinsDialog$$ViewInjector<T extends OfferWallCoinsDialog> implements ButterKnife.Injector<T> {
  @Override 
  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each findRequiredView fails with the quoted
    // description when the id is not in the inflated layout, so every id used here must exist
    // there.
    View view;
    view = finder.findRequiredView(source, R.id.ongoingBar, "field 'ongoingBar'");
    target.ongoingBar = finder.castView(view, R.id.ongoingBar, "field 'ongoingBar'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.detail, "field 'detail'");
    target.detail = finder.castView(view, R.id.detail, "field 'detail'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.descr, "field 'descr'");
    target.descr = finder.castView(view, R.id.descr, "field 'descr'");
    view = finder.findRequiredView(source, R.id.work, "field 'work'");
    target.work = finder.castView(view, R.id.work, "field 'work'");
    view = finder.findRequiredView(source, R.id.coins, "field 'coins'");
    target.coins = finder.castView(view, R.id.coins, "field 'coins'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.backList, "method 'backList'");
    // The listener captures the final target and ignores rapid repeat clicks, so a quick double
    // tap calls backList once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.backList();
      }
    });
    view = finder.findRequiredView(source, R.id.openUrl, "method 'openUrl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.openUrl();
      }
    });
    view = finder.findRequiredView(source, R.id.close, "method 'close'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.close();
      }
    });
  }

  /**
   * Only the view fields are nulled. The click listeners set in inject stay attached to their
   * views.
   */
  @Override public void reset(T target) {
    target.ongoingBar = null;
    target.listView = null;
    target.detail = null;
    target.title = null;
    target.descr = null;
    target.work = null;
    target.coins = null;
    target.image = null;
  }
}
