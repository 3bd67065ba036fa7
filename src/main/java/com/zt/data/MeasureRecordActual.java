/*
 * Bean for measured-result rows. A data row carries a check content with its bad, checked, score
 * and pass-rate figures, while a title row from the two-argument constructor carries only a group
 * and a tag. Every figure is a String, so no arithmetic is done here and callers parse them.
 */
package com.zt.data;

//实测结果类：一条检查内容的实测结果，或一个分组的标题行
public class MeasureRecordActual {
	private String id;
	private String group;//分组：normalContent 实测内容，其他为观感
	private String checkContent;//检查内容
	private String badNum;//不合格点数
	private String checkNum;//检查点数
	private String score;//观感得分
	private String passPercent;//合格率
	private String srcRecords;//原始记录，逗号分隔
	private String tag;//标题行的标记，数据行为null

	/**
	 * Builds a data row, which callers then fill through the setters.
	 */
	public MeasureRecordActual() {
	}

	/**
	 * A group's title row: the group, with the tag that marks the row as a title.
	 */
	public MeasureRecordActual(String group, String tag) {
		this.group = group;
		this.tag = tag;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getCheckContent() {
		return checkContent;
	}

	public void setCheckContent(String checkContent) {
		this.checkContent = checkContent;
	}

	public String getBadNum() {
		return badNum;
	}

	public void setBadNum(String badNum) {
		this.badNum = badNum;
	}

	public String getCheckNum() {
		return checkNum;
	}

	public void setCheckNum(String checkNum) {
		this.checkNum = checkNum;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getPassPercent() {
		return passPercent;
	}

	public void setPassPercent(String passPercent) {
		this.passPercent = passPercent;
	}

	public String getSrcRecords() {
		return srcRecords;
	}

	public void setSrcRecords(String srcRecords) {
		this.srcRecords = srcRecords;
	}

	/**
	 * There is no matching setter, so a tag can only be set through the title-row constructor.
	 */
	public String getTag() {
		return tag;
	}
}
