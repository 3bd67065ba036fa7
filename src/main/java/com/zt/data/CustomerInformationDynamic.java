/*
 * Plain bean with a private field plus a getter and setter for each of its twelve values, with no
 * checks or derived values.
 */
package com.zt.data;

import java.util.Date;

@SuppressWarnings("unused")
public class CustomerInformationDynamic {
	private String id;
	/**
	 * parentId and parentName are set separately; nothing here keeps them consistent.
	 */
	private String parentId;
	private String parentName;
	private String getLandCity;
	/**
	 * Both floats start at 0 when never set, so an unset price or area can't be told apart from a
	 * real zero.
	 */
	private float landPrices;
	private float landArea;
	private String otherInfo;
	private String reportMan;
	/**
	 * Date setters store the caller's object and getters return it, so changing a returned Date
	 * changes this bean too.
	 */
	private Date reportDate;
	private Date getLandDate;
	private String dynamic;
	private Date theDate;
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
	public String getGetLandCity() {
		return getLandCity;
	}
	public void setGetLandCity(String getLandCity) {
		this.getLandCity = getLandCity;
	}
	public String getOtherInfo() {
		return otherInfo;
	}
	public float getLandArea() {
		return landArea;
	}
	public void setLandArea(float landArea) {
		this.landArea = landArea;
	}
	public float getLandPrices() {
		return landPrices;
	}
	public void setLandPrices(float landPrices) {
		this.landPrices = landPrices;
	}
	public void setOtherInfo(String otherInfo) {
		this.otherInfo = otherInfo;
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
	public void setGetLandDate(Date getLandDate) {
		this.getLandDate = getLandDate;
	}
	public Date getGetLandDate() {
		return getLandDate;
	}
	public void setDynamic(String dynamic) {
		this.dynamic = dynamic;
	}
	public String getDynamic() {
		return dynamic;
	}
	public void setTheDate(Date theDate) {
		this.theDate = theDate;
	}
	public Date getTheDate() {
		return theDate;
	}
	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
	public String getParentName() {
		return parentName;
	}
	
	
}
