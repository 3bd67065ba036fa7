/*
 * Carries the header of one measurement record: where it was taken, which labour team and project
 * it belongs to, who measured it and when, plus its scores and four yes/no checks. It implements
 * Serializable so a record can be written and read back as a whole. Only senseScore gets a
 * starting value, which the constructor sets.
 */
package com.zt.data;

import java.io.Serializable;
import java.util.Date;

//实测记录类
public class MeasureRecordHead implements Serializable {
	/**
	 * Fixed at 1L. Serialized copies are matched by this number, so renaming or retyping fields
	 * while keeping it can stop older copies from reading back correctly.
	 */
	private static final long serialVersionUID = 1L; 
	/**
	 * The constructor sets this to 0.0, unlike the other scores, so it reads as zero rather than
	 * null until it is set.
	 */
	private Double senseScore;
	private String id;
	private String checkPart;//抽查部位
	private String laborManageId;//劳务队伍id
	private String laborManageName;//劳务队伍名
	private String projectId;//项目id
	private String projectName;//项目名
	private Date measureDate;//实测时间
	private String checkMan;//实测人
	private String checkItem;//检查项目
	private String checkName;//检查名称
	private String buildingName;//楼栋号
	private String floorNo;//楼层
	/**
	 * Boxed Double, so it stays null until set; unboxing it into a double before then throws
	 * NullPointerException.
	 */
	private Double targetScore;
	private Double actualScoreCompany;
	private String light;
	/**
	 * The four flags are boxed and null until set, so null means unanswered rather than false.
	 * Test them with Boolean.TRUE.equals to avoid unboxing a null.
	 */
	private Boolean isTeamRight;
	private Boolean isInstrumentRight;
	private Boolean isRunRight;
	private Boolean isProjectDept;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCheckPart() {
		return checkPart;
	}
	public void setCheckPart(String checkPart) {
		this.checkPart = checkPart;
	}
	public String getLaborManageId() {
		return laborManageId;
	}
	public void setLaborManageId(String laborManageId) {
		this.laborManageId = laborManageId;
	}
	public String getLaborManageName() {
		return laborManageName;
	}
	public void setLaborManageName(String laborManageName) {
		this.laborManageName = laborManageName;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	public Date getMeasureDate() {
		return measureDate;
	}
	public void setMeasureDate(Date measureDate) {
		this.measureDate = measureDate;
	}
	public String getCheckMan() {
		return checkMan;
	}
	public void setCheckMan(String checkMan) {
		this.checkMan = checkMan;
	}
	public String getCheckItem() {
		return checkItem;
	}
	public void setCheckItem(String checkItem) {
		this.checkItem = checkItem;
	}
	public String getCheckName() {
		return checkName;
	}
	public void setCheckName(String checkName) {
		this.checkName = checkName;
	}
	public String getBuildingName() {
		return buildingName;
	}
	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}
	public String getFloorNo() {
		return floorNo;
	}
	public void setFloorNo(String floorNo) {
		this.floorNo = floorNo;
	}
	public Double getTargetScore() {
		return targetScore;
	}
	public void setTargetScore(Double targetScore) {
		this.targetScore = targetScore;
	}
	public Double getActualScoreCompany() {
		return actualScoreCompany;
	}
	public void setActualScoreCompany(Double actualScoreCompany) {
		this.actualScoreCompany = actualScoreCompany;
	}
	public String getLight() {
		return light;
	}
	public void setLight(String light) {
		this.light = light;
	}
	public Boolean getIsTeamRight() {
		return isTeamRight;
	}
	public void setIsTeamRight(Boolean isTeamRight) {
		this.isTeamRight = isTeamRight;
	}
	public Boolean getIsInstrumentRight() {
		return isInstrumentRight;
	}
	public void setIsInstrumentRight(Boolean isInstrumentRight) {
		this.isInstrumentRight = isInstrumentRight;
	}
	public Boolean getIsRunRight() {
		return isRunRight;
	}
	public void setIsRunRight(Boolean isRunRight) {
		this.isRunRight = isRunRight;
	}
	public Double getSenseScore() {
		return senseScore;
	}
	public void setSenseScore(Double senseScore) {
		this.senseScore = senseScore;
	}
	
	/**
	 * Sets senseScore to 0.0 so a fresh record never has it null; a later setSenseScore(null) can
	 * still make it null.
	 */
	public MeasureRecordHead() {
		super();
		this.senseScore = 0.0;
	}
	public Boolean getIsProjectDept() {
		return isProjectDept;
	}
	public void setIsProjectDept(Boolean isProjectDept) {
		this.isProjectDept = isProjectDept;
	}
	
}
