/*
 * Holds one monthly progress report for a major project as plain fields, each with a getter and
 * setter. Nothing is validated or derived, and every field is null until its setter runs.
 */
package com.zt.data;

import java.util.Date;

//重大项目数据
public class ImportantProject {
	/**
	 * Opaque String identifier; no format or uniqueness is checked here.
	 */
	private String id;
	private String projectName;//项目名称
	private String buildUnit;//建设单位
	private String chargeMaster;//技术负责人
	private String projectCharge;//项目负责人
	private String progressMaster;//进度负责人
	private String lastMonthPlan;//上月计划
	/**
	 * Stored as free text, not as a flag or number, so nothing in this class can tell whether the
	 * plan was met.
	 */
	private String planExecution;//计划完成情况
	private String reasonFulfill;//未按时完成原因
	private String nextMonthPlan;//下月计划
	private String reportMan;//上报人
	/**
	 * The setter keeps the caller's Date by reference and the getter returns that same instance,
	 * so changing it from outside also changes this record.
	 */
	private Date reportDate;//上报日期
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getBuildUnit() {
		return buildUnit;
	}
	public void setBuildUnit(String buildUnit) {
		this.buildUnit = buildUnit;
	}
	public String getChargeMaster() {
		return chargeMaster;
	}
	public void setChargeMaster(String chargeMaster) {
		this.chargeMaster = chargeMaster;
	}
	public String getProjectCharge() {
		return projectCharge;
	}
	public void setProjectCharge(String projectCharge) {
		this.projectCharge = projectCharge;
	}
	public String getProgressMaster() {
		return progressMaster;
	}
	public void setProgressMaster(String progressMaster) {
		this.progressMaster = progressMaster;
	}
	public String getLastMonthPlan() {
		return lastMonthPlan;
	}
	public void setLastMonthPlan(String lastMonthPlan) {
		this.lastMonthPlan = lastMonthPlan;
	}
	public String getPlanExecution() {
		return planExecution;
	}
	public void setPlanExecution(String planExecution) {
		this.planExecution = planExecution;
	}
	public String getReasonFulfill() {
		return reasonFulfill;
	}
	public void setReasonFulfill(String reasonFulfill) {
		this.reasonFulfill = reasonFulfill;
	}
	public String getNextMonthPlan() {
		return nextMonthPlan;
	}
	public void setNextMonthPlan(String nextMonthPlan) {
		this.nextMonthPlan = nextMonthPlan;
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
	/**
	 * Passing null clears the date; no default is filled in.
	 */
	public void setReportDate(Date reportDate) {
		this.reportDate = reportDate;
	}
}
