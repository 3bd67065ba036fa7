/*
 * Builds the footer rows: one map holding only the section title, then one map per category with
 * its label under content, an empty text, the field key its answer is stored under, and cando
 * true.
 */
package com.zt.pmstander.ploeassessment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PloeUtils {
	

	public static List createFootList() {
		String[] content1 = new String[] { "优秀做法", "不足之处", "严重问题" };
		String[] field1 = new String[] { "good", "bad", "problem" };
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> itemTitle1 = new HashMap<String, Object>();
		itemTitle1.put("title", "优秀做法，不足之处与严重问题");
		list.add(itemTitle1);
		// content1 and field1 are paired by index, so both arrays must keep the same length.
		for (int i = 0; i < content1.length; i++) {
			Map<String, Object> itemContent = new HashMap<String, Object>();
			itemContent.put("content", content1[i]);
			itemContent.put("text", "");
			itemContent.put("field", field1[i]);
			itemContent.put("cando", true);
			list.add(itemContent);
		}
		return list;
	}

}
