/*
 * Binds the inherited drawer views first through the parent binder, then looks up the required
 * R.id.listView and casts it into PasswordResetOptions.listView. unbind also calls the parent
 * first and then nulls the field, so the activity drops its reference to the view.
 */
package com.bridator.lockscreen.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.navdrawer.DrawerActivity$$ViewBinder;

// Generated code from Butter Knife. Do not modify!
public class PasswordResetOptions$$ViewBinder<T extends PasswordResetOptions> extends DrawerActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.listView = null;
  }
}
