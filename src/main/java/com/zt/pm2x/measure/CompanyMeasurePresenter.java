/*
 * Sends POST requests for measure info, measure data and sense data to the server and publishes
 * each parsed response on the default EventBus instead of returning it. Subscribers receive a
 * CompanyMeaureInfoMapEvent, CompanyMeaureDataListEvent or CompanySenseDataListEvent. The first
 * two carry the requested measureType, so one subscriber can tell which request a result belongs
 * to. Failed requests are ignored and post no event. Sense data is regrouped into four titled
 * sections before it is published.
 */
package com.zt.pm2x.measure;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CompanyMeasurePresenter {
	/**
	 * Used only to obtain the shared Volley request queue.
	 */
	Context context;

	public CompanyMeasurePresenter(Context context) {
		this.context = context;
	}

	public void loadInfo(final String infoParentId, final int measureType) {
		BaseStringRequest myReq = new BaseStringRequest(
				Method.POST,
				LoginData.getServerName()
						+ "/padPm2X.do?method=getMeasureInfoByParentId",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String res) {
						Map<String, Object> map = Util.getMapForJson(res);
						// The measureType passed by the caller is echoed in the event, because the
						// response itself is not relied on to identify it.
						EventBus.getDefault().post(new CompanyMeaureInfoMapEvent(map, measureType));
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("parentId", infoParentId);
				// Logs the parent id at error level each time the request body is built.
				Log.e("devuser", "infoParentId="+infoParentId);
				map.put("measureType", measureType + "");
				return map;
			}

		};
		VolleySingleton.getInstance(context).addToRequestQueue(myReq);

	}

	public void getMeasureData(final String infoParentId, final int measureType) {
		BaseStringRequest myReq = new BaseStringRequest(Method.POST,
				LoginData.getServerName()
						+ "/padPm2X.do?method=getMeasureData",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String res) {
						
						List<Map<String, Object>> list =Util.jsonToList(res);
						EventBus.getDefault().post(new CompanyMeaureDataListEvent(list, measureType));
						
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();

				// Here the parent id is sent under the key pid, while loadInfo sends it as
				// parentId.
				map.put("pid", infoParentId);
				map.put("measureType", measureType + "");
				return map;
			}

		};
		VolleySingleton.getInstance(context).addToRequestQueue(myReq);

	}

	public void getSenseData(final String pid) {
		BaseStringRequest myReq = new BaseStringRequest(Method.POST,
				LoginData.getServerName()
						+ "/padPm2X.do?method=getSenseData",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String res) {
						List<Map<String, Object>> list =Util.jsonToList(res);
						// Rows are regrouped before posting, so subscribers get header maps mixed
						// in with the data rows.
						List included = generateSenseList(list);
						EventBus.getDefault().post(new CompanySenseDataListEvent(included));
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();

				map.put("pid", pid);

				return map;
			}

		};
		VolleySingleton.getInstance(context).addToRequestQueue(myReq);
	
	}

	/**
	 * Splits rows into four buckets by senseType and rebuilds them in fixed order, each bucket
	 * preceded by a header map. For rows with senseType 2, 1 and 5 the result is header 1, the
	 * type-1 row, header 2, the type-2 row, header 3, header 4. A type outside 1 to 4 is dropped,
	 * and every header appears even when its bucket is empty.
	 */
	private List generateSenseList(List list) {
		List list1 = new ArrayList();
		List list2 = new ArrayList();
		List list3 = new ArrayList();
		List list4 = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			Map map = (Map) list.get(i);
			// Concatenation turns numeric or null values into text, so a number 1 and a string "1"
			// land in the same bucket.
			String senseType = map.get("senseType") + "";
			if (senseType.equals("1")) {
				list1.add(map);
			} else if (senseType.equals("2")) {
				list2.add(map);
			} else if (senseType.equals("3")) {
				list3.add(map);
			} else if (senseType.equals("4")) {
				list4.add(map);
			}
		}

		List returnList = new ArrayList();
		returnList.add(generateTitleMap("混凝土工程（40分）"));
		returnList.addAll(list1);
		returnList.add(generateTitleMap("砌体工程（25分）"));
		returnList.addAll(list2);
		returnList.add(generateTitleMap("抹灰工程（25分）"));
		returnList.addAll(list3);
		returnList.add(generateTitleMap("安装工程（10分）"));
		returnList.addAll(list4);

		return returnList;
	}

	/**
	 * Header entries hold only the title key, which lets a consumer tell them apart from data
	 * rows.
	 */
	private Map generateTitleMap(String title) {
		Map map = new HashMap();
		map.put("title", title);
		return map;
	}

	public static class CompanyMeaureInfoMapEvent {
		public Map map;
		public int measureType;

		public CompanyMeaureInfoMapEvent(Map map, int measureType) {
			this.map = map;
			this.measureType = measureType;
		}
	}

	public static class CompanyMeaureDataListEvent {
		public List list;
		public int measureType;

		public CompanyMeaureDataListEvent(List list, int measureType) {
			this.list = list;
			this.measureType = measureType;
		}
	}
	/**
	 * Carries the regrouped list through the ListEvent base constructor, without a measure type.
	 */
	public static class CompanySenseDataListEvent extends ListEvent{
		public CompanySenseDataListEvent(List list) {
			super(list);
		}

	}
}
