/*
 * Shows a grid of important project names fetched from the server and opens a details screen for
 * the project whose image is tapped. onCreate shows the loading dialog, binds the adapter to the
 * empty importantProjectNameList and starts an AsyncTask. The task's background step calls
 * loadImportantProjectNameBook, which fills importantProjectNameListTmp. Then onPostExecute, on
 * the UI thread, dismisses the dialog, copies the results into the adapter's list and refreshes
 * the grid. The adapter holds that same list object, so the list must be changed in place and
 * never replaced. Back and home both pop the activity from App's stack and finish it.
 */
package com.zt;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.ImportantProject;
import com.zt.data.LoginData;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportantProjectActivity extends BaseActivity {
	/**
	 * This is the backing list the adapter reads, and it is changed only on the UI thread, in
	 * onPostExecute.
	 */
	private List importantProjectNameList = new ArrayList();
	/**
	 * This list is filled on the worker thread and returned as the task result, so the grid's list
	 * is never modified off the UI thread.
	 */
	private List importantProjectNameListTmp = new ArrayList();
	
	private ImportantProjectAdapter importantProjectAdapter;
	
	
	private GridView importantProjectGridview;
	private HkDialogLoading alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.importantproject_main_layout_activity);
		
		alert = new HkDialogLoading(this);
		alert.show();

		importantProjectAdapter = new ImportantProjectAdapter(this,importantProjectNameList);
		importantProjectGridview = (GridView) findViewById(R.id.gridViewImportantProject);
		importantProjectGridview.setAdapter(importantProjectAdapter);

		LoadImportantProjctAsyncTask loadImportantProjctAsyncTask = new LoadImportantProjctAsyncTask();
		loadImportantProjctAsyncTask.execute("");
	}

	/**
	 * Posts os=android with the session id to the getImportantProjectName endpoint and expects a
	 * JSON array of objects, each with a projectName string. A reply of "failure" gives an empty
	 * list. If the request throws, jsonStr stays "" and new JSONArray("") throws JSONException,
	 * which doInBackground turns into a null result.
	 */
	public List loadImportantProjectNameBook() throws JSONException,
			ParseException, IOException {
		importantProjectNameListTmp.clear();
		String jsonStr = "";
		CommonFunction cf = new CommonFunction();
		Map<String, String> parm = new HashMap<String, String>();
		parm.put("os", "android");
		try {
			jsonStr = cf.sendRequest(LoginData.getServerName()
					+ "/pad.do?method=getImportantProjectName", parm,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!jsonStr.equals("failure")) {
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				// A missing projectName key throws JSONException, which abandons the whole load
				// and not just this item.
				JSONObject jsonItem = (JSONObject) jsonArray.get(i);
				String projectName = jsonItem.getString("projectName");

				ImportantProject importantProject = new ImportantProject();
				importantProject.setProjectName(projectName);

				importantProjectNameListTmp.add(importantProject);
			}
		}
		return importantProjectNameListTmp;
	}

	class ImportantProjectAdapter extends BaseAdapter {
		private Context mContext;
		private List<ImportantProject> listData;

		public ImportantProjectAdapter(Context context,
				List<ImportantProject> data) {
			mContext = context;
			listData = data;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = View.inflate(mContext,
					R.layout.importantproject_item_layout, null);
			TextView tv = (TextView) v
					.findViewById(R.id.textviewImportantProjectName);
			 ImportantProject ip = listData.get(position);
			 tv.setText(ip.getProjectName());
			

			ImageView iv = (ImageView) v
					.findViewById(R.id.imageviewImportantProject);
			// Only the first four positions get a specific icon. For example, position 0 gives i =
			// 1 and the education icon, while position 4 and beyond keep whatever image the row
			// layout sets.
			int i = position + 1;
			switch (i) {
			case 1:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.addressbook_item_education));
				break;
			case 2:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.addressbook_item_construction));
				break;
			case 3:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.addressbook_item_realestate));
				break;
			case 4:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.important_project));
				break;
			}
			// Only the image is clickable, and it passes this row's project name as the
			// "projectName" extra to the details activity.
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("projectName", ip.getProjectName());
					intent.setClass(ImportantProjectActivity.this, ImportantProjectDetailsActivity.class);
					ImportantProjectActivity.this.startActivity(intent);
				}
			});
			return v;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			App.getInstance().popActivity();
			this.finish();
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			App.getInstance().popActivity();
			this.finish();
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
	
	
		class LoadImportantProjctAsyncTask extends AsyncTask<String, Integer, List> {

			@Override
			protected List doInBackground(String... arg0) {
				// The result stays null when any of the three exceptions is caught, and
				// onPostExecute treats null as an empty list.
				List result = null;
				try {
					result = loadImportantProjectNameBook();
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (ParseException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(List result) {
				alert.dismiss();

				// The list is cleared before adding, so a failed load leaves an empty grid rather
				// than rows from an earlier load.
				importantProjectNameList.clear();
				// result is null when loading or parsing failed
				if (result != null) {
					importantProjectNameList.addAll(result);
				}
				
				importantProjectAdapter.notifyDataSetChanged();


				super.onPostExecute(result);
			}

		}
}
