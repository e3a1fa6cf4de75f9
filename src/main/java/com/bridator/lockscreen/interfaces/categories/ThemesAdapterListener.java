/*
 * Receives preview, buy and download taps for the theme at a given adapter position.
 */
package com.bridator.lockscreen.interfaces.categories;

public interface ThemesAdapterListener {
    void onItemPreview(int position);

    void onItemBuy(int position);

    void onItemDownload(int position);
}
