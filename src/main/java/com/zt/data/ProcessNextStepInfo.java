/*
 * Carries the result for a workflow's next step: a success flag, an expression name and value, and
 * three Y/N flags, all except success starting with defaults.
 */
package com.zt.data;

//流程下步信息类
public class ProcessNextStepInfo {
	/**
	 * Null until set, so unboxing it before the result is filled in throws NullPointerException.
	 */
	private Boolean success;
	private String exprVarName = "";
	private String exprVal = "";
	/**
	 * The flags are the strings "Y" and "N", not Booleans; a new object means constant, no foreach
	 * and no control task.
	 */
	private String isConst = "Y";
	private String isForeach = "N";
	private String isControlTask = "N";
	
	public Boolean getSuccess() {
		return success;
	}
	public void setSuccess(Boolean success) {
		this.success = success;
	}
	public String getExprVarName() {
		return exprVarName;
	}
	public void setExprVarName(String exprVarName) {
		this.exprVarName = exprVarName;
	}
	public String getExprVal() {
		return exprVal;
	}
	public void setExprVal(String exprVal) {
		this.exprVal = exprVal;
	}
	public String getIsConst() {
		return isConst;
	}
	public void setIsConst(String isConst) {
		this.isConst = isConst;
	}
	public String getIsForeach() {
		return isForeach;
	}
	public void setIsForeach(String isForeach) {
		this.isForeach = isForeach;
	}
	public String getIsControlTask() {
		return isControlTask;
	}
	public void setIsControlTask(String isControlTask) {
		this.isControlTask = isControlTask;
	}
}
