/*
 * Contract for an indicator bound to a ViewPager that listens to its page changes and can forward
 * them to another listener.
 */
package com.talderia.tw.view;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends
        ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view, int tabLayoutId);

    void setCurrentItem(int item);

    void setOnPageChangeListener(
            ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
