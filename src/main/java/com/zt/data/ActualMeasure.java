/*
 * Holds one row of the actualMeasure table that DBManager inserts, queries and updates; _id is set
 * only when a row is read back, and this constructor leaves it at 0.
 */
package com.zt.data;

@SuppressWarnings("unused")
public class ActualMeasure {
	public String measureRecordHeadId;
	public String checkItem;
	public String checkContent;
	public int checkCount;
	public String checkRecord;
	public int _id;
	public String submit;

	public ActualMeasure() {

	}

	public ActualMeasure(String measureRecordHeadId, String checkItem,
			String checkContent, int checkCount, String checkRecord, String submit) {
		this.measureRecordHeadId = measureRecordHeadId;
		this.checkItem = checkItem;
		this.checkContent = checkContent;
		this.checkCount = checkCount;
		this.checkRecord = checkRecord;
		this.submit = submit;
	}
}
