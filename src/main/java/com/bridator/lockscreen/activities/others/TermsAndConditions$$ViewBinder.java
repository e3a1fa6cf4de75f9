/*
 * Binds the terms screen on top of the drawer bindings made by the parent binder: the web view and
 * accept button are required views cast to their field types, and button taps call
 * onAcceptTCBtnTap. unbind clears the parent's fields first, then these two.
 */
package com.bridator.lockscreen.activities.others;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.navdrawer.DrawerActivity$$ViewBinder;

public class TermsAndConditions$$ViewBinder<T extends TermsAndConditions> extends DrawerActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.termsWebView, "field 'termsWebView'");
    target.termsWebView = finder.castView(view, R.id.termsWebView, "field 'termsWebView'");
    view = finder.findRequiredView(source, R.id.accept_tc, "field 'acceptTermsBtn' and method 'onAcceptTCBtnTap'");
    target.acceptTermsBtn = finder.castView(view, R.id.accept_tc, "field 'acceptTermsBtn'");
    // DebouncingOnClickListener ignores repeat taps that arrive in quick succession, so a fast
    // double tap does not accept twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onAcceptTCBtnTap();
        }
      });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.termsWebView = null;
    target.acceptTermsBtn = null;
  }
}
