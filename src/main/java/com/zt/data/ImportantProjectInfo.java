/*
 * Bean for one filing of a major project: its id and report date, plus an ImportantProject holding
 * the filed content.
 */
package com.zt.data;

import java.util.Date;

/**
 * 重大项目的一次填报：填报日期，展开后加载的填报内容。
 */
public class ImportantProjectInfo {

	private String id;
	private Date reportDate;
	/**
	 * Null until a caller sets it through setImportantProject; nothing here loads it.
	 */
	private ImportantProject importantProject;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getReportDate() {
		return reportDate;
	}

	public void setReportDate(Date reportDate) {
		this.reportDate = reportDate;
	}

	public ImportantProject getImportantProject() {
		return importantProject;
	}

	public void setImportantProject(ImportantProject importantProject) {
		this.importantProject = importantProject;
	}
}
