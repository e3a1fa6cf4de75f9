/*
 * Callbacks for the keypad list rows, keyed by position: preview, buy and set.
 */
package com.bridator.lockscreen.interfaces;

import android.view.View;

/**
 * Row actions of the keypad lists. Each reports the row position, so the listener looks up the item.
 */
public interface ProductsAdapterListener {
    void onItemPreview(int position);

    /**
     * @param view the tapped button, or null when the action does not come from a row button
     */
    void onItemBuy(int position, View view);

    void onItemSet(int position);
}
