/*
 * Bean for one strategic customer: an id, a name and an image string, each set and read through
 * plain accessors with no checks.
 */
package com.zt.data;

/**
 * 战略客户：名称与标志图（imgurl 为 data URL）。
 */
public class CustomerInformationAddImg {

	private String id;
	private String name;
	private String imgurl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
}
