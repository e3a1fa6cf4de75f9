/*
 * Connects CategorizedThemes to its layout. bind first runs the drawer binder's bind, then looks
 * up each required view by id and stores it in the matching target field, then hooks the two
 * show-all buttons to the target's tap handlers. unbind clears the same fields after the parent's
 * unbind.
 */
package com.bridator.lockscreen.activities.dashboard;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bridator.lockscreen.R;
import com.bridator.lockscreen.activities.navdrawer.DrawerActivity$$ViewBinder;

/**
 * Extends the drawer binder so the inherited drawer views are bound in the same pass as this
 * screen's own views.
 */
public class CategorizedThemes$$ViewBinder<T extends CategorizedThemes> extends DrawerActivity$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The parent bind runs first, so the drawer fields are filled before this screen's fields.
        // The quoted string in each lookup names the field or method, and is used in the error
        // raised when the layout lacks that view.
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.tool_bar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.tool_bar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.containerSuperCategories, "field 'containerSuperCategories'");
        target.containerSuperCategories = finder.castView(view, R.id.containerSuperCategories, "field 'containerSuperCategories'");
        view = finder.findRequiredView(source, R.id.containerCategories, "field 'containerCategories'");
        target.containerCategories = finder.castView(view, R.id.containerCategories, "field 'containerCategories'");
        view = finder.findRequiredView(source, R.id.containerThemes, "field 'containerThemes'");
        target.containerThemes = finder.castView(view, R.id.containerThemes, "field 'containerThemes'");
        view = finder.findRequiredView(source, R.id.listSuperCategoriesView, "field 'listSuperCategoriesView'");
        target.listSuperCategoriesView = finder.castView(view, R.id.listSuperCategoriesView, "field 'listSuperCategoriesView'");
        view = finder.findRequiredView(source, R.id.listCategoriesView, "field 'listCategoriesView'");
        target.listCategoriesView = finder.castView(view, R.id.listCategoriesView, "field 'listCategoriesView'");
        view = finder.findRequiredView(source, R.id.listThemesView, "field 'listThemesView'");
        target.listThemesView = finder.castView(view, R.id.listThemesView, "field 'listThemesView'");
        view = finder.findRequiredView(source, R.id.categoryFromLabel, "field 'categoryFromLabel'");
        target.categoryFromLabel = finder.castView(view, R.id.categoryFromLabel, "field 'categoryFromLabel'");
        // Both show-all buttons use DebouncingOnClickListener, so a second tap arriving right
        // after the first is dropped instead of calling the handler twice.
        view = finder.findRequiredView(source, R.id.showAllKeypads1, "method 'onShowAll1BtnTap'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                                                  View p0
                    ) {
                        target.onShowAll1BtnTap();
                    }
                });
        view = finder.findRequiredView(source, R.id.showAllKeypads2, "method 'onShowAll2BtnTap'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                                                  View p0
                    ) {
                        target.onShowAll2BtnTap();
                    }
                });
    }

    /**
     * Clears only the field references that bind set. The click listeners stay attached to their
     * views.
     */
    @Override public void unbind(T target) {
        super.unbind(target);

        target.toolbar = null;
        target.containerSuperCategories = null;
        target.containerCategories = null;
        target.containerThemes = null;
        target.listSuperCategoriesView = null;
        target.listCategoriesView = null;
        target.listThemesView = null;
        target.categoryFromLabel = null;
    }
}
