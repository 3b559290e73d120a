/*
 * Table chooser variant that turns off adding entries and removes the logged-in user from the
 * table's choices.
 */
package com.talderia.tw.view.comitformitem;

import android.content.Context;
import android.util.AttributeSet;

import com.talderia.tw.application.BaseApplication;

public class ApproveTableChooseItemView extends TableChooseItemView {
	public ApproveTableChooseItemView(Context c){
		this(c, null);
	}
	
	public ApproveTableChooseItemView(Context c, AttributeSet attrs) {
		this(c, attrs, 0);
	}
	
	public ApproveTableChooseItemView(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		addAble = false;
	}
	@Override
	protected void filterSelf(){
		long self=BaseApplication.getInstance().getLoginUser().getUin();
		// Only the first entry whose key equals the user's uin is removed; the break also stops
		// the loop before the removal shifts later indexes.
		for(int i=0;i<table.getTablecontent().size();i++){
			if(self==table.getTablecontent().get(i).getKey()){
				table.getTablecontent().remove(i);
				break;
			}
		}
	}
}
