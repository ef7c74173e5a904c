/*
 * Binds the premium sale dialog's views: inject finds the timer text and the two buttons in the
 * given source, stores the text view on the dialog and sends button clicks to its close and buy
 * methods, while reset drops the stored text view.
 */
package ru.raldevan.android.Dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.raldevan.android.R;

public class PremiumSaleDialog$$ViewInjector<T extends PremiumSaleDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.timerTextView, "field 'timerTextView'");
    target.timerTextView = finder.<TextView>castView(view, R.id.timerTextView, "field 'timerTextView'");
    view = finder.findRequiredView(source, R.id.closeButton, "method 'closeButtonAction'");
    // The debouncing listener ignores clicks that come in quick succession, so a fast double tap
    // does not run the close or buy action twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.closeButtonAction();
        }
      });
    view = finder.findRequiredView(source, R.id.buyButton, "method 'buyButtonAction'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.buyButtonAction();
        }
      });
  }

  /**
   * Only the timer field is cleared; the click listeners stay on the button views.
   */
  @Override public void reset(T target) {
    target.timerTextView = null;
  }
}
