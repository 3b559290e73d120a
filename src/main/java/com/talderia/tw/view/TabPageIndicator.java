/*
 * Keeps a row of equal-width tabs in step with a ViewPager. setViewPager must come first: it
 * stores the pager and the tab layout, takes the pager's page-change callbacks and builds one tab
 * per page. A tap moves the pager, a page change marks its tab selected, and all three callbacks
 * are passed on to the listener set through setOnPageChangeListener.
 */
package com.talderia.tw.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.adapter.IconPagerAdapter;

/**
 * 标签栏：每页一个标签，标签由调用者给出的布局生成，布局中需有 tab_icon 和 tab_title。
 */
public class TabPageIndicator extends LinearLayout implements PageIndicator {
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mTabLayoutId;

	private final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Each tab's tag is its page index, set when the tabs are built.
			setCurrentItem((Integer) view.getTag());
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * The second argument is the layout of one tab, which is what the callers pass.
	 */
	@Override
	public void setViewPager(ViewPager view, int tabLayoutId) {
		mViewPager = view;
		mTabLayoutId = tabLayoutId;
		// The pager keeps a single listener of this kind, so other code must register through
		// setOnPageChangeListener here to keep getting events.
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		// The adapter must also be an IconPagerAdapter, or this cast throws.
		IconPagerAdapter iconAdapter = (IconPagerAdapter) adapter;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab = inflater.inflate(mTabLayoutId, this, false);
			((TextView) tab.findViewById(R.id.tab_title)).setText(adapter.getPageTitle(i));
			((ImageView) tab.findViewById(R.id.tab_icon)).setImageResource(iconAdapter.getIconResId(i));
			tab.setTag(i);
			tab.setOnClickListener(mTabClickListener);
			// Width 0 with weight 1 splits the row evenly among the tabs.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Rebuilt tabs start unselected, so the pager's current page is marked again.
		selectTab(mViewPager.getCurrentItem());
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		// The pager keeps the item in range, so the tab follows what it actually shows.
		selectTab(mViewPager.getCurrentItem());
	}

	private void selectTab(int item) {
		for (int i = 0; i < getChildCount(); i++) {
			// Exactly one tab ends up selected; an index outside the tabs leaves none selected.
			getChildAt(i).setSelected(i == item);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
