package com.zt.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zt.main.GridViewAdapter;

import java.util.List;
import java.util.Map;

/**
 * A dialog with a grid of tiles, the row maps given to setListData (title, activityUrl,
 * resource). A tap goes to the listener given to setOnItemClickListener; with none, it opens
 * the screen named by the tile's activityUrl, with the orgId given to setOrgId as its "orgId"
 * extra, and closes the dialog.
 */
public class GridDialogFragment extends DialogFragment {

	private List listData;
	private String orgId;
	private AdapterView.OnItemClickListener onItemClickListener;

	public GridDialogFragment() {
		setStyle(STYLE_NO_TITLE, 0);
	}

	public void setListData(List listData) {
		this.listData = listData;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GridView gridView = new GridView(getActivity());
		gridView.setNumColumns(3);
		gridView.setAdapter(new GridViewAdapter(getActivity(), listData));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(parent, view, position, id);
					return;
				}
				Map map = (Map) parent.getAdapter().getItem(position);
				try {
					Intent intent = new Intent(getActivity(),
							Class.forName(map.get("activityUrl").toString()));
					intent.putExtra("orgId", orgId);
					startActivity(intent);
					dismiss();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		return gridView;
	}
}
