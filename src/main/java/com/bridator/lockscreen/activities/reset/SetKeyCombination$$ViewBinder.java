/*
 * Butter Knife binder for SetKeyCombination: super.bind fills the optional drawer fields, then the
 * binder requires the explanation text and the OK button and sends debounced taps to onOkBtnTap.
 */
package com.bridator.lockscreen.activities.reset;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.navdrawer.DrawerActivity$$ViewBinder;

// Generated code from Butter Knife. Do not modify!
public class SetKeyCombination$$ViewBinder<T extends SetKeyCombination> extends DrawerActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // A layout without key_combination_text makes binding throw instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.key_combination_text, "field 'keyCombinationText'");
    target.keyCombinationText = finder.castView(view, R.id.key_combination_text, "field 'keyCombinationText'");
    view = finder.findRequiredView(source, R.id.key_combination_ok, "method 'onOkBtnTap'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onOkBtnTap();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Clears only the text field after the drawer fields are cleared; the button keeps its
    // listener.
    target.keyCombinationText = null;
  }
}
