/*
 * Mutable holder of eight string values for a task, each with a getter and setter that store and
 * return the value unchanged, with no checks.
 */
package com.zt.data;

public class TodoTask {

    /**
     * Kept as text, not a Date, so no format is parsed or enforced; whatever string is set comes
     * back as it is.
     */
    private String startDate;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    private String formId;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    private String orgName;

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    private String taskId;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    private String startMan;

    public String getStartMan() {
        return startMan;
    }

    public void setStartMan(String startMan) {
        this.startMan = startMan;
    }

    /**
     * Separate from processKey; nothing here relates the two.
     */
    private String processInstanceId;

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    /**
     * The field, its getter and its setter all share this spelling, so a rename has to change all
     * three together.
     */
    private String processInstaceTitle;

    public String getProcessInstaceTitle() {
        return processInstaceTitle;
    }

    public void setProcessInstaceTitle(String processInstaceTitle) {
        this.processInstaceTitle = processInstaceTitle;
    }

    private String processKey;

    public String getProcessKey() {
        return processKey;
    }

    public void setProcessKey(String processKey) {
        this.processKey = processKey;
    }

}
