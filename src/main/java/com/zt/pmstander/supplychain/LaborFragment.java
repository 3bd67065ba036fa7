/*
 * Loads a paged list of team records from the server with a Volley POST and shows each record's
 * teamName in a pull-to-refresh list. onCreateView builds the queue, the loading dialog, the list
 * and the adapter, then calls loadData. Responses are parsed into maps and appended to listData,
 * which the adapter reads directly. Every request is tagged with the fragment, so onStop can
 * cancel it, and the loading flag lets onStart resend a request cut off that way.
 */
package com.zt.pmstander.supplychain;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.PullToRefreshListView;
import com.zt.base.Util;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LaborFragment  extends Fragment {
	Activity ac;
	RequestQueue mRequestQueue;
	PullToRefreshListView t;
	SimpleAdapter mAdapter;
	HkDialogLoading alert;
	List listData=new ArrayList();
	/**
	 * loading is true while the list request is pending. reloadOnStart records that onStop
	 * cancelled it, so onStart sends it again.
	 */
	boolean loading,reloadOnStart;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ac = this.getActivity();
		// Each view creation gets its own Volley queue, and onDestroyView stops it along with the
		// view.
		mRequestQueue = Volley.newRequestQueue(ac);
		alert = new HkDialogLoading(ac);
		t=new PullToRefreshListView(ac);
		// The adapter holds listData itself, so appending to that list and calling
		// notifyDataSetChanged is enough to show new rows.
		mAdapter = new SimpleAdapter(ac, listData,R.layout.list_item_layout,  
                new String[] { "teamName" }, 
                new int[] { R.id.textViewMainListItem });
		t.setAdapter(mAdapter);
		this.loadData();
		return t;
	}

	public static LaborFragment newInstance() {
		LaborFragment tabFragment = new LaborFragment();
		return tabFragment;
	}

	void loadData() {
		alert.show();
		loading = true;
		BaseStringRequest request = new BaseStringRequest(
				Request.Method.POST, LoginData.getServerName()
						+ "/pad.do?method=getExcellentLaborList",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						List<Map<String, Object>> list = Util.jsonToList(response);

						// Rows are appended and never replace earlier ones, so successive pages
						// build up in listData.
						listData.addAll(list);
						mAdapter.notifyDataSetChanged();
						loading = false;
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loading = false;
						alert.dismiss();
						Toast toast = Toast.makeText(
								ac,
								"获取数据失败"
								, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// The session id is sent as a JSESSIONID cookie on every list request.
				headers.put("Cookie",
						"JSESSIONID=" + LoginData.getLoginSessionId());
				return headers;
			}
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				// start and limit are read from the list view when Volley builds the request body,
				// so they follow its paging state at send time.
				map.put("start", "" + t.getStart());
				map.put("limit", "" + t.getLimit());
                return map;
            }
		};
		// The tag lets cancelAll(this) in onStop pick out exactly this fragment's requests.
		request.setTag(this);
		mRequestQueue.add(request);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mRequestQueue.stop();
	}

	/**
	 * Volley cancels only requests whose tag is this fragment. A list request cancelled here is
	 * sent again in onStart.
	 */
	public void onStop() {
		super.onStop();
		// Read loading before cancelAll: Volley calls neither listener for a cancelled request, so
		// loading stays true and marks that the list never arrived.
		reloadOnStart = loading;
		mRequestQueue.cancelAll(this);

	}

	@Override
	public void onStart() {
		super.onStart();
		if (reloadOnStart) {
			reloadOnStart = false;
			loadData();
		}
	}
}
