/*
 * Stores and reads four kinds of site measurement records (wall, board, feeling, remark) in a
 * writable SQLite database opened once in the constructor and shared by every method until
 * closeDB. Wall and board rows are addressed by measure id, building number, floor and component
 * number; feeling rows by measure id and order index; remark rows by measure id alone, so each
 * String[] argument must hold those values in that order. The query methods fold all matching rows
 * into one map, and getJsonData gathers every row for one measure id from all four tables into a
 * single JSON string.
 */
package com.zt.pm2.measure;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zt.data.DBHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBManager {

	/**
	 * Kept so the database it hands out stays tied to the helper that opened it.
	 */
	private DBHelper helper;
	/**
	 * The one connection used by every insert, delete and query until closeDB closes it.
	 */
	private SQLiteDatabase db;

	/**
	 * The database is opened here rather than per call, so the object must not be used after
	 * closeDB.
	 */
	public DBManager(Context context) {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * The row id returned by insert is not used by this method or returned to the caller.
	 */
	public void addMeasureWall(ContentValues cv) {
		db.insert("measureWall", null, cv);
	}

	public void addMeasureBoard(ContentValues cv) {
		db.insert("measureBoard", null, cv);
	}

	public void addMeasureFeeling(ContentValues cv) {
		db.insert("measureFeeling", null, cv);
	}

	public void addRemark(ContentValues cv) {
		db.insert("measureRemark", null, cv);
	}

	/**
	 * idd holds, in order, measure id, building number, floor and component number, matching the
	 * four placeholders.
	 */
	public void deleteMeasureWall(String[] idd) {
		db.delete("measureWall",
				"planDetailMeasureId=? and buildingNo=? and buildingFloor=? and componentNo=?",
				idd);
	}

	public void deleteMeasureBoard(String[] idd) {
		db.delete("measureBoard",
				"planDetailMeasureId=? and buildingNo=? and buildingFloor=? and componentNo=?",
				idd);
	}

	/**
	 * Feeling rows are matched by measure id and order index, so idd holds exactly those two
	 * values in that order.
	 */
	public void deleteMeasureFeeling(String[] idd) {
		db.delete("measureFeeling", " planDetailMeasureId=? and orderIndex=? ",
				idd);
	}

	/**
	 * Removes every remark row for the measure id; EvalActivity calls this before addRemark so one
	 * row per id remains.
	 */
	public void deleteRemark(String[] idd) {
		db.delete("measureRemark", " planDetailMeasureId=?", idd);
	}

	/**
	 * Although named as an id, the array carries the same four keys as deleteMeasureWall. Each
	 * matching row overwrites the same four map keys, so only the last row's values survive; with
	 * no match the map is empty.
	 */
	public Map queryMeasureWall(String[] planDetailMeasureId) {
		Map map = new HashMap();
		Cursor c = db
				.query("measureWall",
						null,
						"planDetailMeasureId=? and buildingNo=? and buildingFloor=? and componentNo=?",
						planDetailMeasureId, null, null, null);
		while (c.moveToNext()) {
			map.put("flatnessData",
					c.getString(c.getColumnIndex("flatnessData")));
			map.put("verticalData",
					c.getString(c.getColumnIndex("verticalData")));
			map.put("sectionData", c.getString(c.getColumnIndex("sectionData")));
			map.put("sectionType", c.getString(c.getColumnIndex("sectionType")));
		}
		c.close();
		return map;

	}

	/**
	 * Same four-key lookup as queryMeasureWall; the result holds at most the two horizontal-data
	 * values of the last matching row.
	 */
	public Map queryMeasureBoard(String[] planDetailMeasureId) {
		Map map = new HashMap();
		Cursor c = db
				.query("measureBoard",
						null,
						"planDetailMeasureId=? and buildingNo=? and buildingFloor=? and componentNo=?",
						planDetailMeasureId, null, null, null);
		while (c.moveToNext()) {
			map.put("roofBoardHorizontData",
					c.getString(c.getColumnIndex("roofBoardHorizontData")));
			map.put("rootFaceHorizontData",
					c.getString(c.getColumnIndex("rootFaceHorizontData")));

		}
		c.close();
		return map;
	}

	/**
	 * Takes a one-element array with the measure id; an empty map means no remark has been saved
	 * yet.
	 */
	public Map queryRemark(String[] planDetailMeasureId) {
		Map map = new HashMap();
		Cursor c = db.query("measureRemark", null, " planDetailMeasureId=? ",
				planDetailMeasureId, null, null, null);

		while (c.moveToNext()) {
			String remark = c.getString(c.getColumnIndex("remark"));
			String repairPoint = c.getString(c.getColumnIndex("repairPoint"));
			String repairArea = c.getString(c.getColumnIndex("repairArea"));
			String repairCoeff = c.getString(c.getColumnIndex("repairCoeff"));
			map.put("remark", remark);
			map.put("repairPoint", repairPoint);
			map.put("repairArea", repairArea);
			map.put("repairCoeff", repairCoeff);
		}
		c.close();
		return map;
	}

	/**
	 * Takes measure id and order index; the map holds only "level", or nothing when no row
	 * matches.
	 */
	public Map queryMeasureFeeling(String[] planDetailMeasureId) {
		Map map = new HashMap();
		Cursor c = db.query("measureFeeling", null,
				" planDetailMeasureId=? and orderIndex=? ",
				planDetailMeasureId, null, null, null);

		while (c.moveToNext()) {
			String level = c.getString(c.getColumnIndex("level"));
			map.put("level", level);
		}
		c.close();
		return map;
	}

	/**
	 * Only the measure id is bound here, so the array must hold exactly that one value, and
	 * element 0 is also reused for the default remark. The result has four arrays, one per table,
	 * under actualMeasureSectionFlatnessVertical, actualMeasureRoofboardFaceHorizont, feeling and
	 * remark; a table with no rows yields an empty array, except remark.
	 */
	public String getJsonData(String[] planDetailMeasureId)
			throws JSONException {
		JSONObject map = new JSONObject();
		// 垂直和平整度
		Cursor c1 = db.query("measureWall", null, "planDetailMeasureId=? ",
				planDetailMeasureId, null, null, null);
		JSONArray list1 = new JSONArray();
		// Unlike queryMeasureWall, every row is kept as its own object, with all columns copied as
		// strings.
		while (c1.moveToNext()) {
			JSONObject map1 = new JSONObject();
			map1.put("buildingNo", c1.getString(c1.getColumnIndex("buildingNo")));
			map1.put("flatnessData", c1.getString(c1.getColumnIndex("flatnessData")));
			map1.put("verticalData", c1.getString(c1.getColumnIndex("verticalData")));
			map1.put("buildingFloor", c1.getString(c1.getColumnIndex("buildingFloor")));
			map1.put("planDetailMeasureId", c1.getString(c1.getColumnIndex("planDetailMeasureId")));
			map1.put("sectionData", c1.getString(c1.getColumnIndex("sectionData")));
			map1.put("sectionType", c1.getString(c1.getColumnIndex("sectionType")));
			map1.put("componentNo", c1.getString(c1.getColumnIndex("componentNo")));
			list1.put(map1);
		}
		map.put("actualMeasureSectionFlatnessVertical", list1);
		c1.close();
		// 板水平标高
		Cursor c2 = db.query("measureBoard", null, "planDetailMeasureId=? ",
				planDetailMeasureId, null, null, null);
		JSONArray list2 = new JSONArray();
		while (c2.moveToNext()) {
			JSONObject map2 = new JSONObject();
			map2.put("planDetailMeasureId", c2.getString(c2.getColumnIndex("planDetailMeasureId")));
			map2.put("roofBoardHorizontData",c2.getString(c2.getColumnIndex("roofBoardHorizontData")));
			map2.put("buildingFloor",c2.getString(c2.getColumnIndex("buildingFloor")));
			map2.put("rootFaceHorizontData",c2.getString(c2.getColumnIndex("rootFaceHorizontData")));
			map2.put("componentNo",c2.getString(c2.getColumnIndex("componentNo")));
			map2.put("buildingNo",c2.getString(c2.getColumnIndex("buildingNo")));
			list2.put(map2);
		}
		map.put("actualMeasureRoofboardFaceHorizont", list2);
		c2.close();
		// 感觉
		Cursor c3 = db.query("measureFeeling", null,
				" planDetailMeasureId=? ", planDetailMeasureId, null, null,
				null);
		JSONArray list3 = new JSONArray();
		while (c3.moveToNext()) {
			JSONObject map3 = new JSONObject();
			map3.put("planDetailMeasureId",c3.getString(c3.getColumnIndex("planDetailMeasureId")));
			map3.put("level",c3.getString(c3.getColumnIndex("level")));
			// orderIndex is read as an int and turned into text, so 3 becomes "3", matching the
			// string type of the other fields.
			map3.put("orderIndex",c3.getInt(c3.getColumnIndex("orderIndex"))+"");
			list3.put(map3);
		}
		map.put("feeling", list3);
		c3.close();
		// 总体评价
		Cursor c4 = db.query("measureRemark", null,
				" planDetailMeasureId=? ", planDetailMeasureId, null, null,
				null);
		JSONArray list4 = new JSONArray();
		while (c4.moveToNext()) {
			JSONObject map4 = new JSONObject();
			map4.put("remark", c4.getString(c4.getColumnIndex("remark")));
			map4.put("repairPoint", c4.getString(c4.getColumnIndex("repairPoint")));
			map4.put("repairArea", c4.getString(c4.getColumnIndex("repairArea")));
			map4.put("repairCoeff", c4.getString(c4.getColumnIndex("repairCoeff")));
			map4.put("planDetailMeasureId", c4.getString(c4.getColumnIndex("planDetailMeasureId")));
			list4.put(map4);
		}
		// Guarantees the remark array is never empty: with no saved remark it holds one object of
		// empty strings plus the measure id.
		if (list4.length() == 0) {
			JSONObject map4 = new JSONObject();
			map4.put("remark","");
			map4.put("repairPoint","");
			map4.put("repairArea","");
			map4.put("repairCoeff","");
			map4.put("planDetailMeasureId",planDetailMeasureId[0]);
			list4.put(map4);
		}

		map.put("remark", list4);
		c4.close();
		return map.toString();
	}

	/**
	 * Every other method fails once this has run, since none of them reopens the connection.
	 */
	public void closeDB() {
		db.close();
	}

}
