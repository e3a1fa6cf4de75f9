/*
 * Binds SelectPattern's views after the drawer binder's own: the label, the photo grid and the
 * next button, each required so a missing id fails at once. The next button is stored in a field
 * and also given a debouncing listener that calls onNextBtnTap, so quick double taps collapse into
 * one call. unbind chains to the parent and then clears all three fields.
 */
package com.bridator.lockscreen.activities;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.navdrawer.DrawerActivity$$ViewBinder;

// Generated code from Butter Knife. Do not modify!
public class SelectPattern$$ViewBinder<T extends SelectPattern> extends DrawerActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.textView, "field 'labelTextView'");
    target.labelTextView = finder.castView(view, R.id.textView, "field 'labelTextView'");
    view = finder.findRequiredView(source, R.id.gridView, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.gridView, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.nextButton, "field 'nextButton' and method 'onNextBtnTap'");
    target.nextButton = finder.castView(view, R.id.nextButton, "field 'nextButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onNextBtnTap();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.labelTextView = null;
    target.gridView = null;
    target.nextButton = null;
  }
}
