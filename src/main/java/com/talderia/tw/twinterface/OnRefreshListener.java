/*
 * Callbacks for a list's pull-down refresh and for loading more items.
 */
package com.talderia.tw.twinterface;

public interface OnRefreshListener {
	
	// 下拉刷新
	public void onDownPullRefresh();
	
	// 加载更多
	public void onLoadingMore();

}
