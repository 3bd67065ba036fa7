/*
 * Bean for one group news item, used both for a list row and for its detail page: id, title,
 * report date and content, each with a plain getter and setter and no checks.
 */
package com.zt.data;

import java.util.Date;

/**
 * 一条集团动态：列表行与详情页的数据。
 */
public class GroupInfo {

	private String id;
	private String title;
	private Date reportDate;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getReportDate() {
		return reportDate;
	}

	public void setReportDate(Date reportDate) {
		this.reportDate = reportDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
