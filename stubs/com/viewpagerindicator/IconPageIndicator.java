// Stand-in for ViewPagerIndicator's icon indicator: one icon per pager page, the current one
// selected.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Builds one icon view per adapter page and keeps the pager's current page selected; this stub is
 * a LinearLayout that never scrolls, unlike the library's indicator, which is a
 * HorizontalScrollView.
 */
public class IconPageIndicator extends LinearLayout {

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** The pager's adapter must implement IconPagerAdapter and be set before this call. */
    public void setViewPager(ViewPager pager) {
        IconPagerAdapter adapter = (IconPagerAdapter) pager.getAdapter();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(adapter.getIconResId(i));
            addView(icon);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
