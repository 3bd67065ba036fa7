/*
 * Holds a publishing organisation's id and name, exposed only through getters.
 */
package com.zt.data;

/**
 * 信息的发布机构。
 */
public class InfoOrgId {

	private String orgId;
	private String orgName;

	public String getOrgId() {
		return orgId;
	}

	public String getOrgName() {
		return orgName;
	}
}
