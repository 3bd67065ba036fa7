/*
 * Holds one evaluation sheet: the project and organisation it covers, who checks it, its type,
 * date, stage, status code, scores and warning results. Every field is null until its setter runs,
 * and no setter checks its value, so rules such as the status codes are kept only by callers.
 * Unlike PMProject, it does not implement Serializable.
 */
package com.zt.data;

//考评表
public class PMProjectCheck {
	private String id;//id
	private String checkNameId;//考评人Id
	private String projectId;//项目id
	private String title;//相关考评计划名称
	private String projectName;//项目名称
	private String orgName;//所属机构名称
	private String orgId;//所属机构Id
	private String upStandardInfo;//升级标准文本
	private String manager;//项目负责人名称
	private String checkType;//考评类型
	/**
	 * The date is a String, so no format is checked and ordering by it compares text.
	 */
	private String checkDate;//评估时间
	/**
	 * Both flags are boxed Booleans and null until set, so null means unknown; using one directly
	 * in an if throws NullPointerException when it is null.
	 */
	private Boolean isMarkScore;//是否打分项
	private Boolean isGroupCheck;//是否公司项目
	/**
	 * Any Integer is accepted here, so values outside 0 to 4, or null, pass through unchanged.
	 */
	private Integer status;//单据状态,0:草稿,1:待评估,2:已评估,3:已下发,4:已反馈
	private String checkName;//考评名称
	private String checkMan;//负责人名称
	private String constructionStage;//项目阶段名称
	/**
	 * Stored as a Float while addScore and subtractScore are Strings, so combining them needs
	 * parsing; nothing in this class derives one from the others.
	 */
	private Float checkScore;//单据总分
	/**
	 * Because it is a single joined String, a filter looking for one code has to search inside it
	 * rather than compare with equals.
	 */
	private String totalEvaluation;//评估结果，由编号拼接而成,页面有结果过滤的时候是以此为依据
	private Integer alarmLamp;//预警等级
	/**
	 * Null until set, so incrementing it needs a null check first; for example, a count of 2
	 * becomes 3 only after the caller reads it, adds one and sets it back.
	 */
	private Integer evaluationCount;//评估次数
	private String dynRank;//评估级别
	private String addScore;//单据加分总分
	private String subtractScore;//单据减分总分

	
	public String getAddScore() {
		return addScore;
	}
	public void setAddScore(String addScore) {
		this.addScore = addScore;
	}
	public String getSubtractScore() {
		return subtractScore;
	}
	public void setSubtractScore(String subtractScore) {
		this.subtractScore = subtractScore;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getManager() {
		return manager;
	}
	public void setManager(String manager) {
		this.manager = manager;
	}
	public String getCheckType() {
		return checkType;
	}
	public void setCheckType(String checkType) {
		this.checkType = checkType;
	}
	public String getCheckName() {
		return checkName;
	}
	public void setCheckName(String checkName) {
		this.checkName = checkName;
	}
	public String getTotalEvaluation() {
		return totalEvaluation;
	}
	public void setTotalEvaluation(String totalEvaluation) {
		this.totalEvaluation = totalEvaluation;
	}
	public Integer getAlarmLamp() {
		return alarmLamp;
	}
	public void setAlarmLamp(Integer alarmLamp) {
		this.alarmLamp = alarmLamp;
	}
	public String getDynRank() {
		return dynRank;
	}
	public void setDynRank(String dynRank) {
		this.dynRank = dynRank;
	}
	public Integer getEvaluationCount() {
		return evaluationCount;
	}
	public void setEvaluationCount(Integer evaluationCount) {
		this.evaluationCount = evaluationCount;
	}
	public String getCheckMan() {
		return checkMan;
	}
	public void setCheckMan(String checkMan) {
		this.checkMan = checkMan;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getProjectId() {
		return projectId;
	}
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	public Boolean getIsMarkScore() {
		return isMarkScore;
	}
	public void setIsMarkScore(Boolean isMarkScore) {
		this.isMarkScore = isMarkScore;
	}
	public String getOrgName() {
		return orgName;
	}
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
	public String getConstructionStage() {
		return constructionStage;
	}
	public void setConstructionStage(String constructionStage) {
		this.constructionStage = constructionStage;
	}
	public Boolean getIsGroupCheck() {
		return isGroupCheck;
	}
	public void setIsGroupCheck(Boolean isGroupCheck) {
		this.isGroupCheck = isGroupCheck;
	}
	public Float getCheckScore() {
		return checkScore;
	}
	public void setCheckScore(Float checkScore) {
		this.checkScore = checkScore;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public String getOrgId() {
		return orgId;
	}
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	public String getUpStandardInfo() {
		return upStandardInfo;
	}
	public void setUpStandardInfo(String upStandardInfo) {
		this.upStandardInfo = upStandardInfo;
	}
	public String getCheckNameId() {
		return checkNameId;
	}
	public void setCheckNameId(String checkNameId) {
		this.checkNameId = checkNameId;
	}
	public String getCheckDate() {
		return checkDate;
	}
	public void setCheckDate(String checkDate) {
		this.checkDate = checkDate;
	}
}
