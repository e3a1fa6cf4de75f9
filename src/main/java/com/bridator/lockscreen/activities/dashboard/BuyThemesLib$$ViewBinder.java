/*
 * Binds the RecyclerView with id listView into a BuyThemesLib target after the DrawerActivity
 * binder has bound its own views. On unbind it clears that field only after the parent's unbind
 * has run.
 */
package com.bridator.lockscreen.activities.dashboard;

import butterknife.ButterKnife;

import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.navdrawer.DrawerActivity$$ViewBinder;

public class BuyThemesLib$$ViewBinder<T extends BuyThemesLib> extends DrawerActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    target.listView = finder.castView(finder.findRequiredView(source, R.id.listView, "field 'listView'"), R.id.listView, "field 'listView'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.listView = null;
  }
}
