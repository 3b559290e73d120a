/*
 * Contract a pager adapter meets to supply each page's icon resource and the page count.
 */
package com.talderia.tw.adapter;

/**
 * A pager adapter that also gives each page an icon for the tab indicator.
 */
public interface IconPagerAdapter {

	int getIconResId(int index);

	int getCount();
}
