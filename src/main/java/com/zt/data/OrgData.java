/*
 * Bean for a top-level organisation: its id, its name and a list of SubOrg children.
 */
package com.zt.data;

import java.util.List;

/**
 * 一级机构，orgList 为展开后加载的下级机构。
 */
public class OrgData {

	private String orgId;
	private String orgName;
	/**
	 * Null until setOrgList is called; the setter stores the caller's list as given, not a copy.
	 */
	private List<SubOrg> orgList;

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

	public List<SubOrg> getOrgList() {
		return orgList;
	}

	public void setOrgList(List orgList) {
		this.orgList = orgList;
	}
}
