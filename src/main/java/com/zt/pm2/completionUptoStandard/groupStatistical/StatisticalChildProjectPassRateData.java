/*
 * Holds one row of project pass-rate statistics for an organization or area unit in one check
 * year. Each value is a private field with a plain getter and setter, and the class has no logic
 * or validation. Counts are boxed Integers and rates are Strings. The field names match the map
 * keys that ProjectPassRateSingleDetailActivity reads when it shows such a row.
 */
package com.zt.pm2.completionUptoStandard.groupStatistical;

public class StatisticalChildProjectPassRateData {

    private String id;
    /**
     * These identity fields use the same names as the detail screen's keys. There, orgId
     * yearTotalRecordFlg marks a year total and areaUnit 合计 marks a total row.
     */
    private String orgId;
    private String orgName;
    private String areaUnitId;
    private String areaUnit;
    /**
     * Boxed Integer, so this field and the counts below can be null when unset. Unboxing a null
     * getter result into an int throws NullPointerException.
     */
    private Integer checkYear;
    private Integer checkProjectNum;
    /**
     * Nothing keeps passProjectNum plus noPassProjectNum equal to checkProjectNum. Each count is
     * stored exactly as it is set.
     */
    private Integer passProjectNum;
    private Integer noPassProjectNum;
    private Integer secondCheckingNum;
    /**
     * Rates are kept as text, so this class never computes them from the counts, parses them or
     * checks their range.
     */
    private String totalPassRateShow;
    private String firstPassRateShow;
    private String secondPassRateShow;
    private String noPassRateShow;
    private String averagePassRateShow;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getAreaUnitId() {
        return areaUnitId;
    }

    public void setAreaUnitId(String areaUnitId) {
        this.areaUnitId = areaUnitId;
    }

    public String getAreaUnit() {
        return areaUnit;
    }

    public void setAreaUnit(String areaUnit) {
        this.areaUnit = areaUnit;
    }

    /**
     * Returns the Integer as stored, which is null if it was never set or was set to null.
     */
    public Integer getCheckYear() {
        return checkYear;
    }

    public void setCheckYear(Integer checkYear) {
        this.checkYear = checkYear;
    }

    /**
     * Returns the stored count unchanged, possibly null.
     */
    public Integer getCheckProjectNum() {
        return checkProjectNum;
    }

    public void setCheckProjectNum(Integer checkProjectNum) {
        this.checkProjectNum = checkProjectNum;
    }

    public Integer getPassProjectNum() {
        return passProjectNum;
    }

    public void setPassProjectNum(Integer passProjectNum) {
        this.passProjectNum = passProjectNum;
    }

    public Integer getNoPassProjectNum() {
        return noPassProjectNum;
    }

    public void setNoPassProjectNum(Integer noPassProjectNum) {
        this.noPassProjectNum = noPassProjectNum;
    }

    public Integer getSecondCheckingNum() {
        return secondCheckingNum;
    }

    public void setSecondCheckingNum(Integer secondCheckingNum) {
        this.secondCheckingNum = secondCheckingNum;
    }

    public String getTotalPassRateShow() {
        return totalPassRateShow;
    }

    public void setTotalPassRateShow(String totalPassRateShow) {
        this.totalPassRateShow = totalPassRateShow;
    }

    public String getFirstPassRateShow() {
        return firstPassRateShow;
    }

    public void setFirstPassRateShow(String firstPassRateShow) {
        this.firstPassRateShow = firstPassRateShow;
    }

    public String getSecondPassRateShow() {
        return secondPassRateShow;
    }

    public void setSecondPassRateShow(String secondPassRateShow) {
        this.secondPassRateShow = secondPassRateShow;
    }

    public String getNoPassRateShow() {
        return noPassRateShow;
    }

    public void setNoPassRateShow(String noPassRateShow) {
        this.noPassRateShow = noPassRateShow;
    }

    /**
     * Returns whatever text was last set, with no formatting applied.
     */
    public String getAveragePassRateShow() {
        return averagePassRateShow;
    }

    public void setAveragePassRateShow(String averagePassRateShow) {
        this.averagePassRateShow = averagePassRateShow;
    }
}
