/*
 * Bean for one sub-organisation: an id and a name, each with a plain getter and setter.
 */
package com.zt.data;

/**
 * 下级机构。
 */
public class SubOrg {

	private String orgId;
	private String orgName;

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
}
