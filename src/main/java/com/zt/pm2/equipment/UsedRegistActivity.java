/*
 * Shows the audit summary of one equipment record and fetches the items of that audit. onCreate
 * reads the record map from the intent, fills the summary text and then calls loadData. loadData
 * posts the record's id as parentId and appends the returned JSON rows to listData. listData is
 * the same list object handed to MyAdapter, so appending and then calling notifyDataSetChanged is
 * what makes the rows appear. The loading dialog opens before the request and closes on success or
 * on failure.
 */
package com.zt.pm2.equipment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 使用登记: one equipment record's use-registration audit, a summary and the audited items. The
 * intent carries the equipment detail under "map".
 */
public class UsedRegistActivity extends BaseActivity {

	private TextView textView;
	private Map item;
	private ListView listView;
	private HkDialogLoading alert;
	/**
	 * Shared with MyAdapter by reference, so it is filled in place and never replaced.
	 */
	private List listData = new ArrayList();
	private MyAdapter myAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_equip_usedregist);
		SerializableMap serializableMap = (SerializableMap) getIntent().getExtras().get("map");
		item = serializableMap.getMap();
		alert = new HkDialogLoading(this);
		textView = (TextView) findViewById(R.id.textView);
		listView = (ListView) findViewById(R.id.listView);
		myAdapter = new MyAdapter(this, listData);
		listView.setAdapter(myAdapter);

		// The flag is compared as text, so a missing value becomes "null" and counts as not
		// lagging; only "1" adds the extra 滞后 line.
		String usedRegistLag = "1".equals(item.get("usedRegistLag") + "") ? "\n滞后" : "";
		textView.setText("审核日期:" + item.get("usedRegistAuditDate") + "\n审核人:" + item.get("usedRegistAuditMan")
				+ "\n审核结论:" + item.get("usedRegistAuditResult") + usedRegistLag);
		loadData();
	}

	void loadData() {
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName() + "/padPm.do?method=getUsedRegistAudit", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Appends without clearing; only onCreate calls loadData, so the list starts
				// empty.
				listData.addAll(Util.jsonToList(response));
				myAdapter.notifyDataSetChanged();
				alert.dismiss();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				alert.dismiss();
				Toast.makeText(UsedRegistActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Concatenation with "" turns a missing id into the text "null" instead of
				// throwing.
				map.put("parentId", "" + item.get("id"));
				return map;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}

	private class MyAdapter extends BaseAdapter {
		private Context mContext;
		private List mList;

		public MyAdapter(Context context, List list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated for every position; convertView is not reused.
			Map item = (Map) getItem(position);
			View view = View.inflate(mContext, R.layout.item_pm2_equip_audit, null);
			TextView content = (TextView) view.findViewById(R.id.content);
			RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
			// Numbering counts from 1, so position 0 shows "1、" before its content.
			content.setText((position + 1) + "、" + item.get("content"));
			// A result of "0" checks result2 and "1" checks result1; any other value, a missing
			// one included, leaves this code checking no button.
			if ("0".equals(item.get("result") + "")) {
				radioGroup.check(R.id.result2);
			} else if ("1".equals(item.get("result") + "")) {
				radioGroup.check(R.id.result1);
			}
			return view;
		}
	}
}
