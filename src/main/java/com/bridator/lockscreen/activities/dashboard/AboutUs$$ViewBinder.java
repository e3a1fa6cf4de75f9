/*
 * Binds the aboutText field of an AboutUs instance to the view with id textView8, after the parent
 * binder has bound its own fields, and clears the field again on unbind.
 */
package com.bridator.lockscreen.activities.dashboard;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.navdrawer.DrawerActivity$$ViewBinder;

public class AboutUs$$ViewBinder<T extends com.bridator.lockscreen.activities.dashboard.AboutUs> extends DrawerActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    // findRequiredView fails with a message naming field 'aboutText' if the layout has no
    // textView8; castView converts the result to TextView.
    target.aboutText = finder.castView(finder.findRequiredView(source, R.id.textView8, "field 'aboutText'"), R.id.textView8, "field 'aboutText'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // The parent unbinds first, then this field is nulled so the view is no longer held.
    target.aboutText = null;
  }
}
