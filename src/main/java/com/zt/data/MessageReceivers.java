/*
 * Bean for one sent message as a list shows it: id, title, receiver name and receive time, the
 * same shape as MessageReceiverOut with receiver fields in place of sender fields.
 */
package com.zt.data;

import java.util.Date;

/**
 * 一条已发送的信息：收件人与时间。
 */
public class MessageReceivers {

	private String id;
	private String title;
	private String receiverName;
	private Date receiveTime;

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

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public Date getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(Date receiveTime) {
		this.receiveTime = receiveTime;
	}
}
