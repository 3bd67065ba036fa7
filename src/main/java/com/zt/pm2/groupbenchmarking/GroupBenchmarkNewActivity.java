package com.zt.pm2.groupbenchmarking;

import android.os.Bundle;

import com.zt.data.SerializableMap;

import java.util.HashMap;
import java.util.Map;

/**
 * 标杆验评: the group benchmarking list for evaluating. A caller may name the year with the
 * "year" extra; it becomes the list's year filter.
 */
public class GroupBenchmarkNewActivity extends GroupBenchmarkingListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String year = getIntent().getStringExtra("year");
		if (year != null && getIntent().getSerializableExtra("map") == null) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("year", year);
			SerializableMap myMap = new SerializableMap();
			myMap.setMap(param);
			getIntent().putExtra("map", myMap);
		}
		super.onCreate(savedInstanceState);
	}
}
