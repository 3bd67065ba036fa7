/*
 * Mutable record of string, date, float and Blob values, with one getter and setter pair per field
 * and no logic between them. Every setter assigns its argument as given, with no checks, so null,
 * empty or duplicate values are all kept as they are. Fields start as null, except p_amount, which
 * starts at 0.0f. RegionInfoListViewAdapter reads only the title, reportDate and id of each record
 * to build a list row.
 */
package com.zt.data;

import java.sql.Blob;
import java.util.Date;

public class RegionInfo {
    /**
     * Shown by RegionInfoListViewAdapter in the row's id text view; nothing here enforces that it
     * is unique or non-null.
     */
    private String id;

    /**
     * Held as a plain string; nothing in this class links it to another record's id or checks that
     * such a record exists.
     */
    private String parentId;

    /**
     * Kept separate from parentId; no code here keeps the two in step.
     */
    private String parentValue;

    /**
     * Main text of a list row; the adapter cuts a long title at its end with an ellipsis.
     */
    private String title;

    /**
     * The adapter formats this with the yyyy-MM-dd pattern, so any record it displays needs a
     * non-null value here; the time of day is dropped from the shown text.
     */
    private Date reportDate;

    private String reportMan;

    private String company;

    private String briefContent;

    /**
     * Free string; nothing here restricts it to a fixed set of values.
     */
    private String infoType;

    /**
     * A java.sql.Blob reference, stored and returned as given; this class never reads from it or
     * frees it.
     */
    private Blob details;

    /**
     * Stored independently of details; setting one never changes the other.
     */
    private String fileName;

    private String easnumber;

    private String userId;

    private String orgId;

    private String employeer;
    private String currentUnit;

    private String currentCareer;

    private String originalUnit;

    private String changeStat;

    /**
     * Like every Date field here, the setter stores the caller's object itself, so later changes
     * made to that Date through another reference show up in this record too.
     */
    private Date changeDate;

    /**
     * Fields with the p_ prefix keep that prefix in their accessor names, as in
     * getP_targetPurchase.
     */
    private String p_targetPurchase;

    private String p_purpose;

    private String p_orgId;

    private String p_department;

    private Date p_purchaseDate;

    /**
     * A primitive float, so it can't be null: an amount never set reads as 0.0f and can't be told
     * apart from a real zero. A float also holds only about seven significant digits, so
     * 12345678.9f reads back as 12345679.0.
     */
    private float p_amount;

    private String p_survey;

    private String p_qualifyRequire;

    private String p_qualifyExam;

    private Date p_reportNameDate;

    private Date p_getFileDate;

    private String p_connectType;

    private String p_connectMan;

    private String p_deployMan;

    private String leader;

    private String career;

    /**
     * Stored as given; nothing here orders it against backDate, so a backDate earlier than
     * leafDate is accepted.
     */
    private Date leafDate;

    private Date backDate;

    private String outPlace;

    private String workContent;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getEmployeer() {
        return employeer;
    }

    public void setEmployeer(String employeer) {
        this.employeer = employeer;
    }

    public String getCurrentUnit() {
        return currentUnit;
    }

    public void setCurrentUnit(String currentUnit) {
        this.currentUnit = currentUnit;
    }

    public String getCurrentCareer() {
        return currentCareer;
    }

    public void setCurrentCareer(String currentCareer) {
        this.currentCareer = currentCareer;
    }

    public String getOriginalUnit() {
        return originalUnit;
    }

    public void setOriginalUnit(String originalUnit) {
        this.originalUnit = originalUnit;
    }

    public String getChangeStat() {
        return changeStat;
    }

    public void setChangeStat(String changeStat) {
        this.changeStat = changeStat;
    }

    public Date getChangeDate() {
        return changeDate;
    }

    public void setChangeDate(Date changeDate) {
        this.changeDate = changeDate;
    }

    public String getP_targetPurchase() {
        return p_targetPurchase;
    }

    public void setP_targetPurchase(String p_targetPurchase) {
        this.p_targetPurchase = p_targetPurchase;
    }

    public String getP_purpose() {
        return p_purpose;
    }

