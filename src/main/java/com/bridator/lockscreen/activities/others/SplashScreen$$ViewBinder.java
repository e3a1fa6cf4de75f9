/*
 * Connects the splash activity's two layout fields to their views in the source. Each id is
 * located with findRequiredView and cast with castView to the field's type, and unbind clears both
 * fields.
 */
package com.bridator.lockscreen.activities.others;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.bridator.lockscreen.R;

public class SplashScreen$$ViewBinder<T extends SplashScreen> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.firstSplash, "field 'firstSplashLayout'");
    target.firstSplashLayout = finder.castView(view, R.id.firstSplash, "field 'firstSplashLayout'");
    view = finder.findRequiredView(source, R.id.secondSplash, "field 'secondSplashLayout'");
    target.secondSplashLayout = finder.castView(view, R.id.secondSplash, "field 'secondSplashLayout'");
  }

  /**
   * Nulling both fields leaves the target with no references to the views bound here.
   */
  @Override public void unbind(T target) {
    target.firstSplashLayout = null;
    target.secondSplashLayout = null;
  }
}
