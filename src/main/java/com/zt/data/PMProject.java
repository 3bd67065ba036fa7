/*
 * Holds one project's row in a measurement scoring sheet: organisation, manager, area, three
 * signal lights, light totals, vote and video results, and two scores. It is Serializable with a
 * fixed serialVersionUID so the object can be written and read back as a whole. Only scheduleLight
 * and statusForPloe start with values; every other field is null until set.
 */
package com.zt.data;

import java.io.Serializable;

//实测项目评分表
public class PMProject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;//项目id
	private String orgId;//机构id
	private String orgName;//机构名称
	/**
	 * Kept as a String rather than a Date, so no format is enforced and sorting on it compares
	 * text.
	 */
	private String ploeAssDate;//评估时间
	private String projectName;//项目名称
	private String projectManager;//项目负责人
	private String constructionArea;//施工面积
	/**
	 * Starts as an empty string, while actualMeasureLight and projectCheckLight start as null, so
	 * code reading the three lights must handle both empty and null.
	 */
	private String scheduleLight = "";//计划信号
	private String actualMeasureLight;//实测信号
	private String projectCheckLight;//动态信号
	/**
	 * Defaults to 0, so a new object never returns null here unless it is later set to null.
	 */
	private Integer statusForPloe = 0;//状态
	/**
	 * The three light totals are Strings, not numbers. Summing or comparing them needs parsing
	 * first, and Integer.parseInt throws on null or non-numeric text.
	 */
	private String allLightRed;//红信号总数
	private String allLightYellow;//黄信号总数
	private String allLightGreen;//绿信号总数
	private String voteResult;//投票结果
	private String videoPloeResult;//视频评估结果
	/**
	 * Both scores are boxed Doubles and null until set; unboxing them before then throws
	 * NullPointerException.
	 */
	private Double selfAss;//项目自评
	private Double groupAss;//公司考评

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getScheduleLight() {
		return scheduleLight;
	}
	public void setScheduleLight(String scheduleLight) {
		this.scheduleLight = scheduleLight;
	}
	public String getActualMeasureLight() {
		return actualMeasureLight;
	}
	public void setActualMeasureLight(String actualMeasureLight) {
		this.actualMeasureLight = actualMeasureLight;
	}
	public String getProjectCheckLight() {
		return projectCheckLight;
	}
	public void setProjectCheckLight(String projectCheckLight) {
		this.projectCheckLight = projectCheckLight;
	}
	public String getAllLightRed() {
		return allLightRed;
	}
	public void setAllLightRed(String allLightRed) {
		this.allLightRed = allLightRed;
	}
	public String getAllLightYellow() {
		return allLightYellow;
	}
	public void setAllLightYellow(String allLightYellow) {
		this.allLightYellow = allLightYellow;
	}
	public String getAllLightGreen() {
		return allLightGreen;
	}
	public void setAllLightGreen(String allLightGreen) {
		this.allLightGreen = allLightGreen;
	}
	public String getProjectManager() {
		return projectManager;
	}
	public void setProjectManager(String projectManager) {
		this.projectManager = projectManager;
	}
	public String getPloeAssDate() {
		return ploeAssDate;
	}
	public void setPloeAssDate(String ploeAssDate) {
		this.ploeAssDate = ploeAssDate;
	}
	public Integer getStatusForPloe() {
		return statusForPloe;
	}
	public void setStatusForPloe(Integer statusForPloe) {
		this.statusForPloe = statusForPloe;
	}
	public Double getSelfAss() {
		return selfAss;
	}
	public void setSelfAss(Double selfAss) {
		this.selfAss = selfAss;
	}
	public Double getGroupAss() {
		return groupAss;
	}
	public void setGroupAss(Double groupAss) {
		this.groupAss = groupAss;
	}
	public String getConstructionArea() {
		return constructionArea;
	}
	public void setConstructionArea(String constructionArea) {
		this.constructionArea = constructionArea;
	}

	public String getVoteResult() {
		return voteResult;
	}

	public void setVoteResult(String voteResult) {
		this.voteResult = voteResult;
	}

	public String getVideoPloeResult() {
		return videoPloeResult;
	}

	public void setVideoPloeResult(String videoPloeResult) {
		this.videoPloeResult = videoPloeResult;
	}
}
