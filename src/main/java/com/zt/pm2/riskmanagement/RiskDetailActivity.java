/*
 * Shows one risk record as label and value rows built from textFieldArray, and keeps a static
 * handle to the live screen.
 */
package com.zt.pm2.riskmanagement;

import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.data.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 风险记录详情：列表中点选的记录（Bundle "map"）逐项显示。
 * ProblemDetailActivity 保存复查结果后经 instance 关闭本页，回到列表。
 */
public class RiskDetailActivity extends BaseListActivity {

	/**
	 * Set on create and cleared on destroy, so other screens can close this one; it is null when
	 * no instance is showing.
	 */
	public static RiskDetailActivity instance = null;

	/**
	 * Each pair is a label followed by a record key; this order is the row order on screen.
	 */
	private String[][] textFieldArray = {
			{"项目名称", "projectName"},
			{"组织", "orgName"},
			{"项目经理", "projectManager"},
			{"检查类型", "checkType"},
			{"施工阶段", "constructionStage"},
			{"检查人", "checkMan"},
			{"检查日期", "checkDate"},
			{"状态", "auditStatus"}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setTitle("风险详情");
		Map record = ((SerializableMap) getIntent().getExtras().get("map")).getMap();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < textFieldArray.length; i++) {
			String content = "" + record.get(textFieldArray[i][1]);
			// Turns audit status codes into words: "0" becomes 待审核, "1" and "2" become their
			// approval texts, and anything else, a missing value included, becomes "--".
			if ("auditStatus".equals(textFieldArray[i][1])) {
				if ("0".equals(content)) {
					content = "待审核";
				} else if ("1".equals(content)) {
					content = "部门主管审核通过";
				} else if ("2".equals(content)) {
					content = "分管领导审核通过";
				} else {
					content = "--";
				}
			}
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("fieldLabel", textFieldArray[i][0]);
			row.put("fieldContent", content);
			rows.add(row);
		}
		setListAdapter(new SimpleAdapter(this, rows, R.layout.pm2_listview_item_textfield,
				new String[] { "fieldLabel", "fieldContent" }, new int[] { R.id.fieldLabel, R.id.fieldContent }));
	}

	@Override
	protected void onDestroy() {
		// Clears the handle only if no newer instance has taken the slot, so closing an older copy
		// does not wipe the current one's handle.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
