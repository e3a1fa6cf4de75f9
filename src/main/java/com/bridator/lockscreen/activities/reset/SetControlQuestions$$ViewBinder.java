/*
 * Butter Knife binder for SetControlQuestions: super.bind fills the optional drawer fields, then
 * the binder requires the three question texts, the three answer fields and the save button. A
 * missing one throws during binding. Taps on save go to onSaveAnswersTap.
 */
package com.bridator.lockscreen.activities.reset;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.navdrawer.DrawerActivity$$ViewBinder;

// Generated code from Butter Knife. Do not modify!
public class SetControlQuestions$$ViewBinder<T extends SetControlQuestions> extends DrawerActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails at once with the field name in its message, so a layout without a
    // required view throws before the screen runs.
    view = finder.findRequiredView(source, R.id.question1, "field 'question1'");
    target.question1 = finder.castView(view, R.id.question1, "field 'question1'");
    view = finder.findRequiredView(source, R.id.question2, "field 'question2'");
    target.question2 = finder.castView(view, R.id.question2, "field 'question2'");
    view = finder.findRequiredView(source, R.id.question3, "field 'question3'");
    target.question3 = finder.castView(view, R.id.question3, "field 'question3'");
    view = finder.findRequiredView(source, R.id.answer1, "field 'answer1'");
    target.answer1 = finder.castView(view, R.id.answer1, "field 'answer1'");
    view = finder.findRequiredView(source, R.id.answer2, "field 'answer2'");
    target.answer2 = finder.castView(view, R.id.answer2, "field 'answer2'");
    view = finder.findRequiredView(source, R.id.answer3, "field 'answer3'");
    target.answer3 = finder.castView(view, R.id.answer3, "field 'answer3'");
    view = finder.findRequiredView(source, R.id.save_answers, "method 'onSaveAnswersTap'");
    // The debouncing listener drops rapid repeat taps, so the answers are not hashed, stored and
    // navigated away from twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onSaveAnswersTap();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Only the six fields are cleared; the listener stays on the save button.
    target.question1 = null;
    target.question2 = null;
    target.question3 = null;
    target.answer1 = null;
    target.answer2 = null;
    target.answer3 = null;
  }
}
