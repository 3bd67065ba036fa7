package com.zt.pm2.completionUptoStandard;

import java.util.List;

/**
 * 验评分组：名称为施工部位，值为分组记录的id，子项为该部位的标准条目
 */
public class GroupData {

	private String name;
	private String value;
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

	public void setGroupList(List<ChildData> groupList) {
		this.groupList = groupList;
	}
}
