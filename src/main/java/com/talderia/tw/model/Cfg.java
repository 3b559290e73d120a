/*
 * Holds one string setting for each named operation, grouped by the name prefixes business_, oss_
 * and reg_. Every field has a getter and none has a setter. Nothing in the class assigns a value,
 * so each field stays null until outside code fills it. The getters return the stored strings
 * unchanged.
 */
package com.talderia.tw.model;

public class Cfg {
	/**
	 * The business_ group, listed alphabetically. Each field is read only through the getter of
	 * the same name, such as getBusiness_tadd for business_tadd.
	 */
	private String business_approve;
	private String business_approveresult;
	private String business_checkupgrade;
	private String business_contactcheck;
	private String business_createteam;
	private String business_feedback;
	private String business_getcontact;
	private String business_getjoinedteam;
	private String business_getnewmsgnum;
	private String business_getsignstatus;
	private String business_gettable;
	private String business_getuserinfo;
	private String business_invite;
	private String business_jointeam;
	private String business_loginteam;
	private String business_modifyuserinfo;
	private String business_quitteam;
	private String business_searchteam;
	private String business_taccept;
	private String business_tadd;
	private String business_tdata;
	private String business_tdel;
	private String business_tfinished;
	private String business_tlist;
	private String business_tstatus;
	/**
	 * The two oss_ entries, one for upload and one for download, read through getOss_upload and
	 * getOss_download.
	 */
	private String oss_download;
	private String oss_upload;
	/**
	 * The reg_ group. Its getters keep the prefix in their names, so reg_reg is read through
	 * getReg_reg.
	 */
	private String reg_accheck;
	private String reg_genvcode;
	private String reg_modifypassword;
	private String reg_reg;
	private String reg_resetpasswd;

	/**
	 * The getters are declared in a different order from the fields above, so find one by name
	 * rather than by position. Adding a field means adding its getter too, or the value can never
	 * be read.
	 */
	public String getBusiness_contactcheck() {
		return business_contactcheck;
	}

	public String getBusiness_feedback() {
		return business_feedback;
	}

	public String getBusiness_invite() {
		return business_invite;
	}

	public String getBusiness_taccept() {
		return business_taccept;
	}

	public String getBusiness_tadd() {
		return business_tadd;
	}

	public String getBusiness_tdata() {
		return business_tdata;
	}

	public String getBusiness_tdel() {
		return business_tdel;
	}

	public String getBusiness_tfinished() {
		return business_tfinished;
	}

	public String getBusiness_tstatus() {
		return business_tstatus;
	}

	public String getBusiness_getuserinfo() {
		return business_getuserinfo;
	}

	public String getBusiness_tlist() {
		return business_tlist;
	}

	public String getReg_accheck() {
		return reg_accheck;
	}

	public String getReg_genvcode() {
		return reg_genvcode;
	}

	public String getReg_reg() {
		return reg_reg;
	}

	public String getReg_resetpasswd() {
		return reg_resetpasswd;
	}

	public String getOss_upload() {
		return oss_upload;
	}

	public String getOss_download() {
		return oss_download;
	}

	public String getBusiness_approve() {
		return business_approve;
	}

	public String getBusiness_gettable() {
		return business_gettable;
	}

	public String getBusiness_approveresult() {
		return business_approveresult;
	}

	public String getBusiness_getsignstatus() {
		return business_getsignstatus;
	}

	public String getBusiness_getjoinedteam() {
		return business_getjoinedteam;
	}

	public String getBusiness_checkupgrade() {
		return business_checkupgrade;
	}

	public String getBusiness_createteam() {
		return business_createteam;
	}

	public String getBusiness_jointeam() {
		return business_jointeam;
	}

	public String getBusiness_loginteam() {
		return business_loginteam;
	}

	public String getBusiness_modifyuserinfo() {
		return business_modifyuserinfo;
	}

	public String getBusiness_searchteam() {
		return business_searchteam;
	}

	public String getBusiness_getcontact() {
		return business_getcontact;
	}

	public String getReg_modifypassword() {
		return reg_modifypassword;
	}

	public String getBusiness_getnewmsgnum() {
		return business_getnewmsgnum;
	}

	public String getBusiness_quitteam() {
		return business_quitteam;
	}
}
