/*
 * Bean for one received message as a list shows it: id, title, sender name and send time, each set
 * and read through plain accessors with no checks.
 */
package com.zt.data;

import java.util.Date;

/**
 * 一条收到的信息：发件人与时间。
 */
public class MessageReceiverOut {

	private String id;
	private String title;
	private String senderName;
	private Date sendTime;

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

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}
}
