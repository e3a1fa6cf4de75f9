/*
 * Receives selections from an adapter as list positions, at super-category or category level.
 */
package com.bridator.lockscreen.interfaces.categories;

public interface SuperCategoryAdapterListener {
    void onSuperCategoryItemSelected(int position);

    void onCategoryItemSelected(int position);
}
