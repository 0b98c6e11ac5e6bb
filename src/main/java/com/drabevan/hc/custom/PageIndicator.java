/*
 * Contract for a page indicator bound to a ViewPager; it extends OnPageChangeListener, so an
 * implementation receives page-change callbacks itself.
 */
package com.drabevan.hc.custom;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
