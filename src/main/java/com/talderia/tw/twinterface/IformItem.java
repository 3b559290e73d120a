/*
 * Contract for one form item: it is filled from a TaskField, reports its value as CommitFieldData,
 * can post its own data, and accepts activity results through Activity's method signature.
 */
package com.talderia.tw.twinterface;

import android.content.Intent;

import com.talderia.tw.bean.CommitFieldData;
import com.talderia.tw.bean.TaskField;

public interface IformItem {
	 
        /*
         * 获取并设置表单项的内容和值
         * 
         * */
	    public void setData(TaskField field);
	 
        /*
         * 获取表单项目提交的数据
         * @return 表单项分类以及内容
         * */
	    public CommitFieldData getCommitData();
	    
	    /**
	     * 数据发送
	     */
	    public void postData();
	    
	    /**
	     * 数据发送成功后的操作
	     */
	    public void onSuccess(String value, int nLength);
	    
	    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
