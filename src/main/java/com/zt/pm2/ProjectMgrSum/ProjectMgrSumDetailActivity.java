/*
 * Shows one management summary passed from a list in the recordMap extra as a SerializableMap. Its
 * values are joined with labels into three text views, and a missing key prints as the text null
 * because string concatenation turns a null value into null.
 */
package com.zt.pm2.ProjectMgrSum;

import android.os.Bundle;
import android.widget.TextView;

import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.SerializableMap;

import java.util.Map;

/**
 * 管理纪要详情：显示列表传入的一条纪要（recordMap）
 */
public class ProjectMgrSumDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_msgsum_detail);
		setTitle("管理纪要");
		// The starting intent must carry recordMap, otherwise this line throws a
		// NullPointerException.
		SerializableMap serializableMap = (SerializableMap) getIntent().getExtras().get("recordMap");
		Map item = serializableMap.getMap();
		((TextView) findViewById(R.id.text1)).setText("项目名称:" + item.get("projectName")
				+ "\n项目经理:" + item.get("projectManager")
				+ "\n关键字:" + item.get("keyWord")
				+ "\n检查人:" + item.get("checkMan")
				+ "\n检查日期:" + item.get("checkDate"));
		((TextView) findViewById(R.id.text2)).setText("纪要内容:\n" + item.get("sumContent"));
		((TextView) findViewById(R.id.text3)).setText("留言:\n" + item.get("msgBoard"));
	}
}
