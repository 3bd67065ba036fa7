/*
 * Bean for one business record under a strategic customer, linked to it by parentId and
 * parentName. It holds the city, area and money, the manager, take date, note, reporter and report
 * date. Setters store values as given and check no ranges or units.
 */
package com.zt.data;

import java.util.Date;

/**
 * 战略客户的一条业务合作记录。
 */
public class CustomerInformationBusiness {

	private String id;
	private String parentId;
	private String parentName;
	private String city;
	/**
	 * A float keeps about seven significant digits, so a value such as 123456789 set here reads
	 * back as 123456792; area has the same limit.
	 */
	private float area;
	private float money;
	private String manager;
	private Date takeDate;
	private String note;
	private String reportMan;
	private Date reportDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public float getArea() {
		return area;
	}

	public void setArea(float area) {
		this.area = area;
	}

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

	public Date getTakeDate() {
		return takeDate;
	}

	public void setTakeDate(Date takeDate) {
		this.takeDate = takeDate;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setReportMan(String reportMan) {
		this.reportMan = reportMan;
	}

	public void setReportDate(Date reportDate) {
		this.reportDate = reportDate;
	}
}
