/*
 * Binds ClosePageDialog's buy button. inject looks up R.id.buyButton in the source, stores it in
 * buyButton, and routes clicks through a debouncing listener to buyButtonAction; reset clears the
 * field.
 */
package ru.raldevan.android.Dialog;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.raldevan.android.R;

public class ClosePageDialog$$ViewInjector<T extends ru.raldevan.android.Dialog.ClosePageDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming this field and method, when the source has no such view.
    view = finder.findRequiredView(source, R.id.buyButton, "field 'buyButton' and method 'buyButtonAction'");
    target.buyButton = finder.castView(view, R.id.buyButton, "field 'buyButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.buyButtonAction();
        }
      });
  }

  @Override public void reset(T target) {
    target.buyButton = null;
  }
}
