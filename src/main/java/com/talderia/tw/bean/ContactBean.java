/*
 * Reply bean carrying a team's contact list next to the inherited err code.
 */
package com.talderia.tw.bean;

import java.util.List;

/**
 * Response wrapper whose contact_list holds the team members. It is null when the reply carries
 * none.
 */
public class ContactBean extends BaseBean {
	private List<UserInfo> contact_list;

	public List<UserInfo> getContact_list() {
		return contact_list;
	}
}
