/*
 * Holds one check-item row for a risk inspection: its risk classification, item name, check
 * points, separate record-and-result pairs at project level and at company level, plus a parent id
 * and a sort number. Fields are plain nullable values, reached through direct getters and setters
 * with no validation. The two-argument constructor fills only the item name and the tag and leaves
 * every other field null.
 */
package com.zt.pm2.branchPredictionrisk;

public class ChildData {
	/**
	 * The no-argument constructor leaves every field null; callers fill the values through the
	 * setters.
	 */
	public ChildData(){

	}
	/**
	 * Sets only checkProjectName and tag. For example, new ChildData(name, t) gives an object
	 * whose id, parentId, classification and sortNum are all still null.
	 */
	public ChildData(String checkProjectName,String tag){
		this.checkProjectName=checkProjectName;
		this.tag=tag;
	}
    /**
     * 表Id
     */
    private String id;
    /**
     * 主表Id
     */
    private String parentId;
    /**
     * 临时标识
     */
    private String tag;
    /**
     * 重大风险分级名称
     */
    private String classification;
    /**
     * 排查项目名称
     */
    private String checkProjectName;
    /**
     * 检查要点
     */
    private String checkPoints;
    /**
     * 检查情况记录---项目检查情况记录
     */
    private String checkRecordByProject;
    /**
     * 检查结果---项目检查结果
     */
    private String checkResultByProjectYesNo;

    /**
     * 检查情况记录---分公司检查情况记录
     */
    private String checkRecordByCompany;
    /**
     * 检查结果---分公司检查结果
     */
    private String checkResultByCompanyYesNo;
    /**
     * 序号
     */
    private Integer sortNum;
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
	public String getClassification() {
		return classification;
	}
	public void setClassification(String classification) {
		this.classification = classification;
	}
	public String getCheckProjectName() {
		return checkProjectName;
	}
	public void setCheckProjectName(String checkProjectName) {
		this.checkProjectName = checkProjectName;
	}
	public String getCheckPoints() {
		return checkPoints;
	}
	public void setCheckPoints(String checkPoints) {
		this.checkPoints = checkPoints;
	}
	public String getCheckRecordByProject() {
		return checkRecordByProject;
	}
	public void setCheckRecordByProject(String checkRecordByProject) {
		this.checkRecordByProject = checkRecordByProject;
	}
	/**
	 * The project-level and company-level result fields are free-form Strings, and no set of
	 * allowed values is enforced here.
	 */
	public String getCheckResultByProjectYesNo() {
		return checkResultByProjectYesNo;
	}
	public void setCheckResultByProjectYesNo(String checkResultByProjectYesNo) {
		this.checkResultByProjectYesNo = checkResultByProjectYesNo;
	}
	public String getCheckRecordByCompany() {
		return checkRecordByCompany;
	}
	public void setCheckRecordByCompany(String checkRecordByCompany) {
		this.checkRecordByCompany = checkRecordByCompany;
	}
	public String getCheckResultByCompanyYesNo() {
		return checkResultByCompanyYesNo;
	}
	public void setCheckResultByCompanyYesNo(String checkResultByCompanyYesNo) {
		this.checkResultByCompanyYesNo = checkResultByCompanyYesNo;
	}
	/**
	 * sortNum is a boxed Integer and may be null, so unboxing it to an int without a null check
	 * throws NullPointerException.
	 */
	public Integer getSortNum() {
		return sortNum;
	}
	public void setSortNum(Integer sortNum) {
		this.sortNum = sortNum;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}

}
