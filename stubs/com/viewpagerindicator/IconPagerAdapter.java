// Stand-in for ViewPagerIndicator's adapter contract: a pager adapter that names an icon per page.
package com.viewpagerindicator;

public interface IconPagerAdapter {

    /** Drawable resource shown for the page at index. */
    int getIconResId(int index);

    int getCount();
}
