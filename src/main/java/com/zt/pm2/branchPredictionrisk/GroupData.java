/*
 * Bean for one first-level group of an acceptance checklist: display name, value and its ChildData
 * items.
 */
package com.zt.pm2.branchPredictionrisk;

import java.util.List;

/**
 * 验收清单的一级分组：显示名、分组值及其下的检查项
 */
public class GroupData {
	/**
	 * 分组显示名
	 */
	private String name;
	/**
	 * 分组值
	 */
	private String value;
	/**
	 * 分组下的检查项
	 */
	private List<ChildData> groupList;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public List<ChildData> getGroupList() {
		return groupList;
	}
	/**
	 * Stores the caller's list as given, so later changes to that list show through getGroupList.
	 */
	public void setGroupList(List<ChildData> groupList) {
		this.groupList = groupList;
	}
}
