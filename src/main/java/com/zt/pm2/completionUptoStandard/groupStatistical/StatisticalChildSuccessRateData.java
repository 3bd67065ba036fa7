/*
 * Holds one row of success-rate statistics for an organization or area unit in one check year. It
 * has one text rate per work area, each named by its field, plus an average. Every field is
 * private with a plain getter and setter. Nothing derives averageSuccessRateShow from the other
 * rates or validates any value. It shares its identity fields (id, orgId, orgName, areaUnitId,
 * areaUnit, checkYear) with StatisticalChildProjectPassRateData.
 */
package com.zt.pm2.completionUptoStandard.groupStatistical;

public class StatisticalChildSuccessRateData {

    /**
     * The identity fields have the same names and types as in StatisticalChildProjectPassRateData,
     * so rows of both kinds carry the same org, area-unit and year keys.
     */
    private String id;
    private String orgId;
    private String orgName;
    private String areaUnitId;
    private String areaUnit;
    /**
     * The only numeric field. As a boxed Integer it can be null, and unboxing a null
     * getCheckYear() result into an int throws NullPointerException.
     */
    private Integer checkYear;
    /**
     * Ten per-area rates follow, each held as a String. No numeric parsing, range check or
     * percentage check happens here.
     */
    private String theRoofShow;
    private String elevatorComputerRoomShow;
    private String indoorEngineeringShow;
    private String elevatorBeforeRoomShow;
    private String theStairShow;
    private String exteriorWallShow;
    private String theOutdoorShow;
    private String theGarageShow;
    private String equipmentRoomShow;
    private String installationProjectShow;
    /**
     * The average has its own field. Setting the per-area rates never updates it, so it must be
     * set separately.
     */
    private String averageSuccessRateShow;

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
     * Returns null if setCheckYear was never called or was given null.
     */
    public Integer getCheckYear() {
        return checkYear;
    }

    public void setCheckYear(Integer checkYear) {
        this.checkYear = checkYear;
    }

    /**
     * Returns the roof rate text exactly as it was last set.
     */
    public String getTheRoofShow() {
        return theRoofShow;
    }

    public void setTheRoofShow(String theRoofShow) {
        this.theRoofShow = theRoofShow;
    }

    public String getElevatorComputerRoomShow() {
        return elevatorComputerRoomShow;
    }

    public void setElevatorComputerRoomShow(String elevatorComputerRoomShow) {
        this.elevatorComputerRoomShow = elevatorComputerRoomShow;
    }

    public String getIndoorEngineeringShow() {
        return indoorEngineeringShow;
    }

    public void setIndoorEngineeringShow(String indoorEngineeringShow) {
        this.indoorEngineeringShow = indoorEngineeringShow;
    }

    public String getElevatorBeforeRoomShow() {
        return elevatorBeforeRoomShow;
    }

    public void setElevatorBeforeRoomShow(String elevatorBeforeRoomShow) {
        this.elevatorBeforeRoomShow = elevatorBeforeRoomShow;
    }

    public String getTheStairShow() {
        return theStairShow;
    }

    public void setTheStairShow(String theStairShow) {
        this.theStairShow = theStairShow;
    }

    public String getExteriorWallShow() {
        return exteriorWallShow;
    }

    public void setExteriorWallShow(String exteriorWallShow) {
        this.exteriorWallShow = exteriorWallShow;
    }

    public String getTheOutdoorShow() {
        return theOutdoorShow;
    }

    public void setTheOutdoorShow(String theOutdoorShow) {
        this.theOutdoorShow = theOutdoorShow;
    }

    public String getTheGarageShow() {
        return theGarageShow;
    }

    public void setTheGarageShow(String theGarageShow) {
        this.theGarageShow = theGarageShow;
    }

    public String getEquipmentRoomShow() {
        return equipmentRoomShow;
    }

    public void setEquipmentRoomShow(String equipmentRoomShow) {
        this.equipmentRoomShow = equipmentRoomShow;
    }

    public String getInstallationProjectShow() {
        return installationProjectShow;
    }

    public void setInstallationProjectShow(String installationProjectShow) {
        this.installationProjectShow = installationProjectShow;
    }

    /**
     * Returns the stored average text unchanged. Changing any per-area field has no effect on it.
     */
    public String getAverageSuccessRateShow() {
        return averageSuccessRateShow;
    }

    public void setAverageSuccessRateShow(String averageSuccessRateShow) {
        this.averageSuccessRateShow = averageSuccessRateShow;
    }
}
