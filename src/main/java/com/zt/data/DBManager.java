/*
 * Reads and writes the actualMeasure table through one writable database opened in the constructor
 * and held until closeDB. add inserts an ActualMeasure without its _id so SQLite assigns one,
 * query loads matching rows back with _id filled in, and update and updateSubmit then change the
 * row found by that _id. Every method uses the same db, so none may run after closeDB.
 */
package com.zt.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	private DBHelper helper;
	private SQLiteDatabase db;

	public DBManager(Context context) {
		helper = new DBHelper(context);
		db= helper.getWritableDatabase();
	}

	public void add(ActualMeasure actualMeasure) {
		ContentValues cv=new ContentValues();
		cv.put("measureRecordHeadId", actualMeasure.measureRecordHeadId);
		cv.put("checkItem", actualMeasure.checkItem);
		cv.put("checkContent", actualMeasure.checkContent);
		cv.put("checkCount", actualMeasure.checkCount);
		cv.put("checkRecord", actualMeasure.checkRecord);
		cv.put("submit", actualMeasure.submit);
		db.insert("actualMeasure", null, cv);
	}
	/**
	 * Writes recordCount, not actualMeasure.checkCount, together with checkRecord. The row is
	 * matched by _id, which is 0 on objects not read through query, and 0 matches no autoincrement
	 * row.
	 */
	public void update(ActualMeasure actualMeasure,int recordCount) {
		ContentValues cv=new ContentValues();
		cv.put("checkCount", recordCount);
		cv.put("checkRecord", actualMeasure.checkRecord);
		String whereClause="_id=?";
		String[] whereArgs={String.valueOf(actualMeasure._id)};
		db.update("actualMeasure", cv, whereClause, whereArgs);
	}
	
	public void updateSubmit(int theId,String submit,String checkRecord) {
		ContentValues cv=new ContentValues();
		cv.put("submit", submit);
		cv.put("checkRecord", checkRecord);
		String whereClause="_id=?";
		String[] whereArgs={String.valueOf(theId)};
		db.update("actualMeasure", cv, whereClause, whereArgs);
	}

	public List<ActualMeasure>query(String measureRecordHeadId,String checkContent) {
		ArrayList<ActualMeasure> actualMeasures = new ArrayList<ActualMeasure>();
		Cursor c = queryTheCursor(measureRecordHeadId,checkContent);
		while (c.moveToNext()) {
			ActualMeasure actualMeasure = new ActualMeasure();
			actualMeasure._id = c.getInt(c.getColumnIndex("_id"));
			actualMeasure.measureRecordHeadId = c.getString(c.getColumnIndex("measureRecordHeadId"));
			actualMeasure.checkItem = c.getString(c.getColumnIndex("checkItem"));
			actualMeasure.checkContent = c.getString(c.getColumnIndex("checkContent"));
			actualMeasure.checkCount = c.getInt(c.getColumnIndex("checkCount"));
			actualMeasure.checkRecord = c.getString(c.getColumnIndex("checkRecord"));
			actualMeasure.submit = c.getString(c.getColumnIndex("submit"));
			actualMeasures.add(actualMeasure);
		}
		c.close();
		return actualMeasures;
	}


	/**
	 * Returns an open cursor the caller must close, as query does. String.valueOf turns a null
	 * argument into the text "null", so null matches only rows holding that text, never SQL NULL.
	 */
	public Cursor queryTheCursor( String measureRecordHeadId,String checkContent) {
		
		String sql = "SELECT * FROM actualMeasure where measureRecordHeadId=? and checkContent=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(measureRecordHeadId), String.valueOf(checkContent) });
		return c;
	}	

	public void closeDB() {
		db.close();
	}
}
