/*
 * Holds a form field that is never shown and takes no input from the user. The view is GONE from
 * construction. getCommitData fills in the field's type and coid, the logged-in user's uin as key
 * and the user-info name.
 */
package com.talderia.tw.view.comitformitem;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talderia.tw.application.BaseApplication;
import com.talderia.tw.bean.CommitFieldData;
import com.talderia.tw.bean.TaskField;
import com.talderia.tw.twinterface.IformItem;

public class HideView extends View implements IformItem {
	/**
	 * Stays null until setData, so getCommitData must come after setData.
	 */
	private TaskField field = null;
	public HideView(Context context) {
		super(context);
		setVisibility(View.GONE);
	}
	
	@Override
	public void setData(TaskField data) {
		field = data;
	}

	@Override
	public CommitFieldData getCommitData() {
		CommitFieldData commitdata = new CommitFieldData();
		commitdata.type = field.getType();
		commitdata.coid = field.getCoid();
		commitdata.key = BaseApplication.getInstance().getLoginUser().getUin();
		commitdata.name = BaseApplication.getInstance().getUserInfo().getName();
		return commitdata;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
	}
	
	@Override
	public void postData() {
	}

	/* (non-Javadoc)
	 * @see com.talderia.tw.twinterface.IformItem#onSuccess(java.lang.String, int)
	 */
	@Override
	public void onSuccess(String data, int flag) {
		
	}
}
