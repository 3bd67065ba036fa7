/*
 * Sends the two requests of the company measure form and reports each outcome on the default
 * EventBus instead of returning it. getCheckNameList posts orgId and publishes a
 * CheckNameListEvent. saveData posts the caller's map and publishes a
 * SaveCompanyMeasureFinishEvent. A subscriber must be registered before the answer arrives, or it
 * will not see the event.
 */
package com.zt.pm2x.measure;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 公司实测添加：加载项次列表、保存实测记录，结果以 EventBus 事件发出
 */
public class CreateCompanyMeasurePresenter {

	/**
	 * Used only to reach the request queue.
	 */
	Context context;

	public CreateCompanyMeasurePresenter(Context context) {
		this.context = context;
	}

	/**
	 * 项次列表 [checkNameId, checkName]
	 */
	public void getCheckNameList(final String orgId) {
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm2X.do?method=getCheckNameListForMeasure",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						EventBus.getDefault().post(new CheckNameListEvent(Util.jsonToList(response)));
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request publishes a null list, so subscribers must read null as
						// failure and an empty list as no items.
						EventBus.getDefault().post(new CheckNameListEvent(null));
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				map.put("orgId", orgId);
				return map;
			}
		};
		VolleySingleton.getInstance(context).addToRequestQueue(request);
	}

	public void saveData(final Map params) {
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm2X.do?method=setActualMeasureXNormal",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						EventBus.getDefault().post(new SaveCompanyMeasureFinishEvent(true));
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						EventBus.getDefault().post(new SaveCompanyMeasureFinishEvent(false));
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The caller's map is sent unchanged as the form body, so its keys and values must
				// already be strings.
				return params;
			}
		};
		VolleySingleton.getInstance(context).addToRequestQueue(request);
	}

	public static class CheckNameListEvent extends ListEvent {

		public CheckNameListEvent(List list) {
			super(list);
		}
	}

	public static class SaveCompanyMeasureFinishEvent {
		/**
		 * True once the server answered without error, and false on any Volley error.
		 */
		public boolean success;

		public SaveCompanyMeasureFinishEvent(boolean success) {
			this.success = success;
		}
	}
}
