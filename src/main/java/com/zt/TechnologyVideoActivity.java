/*
 * Shows video categories from the server as groups of an expandable list and loads each category's
 * videos only when its group is opened. Categories load once, from onCreate: a background task
 * fills listTechnologyVideoTypeTmp, and on the UI thread its contents are copied into
 * listTechnologyVideoType, which the adapter reads directly. Clicking a closed group stores that
 * group's position and type in shared fields. A second task then fetches that type's items,
 * attaches them to the type and expands that group. Clicking a child starts the player activity
 * with the item's file name and title, and a loading dialog covers each fetch.
 */
package com.zt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.TechnologyVideoItem;
import com.zt.data.TechnologyVideoType;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TechnologyVideoActivity extends BaseActivity {

	/**
	 * Loading dialog shown in onCreate and before each item fetch; each task's onPostExecute
	 * dismisses it.
	 */
	private HkDialogLoading alert;
	
	/**
	 * Filled on the background thread and only copied into listTechnologyVideoType in
	 * onPostExecute, so the list the adapter reads changes only on the UI thread.
	 */
	private List<TechnologyVideoType> listTechnologyVideoTypeTmp = new ArrayList<TechnologyVideoType>();
	/**
	 * The same instance is handed to the adapter, so clearing and refilling it and then calling
	 * notifyDataSetChanged updates the list without a new adapter.
	 */
	private List<TechnologyVideoType> listTechnologyVideoType = new ArrayList<TechnologyVideoType>();
	/**
	 * A new instance is created and filled on every item load, and that instance is what
	 * loadTechnologyVideoItems returns.
	 */
	private List<TechnologyVideoItem> technologyVideoItemList = new ArrayList<TechnologyVideoItem>();
	
	private TechnologyVideoExpandableAdapter technologyVideoExpandableAdapter;
	private ExpandableListView expandableListView;
	
	/**
	 * Set by the group click listener before the item task starts, then read by that task in
	 * doInBackground and onPostExecute.
	 */
	private TechnologyVideoType currentTechnologyVideoType = null;
	private int currentGroupPosition;
	/**
	 * Group expanded by the previous item load, collapsed before the next one expands. It starts
	 * at 0, so the first load collapses group 0, which does nothing while that group is closed.
	 */
	private int lastGroupPosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.technology_video_activity);
		
		alert = new HkDialogLoading(this);
		alert.show();

		// The adapter keeps a reference to listTechnologyVideoType, still empty here; groups
		// appear once the type task copies data into it.
		technologyVideoExpandableAdapter = new TechnologyVideoExpandableAdapter(this, 
				listTechnologyVideoType);
		
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListViewTechnologyVideo);
		expandableListView.setAdapter(technologyVideoExpandableAdapter);
		
		LoadTechnologyVideoTypeAsyncTask loadTechnologyVideoTypeAsyncTask = 
				new LoadTechnologyVideoTypeAsyncTask();
		// The string argument is never read by doInBackground.
		loadTechnologyVideoTypeAsyncTask.execute(new String[]{""});

		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				// Returning true below stops the default toggle, so this listener alone decides:
				// an open group collapses, and a closed one is expanded only after its items are
				// fetched.
				if(expandableListView.isGroupExpanded(groupPosition)) {
					expandableListView.collapseGroup(groupPosition);
				} else {
					// Both fields must be set before execute because the task reads them later; a
					// second click before the task finishes overwrites them.
					alert.show();
					currentTechnologyVideoType = listTechnologyVideoType.get(groupPosition);
					currentGroupPosition = groupPosition;
					
					LoadTechnologyVideoItemAsyncTask loadTechnologyVideoItemAsyncTask = 
							new LoadTechnologyVideoItemAsyncTask();
					// Items are fetched again every time a closed group is opened.
					loadTechnologyVideoItemAsyncTask.execute(new String[]{""});
				}
				
				return true;
			}

		});
		
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				// Reads the item list the item task attached to this type; children are only
				// visible in a group expanded after that list was set.
				TechnologyVideoType technologyVideoType = listTechnologyVideoType.get(groupPosition);
				List<TechnologyVideoItem> technologyVideoItemList = technologyVideoType.getTechnologyVideoItemList();
				
				TechnologyVideoItem technologyVideoItem = technologyVideoItemList.get(childPosition);
				
				// TechnologyVideoPlayerActivity reads these two extras under the same keys.
				Intent intent = new Intent();
				intent.putExtra("fileName", technologyVideoItem.getFileName());
				intent.putExtra("title", technologyVideoItem.getTitle());
				intent.setClass(TechnologyVideoActivity.this, TechnologyVideoPlayerActivity.class);
				TechnologyVideoActivity.this.startActivity(intent);
				
				return true;
			}

		});
	}
	
	/**
	 * Runs on the background thread and rebuilds listTechnologyVideoTypeTmp from a JSON array of
	 * objects holding videoTypeId and videoTypeName. A request exception is only printed and
	 * leaves jsonStr empty, so new JSONArray throws JSONException to the caller and the list stays
	 * empty. A missing key throws the same way partway through the loop, keeping the types added
	 * before it.
	 */
	public void loadTechnologyVideoType() throws JSONException, ParseException, IOException {
		
		listTechnologyVideoTypeTmp.clear();
		
		String jsonStr = "";
		
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		// Both requests send os=android together with the login session id.
		map.put("os", "android");

		try {
			jsonStr = cf.sendRequest(LoginData.getServerName() + 
					"/pad.do?method=getTechnologyCatalogList", map, LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A response of exactly "failure" counts as no data, skips parsing and leaves the list
		// empty.
		if(!jsonStr.equals("failure")) {
			
			JSONArray jsonArray = new JSONArray(jsonStr); 
			
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String videoTypeId = jsonObj.getString("videoTypeId");
				String videoTypeName = jsonObj.getString("videoTypeName");
				
				TechnologyVideoType tvt = new TechnologyVideoType();
				tvt.setVideoTypeId(videoTypeId);
				tvt.setVideoTypeName(videoTypeName);
				
				listTechnologyVideoTypeTmp.add(tvt);
			}

		}
	}
	
	/**
	 * Runs on the background thread and returns the newly filled technologyVideoItemList field.
	 */
	public List loadTechnologyVideoItems(TechnologyVideoType currentTechnologyVideoType) throws JSONException, ParseException, IOException {
		
		technologyVideoItemList = new ArrayList<TechnologyVideoItem>();
		
		String jsonStr = "";
		
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		map.put("os", "android");
		// The type's id selects which category's items the server returns.
		map.put("videoTypeId", currentTechnologyVideoType.getVideoTypeId());

		try {
			jsonStr = cf.sendRequest(LoginData.getServerName() + 
					"/pad.do?method=getTechnologyCatalogSubListByTypeId", map, LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(!jsonStr.equals("failure")) {
			
			// If the request threw, jsonStr is empty and this throws JSONException, so the task
			// receives null instead of the list.
			JSONArray jsonArray = new JSONArray(jsonStr); 
			
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String id = jsonObj.getString("id");
				String title = jsonObj.getString("title");
				String fileName = jsonObj.getString("fileName");
				String videoTypeId = jsonObj.getString("videoTypeId");
				// Each item also carries its type id and name, but the group it is shown under is
				// the clicked group, not these fields.
				String videoTypeName = jsonObj.getString("videoTypeName");
				
				TechnologyVideoItem vi = new TechnologyVideoItem();
				vi.setId(id);
				vi.setTitle(title);
				vi.setFileName(fileName);
				vi.setVideoTypeId(videoTypeId);
				vi.setVideoTypeName(videoTypeName);
				
				technologyVideoItemList.add(vi);
			}
		}
		
		return technologyVideoItemList;
	}
	
	/**
	 * Fetches categories off the UI thread; doInBackground always returns null, so the result is
	 * unused.
	 */
	class LoadTechnologyVideoTypeAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			
			// Exceptions are only printed; onPostExecute still runs and publishes whatever the
			// temporary list holds.
			try {
				loadTechnologyVideoType();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			// Runs on the UI thread, so replacing the adapter's list contents and notifying right
			// after keeps the list view and data in step.
			listTechnologyVideoType.clear();
			listTechnologyVideoType.addAll(listTechnologyVideoTypeTmp);

			technologyVideoExpandableAdapter.notifyDataSetChanged();
			
			alert.dismiss();
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Fetches one category's items; doInBackground returns null when loading threw.
	 */
	class LoadTechnologyVideoItemAsyncTask extends AsyncTask<String, Integer, List> {

		@Override
		protected List doInBackground(String... arg0) {

			List videoItemList = null;
			try {
				videoItemList = loadTechnologyVideoItems(currentTechnologyVideoType);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return videoItemList;
		}
		
		@Override
		protected void onPostExecute(List result) {

			// a failed load leaves the group empty instead of breaking the adapter
			if (result == null) {
				result = new ArrayList<TechnologyVideoItem>();
			}

			// Uses currentGroupPosition as it is now, when the task finishes, not as it was when
			// the task started.
			listTechnologyVideoType.get(currentGroupPosition).setTechnologyVideoItemList(result);
			
			technologyVideoExpandableAdapter.notifyDataSetChanged();
			
			alert.dismiss();
				
			// Closes the previously loaded group first. For example, opening group 2 after group 0
			// collapses 0, expands 2 and sets lastGroupPosition to 2.
			expandableListView.collapseGroup(lastGroupPosition);
			
			// The true argument animates the expansion.
			expandableListView.expandGroup(currentGroupPosition,true);
			
			lastGroupPosition = currentGroupPosition;
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Reads groups and children straight from the list passed in, with no copy of its own; every
	 * row view is inflated anew and convertView is not reused.
	 */
	class TechnologyVideoExpandableAdapter extends BaseExpandableListAdapter {
		private Context mContext;
		private List<TechnologyVideoType> videoType;
	    
		public TechnologyVideoExpandableAdapter(Context context, List videoType) {
	        this.mContext = context;
	        this.videoType = videoType;
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {

			TechnologyVideoType tvt = videoType.get(groupPosition);
			List<TechnologyVideoItem> listItem = tvt.getTechnologyVideoItemList();
			
			return listItem.get(childPosition);
		}

		/**
		 * Ids are plain positions, consistent with hasStableIds returning false.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
		     View view = null;
		     view = View.inflate(mContext, R.layout.list_item_technologyvideo_layout, null);
		     TextView tv = (TextView) view.findViewById(R.id.textViewMainListItem);
		     
		     TextView fileNameTxtView = (TextView) view.findViewById(R.id.textViewListItemTechnologyVideoFileName);

		     TechnologyVideoType tvt = videoType.get(groupPosition);
		     List<TechnologyVideoItem> listItem = tvt.getTechnologyVideoItemList();
		     TechnologyVideoItem tvi = listItem.get(childPosition);
		     tv.setPadding(15, 0, 0, 0);
					  		     
		     tv.setText(tvi.getTitle());
		     tv.setTextColor(Color.BLACK);
		     tv.setTextSize(18);
		     // Same as TextUtils.TruncateAt.END: long titles end in an ellipsis.
		     tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			  		     
		     fileNameTxtView.setText(tvi.getFileName());
		     
		     return view;
		}

		/**
		 * Counts whatever item list the last item load attached to this type.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			
			TechnologyVideoType tvt = videoType.get(groupPosition);
			List<TechnologyVideoItem> listItem = tvt.getTechnologyVideoItemList();
		 
		 	return listItem.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return videoType.get(groupPosition);
		}
		
		@Override
		public int getGroupCount() {
			
			return videoType.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

		     View view = null;
		     view = View.inflate(mContext, R.layout.list_item_type_technologyvideo_layout, null);
		     
		     TextView tv = (TextView) view.findViewById(R.id.textViewMainListItem);
		     TextView tvid = (TextView) view.findViewById(R.id.textViewListItemId);
		     ImageView imageView = (ImageView)view.findViewById(R.id.imageViewTechnologyType);
			     
		     TechnologyVideoType technologyVideoType = videoType.get(groupPosition);
			     
		     tv.setText(technologyVideoType.getVideoTypeName());
		     tv.setTextColor(Color.BLACK);
		     tv.setTextSize(18);
		     tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		     
		     tvid.setText(technologyVideoType.getVideoTypeId());
		     
			 // The arrow icon follows the expansion state, because the list redraws group views
			 // when a group opens or closes.
			 if(isExpanded) {
				 imageView.setImageResource(R.drawable.open_detail_btn_down_normal);
			 } else {
				 imageView.setImageResource(R.drawable.open_detail_btn_normal);
			 }
			 
			 return view;
			 
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	/**
	 * The back key and the home action both pop this activity from the app's stack and finish it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	   if (keyCode == KeyEvent.KEYCODE_BACK) {
		   App.getInstance().popActivity();
		   this.finish(); 
		   return true;
	   } 
	   
	   return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				App.getInstance().popActivity();
				this.finish(); 
				return true;
		}
		 
		return super.onOptionsItemSelected(item);
	}
}
