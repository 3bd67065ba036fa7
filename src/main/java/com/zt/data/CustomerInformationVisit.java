/*
 * Plain bean with a private field plus a getter and setter for each of eight visit values, with no
 * checks or derived values.
 */
package com.zt.data;

import java.util.Date;

@SuppressWarnings("unused")
public class CustomerInformationVisit {
	private String id;
	private String parentId;
	private String parentName;
	/**
	 * Date fields hold the caller's object as given, so later changes to it show through the
	 * getters; any field never set stays null.
	 */
	private Date visitDate;
	private String visitTitle;
	private String presentMan;
	private String reportMan;
	private Date reportDate;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public Date getVisitDate() {
		return visitDate;
	}
	public void setVisitDate(Date visitDate) {
		this.visitDate = visitDate;
	}
	public String getVisitTitle() {
		return visitTitle;
	}
	public void setVisitTitle(String visitTitle) {
		this.visitTitle = visitTitle;
	}
	public String getPresentMan() {
		return presentMan;
	}
	public void setPresentMan(String presentMan) {
		this.presentMan = presentMan;
	}
	public String getReportMan() {
		return reportMan;
	}
	public void setReportMan(String reportMan) {
		this.reportMan = reportMan;
	}
	public Date getReportDate() {
		return reportDate;
	}
	public void setReportDate(Date reportDate) {
		this.reportDate = reportDate;
	}
	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
	public String getParentName() {
		return parentName;
	}
	
}
