/*
 * Holds one address-book row as a plain bean with getters and setters and no checks. The
 * two-argument constructor builds a title row that carries only an organisation name and a tag.
 * The no-argument constructor plus setters builds a person row, so a reader tells the two kinds
 * apart by the tag value.
 */
package com.zt.data;

/**
 * 通讯录中的一行：一个人，或 tag 为 "tag" 的机构标题行。
 */
public class AddressBook {

	private String userId;
	private String userName;
	private String orgId;
	private String orgName;
	private String tel;
	private String officeTel;
	private String areaCode;
	private String job;
	private String tag;

	public AddressBook() {
	}

	/**
	 * Leaves every person field null, so a title row has only orgName and tag set.
	 */
	public AddressBook(String orgName, String tag) {
		this.orgName = orgName;
		this.tag = tag;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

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

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getOfficeTel() {
		return officeTel;
	}

	public void setOfficeTel(String officeTel) {
		this.officeTel = officeTel;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
