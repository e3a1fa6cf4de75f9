/*
 * Butter Knife binder for SettingsDone: super.bind first fills the optional drawer fields, then
 * this binder looks up the description text and the continue button and sends button taps to
 * onContinueBtnTap.
 */
package com.bridator.lockscreen.activities.dashboard;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.navdrawer.DrawerActivity$$ViewBinder;

// Generated code from Butter Knife. Do not modify!
public class SettingsDone$$ViewBinder<T extends SettingsDone> extends DrawerActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws when the layout lacks done_description, so SettingsDone cannot be
    // shown with a layout that has no description text.
    view = finder.findRequiredView(source, R.id.done_description, "field 'descriptionTextView'");
    target.descriptionTextView = finder.castView(view, R.id.done_description, "field 'descriptionTextView'");
    view = finder.findRequiredView(source, R.id.done_continue, "method 'onContinueBtnTap'");
    // The debouncing listener ignores quick repeat taps, so the home screen is not started twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onContinueBtnTap();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Only the field is cleared; the click listener stays on the button.
    target.descriptionTextView = null;
  }
}
