/*
 * Connects EmailConfirmationActivity's layout views to its fields and sends button clicks to its
 * handlers. bind first lets the DrawerActivity binder fill the inherited fields. It then looks up
 * each id in source, casts the view into the matching target field, and puts click listeners on
 * the confirm, continue and done buttons. unbind calls the parent and then nulls the same fields,
 * so the activity no longer holds these views. The handlers rely on these fields, so bind must run
 * before any of them can be used.
 */
package com.bridator.lockscreen.activities.others;

import android.view.View;

import com.bridator.lockscreen.R;

public class EmailConfirmationActivity$$ViewBinder<T extends com.bridator.lockscreen.activities.others.EmailConfirmationActivity> extends com.bridator.lockscreen.activities.navdrawer.DrawerActivity$$ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails when the id is not in source; the quoted description names the field
    // in that failure's message.
    view = finder.findRequiredView(source, R.id.validation_view, "field 'validationView'");
    target.validationView = finder.castView(view, R.id.validation_view, "field 'validationView'");
    view = finder.findRequiredView(source, R.id.confirmation_view, "field 'confirmationView'");
    target.confirmationView = finder.castView(view, R.id.confirmation_view, "field 'confirmationView'");
    view = finder.findRequiredView(source, R.id.popup_view, "field 'popupView'");
    target.popupView = finder.castView(view, R.id.popup_view, "field 'popupView'");
    view = finder.findRequiredView(source, R.id.confirmation_code, "field 'userInputConfirmationCode'");
    target.userInputConfirmationCode = finder.castView(view, R.id.confirmation_code, "field 'userInputConfirmationCode'");
    view = finder.findRequiredView(source, R.id.emailEditText, "field 'emailEditText'");
    target.emailEditText = finder.castView(view, R.id.emailEditText, "field 'emailEditText'");
    view = finder.findRequiredView(source, R.id.emailConfirmEditText, "field 'emailConfirmEditText'");
    target.emailConfirmEditText = finder.castView(view, R.id.emailConfirmEditText, "field 'emailConfirmEditText'");
    // Each of these buttons is both stored in a field and given a listener, so the listener goes
    // on the found view rather than on the cast field.
    view = finder.findRequiredView(source, R.id.confirmation_button, "field 'confirmButton' and method 'onConfirmButtonTap'");
    target.confirmButton = finder.castView(view, R.id.confirmation_button, "field 'confirmButton'");
    // The debouncing listener drops further clicks until its reset runs, so a quick double tap
    // calls the handler only once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onConfirmButtonTap();
        }
      });
    view = finder.findRequiredView(source, R.id.emailContinueButton, "field 'continueButton' and method 'onContinueBtnTap'");
    target.continueButton = finder.castView(view, R.id.emailContinueButton, "field 'continueButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onContinueBtnTap();
        }
      });
    // The done button has no field, only a click handler, which is why unbind has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.doneButton, "method 'onDoneButtonTap'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onDoneButtonTap();
        }
      });
  }

  /**
   * Only the fields are cleared here; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.validationView = null;
    target.confirmationView = null;
    target.popupView = null;
    target.userInputConfirmationCode = null;
    target.emailEditText = null;
    target.emailConfirmEditText = null;
    target.confirmButton = null;
    target.continueButton = null;
  }
}
