/*
 * Serializable profile bean with a getter and a setter for each editable field. equals and
 * hashCode use the same ten fields, so two profiles that differ only in uin are equal and hash
 * alike. This lets an edited copy be compared with the stored profile to tell whether anything
 * changed.
 */
package com.talderia.tw.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A user's profile. sex is 0 for male, 1 for female.
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private long uin;
	private String icon;
	private String name;
	private int sex;
	private String company;
	private String job;
	private String work_number;
	private String cell_phone;
	private String mail;
	private String qq;
	private String wechat;

	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getJob() {
		return job;
	}
	public void setJob(String job) {
		this.job = job;
	}
	public String getWork_number() {
		return work_number;
	}
	public void setWork_number(String work_number) {
		this.work_number = work_number;
	}
	public String getCell_phone() {
		return cell_phone;
	}
	public void setCell_phone(String cell_phone) {
		this.cell_phone = cell_phone;
	}
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public String getWechat() {
		return wechat;
	}
	public void setWechat(String wechat) {
		this.wechat = wechat;
	}

	/**
	 * Compares the fields the modify call sends; uin is left out, as the edited copy never has it.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof UserInfo)) {
			return false;
		}
		UserInfo u = (UserInfo) o;
		// TextUtils.equals counts two nulls as equal, so an unset field matches another unset
		// field, but null and an empty string do not match.
		return sex == u.sex && TextUtils.equals(icon, u.icon) && TextUtils.equals(name, u.name)
				&& TextUtils.equals(company, u.company) && TextUtils.equals(job, u.job)
				&& TextUtils.equals(work_number, u.work_number)
				&& TextUtils.equals(cell_phone, u.cell_phone) && TextUtils.equals(mail, u.mail)
				&& TextUtils.equals(qq, u.qq) && TextUtils.equals(wechat, u.wechat);
	}

	@Override
	public int hashCode() {
		// Hashing exactly the fields that equals compares keeps equal objects at equal hashes; sex
		// is boxed to an Integer here.
		return Arrays.hashCode(new Object[] { icon, name, sex, company, job, work_number,
				cell_phone, mail, qq, wechat });
	}
}
