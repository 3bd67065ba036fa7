/*
 * Mutable holder of five update values, each with a getter and setter that store and return it
 * unchanged.
 */
package com.zt.data;

import java.util.Date;

public class VersionInfo {
    /**
     * A String, not a boolean, so callers must compare its text; null means it was never set.
     */
    private String forceUpdate;

    public String getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(String forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /**
     * A primitive int, so an unset version reads as 0 rather than null.
     */
    private int androidVersion;

    private String androidUpdateInfo;

    /**
     * The setter stores the caller's Date object itself, so later changes to it show up here too.
     */
    private Date androidUpdateDate;

    private String androidSoftwarePackageName;

    public int getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(int androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getAndroidUpdateInfo() {
        return androidUpdateInfo;
    }

    public void setAndroidUpdateInfo(String androidUpdateInfo) {
        this.androidUpdateInfo = androidUpdateInfo;
    }

    public Date getAndroidUpdateDate() {
        return androidUpdateDate;
    }

    public void setAndroidUpdateDate(Date androidUpdateDate) {
        this.androidUpdateDate = androidUpdateDate;
    }

    public String getAndroidSoftwarePackageName() {
        return androidSoftwarePackageName;
    }

    public void setAndroidSoftwarePackageName(String androidSoftwarePackageName) {
        this.androidSoftwarePackageName = androidSoftwarePackageName;
    }
}
