/*
 * Bean for one chairman item: id, title, raw HTML in content, a styled Spanned in contentT, and a
 * report date, moved through plain accessors.
 */
package com.zt.data;

import android.text.Spanned;

import java.util.Date;

/**
 * 一条董事长动态。content 为原始 HTML，contentT 为去掉标签后的文字。
 */
public class ChairManInfo {

	private String id;
	private String title;
	private String content;
	/**
	 * A Spanned rather than a String, so it keeps styling made from the HTML; the setter does not
	 * derive it from content, the caller must.
	 */
	private Spanned contentT;
	private Date reportDate;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContentT(Spanned contentT) {
		this.contentT = contentT;
	}

	public Date getReportDate() {
		return reportDate;
	}

	public void setReportDate(Date reportDate) {
		this.reportDate = reportDate;
	}
}
