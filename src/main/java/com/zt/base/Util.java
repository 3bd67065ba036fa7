/*
 * Static helpers used by screens. They parse server JSON into maps and lists of maps, and regroup
 * rows under header rows. They format numbers, percentages and booleans for display, convert
 * between dp and pixels, hide a date picker column, read possibly-null numbers and close a
 * download. The JSON helpers build on one another: createGroupList calls jsonToList, which turns
 * each array element into a map through getMapForJson.
 */
package com.zt.base;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	/**
	 * 将json字符串,转换成map
	 * @param jsonStr
	 * @return
	 */
	
	public static Map<String, Object> getMapForJson(String jsonStr){
	  JSONObject jsonObject; 
	  Map<String,Object> valueMap = new HashMap<String,Object>(); 
	  // Null or empty input returns an empty map.
	  if (!TextUtils.isEmpty(jsonStr)) {
			try {
			  jsonObject = new JSONObject(jsonStr); 
			   Iterator<String>  keyIter= jsonObject.keys(); 
			   
			   while (keyIter.hasNext()) { 
				   String key = keyIter.next(); 
				   // Values keep their org.json types: nested objects and arrays stay JSONObject
				   // and JSONArray, and a JSON null comes back as JSONObject.NULL.
				   Object value = jsonObject.get(key); 
				   valueMap.put(key, value); 
			   }
				
			} catch (Exception e) {
				// Malformed input discards any keys read so far and returns null rather than an
				// empty map.
				valueMap = null;
			  e.printStackTrace();
			}
	  	}
		return valueMap;
	   
	}
	
	 
	
	public static List<Map<String,Object>> jsonToList(String response){
	    List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
	    if (!TextUtils.isEmpty(response)) {
			try {
			   JSONArray jsonArray = new JSONArray(response);
			   // Each element is serialized again and reparsed by getMapForJson. Null or empty
			   // input gives an empty list, and on a JSONException the rows added before it are
			   // returned.
			   for(int i=0;i<jsonArray.length();i++){
			   	JSONObject jsonObj = (JSONObject) jsonArray.get(i);
			   	Map<String,Object> item=getMapForJson(jsonObj.toString());
			   	list.add(item);
			   }
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
	    return list;
    }	
	
	/**
	 * 创建分组列表
	 * @param str
	 * @return
	 */
	public static List createGroupList(String str,String groupTemp){
	  // Rows are flattened into a header-then-members sequence, with groups ordered by first
	  // appearance through groupList because mrMap keeps no order. Example with groupTemp "t" and
	  // rows {t:A},{t:B},{t:A}: the output is {group:A},{t:A},{t:A},{group:B},{t:B}.
	  List listOut = new ArrayList();
	  List<Map<String,Object>> list =  jsonToList(str);
	  Map<String,ArrayList<Map>>  mrMap = new HashMap<String,ArrayList<Map>>();
	  List<String>  groupList = new ArrayList<String>();
	  
	  if(!list.isEmpty()){
		for(int i=0;i<list.size();i++){
			Map  mr = list.get(i);
			// A row without the field is grouped under the text "null", because "" + null gives
			// that.
			String group = ""+mr.get(groupTemp);
		    if(!mrMap.containsKey(group)){
		    	mrMap.put(group,new ArrayList());  
		    	Map item = new HashMap();
		    	item.put("group", group);
		    	mrMap.get(group).add(item);
		    	groupList.add(group);  
		    }
          	mrMap.get(group).add(mr);
		}
		Iterator<String> iter = groupList.iterator();
		while(iter.hasNext()) {
			String key=iter.next();
			listOut.addAll(mrMap.get(key));
			
		}
	  }
  
	  return listOut;
	}
	
	
	public  static  String formatNum(String str){
		 String s="";
		 // Rounds to two decimals, so "3.14159" gives "3.14". Null, empty or the text "null" give
		 // an empty string.
		 if (!TextUtils.isEmpty(str) && !str.equals("null")) {
			 float num=Float.parseFloat(str);
			 s = String.format("%.2f",num).toString();
	     }	
		 return s;
				
	}
	
	
	public  static  String formatNum(Object  obj){
		 String s="";
		 // Unlike the String overload, the text "null" is not treated as empty here.
		 if (obj!=null && !TextUtils.isEmpty(obj.toString())) {
			 float num=Float.parseFloat(obj.toString());
			 s = String.format("%.2f",num).toString();
	     }	
		 return s;
				
	}
	
	
	
	public  static  String formatNumPercent(Object  obj){
		 String s="";
		 if (obj!=null && !TextUtils.isEmpty(obj.toString())) {
			 // Scaled by 100 before rounding, so 0.1234 gives "12.34%".
			 float num=Float.parseFloat(obj.toString())*100;
			 s = new StringBuilder(String.format("%.2f",num)).append("%").toString();
	     }	
		 return s;
				
	}
	
	
	public static float convertDpToPixel(float dp, Context context){
		  Resources resources = context.getResources();
		  DisplayMetrics metrics = resources.getDisplayMetrics();
		  // densityDpi / 160 is pixels per dp, so at 320 dpi, 10 dp gives 20 px.
		  float px = dp * (metrics.densityDpi / 160f);
		  return px;
	}
	

	public static float convertPixelsToDp(float px, Context context){
		  Resources resources = context.getResources();
		  DisplayMetrics metrics = resources.getDisplayMetrics();
		  // At 240 dpi, 30 px gives 20 dp.
		  float dp = px / (metrics.densityDpi / 160f);
	      return dp;
	   
	}
	
	
	 public static String formatBoolean(Object  object){
			String str ="";
			if(object==null){
			  str = "";	
			}else{
				// parseBoolean is true only for "true" in any case, so values such as "1" show the
				// "no" character. Null shows nothing.
				boolean b = Boolean.parseBoolean(object.toString());
			   if(b){
			      str="是";
			   }else{
				   str="否";
			   }
			}
			return str;
			
		}

	/** Hides one column of a date picker's spinners, where the picker has that column. */
	public static void hidePickerChild(DatePicker dp, int index) {
		// Hides nothing if either of the first two levels is not a ViewGroup, or if index has no
		// child.
		View outer = dp.getChildAt(0);
		if (outer instanceof ViewGroup) {
			View inner = ((ViewGroup) outer).getChildAt(0);
			if (inner instanceof ViewGroup) {
				View target = ((ViewGroup) inner).getChildAt(index);
				if (target != null) target.setVisibility(View.GONE);
			}
		}
	}

	/** A number the server may leave out or send as null: both read as 0. */
	public static Integer parseIntOrZero(Object value) {
		String text = "" + value;
		// Null and the text "null" both give 0. Other non-integer text throws
		// NumberFormatException.
		return "null".equals(text) ? 0 : Integer.parseInt(text);
	}

	/** As parseIntOrZero, for a decimal. */
	public static Double parseDoubleOrZero(Object value) {
		String text = "" + value;
		return "null".equals(text) ? 0d : Double.parseDouble(text);
	}

	/** Closes a download's stream, if it was opened, and releases its connection. */
	public static void release(InputStream is, HttpURLConnection conn) {
		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (conn != null) {
			conn.disconnect();
		}
	}
	
	 
	
	
}
