/*
 * Extends BaseBean with a list of NewMsgNum entries. The field is package-private, so code in the
 * same package can bypass the accessors.
 */
package com.talderia.tw.bean;

import com.talderia.tw.model.NewMsgNum;

import java.util.List;

public class NewMsgNumBean extends BaseBean{
	
	List<NewMsgNum> new_msglist;

	public List<NewMsgNum> getNew_msglist() {
		return new_msglist;
	}

	public void setNew_msglist(List<NewMsgNum> new_msglist) {
		this.new_msglist = new_msglist;
	}

}
