/*
 * Shows the sampled measurement results of one plan on four swipeable tabs: wall components, board
 * components, rated feeling items, and an evaluation remark. init reads the plan and project ids
 * from the intent, reuses or creates the four fragments, and links the tab labels to the
 * ViewPager. It then starts two server requests, whose responses build row maps merged with
 * readings already stored through DBManager, and reads the remark from the local database. Each
 * list tab opens an edit screen on item click, writes the returned values into the same row map
 * and refreshes the list. Saving from the menu first asks the server for permission on projectId
 * and only then posts the locally stored data.
 */
package com.zt.pm2.measure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseFragmentActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

//抽测结果
public class SampleResultActivity extends BaseFragmentActivity{
	/**
	 * planId is the form parameter of the list and save requests, and it is also the
	 * planDetailMeasureId key for the feeling rows and the remark; projectId is sent only by the
	 * permission check.
	 */
	private String planId,projectId;
	private String planName;
	private ViewPager viewPager;
	private TextView textView1,textView2,textView3,textView4;
	/**
	 * Array index i is tab i of the ViewPager, so both colour loops and the click listeners depend
	 * on this order matching the adapter's page order.
	 */
	private TextView [] textViews;
	private Fragment1 fragment1;
	private Fragment2 fragment2;
	private Fragment3 fragment3;
	private EvalFragment fragment4;
	private HkDialogLoading alert;
	/**
	 * Opened in init and closed in onDestroy; Fragment3 gets the same instance through setDbr, so
	 * it shares that lifetime.
	 */
	DBManager dbr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_measure_sample_result);

		init();
	}

	/**
	 * Order matters: dbr must exist before the requests start because their responses query it,
	 * and the fragment fields must be set before loadData3 hands the remark to fragment4.
	 */
	private void init(){
		dbr = new DBManager(this);
		alert=new HkDialogLoading(this);
		planId = getIntent().getStringExtra("planId");
		planName=getIntent().getStringExtra("planName");
		projectId=getIntent().getStringExtra("projectId");
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		textView1 = (TextView)findViewById(R.id.button1);
		textView2 = (TextView)findViewById(R.id.button2);
		textView3 = (TextView)findViewById(R.id.button3);
		textView4 = (TextView)findViewById(R.id.button4);
		textViews = new TextView[]{textView1,textView2,textView3,textView4};

		// After the activity is recreated, FragmentPagerAdapter finds its old pages by tag and
		// never calls getItem. The fields must therefore point at those restored instances, or the
		// adapters set later would go to fragments that are never shown.
		Fragment page1 = findPage(0), page2 = findPage(1), page3 = findPage(2), page4 = findPage(3);
		fragment1 = page1 instanceof Fragment1 ? (Fragment1) page1 : new Fragment1();
		fragment2 = page2 instanceof Fragment2 ? (Fragment2) page2 : new Fragment2();
		fragment3 = page3 instanceof Fragment3 ? (Fragment3) page3 : new Fragment3();
		fragment4 = page4 instanceof EvalFragment ? (EvalFragment) page4 : new EvalFragment();//评价

		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
		// With a limit of 3, all four pages stay created while the user swipes, so no tab has to
		// be rebuilt.
		viewPager.setOffscreenPageLimit(3);
		final ColorStateList csl_black = getResources().getColorStateList(R.color.black);
		final ColorStateList csl_blue = getResources().getColorStateList(R.color.deepblue);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				for(int j = 0;j<textViews.length;j++){
					if(j!=position) {
						textViews[j].setTextColor(csl_black);
					}else{
						textViews[j].setTextColor(csl_blue);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});


		// index is a final copy of i for the listener. The colours are set here as well because
		// setCurrentItem to the page already shown does not trigger onPageSelected.
		for(int i = 0;i<textViews.length;i++){
			final int index = i;
			textViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
					for(int j = 0;j<textViews.length;j++){
						if(j!=index) {
							textViews[j].setTextColor(csl_black);
						}else{
							textViews[j].setTextColor(csl_blue);
						}
					}
				}
			});
		}

		loadData1();
		loadData2();
		loadData3();

	}

	/**
	 * One response feeds both wall and board lists: each item is a floor that lists its wall and
	 * board component numbers as comma-separated strings.
	 */
	void loadData1(){
		BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData
				.getServerName() + "/padPm.do?method=getActualMeasureSampleResultList",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The response can arrive after onDestroy has closed dbr, so it is dropped
						// instead of being used to query the closed database.
						if(destroyed){
							return;
						}
						// A literal empty array leaves both fragments without an adapter, so they
						// keep their default empty state.
						if("[]".equals(response)){
							return;
						}
						List<Map<String,Object>> list = Util.jsonToList(response);
						List group = new ArrayList();
						List group2 = new ArrayList();
						for(int i = 0;i<list.size();i++){
							Map<String,Object> item = list.get(i);
							// For example, buildingWall "W1,W2" yields two wall rows under that
							// floor's header.
							String buildingWall = ""+item.get("buildingWall");
							String buildingBoard = ""+item.get("buildingBoard");
							String[] arr1 = buildingWall.split(",");
							String[] arr2 = buildingBoard.split(",");

							// A header row has only the "group" key, which Adapter0 reads as view
							// type 0; floor 3 gives the title 第3层, followed by its wall rows.
							Map group0 = new HashMap();
							group0.put("group","第"+item.get("buildingFloorCounts")+"层");
							group.add(group0);

						for(int j = 0;j<arr1.length;j++){
							Map map = new HashMap();
							//planDetailMeasureId  buildingNo buildingFloorCounts
							String planDetailMeasureId = ""+item.get("planDetailMeasureId");
							String buildingNo = ""+item.get("buildingNo");
							String buildingPnCounts = ""+item.get("buildingFloorCounts");
							String componentNo = arr1[j];
							map.put("text", componentNo);
							map.put("planDetailMeasureId", planDetailMeasureId);
							map.put("buildingNo",buildingNo);
							map.put("buildingFloorCounts", buildingPnCounts);
							// Readings saved earlier are looked up by plan detail, building, floor
							// and component, and are copied into the row. The adapter then shows
							// them as a subtitle and Fragment1 passes them on to the edit screen.
							Map queryResult = dbr.queryMeasureWall(new String[]{planDetailMeasureId, buildingNo, buildingPnCounts, componentNo});
							//flatnessData verticalData sectionData sectionType
							map.put("flatnessData", queryResult.get("flatnessData"));
							map.put("verticalData",queryResult.get("verticalData"));
							map.put("sectionData",queryResult.get("sectionData"));
							map.put("sectionType",queryResult.get("sectionType"));
							group.add(map);
						}

							// The board list repeats the same floor header, so each response item
							// gives one header in each list, even when it has no boards.
							Map group0_2 = new HashMap();
							group0_2.put("group","第"+item.get("buildingFloorCounts")+"层");
							group2.add(group0_2);

						for(int j = 0;j<arr2.length;j++){
							Map map = new HashMap();
							String planDetailMeasureId = ""+item.get("planDetailMeasureId");
							String buildingNo = ""+item.get("buildingNo");
							String buildingPnCounts = ""+item.get("buildingFloorCounts");
							String componentNo = arr2[j];
							map.put("text", componentNo);
							map.put("planDetailMeasureId", planDetailMeasureId);
							map.put("buildingNo",buildingNo);
							map.put("buildingFloorCounts", buildingPnCounts);
							Map queryResult = dbr.queryMeasureBoard(new String[]{planDetailMeasureId, buildingNo, buildingPnCounts, componentNo});
							//roofBoardHorizontData  rootFaceHorizontData
							map.put("roofBoardHorizontData",queryResult.get("roofBoardHorizontData"));
							map.put("rootFaceHorizontData",queryResult.get("rootFaceHorizontData"));
							group2.add(map);
						}

						}

						// The adapters keep these very lists, so the edit results that Fragment1
						// and Fragment2 write into a row map show up after notifyDataSetChanged.
						Adapter1 adapter = new Adapter1(group);
						fragment1.setListAdapter(adapter);

						Adapter2 adapter2 = new Adapter2(group2);
						fragment2.setListAdapter(adapter2);
					}
				}, null){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map = new HashMap<String,String>();
				map.put("planId",planId);
				return map;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
	}


	/**
	 * Each response item carries an itemsMap JSON object; its first key becomes a group header and
	 * its value, a JSON array of strings, becomes that group's rows.
	 */
	void loadData2(){
		BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData
				.getServerName() + "/padPm.do?method=getActualMeasureFeelingList",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if(destroyed){
							return;
						}
						try {
						List<Map<String,Object>> list = Util.jsonToList(response);
						List list2 = new ArrayList();
						// index is not reset between groups, so orderIndex is one running 1-based
						// number across the list; groups of 2 and 3 items get 1,2 and 3,4,5.
						// Fragment3 stores levels under this same orderIndex.
						int index = 1;//除了title 子项的序号
						for(int i = 0;i<list.size();i++){
							Map<String, Object> entry = list.get(i);
							Map key_value = Util.getMapForJson("" + entry.get("itemsMap"));
							// Only the first key is used; an empty itemsMap makes next() throw
							// NoSuchElementException, which this catch does not handle.
							String key = key_value.keySet().iterator().next().toString();

							Map map0 = new HashMap();
							map0.put("group",key);
							list2.add(map0);

							//解析子项

							JSONArray array =new JSONArray(""+key_value.get(key));
							for(int j = 0;j<array.length();j++){
								String temp = array.getString(j);
								Map map = new HashMap();
								map.put("text",temp);
								// The row key is planId with orderIndex, which is the key
								// Fragment3 deletes and inserts under when a level is chosen.
								map.put("orderIndex",index);map.put("planDetailMeasureId",planId);
								// A level already stored for this row is preloaded so the subtitle
								// shows it at once.
								Map result = dbr.queryMeasureFeeling(new String[]{planId, index + ""});
								map.put("level",result.get("level"));
								index++;
								list2.add(map);
							}
						}

						Adapter3 adapter3 = new Adapter3(list2);
						fragment3.setListAdapter(adapter3);
						// Fragment3 needs dbr before the first level is chosen; it is set together
						// with the adapter, so the rows can only be clicked once dbr is there.
						fragment3.setDbr(dbr);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, null);
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
	}

	/**
	 * Runs locally and at once. The remark map is handed to EvalFragment, which keeps it and
	 * changes it when EvalActivity returns.
	 */
	void loadData3() {
		Map remark = dbr.queryRemark(new String[]{planId});//repairPoint repairArea repairCoeff
		fragment4.setRemark(remark);//获取自定义评价
		fragment4.setPlanDetailMeasureId(planId);//设置评价id
	}

	/**
	 * getJsonData runs before the loading dialog is shown, so a JSONException from it leaves no
	 * dialog open and sends no request.
	 */
	void save(){
		try {
			String data = dbr.getJsonData(new String[]{planId});
			alert.show();
			BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData
					.getServerName() + "/padPm.do?method=getActualMeasureDataAndSaveToDB",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Any non-error response counts as success, and its body is not read.
							alert.dismiss();
							Toast toast = Toast.makeText(getApplicationContext(),"保存成功",Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER,0,0);
							toast.show();

						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					alert.dismiss();
					Toast toast = Toast.makeText(getApplicationContext(),"保存失败",Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER,0,0);
					toast.show();
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("jsonData", data);
					return map;
				}
			};
			VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns the fragment instances held by the activity; FragmentPagerAdapter calls getItem only
	 * for a position that has no fragment yet.
	 */
	private class MyViewPagerAdapter extends FragmentPagerAdapter{

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Positions outside 0 to 3 give null, but getCount limits the ViewPager to those four.
			switch(position){
				case 0:
					fragment = fragment1;
					break;
				case 1:
					fragment = fragment2;
					break;
				case 2:
					fragment = fragment3;
					break;
				case 3:
					fragment = fragment4;
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 4;
		}
	}


	/**
	 * Wall list: opens MeasureQActivity with request code 1 and passes the row position, so the
	 * result can be written back into that row.
	 */
	public static class Fragment1 extends ListFragment{
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			Map map = (Map) l.getAdapter().getItem(position);
			//planDetailMeasureId  buildingNo buildingFloorCounts
			Intent intent = new Intent(l.getContext(),MeasureQActivity.class);
			intent.putExtra("planDetailMeasureId",""+map.get("planDetailMeasureId"));
			intent.putExtra("buildingNo",""+map.get("buildingNo"));
			intent.putExtra("buildingFloorCounts", "" + map.get("buildingFloorCounts"));
			intent.putExtra("componentNo", ""+map.get("text"));
			//从DB读取已经填写的数据
			intent.putExtra("flatnessData", ""+map.get("flatnessData"));
			intent.putExtra("verticalData",""+map.get("verticalData"));
			intent.putExtra("sectionData",""+map.get("sectionData"));
			intent.putExtra("sectionType",""+map.get("sectionType"));

			intent.putExtra("position",position);
			startActivityForResult(intent, 1);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// If the position extra is missing, it defaults to 0, and the first row is updated.
			if (requestCode == 1 && resultCode == RESULT_OK) {
				int position = data.getIntExtra("position", 0);
				//flatnessData verticalData sectionData sectionType
				String flatnessData = data.getStringExtra("flatnessData");
				String verticalData = data.getStringExtra("verticalData");
				String sectionData = data.getStringExtra("sectionData");
				String sectionType = data.getStringExtra("sectionType");
				// getItem returns the map object held in the adapter's list, so these put calls
				// change the data shown once the adapter is notified.
				Map item = (Map) getListAdapter().getItem(position);
				//刷新列表
				item.put("flatnessData",flatnessData);item.put("verticalData",verticalData);
				item.put("sectionData",sectionData);item.put("sectionType",sectionType);
				((Adapter1) getListAdapter()).notifyDataSetChanged();
			}
		}
	}


	/**
	 * Board list: same flow as Fragment1, with MeasureBActivity, request code 2 and the two
	 * horizontality values.
	 */
	public static class Fragment2 extends ListFragment{
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			Map map = (Map) l.getAdapter().getItem(position);
			Intent intent = new Intent(l.getContext(),MeasureBActivity.class);
			intent.putExtra("planDetailMeasureId",""+map.get("planDetailMeasureId"));
			intent.putExtra("buildingNo",""+map.get("buildingNo"));
			intent.putExtra("buildingFloorCounts", "" + map.get("buildingFloorCounts"));
			intent.putExtra("componentNo", ""+map.get("text"));
			//从DB读取已经填写的数据
			intent.putExtra("roofBoardHorizontData", ""+map.get("roofBoardHorizontData"));
			intent.putExtra("rootFaceHorizontData",""+map.get("rootFaceHorizontData"));

			intent.putExtra("position",position);
			startActivityForResult(intent, 2);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == 2 && resultCode == RESULT_OK) {
				int position = data.getIntExtra("position", 0);
				//roofBoardHorizontData  rootFaceHorizontData
				String roofBoardHorizontData = data.getStringExtra("roofBoardHorizontData");
				String rootFaceHorizontData = data.getStringExtra("rootFaceHorizontData");
				Map item = (Map) getListAdapter().getItem(position);
				//刷新列表
				item.put("roofBoardHorizontData",roofBoardHorizontData);item.put("rootFaceHorizontData",rootFaceHorizontData);
				((Adapter2) getListAdapter()).notifyDataSetChanged();
			}
		}
	}


	/**
	 * Feeling list: tapping a row opens a choice of levels A to E; the choice updates the row at
	 * once and is stored through dbr.
	 */
	public static class Fragment3 extends ListFragment{
		private AlertDialog alertDialog;
		Map currentItem;
		DBManager dbr;
		/**
		 * The index of the dialog choice ("which") indexes this array, so the label shown and the
		 * value stored are always the same.
		 */
		String[] chose = new String[]{"A","B","C","D","E"};
		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// The dialog is built once and reused; currentItem tells it which row a choice applies
			// to.
			alertDialog = new AlertDialog.Builder(getContext()).setItems(
					chose, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							//level A B C D E
							if(currentItem!=null) {
								currentItem.put("level", chose[which]);
								((Adapter3) getListAdapter()).notifyDataSetChanged();
								String planDetailMeasureId = currentItem.get("planDetailMeasureId").toString();
								int orderIndex = Integer.parseInt(currentItem.get("orderIndex").toString());
								String level = chose[which];
								ContentValues cv = new ContentValues();
								cv.put("level", level);
								cv.put("orderIndex", orderIndex);
								cv.put("planDetailMeasureId", planDetailMeasureId);
								// Delete and then insert keeps a single stored level for each
								// planDetailMeasureId and orderIndex, however often the row is
								// rated.
								dbr.deleteMeasureFeeling(new String[]{planDetailMeasureId, orderIndex + ""});
								dbr.addMeasureFeeling(cv);
							}
						}
					}).create();
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			currentItem = (Map) l.getAdapter().getItem(position);
			alertDialog.show();
		}

		public void setDbr(DBManager dbr) {
			this.dbr = dbr;
		}
	}


	/**
	 * Evaluation tab: shows the remark text and, on tap, opens EvalActivity with request code 3 to
	 * edit the remark and repair values.
	 */
	public static class EvalFragment extends Fragment{
		Map remark;TextView textView;String planDetailMeasureId;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_pm2_measure_eval, null);
			textView = (TextView)view.findViewById(R.id.text);
			// If the remark is null or empty, the text view keeps the text from the layout.
			if(remark!=null&&!remark.isEmpty())
			textView.setText(""+remark.get("remark"));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(),EvalActivity.class);
					intent.putExtra("planDetailMeasureId", planDetailMeasureId);//传递plandetailMeasureId 设置
					// The remark map is wrapped in SerializableMap so it can travel in the Bundle
					// under the key "remark".
					Bundle bundle = new Bundle();	SerializableMap tmpmap=new SerializableMap();	tmpmap.setMap(remark);	bundle.putSerializable("remark",tmpmap);
					intent.putExtras(bundle);
					startActivityForResult(intent, 3);
				}
			});
			return view;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if(requestCode==3&&resultCode==Activity.RESULT_OK){
				//repairPoint repairArea repairCoeff remark
				String remarkm = data.getStringExtra("remark");
				String repairPoint = data.getStringExtra("repairPoint");
				String repairArea = data.getStringExtra("repairArea");
				String repairCoeff = data.getStringExtra("repairCoeff");
				// The results go into the same map the activity loaded, so opening EvalActivity
				// again shows the edited values.
				remark.put("remark",remarkm);remark.put("repairPoint",repairPoint);remark.put("repairArea",repairArea);remark.put("repairCoeff",repairCoeff);
				textView.setText(remarkm);
			}
		}

		public void setPlanDetailMeasureId(String planDetailMeasureId) {
			this.planDetailMeasureId = planDetailMeasureId;
		}

		public void setRemark(Map remark) {
			this.remark = remark;
		}
	}


	/**
	 * Base adapter for the three lists: a row map with a "group" value is a header (type 0), and
	 * any other row is an item (type 1). Subclasses supply only getView.
	 */
	private class Adapter0 extends BaseAdapter {
		List mlist1;

		public Adapter0(List list) {
			mlist1 = list;
		}

		@Override
		public int getCount() {
			return mlist1.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist1.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}

		@Override
		public boolean isEnabled(int position) {
			// Header rows are not clickable, so the click handlers in the fragments only ever get
			// item maps.
			return getItemViewType(position) != 0;
		}

		@Override
		public int getItemViewType(int position) {
			Map group = (Map) getItem(position);
			// For example, {group=第3层} gives 0, and {text=W1, ...} gives 1.
			return group.get("group") != null ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types let ListView recycle header views only as headers and item views only
			// as items, so the tag casts in getView match the view.
			return 2;
		}
	}


	private class Adapter1 extends Adapter0{
		public Adapter1(List list) {
			super(list);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			Map map = (Map) getItem(position);
			int type = getItemViewType(position);
			switch (type){
				case 0:
					ViewHolderTitle viewHolder = null;
					if(convertView==null){
						convertView = View.inflate(SampleResultActivity.this, R.layout.header_pm2_floor, null);
						viewHolder = new ViewHolderTitle();
						viewHolder.title = (TextView) convertView.findViewById(R.id.title);
						convertView.setTag(viewHolder);
					}else{
						viewHolder = (ViewHolderTitle)convertView.getTag();
					}
					viewHolder.title.setText(""+map.get("group"));
					view = convertView;
					break;
				case 1:
					ViewHolder viewHolder1 = null;
					if(convertView==null){
						convertView = View.inflate(SampleResultActivity.this, R.layout.item_pm2_measure_item, null);
						viewHolder1 = new ViewHolder();
						viewHolder1.title = (TextView)convertView.findViewById(R.id.title);
						viewHolder1.subTitle = (TextView)convertView.findViewById(R.id.subTitle);
						convertView.setTag(viewHolder1);
					}else{
						viewHolder1 = (ViewHolder)convertView.getTag();
					}
					viewHolder1.title.setText(""+map.get("text"));
					// An empty or missing flatnessData hides the subtitle. A sectionType of
					// "bigSize" shows the large-section label; any other value shows the
					// small-section label.
					if(map.get("flatnessData")!=null&&!"".equals(""+map.get("flatnessData"))) {
						viewHolder1.subTitle.setVisibility(View.VISIBLE);
						viewHolder1.subTitle.setText("平整度:" + map.get("flatnessData") + "   垂直度:" + map.get("verticalData")
								+ "   截面尺寸:" + map.get("sectionData") + "   大小截面:" +
										("bigSize".equals(map.get("sectionType"))?"大截面":"小截面")
						);
					}else{
						viewHolder1.subTitle.setVisibility(View.GONE);
					}
					view = convertView;
					break;
			}
			return view;
		}
	}

	private class ViewHolderTitle{
		TextView title;
	}


	private class Adapter2 extends Adapter0{
		public Adapter2(List list) {
			super(list);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			Map map = (Map) getItem(position);
			int type = getItemViewType(position);
			switch (type){
				case 0:
					ViewHolderTitle viewHolder = null;
					if(convertView==null){
						convertView = View.inflate(SampleResultActivity.this, R.layout.header_pm2_floor, null);
						viewHolder = new ViewHolderTitle();
						viewHolder.title = (TextView) convertView.findViewById(R.id.title);
						convertView.setTag(viewHolder);
					}else{
						viewHolder = (ViewHolderTitle)convertView.getTag();
					}
					viewHolder.title.setText(""+map.get("group"));
					view = convertView;
					break;
				case 1:
					ViewHolder viewHolder1 = null;
					if(convertView==null){
						convertView = View.inflate(SampleResultActivity.this, R.layout.item_pm2_measure_item, null);
						viewHolder1 = new ViewHolder();
						viewHolder1.title = (TextView)convertView.findViewById(R.id.title);
						viewHolder1.subTitle = (TextView)convertView.findViewById(R.id.subTitle);
						convertView.setTag(viewHolder1);
					}else{
						viewHolder1 = (ViewHolder)convertView.getTag();
					}
					viewHolder1.title.setText(""+map.get("text"));
					// Whether the subtitle shows depends only on roofBoardHorizontData;
					// rootFaceHorizontData is printed as it is, even if it is null.
					if(map.get("roofBoardHorizontData")!=null&&!"".equals(""+map.get("roofBoardHorizontData"))){
						//roofBoardHorizontData  rootFaceHorizontData
						viewHolder1.subTitle.setVisibility(View.VISIBLE);
						viewHolder1.subTitle.setText("顶板水平度:"+map.get("roofBoardHorizontData")+"   楼面水平度:"
								+map.get("rootFaceHorizontData"));
					}else{
						viewHolder1.subTitle.setVisibility(View.GONE);
					}
					view = convertView;
					break;
			}
			return view;
		}
	}

	class Adapter3 extends Adapter0{

		public Adapter3(List list) {
			super(list);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			Map map = (Map) getItem(position);
			int type = getItemViewType(position);
			switch (type){
				case 0:
					ViewHolderTitle viewHolder = null;
					if(convertView==null){
						convertView = View.inflate(SampleResultActivity.this, R.layout.header_pm2_floor, null);
						viewHolder = new ViewHolderTitle();
						viewHolder.title = (TextView) convertView.findViewById(R.id.title);
						convertView.setTag(viewHolder);
					}else{
						viewHolder = (ViewHolderTitle)convertView.getTag();
					}
					viewHolder.title.setText(""+map.get("group"));
					view = convertView;
					break;
				case 1:
					ViewHolder viewHolder1 = null;
					if(convertView==null){
						convertView = View.inflate(SampleResultActivity.this, R.layout.item_pm2_measure_item, null);
						viewHolder1 = new ViewHolder();
						viewHolder1.title = (TextView)convertView.findViewById(R.id.title);
						viewHolder1.subTitle = (TextView)convertView.findViewById(R.id.subTitle);
						convertView.setTag(viewHolder1);
					}else{
						viewHolder1 = (ViewHolder)convertView.getTag();
					}
					//level
					viewHolder1.title.setText("" + map.get("text"));
					// A level that is null or empty hides the subtitle; after a choice in
					// Fragment3 it shows, for example, 评价:B.
					if(map.get("level")!=null&&!"".equals(""+map.get("level"))) {
						viewHolder1.subTitle.setVisibility(View.VISIBLE);
						viewHolder1.subTitle.setText("评价:" + map.get("level"));
					}else{
						viewHolder1.subTitle.setVisibility(View.GONE);
					}
					view = convertView;
					break;
			}
			return view;
		}

	}

	private class ViewHolder{
		TextView title;TextView subTitle;
	}

	private boolean destroyed;

	/**
	 * The tag has the form android:switcher:<viewPager id>:<position>, which FragmentPagerAdapter
	 * gives its pages while getItemId returns the position.
	 */
	private Fragment findPage(int position) {
		return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
	}

	@Override
	protected void onDestroy() {
		// destroyed is set before dbr is closed, so a response that arrives later returns without
		// touching the database.
		destroyed = true;
		dbr.closeDB();
		super.onDestroy();
	}

	/**
	 * Holds the last canDo answer from the permission check.
	 */
	private boolean cando;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.save1, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bl = false;
		switch (item.getItemId()){
			// Save does not post straight away: loadPermission first checks the permission and
			// calls save only if it is allowed.
			case R.id.menu_save:
				loadPermission();
				bl = true;
				break;
			default:
				bl = super.onOptionsItemSelected(item);
		}
		return bl;
	}

	/**
	 * The loading dialog covers the permission request. The server's canDo value is parsed with
	 * Boolean.parseBoolean, so only "true", in any case, allows saving; a missing key becomes
	 * "null" and counts as false.
	 */
	void loadPermission(){
		alert.show();
		BaseStringRequest stringRequest=new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName()+"/padPm.do?method=checkActualMeaureOperatePermissionForProjectId", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				alert.dismiss();
				Map result = Util.getMapForJson(response);
				String value = result.get("canDo")+"";
				cando = Boolean.parseBoolean(value);
				if(cando){
					save();
				}else{
					Toast.makeText(SampleResultActivity.this, "您没有权限", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
                // On a network error the dialog is closed and nothing is saved or shown to the
                // user.
                alert.dismiss();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map=new HashMap<>();
				map.put("projectId",projectId);
				return map;
			}
		};
		VolleySingleton.getInstance(SampleResultActivity.this).addToRequestQueue(stringRequest);
	}
}
