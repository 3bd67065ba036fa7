/*
 * Shows one project record, passed in by the launching Intent, as a read-only list of label and
 * value rows. textFieldArray1 sets the order of the rows and the record key each row reads.
 * createList turns that table into row maps and fills each with the record's value as text.
 * loadData swaps these rows into listData, which the adapter holds by reference. The adapter draws
 * three key rows as blue section headers and formats the yes/no, area and price rows before
 * showing them.
 */
package com.zt.pm2.PMBasicProjectInfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.data.CommonFunction;
import com.zt.data.SerializableMap;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The rows are built only once, in onCreate, from the Intent extras; nothing here rebuilds them
 * later.
 */
public class ProjecInfotDetailActivity extends BaseListActivity {
	
	private HkDialogLoading alert;
	private RequestQueue mRequestQueue;
	private ListViewAdapter mAdapter;
	/**
	 * Raw map unwrapped from the "recordMap" extra; its keys are matched against the second column
	 * of textFieldArray1.
	 */
	private Map record;
	Intent attachmentIntent = null;
	Boolean openDocSussces = false;

	/**
	 * The same list object is handed to mAdapter, so loadData changes it in place rather than
	 * replacing it.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	
	/**
	 * Each pair is {display label, record key}, and the pairs appear in row order. The keys
	 * basicInfo, projectTitle and constructionTitle mark section headers, and getView checks for
	 * exactly these three strings.
	 */
	private String[][] textFieldArray1 = { { "基本信息", "basicInfo" },
		{"单位名称","orgName"},
		{"项目名称","projectName"},
		{"项目经理","projectManager"},
		{"项目经理电话","projectManagerTel"},
		{"执行经理","projectDeputyManager"},
		{"执行经理电话","projectDeputyManagerTel"},
		{"项目状态","statusLevelStr"},
		{"项目地址","projectLocation"},
		{"建设单位","buildUnit"},
		{"建筑面积","constructionArea"},
		{"合同建造师","constructEngineer"},
		{"合同造价","contractPrice" },
		{"质量目标","qualityGoal" },
		{"文明目标","civilGoal" },
		{"实际开工日期","actualStartDate" },
		{"实际竣工日期","actualEndDate" },
		{"是否大客户项目","isBigCustomProject" },
		{"大客户名称","bigCustomName" },
		{"项目部工程管理目标","projectTitle" },
		{"质量类","projectQualityGoal" },
		{"标杆","projectBenchmarkingGoal" },
		{"安全类","projectSaftyGoal" },
		{"现场会","projectLocaleGoal" },
		{"绿色施工","projectGreenConstructionGoal" },
		{"技术类","projectTechnoGoal" },
		{"工程施工情况","constructionTitle" },
		{"模板体系","templateSys" },
		{"脚手架类型","scaffoldType" },
		{"主体劳务形式","bodyLabourType" },
		{"交房标准","deliverCriterion" },
		};
	
	private String recordId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		mAdapter = new ListViewAdapter(this, listData);
		setListAdapter(mAdapter);
		
