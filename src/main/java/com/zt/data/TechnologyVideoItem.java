/*
 * Bean for one technical video: id, title, file name and the id and name of its type. Only title
 * and file name have getters here.
 */
package com.zt.data;

/**
 * 一个技术视频。
 */
public class TechnologyVideoItem {

	private String id;
	private String title;
	private String fileName;
	private String videoTypeId;
	private String videoTypeName;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setVideoTypeId(String videoTypeId) {
		this.videoTypeId = videoTypeId;
	}

	public void setVideoTypeName(String videoTypeName) {
		this.videoTypeName = videoTypeName;
	}
}
