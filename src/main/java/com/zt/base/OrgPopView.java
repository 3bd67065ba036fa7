package com.zt.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zt.R;
import com.zt.data.LoginData;

import java.util.List;
import java.util.Map;

/**
 * Full-screen popup with a two-column grid of the organisations the server lists
 * (pad.do?method=getPMOrgList, a JSON array of {orgId, orgName}), fetched once when the popup is
 * made. The listener given to setItemsOnClick gets the tapped organisation's map as the grid
 * adapter's item; cancel or a tap outside the grid closes the popup.
 */
public class OrgPopView extends PopupWindow {

	private GridView gridView;

	public OrgPopView(final Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.base_org_pop, null);
		gridView = (GridView) view.findViewById(R.id.base_org_grid);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		view.findViewById(R.id.base_org_cancel).setOnClickListener(close);
		view.setOnClickListener(close);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));

		BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName() + "/pad.do?method=getPMOrgList",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						List<Map<String, Object>> list = Util.jsonToList(response);
						gridView.setAdapter(new SimpleAdapter(context, list,
								R.layout.base_org_pop_item, new String[] { "orgName" },
								new int[] { R.id.base_org_name }));
					}
				}, null);
		VolleySingleton.getInstance(context).addToRequestQueue(request);
	}

	public void setItemsOnClick(AdapterView.OnItemClickListener itemsOnClick) {
		gridView.setOnItemClickListener(itemsOnClick);
	}
}
