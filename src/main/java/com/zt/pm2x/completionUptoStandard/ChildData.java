/*
 * Holds one filled-in row of the completion-to-standard table as a plain mutable bean with a
 * getter and setter per field. Every setter assigns its argument as given, with no validation,
 * trimming or default, so null and empty values pass straight through. The class keeps no rule
 * linking its fields; any such rule lives in the code that fills or reads it.
 */
package com.zt.pm2x.completionUptoStandard;

import java.util.Date;

/**
 * 补全达标标准信息表填写实体类
 *
 */
public class ChildData {

    /**
     * Identifier of this row; equals and hashCode are not overridden, so two instances with the
     * same id are still distinct in sets and maps.
     */
    private String id;
    /**
     * Holds the id of another record this row belongs under; nothing here checks that it matches
     * any existing record.
     */
    private String parentId;
    /**
     * Boxed Integer, so it may be null; sorting or comparing by unboxing it to int throws
     * NullPointerException when it is unset.
     */
    private Integer sortNum;
    private String constructionPart;
    private String standardNode;
    private String provisionNodes;
    private String responsiblePerson;
    private String proposedStandard;
    private String evaluationByOneself;
    private String evaluationByCompany;
    /**
     * The three photo slots are parallel: One, Two and Three each have a value here, a name in the
     * matching Name field and a flag in the matching Flg field, tied together only by suffix.
     * Updating one slot means setting all three of its fields, since nothing here keeps them
     * aligned.
     */
    private String sceneCarryoutPhotoOne;
    private String sceneCarryoutPhotoTwo;
    private String sceneCarryoutPhotoThree;
    /**
     * java.util.Date is mutable and is stored by reference, so changing the Date passed to
     * setCreatDate or returned by getCreatDate also changes this row's value.
     */
    private Date creatDate;

    private String scenePhotoOneName;
    private String scenePhotoTwoName;
    private String scenePhotoThreeName;

    /**
     * Flags are free-form Strings; no set of allowed values is enforced here.
     */
    private String scenePhotoOneFlg;
    private String scenePhotoTwoFlg;
    private String scenePhotoThreeFlg;

    /**
     * Like the photo flags, a String with no checked values; it is paired with secondByCompany
     * only by naming.
     */
    private String secondCheckFlg;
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

    /**
     * Returns the stored Integer as is, including null.
     */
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

    public Date getCreatDate() {
        return creatDate;
    }

    /**
     * Keeps the caller's Date instance rather than a copy; pass a fresh Date if the caller will go
     * on changing its own.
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
     * Last setter; like the others, it overwrites any earlier value without a check.
     */
    public void setSecondByCompany(String secondByCompany) {
        this.secondByCompany = secondByCompany;
    }
}
