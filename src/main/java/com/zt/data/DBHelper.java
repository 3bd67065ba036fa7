/*
 * Creates the local SQLite database file with five tables when it is first opened.
 * SQLiteOpenHelper calls onCreate only when the file does not yet exist, and since onUpgrade only
 * logs, raising DATABASE_VERSION would not change any table.
 */
package com.zt.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

@SuppressWarnings("unused")
public class DBHelper extends SQLiteOpenHelper {
	private final static int DATABASE_VERSION = 1;
	private final static String DATABASE_NAME = "ztit1.db";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.sureTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("zhuang", "onUpgrade");
	}

	/**
	 * Every statement uses IF NOT EXISTS, so running it on a database that already has the tables
	 * keeps them and their rows. The actualMeasure columns match ActualMeasure's fields and the
	 * names DBManager reads; the other four tables key on id and each has a planDetailMeasureId
	 * column.
	 */
	void sureTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS actualMeasure(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + " measureRecordHeadId VARCHAR,"	+ " checkItem VARCHAR," + "checkContent VARCHAR," + "checkCount INTEGER," + "checkRecord VARCHAR,"+ " submit VARCHAR)");
		db.execSQL("create table if not exists measureWall(id integer primary key autoincrement," +	"planDetailMeasureId text,"+
		"buildingNo text," + "buildingFloor text," + "componentNo text," +"flatnessData text," + "verticalData text," + "sectionData text," + "sectionType text)");
		db.execSQL("create table if not exists measureBoard(id integer primary key autoincrement,"+
		"planDetailMeasureId text," + "buildingNo text," + "buildingFloor text," + "componentNo text," + "roofBoardHorizontData text," +"rootFaceHorizontData text)");
		db.execSQL("create table if not exists measureFeeling(id integer primary key autoincrement,"+
		"planDetailMeasureId text," + "level text," + "orderIndex integer)");
		db.execSQL("create table if not exists measureRemark(id integer primary key autoincrement,"+
		"planDetailMeasureId text," +"remark text," + "repairPoint text,"+ "repairArea text,"+ "repairCoeff text)");
	}
}