		// getExtras() and the cast below assume the launcher put a SerializableMap under
		// "recordMap"; without any extras, getExtras() returns null and onCreate throws.
		recordId = intent.getStringExtra("id");
		SerializableMap serializableMap = (SerializableMap) intent.getExtras().get("recordMap");
		record = serializableMap.getMap();
		loadData(recordId, record);

	}

	// CreateMenu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// MenuInflater解析器
		MenuInflater menuInflater = getMenuInflater();
		// 添加菜单项到menu中
		menuInflater.inflate(R.menu.refrsh_menu, menu);
		// The refresh item is inflated but hidden, and its case in onOptionsItemSelected does
		// nothing.
		MenuItem miRefresh = menu.findItem(R.id.menu_refresh);
		miRefresh.setVisible(false);
		// setMenuIconVisible can throw several reflection exceptions; each is only logged, so the
		// menu still appears.
		CommonFunction f = new CommonFunction();
		try {
			f.setMenuIconVisible(menu, true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mRequestQueue != null) {
			// Cancels queued requests whose tag is this activity.
			mRequestQueue.cancelAll(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
	}
	
	/**
	 * Builds fresh rows from jsonMap. clear() followed by addAll() keeps the list object the
	 * adapter already holds, so notifyDataSetChanged() is enough to redraw.
	 */
	void loadData(String id, Map jsonMap) {
		List<Map<String, Object>> jsonArr = createList(jsonMap);
		listData.clear();
		listData.addAll(jsonArr);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * For each spec row, looks up its key in the record and stores the value as text under
	 * "fieldContent". For example, {"projectName": "A"} gives the row {fieldLabel 项目名称,
	 * fieldLabelfield projectName, fieldContent "A"}. Numbers are also stored as text, so 1234.567
	 * becomes "1234.567", and getView parses it later.
	 */
	List<Map<String, Object>> createList(Map jsonMap) {
		List<Map<String, Object>> tempList = stringArrayToList(textFieldArray1); // 临时描述信息
		List<Map<String, Object>> ret = new ArrayList<Map<String, Object>>(); // 返回信息

		Iterator<Map<String, Object>> ite = tempList.iterator();
		while (ite.hasNext()) {
			Map<String, Object> item = ite.next();
			String fieldContent = "" + jsonMap.get(item.get("fieldLabelfield"));
			item.put("fieldContent", fieldContent);
			ret.add(item);
		}
		return ret;
	}

	/**
	 * Element [0] of each inner array becomes "fieldLabel" and element [1] becomes
	 * "fieldLabelfield", so every inner array needs at least two entries. New maps are made on
	 * each call, which lets createList add fieldContent without touching the array.
	 */
	List<Map<String, Object>> stringArrayToList(String[][] arr2) {
		List<Map<String, Object>> ret = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < arr2.length; i++) {
			String[] arr1 = arr2[i];
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("fieldLabel", arr1[0]);
			item.put("fieldLabelfield", arr1[1]);
			ret.add(item);
		}
		return ret;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	@SuppressLint("ResourceAsColor")
	class ListViewAdapter extends BaseAdapter {
		private Context mContext;
		private List data;

		public ListViewAdapter(Context context) {
			mContext = context;
		}

		public ListViewAdapter(Context context, List _data) {
			mContext = context;
			data = _data;
		}

		public void addData(Map<String, Object> item) {
			data.add(item);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "SimpleDateFormat" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			Map<String, Object> recordMap = (Map<String, Object>) data.get(position);
			String fieldLabel = "" + recordMap.get("fieldLabel");
			String fieldLabelfield = "" + recordMap.get("fieldLabelfield");
			String fieldContent = "" + recordMap.get("fieldContent");

			// Header rows use the title layout with a blue background, and show no record value.
			if ("basicInfo".equals(fieldLabelfield) || "projectTitle".equals(fieldLabelfield)
					|| "constructionTitle".equals(fieldLabelfield)) {
				view = View.inflate(mContext, R.layout.pm2_listview_itemtitle_textfield, null);
				view.setBackgroundColor(Color.parseColor("#33B5E5"));
				TextView fieldLabelView = (TextView) view.findViewById(R.id.fieldLabeltitle);
				TextView fieldValueView = (TextView) view.findViewById(R.id.fieldTitleValue);
				fieldLabelView.setText(fieldLabel);
				fieldValueView.setText(fieldLabelfield);			
			} 
			else {
				view = View.inflate(mContext, R.layout.pm2_listview_item_textfield, null);
				TextView fieldLabelView = (TextView) view.findViewById(R.id.fieldLabel);
				TextView fieldContentView = (TextView) view.findViewById(R.id.fieldContent);
				fieldLabelView.setBackgroundColor(Color.parseColor("#FFFFFF"));
				fieldContentView.setBackgroundColor(Color.parseColor("#FFFFFF"));
				fieldLabelView.setText(fieldLabel);
				// The text "true" shows 是 and "false" shows 否; any other text leaves the cell
				// blank.
				if("isBigCustomProject".equals(fieldLabelfield)){
					if("true".equals(fieldContent)){
						fieldContentView.setText("是");
					}else if("false".equals(fieldContent)){
						fieldContentView.setText("否");
					}else{
						fieldContentView.setText("");
					}
				}else if("constructionArea".equals(fieldLabelfield)){
					// "0" is shown as blank. If parsing fails, the exception is only logged and
					// the cell keeps whatever text its layout sets.
					if("0".equals(fieldContent)||fieldContent==null){
						fieldContentView.setText("");
					}else{
						Double num;
						try {
							num = Double.parseDouble(fieldContent);
							// Rounded half up to 2 places, e.g. 1234.567 -> 1234.57. Converting back
							// to double drops trailing zeros, so 12.50 shows as "12.5".
							num = new BigDecimal(num).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
							fieldContentView.setText(num + " 　m2");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else if ("contractPrice".equals(fieldLabelfield)){
					if("0".equals(fieldContent)||fieldContent==null){
						fieldContentView.setText("");
					}else{
						Double num;
						try {
							num = Double.parseDouble(fieldContent);
							// Four decimal places, rounded half up: for example, 1234.56789
							// becomes 1234.5679, followed by the 万元 unit.
							num = new BigDecimal(num).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue();
							fieldContentView.setText(num + " 　万元");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else{
					fieldContentView.setText(fieldContent);
				}				
			}
			return view;
		}
	}

}
