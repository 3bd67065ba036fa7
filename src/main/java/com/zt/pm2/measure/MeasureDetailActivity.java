/*
 * Shows the measured results of one plan detail, fetched by three chained POST requests that all
 * send the same planDetailMeasureId. loadData adds a board header and board rows, then a wall
 * header and wall rows, to the shared list and calls loadFellingResult. loadFellingResult turns a
 * comma-separated score string into a list and hands it to loadFellingData, which adds a sense
 * header and one row per item. Only then is the adapter set and the loading dialog dismissed. The
 * dialog is also dismissed on any request error. Maps with a "group" key render as headers, and
 * all other maps render their "text" value.
 */
package com.zt.pm2.measure;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MeasureDetailActivity extends BaseListActivity{

	private HkDialogLoading alert;
	private String projectName;
	private String planDetailMeasureId;
	
	/**
	 * Filled in order across the three callbacks, so the board, wall and sense sections appear in
	 * that order; it reaches the screen only when loadFellingData builds the adapter.
	 */
	List list = new ArrayList();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		projectName = getIntent().getStringExtra("projectName");
		planDetailMeasureId = getIntent().getStringExtra("planDetailMeasureId");
		setTitle(projectName);
		alert = new HkDialogLoading(this);
		loadData();
	}
	
	
	void loadData(){
		alert.show();
		BaseStringRequest request = new BaseStringRequest(
			com.android.volley.Request.Method.POST, LoginData.getServerName()
					+ "/padPm.do?method=getActualMeasureMeasureResultData",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Map map = Util.getMapForJson(response);
						// A map holding only "group" marks a section header; getItemViewType uses
						// that key to tell headers from rows.
						Map map1 = new HashMap();
						map1.put("group", "板");
						list.add(map1);
						List<Map<String,Object>> boardData = Util.jsonToList(""+map.get("boardData"));
						int j;
						for(j=0;j<boardData.size();j++){
							Map<String,Object> mapTemp = boardData.get(j);
							// Numbering restarts for each section because j is reset. Since j+1 is
							// added as an int before the string joins, j=0 gives a row starting
							// "1、".
							mapTemp.put("text", j+1+"、楼号:"+mapTemp.get("buildingNo")+"    层号:"+mapTemp.get("buildingFloor")+"    区块号:"+mapTemp.get("componentNo")+"   实测数据:\n"+"顶板:"+mapTemp.get("roofBoardHorizontData")+"   楼面:"+mapTemp.get("rootFaceHorizontData"));
						}
						list.addAll(boardData);
						
						Map map2 = new HashMap();
						map2.put("group", "墙");
						list.add(map2);
						List<Map<String,Object>> wallData = Util.jsonToList(""+map.get("wallData"));
						for(j=0;j<wallData.size();j++){
							Map<String,Object> mapTemp = wallData.get(j);
							// Only a sectionType equal to "bigSize" gets the large-section label;
							// any other value, including a missing one, gets the small-section
							// label.
							mapTemp.put("text", j+1+"、楼号:"+mapTemp.get("buildingNo")+"    层号:"+mapTemp.get("buildingFloor")+"    区块号:"+mapTemp.get("componentNo")+"   实测数据:\n"+"平整度:"+mapTemp.get("flatnessData")+"   垂直度:"+mapTemp.get("verticalData")+"   截面尺寸:"+mapTemp.get("sectionData")+"   大小截面:"+("bigSize".equals(mapTemp.get("sectionType"))?"大截面":"小截面"));
						}
						list.addAll(wallData);

						// Starting the next request from inside this callback keeps the sense
						// section after the board and wall sections in the list.
						loadFellingResult();
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("planDetailMeasureId", planDetailMeasureId);
				return map;
			}
		};

		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
	
	/**
	 * fellingResult is indexed by j, the position of each entry in the sense list, so the j-th
	 * score is appended to every item row of the j-th entry.
	 */
	void loadFellingData(final List fellingResult){
		BaseStringRequest request = new BaseStringRequest(
			com.android.volley.Request.Method.POST, LoginData.getServerName()
					+ "/padPm.do?method=getActualMeasureFeelingList",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
	
						try {
							Map map = new HashMap();
							map.put("group", "观感");
							list.add(map);
							List<Map<String,Object>> listFelling = Util.jsonToList(response);
							// i runs across all entries, so item numbers continue from one entry
							// to the next; i++ is a post-increment, so the first row reads "1、…"
							// and i becomes 2.
							int i=1;
							for (int j = 0; j < listFelling.size(); j++) {
								Map map1 = listFelling.get(j);
								Map map2 = Util.getMapForJson(""+map1.get("itemsMap"));
								// Only the key returned first by the map's iterator is used; its
								// value must parse as a JSON array of item strings.
								String driiId = map2.keySet().iterator().next().toString();
								
								JSONArray jsonArray = new JSONArray(map2.get(driiId)+"");
								for(int k=0;k<jsonArray.length();k++){
									String ss = jsonArray.getString(k);
									Map map3 = new HashMap();
									// A score whose text is "null" suppresses the score suffix, so
									// the row shows only the number and item text.
									map3.put("text", i+++"、"+ss+(fellingResult.get(j).toString().equals("null")?"":"。得分:"+fellingResult.get(j).toString()));
									list.add(map3);
									
								}
								
							}
							
							// The adapter is created only here, so the list stays empty until all
							// three requests have succeeded.
							MyAdapter mAdapter = new MyAdapter(list);
							setListAdapter(mAdapter);
							alert.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
					}
				});

		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
	
	void loadFellingResult(){
		BaseStringRequest request = new BaseStringRequest(
			com.android.volley.Request.Method.POST, LoginData.getServerName()
					+ "/padPm.do?method=getSenseSrcDataByPlanDetailMeasureId",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The response is a plain comma-separated string rather than JSON. For
						// example, "8,null" yields scores "8" and "null" for the first two sense
						// entries.
						String[] str = response.split(",");
						List fellingResult = Arrays.asList(str);
						loadFellingData(fellingResult);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("planDetailMeasureId", planDetailMeasureId);
				return map;
			}
		};

		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
	
    /**
     * Uses two view types chosen by the "group" key, so the framework only hands back a recycled
     * view of the matching type and the tag casts below hold.
     */
    private class MyAdapter extends BaseAdapter{
    	List mlist;
    	public MyAdapter (List list){
    		mlist = list;
    	}
		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			ViewHolderTitle holderTitle = null;
			View view = null;
			Map map = (Map) getItem(position);
			int type = getItemViewType(position);
			switch (type) {
			case 0:
				if (convertView == null) {
					convertView = View.inflate(MeasureDetailActivity.this,
							R.layout.header_pm2_floor, null);
					holderTitle = new ViewHolderTitle();
					holderTitle.title = (TextView) convertView
							.findViewById(R.id.title);
					convertView.setTag(holderTitle);
				} else {
					holderTitle = (ViewHolderTitle) convertView.getTag();
				}
				holderTitle.title.setText(map.get("group")
						+ "");

				view = convertView;
				break;
			case 1:
				if (convertView == null) {
					convertView = View.inflate(MeasureDetailActivity.this,
							R.layout.item_pm2_measure_item, null);

					holder = new ViewHolder();
					holder.title = (TextView) convertView
							.findViewById(R.id.title);
					holder.subTitle = (TextView) convertView
							.findViewById(R.id.subTitle);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Rows reuse the two-line item layout but show only the title.
				holder.subTitle.setVisibility(View.GONE);
				holder.title.setText(map.get("text").toString());

				view = convertView;
				break;
			default:
				break;
			}
			return view;

		}
		
		/**
		 * Section headers cannot be clicked or selected.
		 */
		@Override
		public boolean isEnabled(int position) {
			int type = getItemViewType(position);
			if (type == 0) {
				return false;
			}
			return true;
		}

		@Override
		public int getItemViewType(int position) {
			Map map = (Map) getItem(position);
			if(map.get("group")!=null){
				return 0;
			}
			return 1;
		}

		/**
		 * Must match the number of values getItemViewType can return (0 and 1).
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}
    }
    
    private class ViewHolder {
		TextView  title;
		TextView  subTitle;

	}
    private class ViewHolderTitle {
		TextView  title;
	}

}
