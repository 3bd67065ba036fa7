/*
 * Holds one problem-and-rectification record as a mutable bean: the problem's photo reference,
 * name, base64 text and description, the matching rectification photo fields, the rectification
 * date, responsible user, status flag, check result, day limit, creator details and a module flag.
 * Every field is private and read or written directly through a getter and setter pair, with no
 * validation, defaults or conversion, so each field stays null until something sets it. The
 * parentId field points to a parent record by id, but nothing here checks that link.
 */
package com.zt.pm2.branchPredictionrisk;

import java.util.Date;

/**
 * 问题记录实体类
 *
 */
public class BranchProblemRecord {

		/**
	 * 问题和整改记录的Id
	 */
	private String id;
	/**
	 * 主表Id
	 */
	private String parentId;
	/**
	 * 问题照片
	 */
	private String problemPhoto;
	/**
	 * 问题照片名称
	 */
	private String problemPhotoName;
	/**
	 * 问题照片的base64编码
	 */
	private String problemImgStr;
	/**
	 * 问题描述
	 */
	private String problemDescribe;
	/**
	 * 整改后照片
	 */
	private String reformPhoto;
	/**
	 * 整改照片描述
	 */
	private String reformPhotoDescrib;
	/**
	 * 整改后照片名称
	 */
	private String reformPhotoName;
	/**
	 * 整改后照片的base64编码字符串
	 */
	private String reformImgStr;
	/**
	 * 整改完成日期
	 */
	private Date reformDate;
	/**
	 * 整改责任人Id
	 */
	private String reformUserId;
	/**
	 * 整改责任人姓名
	 */
	private String reformUserName;



	/**
	 * 整改状态
	 */
	private String reformFlg;
	/**
	 * 检查结果
	 */
	private String checkResult;


	/**
	 * 期限天数
	 */
	private String limitNumberDays;

	/**
	 * 创建日期
	 */
	private Date createDate;
	/**
	 * 创建人Id
	 */
	private String createUserId;
	/**
	 * 创建人姓名
	 */
	private String createUserName;
	/**
	 * 模块标识
	 */
	private String modelFlg;

	/**
	 * The getters and setters below do not follow the order of the field declarations; the
	 * image-string, day-limit and rectification-description accessors come last.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getProblemPhoto() {
		return problemPhoto;
	}
	public void setProblemPhoto(String problemPhoto) {
		this.problemPhoto = problemPhoto;
	}
	public String getProblemPhotoName() {
		return problemPhotoName;
	}
	public void setProblemPhotoName(String problemPhotoName) {
		this.problemPhotoName = problemPhotoName;
	}
	public String getProblemDescribe() {
		return problemDescribe;
	}
	public void setProblemDescribe(String problemDescribe) {
		this.problemDescribe = problemDescribe;
	}
	public String getReformPhoto() {
		return reformPhoto;
	}
	public void setReformPhoto(String reformPhoto) {
		this.reformPhoto = reformPhoto;
	}
	public String getReformPhotoName() {
		return reformPhotoName;
	}
	public void setReformPhotoName(String reformPhotoName) {
		this.reformPhotoName = reformPhotoName;
	}
	/**
	 * Returns the same Date object that the field holds, so a caller that mutates it also changes
	 * this record's stored date.
	 */
	public Date getReformDate() {
		return reformDate;
	}
	/**
	 * Stores the given Date reference as-is, so changing the argument later also changes this
	 * record.
	 */
	public void setReformDate(Date reformDate) {
		this.reformDate = reformDate;
	}
	public String getReformUserId() {
		return reformUserId;
	}
	public void setReformUserId(String reformUserId) {
		this.reformUserId = reformUserId;
	}
	public String getReformUserName() {
		return reformUserName;
	}
	public void setReformUserName(String reformUserName) {
		this.reformUserName = reformUserName;
	}
	public String getReformFlg() {
		return reformFlg;
	}
	public void setReformFlg(String reformFlg) {
		this.reformFlg = reformFlg;
	}
	public String getCheckResult() {
		return checkResult;
	}
	public void setCheckResult(String checkResult) {
		this.checkResult = checkResult;
	}
	/**
	 * As with reformDate, the Date object is shared with the caller in both directions rather than
	 * copied.
	 */
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public String getCreateUserId() {
		return createUserId;
	}
	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}
	public String getCreateUserName() {
		return createUserName;
	}
	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}
	public String getModelFlg() {
		return modelFlg;
	}
	public void setModelFlg(String modelFlg) {
		this.modelFlg = modelFlg;
	}
	/**
	 * The base64 string sits beside problemPhoto but is not derived from it here, and nothing
	 * keeps the two in step.
	 */
	public String getProblemImgStr() {
		return problemImgStr;
	}
	public void setProblemImgStr(String problemImgStr) {
		this.problemImgStr = problemImgStr;
	}
	public String getReformImgStr() {
		return reformImgStr;
	}
	public void setReformImgStr(String reformImgStr) {
		this.reformImgStr = reformImgStr;
	}
	/**
	 * The day limit is kept as a String, so callers must parse it and must handle null or
	 * non-numeric text themselves.
	 */
	public String getLimitNumberDays() {
		return limitNumberDays;
	}
	public void setLimitNumberDays(String limitNumberDays) {
		this.limitNumberDays = limitNumberDays;
	}
	public String getReformPhotoDescrib() {
		return reformPhotoDescrib;
	}
	public void setReformPhotoDescrib(String reformPhotoDescrib) {
		this.reformPhotoDescrib = reformPhotoDescrib;
	}

}
