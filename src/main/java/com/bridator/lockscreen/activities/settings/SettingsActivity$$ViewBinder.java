/*
 * Binds the settings screen's views onto a SettingsActivity after the parent drawer binder has
 * bound its own views, and clears them again on unbind. The locker checkbox and the version label
 * are required views that are assigned to fields of the target. The FAQ view gets a debounced
 * click listener that calls the activity's onFaqClick.
 */
package com.bridator.lockscreen.activities.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.navdrawer.DrawerActivity$$ViewBinder;

public class SettingsActivity$$ViewBinder<T extends SettingsActivity> extends DrawerActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binding runs first, so the drawer fields are bound along with these.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.locker_enabled, "field 'lockerEnabledCheckBox'");
    target.lockerEnabledCheckBox = finder.castView(view, R.id.locker_enabled, "field 'lockerEnabledCheckBox'");
    view = finder.findRequiredView(source, R.id.app_version, "field 'appVersion'");
    target.appVersion = finder.castView(view, R.id.app_version, "field 'appVersion'");
    view = finder.findRequiredView(source, R.id.faq, "method 'onFaqClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFaqClick();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Only the two fields are cleared here; the FAQ click listener stays attached to its view.
    target.lockerEnabledCheckBox = null;
    target.appVersion = null;
  }
}
