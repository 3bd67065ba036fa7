package com.zt.pm2.completionUptoStandard.groupStatistical;

import java.util.List;

/**
 * 各部位达标率统计的分组：一个组织一个年份，子项为其下各单位的统计
 */
public class StatisticalGroupSuccessRateData {

    private String orgId;
    private String orgName;
    private Integer checkYear;
    private List<StatisticalChildSuccessRateData> groupList;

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

    public Integer getCheckYear() {
        return checkYear;
    }

    public void setCheckYear(Integer checkYear) {
        this.checkYear = checkYear;
    }

    public List<StatisticalChildSuccessRateData> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<StatisticalChildSuccessRateData> groupList) {
        this.groupList = groupList;
    }
}
