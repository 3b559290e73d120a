/*
 * Fragment with empty dialog-click and refresh handlers and no view creation of its own.
 */
package com.talderia.tw.fragment;

import android.content.DialogInterface;

public class MoreFragment extends BaseFragment implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	@Override
	protected void refresh(String... param) {
	}
}
