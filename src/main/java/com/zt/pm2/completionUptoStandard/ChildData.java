/*
 * Plain data holder for one child record under a parent item. It holds sort order, construction
 * part, standard and provision nodes, responsible person, self and branch evaluations, and three
 * scene photos with a name and an attachment flag each. It also holds a creation date and the
 * second check's result and branch evaluation. It only stores and returns values through getters
 * and setters, with no validation or defaults, so any field may be null until it is set.
 */
package com.zt.pm2.completionUptoStandard;

import java.util.Date;

/**
 * 子数据item
 */
public class ChildData {
	/**
	 * Identifier of this child record, kept as given with no format check.
	 */
	private String id;
	
	/**
	 * Identifier of the parent record this child belongs to; nothing here checks that the parent
	 * exists.
	 */
	private String parentId;
	
	/**
	 * Position used for ordering within the parent. It is a boxed Integer, so it may be null, and
	 * unboxing it to int then throws.
	 */
	private Integer sortNum;
	
	/**
	 * Construction part that this row covers, stored as free text.
	 */
	private String constructionPart;
	
	/**
	 *  标准节点
	 */	
	private String standardNode;
	
	/**
	 *  规定节点
	 */		
	private String provisionNodes;
	
	/**
	 * 责任人
	 */	
	private String responsiblePerson;
	
	/**
	 * 建议整改内容(标准)
	 */	
	private String proposedStandard;
	
	/**
	 * 自评
	 */	
	private String evaluationByOneself;
	
	/**
	 * 分公司
	 */	
	private String evaluationByCompany;
	
	/**
	 * 现场实施图片一
	 */	
	private String sceneCarryoutPhotoOne;
	
	/**
	 * 现场实施图片二
	 */	
	private String sceneCarryoutPhotoTwo;
	
	/**
	 * 现场实施图片三
	 */	
	private String sceneCarryoutPhotoThree;
	
	/**
	 * 创建时间
	 */	
	private Date creatDate;
	
	/**
	 * 现场图片一名称
	 */	
	private String scenePhotoOneName;
	
	/**
	 * 现场图片二名称
	 */	
	private String scenePhotoTwoName;
	
	/**
	 * 现场图片三名称
	 */	
	private String scenePhotoThreeName;
	
	/**
	 * 现场图片一附件标志
	 */	
	private String scenePhotoOneFlg;
	
	/**
	 * 现场图片二附件标志
	 */	
	private String scenePhotoTwoFlg;
	
	/**
	 * 现场图片三附件标志
	 */	
	private String scenePhotoThreeFlg;
	
	/**
	 * 是否实施到位(是Y/否N)(打√ Y打×N) 
	 */
	private String secondCheckFlg;
	
	/**
	 * 第二次 分公司自评
	 */	
	private String secondByCompany;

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

	public Integer getSortNum() {
		return sortNum;
	}

	public void setSortNum(Integer sortNum) {
		this.sortNum = sortNum;
	}

	public String getConstructionPart() {
		return constructionPart;
	}

	public void setConstructionPart(String constructionPart) {
		this.constructionPart = constructionPart;
	}

	public String getStandardNode() {
		return standardNode;
	}

	public void setStandardNode(String standardNode) {
		this.standardNode = standardNode;
	}

	public String getProvisionNodes() {
		return provisionNodes;
	}

	public void setProvisionNodes(String provisionNodes) {
		this.provisionNodes = provisionNodes;
	}

	public String getResponsiblePerson() {
		return responsiblePerson;
	}

	public void setResponsiblePerson(String responsiblePerson) {
		this.responsiblePerson = responsiblePerson;
	}

	public String getProposedStandard() {
		return proposedStandard;
	}

	public void setProposedStandard(String proposedStandard) {
		this.proposedStandard = proposedStandard;
	}

	public String getEvaluationByOneself() {
		return evaluationByOneself;
	}

	public void setEvaluationByOneself(String evaluationByOneself) {
		this.evaluationByOneself = evaluationByOneself;
	}

	public String getEvaluationByCompany() {
		return evaluationByCompany;
	}

	public void setEvaluationByCompany(String evaluationByCompany) {
		this.evaluationByCompany = evaluationByCompany;
	}

	public String getSceneCarryoutPhotoOne() {
		return sceneCarryoutPhotoOne;
	}

	public void setSceneCarryoutPhotoOne(String sceneCarryoutPhotoOne) {
		this.sceneCarryoutPhotoOne = sceneCarryoutPhotoOne;
	}

	public String getSceneCarryoutPhotoTwo() {
		return sceneCarryoutPhotoTwo;
	}

	public void setSceneCarryoutPhotoTwo(String sceneCarryoutPhotoTwo) {
		this.sceneCarryoutPhotoTwo = sceneCarryoutPhotoTwo;
	}

	public String getSceneCarryoutPhotoThree() {
		return sceneCarryoutPhotoThree;
	}

	public void setSceneCarryoutPhotoThree(String sceneCarryoutPhotoThree) {
		this.sceneCarryoutPhotoThree = sceneCarryoutPhotoThree;
	}

	/**
	 * Returns the same Date object that was set, not a copy, so changing the returned Date changes
	 * this record too.
	 */
	public Date getCreatDate() {
		return creatDate;
	}

	/**
	 * Stores the caller's Date reference itself; later changes the caller makes to that object
	 * show through the getter.
	 */
	public void setCreatDate(Date creatDate) {
		this.creatDate = creatDate;
	}

	public String getScenePhotoOneName() {
		return scenePhotoOneName;
	}

	public void setScenePhotoOneName(String scenePhotoOneName) {
		this.scenePhotoOneName = scenePhotoOneName;
	}

	public String getScenePhotoTwoName() {
		return scenePhotoTwoName;
	}

	public void setScenePhotoTwoName(String scenePhotoTwoName) {
		this.scenePhotoTwoName = scenePhotoTwoName;
	}

	public String getScenePhotoThreeName() {
		return scenePhotoThreeName;
	}

	public void setScenePhotoThreeName(String scenePhotoThreeName) {
		this.scenePhotoThreeName = scenePhotoThreeName;
	}

	/**
	 * The three photo flags are plain strings; no value set is enforced here, and each can be set
	 * independently of its photo and name.
	 */
	public String getScenePhotoOneFlg() {
		return scenePhotoOneFlg;
	}

	public void setScenePhotoOneFlg(String scenePhotoOneFlg) {
		this.scenePhotoOneFlg = scenePhotoOneFlg;
	}

	public String getScenePhotoTwoFlg() {
		return scenePhotoTwoFlg;
	}

	public void setScenePhotoTwoFlg(String scenePhotoTwoFlg) {
		this.scenePhotoTwoFlg = scenePhotoTwoFlg;
	}

	public String getScenePhotoThreeFlg() {
		return scenePhotoThreeFlg;
	}

	public void setScenePhotoThreeFlg(String scenePhotoThreeFlg) {
		this.scenePhotoThreeFlg = scenePhotoThreeFlg;
	}

	/**
	 * Stored as given, with no check that the value is Y or N.
	 */
	public String getSecondCheckFlg() {
		return secondCheckFlg;
	}

	public void setSecondCheckFlg(String secondCheckFlg) {
		this.secondCheckFlg = secondCheckFlg;
	}

	public String getSecondByCompany() {
		return secondByCompany;
	}

	/**
	 * Last setter; like the others it overwrites the field with no validation, and null is
	 * accepted.
	 */
	public void setSecondByCompany(String secondByCompany) {
		this.secondByCompany = secondByCompany;
	}

	
}
