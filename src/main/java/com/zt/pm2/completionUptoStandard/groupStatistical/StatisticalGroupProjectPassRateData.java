package com.zt.pm2.completionUptoStandard.groupStatistical;

import java.util.List;

/**
 * 项目通过率统计的分组：一个组织一个年份，子项为其下各单位的统计
 */
public class StatisticalGroupProjectPassRateData {

    private String orgId;
    private String orgName;
    private Integer checkYear;
    private List<StatisticalChildProjectPassRateData> groupList;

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

    public List<StatisticalChildProjectPassRateData> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<StatisticalChildProjectPassRateData> groupList) {
        this.groupList = groupList;
    }
}