    public void setP_purpose(String p_purpose) {
        this.p_purpose = p_purpose;
    }

    public String getP_orgId() {
        return p_orgId;
    }

    public void setP_orgId(String p_orgId) {
        this.p_orgId = p_orgId;
    }

    public String getP_department() {
        return p_department;
    }

    public void setP_department(String p_department) {
        this.p_department = p_department;
    }

    public Date getP_purchaseDate() {
        return p_purchaseDate;
    }

    public void setP_purchaseDate(Date p_purchaseDate) {
        this.p_purchaseDate = p_purchaseDate;
    }

    public float getP_amount() {
        return p_amount;
    }

    public void setP_amount(float p_amount) {
        this.p_amount = p_amount;
    }

    public String getP_survey() {
        return p_survey;
    }

    public void setP_survey(String p_survey) {
        this.p_survey = p_survey;
    }

    public String getP_qualifyRequire() {
        return p_qualifyRequire;
    }

    public void setP_qualifyRequire(String p_qualifyRequire) {
        this.p_qualifyRequire = p_qualifyRequire;
    }

    public String getP_qualifyExam() {
        return p_qualifyExam;
    }

    public void setP_qualifyExam(String p_qualifyExam) {
        this.p_qualifyExam = p_qualifyExam;
    }

    public Date getP_reportNameDate() {
        return p_reportNameDate;
    }

    public void setP_reportNameDate(Date p_reportNameDate) {
        this.p_reportNameDate = p_reportNameDate;
    }

    public Date getP_getFileDate() {
        return p_getFileDate;
    }

    public void setP_getFileDate(Date p_getFileDate) {
        this.p_getFileDate = p_getFileDate;
    }

    public String getP_connectType() {
        return p_connectType;
    }

    public void setP_connectType(String p_connectType) {
        this.p_connectType = p_connectType;
    }

    public String getP_connectMan() {
        return p_connectMan;
    }

    public void setP_connectMan(String p_connectMan) {
        this.p_connectMan = p_connectMan;
    }

    public String getP_deployMan() {
        return p_deployMan;
    }

    public void setP_deployMan(String p_deployMan) {
        this.p_deployMan = p_deployMan;
    }

    public String getLeader() {
        return leader;
    }

    public void setLeader(String leader) {
        this.leader = leader;
    }

    public String getCareer() {
        return career;
    }

    public void setCareer(String career) {
        this.career = career;
    }

    public Date getLeafDate() {
        return leafDate;
    }

    public void setLeafDate(Date leafDate) {
        this.leafDate = leafDate;
    }

    public Date getBackDate() {
        return backDate;
    }

    public void setBackDate(Date backDate) {
        this.backDate = backDate;
    }

    public String getOutPlace() {
        return outPlace;
    }

    public void setOutPlace(String outPlace) {
        this.outPlace = outPlace;
    }

    public String getWorkContent() {
        return workContent;
    }

    public void setWorkContent(String workContent) {
        this.workContent = workContent;
    }

    public String getParentValue() {
        return parentValue;
    }

    public void setParentValue(String parentValue) {
        this.parentValue = parentValue;
    }

    public String getInfoType() {
        return infoType;
    }

    public void setInfoType(String infoType) {
        this.infoType = infoType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getEasnumber() {
        return easnumber;
    }

    public void setEasnumber(String easnumber) {
        this.easnumber = easnumber;
    }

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the stored Date object itself, not a copy, so a caller that changes it changes this
     * record.
     */
    public Date getReportDate() {
        return reportDate;
    }

    public void setReportDate(Date reportDate) {
        this.reportDate = reportDate;
    }

    public String getReportMan() {
        return reportMan;
    }

    public void setReportMan(String reportMan) {
        this.reportMan = reportMan;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getBriefContent() {
        return briefContent;
    }

    public void setBriefContent(String briefContent) {
        this.briefContent = briefContent;
    }

    /**
     * Returns the same Blob reference that setDetails stored, or null if it was never set.
     */
    public Blob getDetails() {
        return details;
    }

    public void setDetails(Blob details) {
        this.details = details;
    }
}
