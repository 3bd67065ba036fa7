/*
 * Full-screen popup that fetches the civilized-site process phases from the server and shows each
 * entry's value in a two-column grid. The constructor builds the view, makes the cancel button and
 * taps above the grid dismiss it, and starts the request. The adapter is attached only when the
 * response arrives, so the grid stays empty until then. Callers supply the item click listener,
 * which reaches each cell's map through getItem.
 */
package com.zt.pm2.civilizedsite;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.List;
import java.util.Map;

public class QueryPopView extends PopupWindow {
	private Context mContext;
	private View view;
	private GridView gridView ;
	private AdapterView.OnItemClickListener itemsOnClick;
	/**
	 * Null until the phase response arrives. GridAdapter reads it, and the adapter is created only
	 * after it is assigned.
	 */
	private List list;

	public QueryPopView(Context context) {
		mContext=context;
		
		view = LayoutInflater.from(context).inflate(R.layout.pop_grid, null);
		gridView = (GridView) view.findViewById(R.id.gridview);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setOutsideTouchable(true);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch released above the grid's top edge counts as a tap on the backdrop and
				// closes the popup. Returning true consumes every touch on the root view.
				int height = view.findViewById(R.id.gridview).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		this.setContentView(view);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// A focusable PopupWindow takes input focus, so the back key dismisses it.
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw); 
		this.setAnimationStyle(R.style.downUpPopupAnimal);
		gridView.setNumColumns(2);
		loadData();
	}
	
	void loadData(){
		BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()+"/padPm.do?method=getCivilizedSiteProcessPhase", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The list is assigned before the adapter is built, so getCount never sees null.
				list=Util.jsonToList(response);
				GridAdapter mAdapter = new GridAdapter();
				gridView.setAdapter(mAdapter);
			}
		}, null);
		VolleySingleton.getInstance(mContext).addToRequestQueue(stringRequest);
	}

	public void setItemsOnClick(AdapterView.OnItemClickListener itemsOnClick) {
		// The listener is set directly on the grid, so it can be set before any adapter exists.
		this.gridView.setOnItemClickListener(itemsOnClick);
	}

	class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each cell shows the entry's value field; appending "" prints null when that field is
			// absent.
			Map map = (Map)list.get(position);
			TextView textView = (TextView)View.inflate(mContext, R.layout.item_group, null);
			textView.setText(map.get("value")+"");
			return textView;
		}

	}
}
