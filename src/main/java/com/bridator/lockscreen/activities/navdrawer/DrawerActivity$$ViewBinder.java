/*
 * Base Butter Knife binder for DrawerActivity. Subclass binders extend it and call super.bind and
 * super.unbind before handling their own views, so the toolbar and drawer fields are filled for
 * every screen.
 */
package com.bridator.lockscreen.activities.navdrawer;

import android.view.View;

import butterknife.ButterKnife;

import com.bridator.lockscreen.R;

// Generated code from Butter Knife. Do not modify!
public class DrawerActivity$$ViewBinder<T extends DrawerActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * All three views are optional (@Nullable), so a layout without them binds to null instead of
   * failing. Subclass binders extend this one and call it first.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing view comes back as null and casts through as null, so the field is null rather
    // than an exception being thrown.
    view = finder.findOptionalView(source, R.id.toolbar, null);
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findOptionalView(source, R.id.drawer_layout, null);
    target.drawerLayout = finder.castView(view, R.id.drawer_layout, "field 'drawerLayout'");
    view = finder.findOptionalView(source, R.id.drawer_list, null);
    target.drawerList = finder.castView(view, R.id.drawer_list, "field 'drawerList'");
  }

  /**
   * Clears the three shared fields, and subclass unbinders call this before they clear their own
   * fields.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.drawerLayout = null;
    target.drawerList = null;
  }
}
