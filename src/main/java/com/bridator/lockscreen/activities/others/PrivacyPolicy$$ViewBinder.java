/*
 * Fills PrivacyPolicy's web view field after the DrawerActivity binder has handled the inherited
 * views, and nulls that field on unbind. If privacyTermsWebView is missing from source,
 * findRequiredView fails.
 */
package com.bridator.lockscreen.activities.others;

import android.view.View;

import com.bridator.lockscreen.R;

public class PrivacyPolicy$$ViewBinder<T extends com.bridator.lockscreen.activities.others.PrivacyPolicy> extends com.bridator.lockscreen.activities.navdrawer.DrawerActivity$$ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.privacyTermsWebView, "field 'privacyTermsView'");
    target.privacyTermsView = finder.castView(view, R.id.privacyTermsWebView, "field 'privacyTermsView'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.privacyTermsView = null;
  }
}
