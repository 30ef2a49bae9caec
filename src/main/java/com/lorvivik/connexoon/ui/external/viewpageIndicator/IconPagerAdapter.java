package com.lorvivik.connexoon.ui.external.viewpageIndicator;

/**
 * Pager adapter that also gives an icon for each page.
 */
public interface IconPagerAdapter {

    /** Drawable resource id of the icon of the page at index. */
    int getIconResId(int index);

    /** Number of pages, as the pager adapter counts them. */
    int getCount();
}
