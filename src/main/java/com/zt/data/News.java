/*
 * Bean for one news item, notice or document, shared by list rows and detail pages. Besides id,
 * title, type name, date and content it holds a single image source, a long sort number, an int
 * type, unit, author and a list of image sources. Plain accessors move the values, and no field is
 * derived from another.
 */
package com.zt.data;

import java.util.Date;
import java.util.List;

/**
 * 一条新闻、公告或文档：列表行与详情页的数据。
 */
public class News {

	private String id;
	private String title;
	private String documentType;
	private Date reportDate;
	private String content;
	private String imagesrc;
	private long sortNum;
	private int type;
	private String unit;
	private String author;
	/**
	 * Has a getter but no setter here, so through these accessors it stays null and readers must
	 * handle null.
	 */
	private List<String> imageSrcList;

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

	public String getDocumentType() {
		return documentType;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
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

	public String getImagesrc() {
		return imagesrc;
	}

	public void setImagesrc(String imagesrc) {
		this.imagesrc = imagesrc;
	}

	public long getSortNum() {
		return sortNum;
	}

	public void setSortNum(long sortNum) {
		this.sortNum = sortNum;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public List<String> getImageSrcList() {
		return imageSrcList;
	}
}
