/*
 * Adds a submenu with two monthly-report entries, main body and decoration, each of which opens
 * its own add screen with the building name, project name and project id as extras. When no
 * earlier check has granted permission, a tap shows a blocking progress dialog and starts
 * CheckAddAsyncTask with the target activity's class name. The task runs checkAdd off the main
 * thread, which posts the project id to the server and stores the answer in the shared canAdd
 * field. onPostExecute then closes the dialog and either opens the screen or shows a toast.
 * setContext and the other setters must be called before a tap, because the constructor passes its
 * context only to the superclass.
 */
package com.zt.pmstander;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ActionProvider;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Toast;

import com.zt.R;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PMScheduleReportProvider extends ActionProvider{
	String buildingName;
	String projectName;
	String projectId;
	Context context;
	 /**
	  * Stays false until a check succeeds with a true answer. After that, later taps open the
	  * screen at once and make no server call.
	  */
	 boolean canAdd=false;
	 
	 private ProgressDialog progressDialog;//检查权限时显示的进度框
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public String getBuildingName() {
		return buildingName;
	}
	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getProjectId() {
		return projectId;
	}
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	public PMScheduleReportProvider(Context context) {
		super(context);
	}
	@Override
	public View onCreateActionView() {
		return null;
	}
	
	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		// Clearing first stops repeated preparations from adding the two entries again.
		subMenu.clear();
		
		subMenu.add("主体月报")
		.setIcon(R.drawable.ic_action_file)
		.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if(canAdd){
					Intent intent = new Intent();
					intent.putExtra("buildingName", buildingName);
					intent.putExtra("projectName", projectName);
					intent.putExtra("projectId", projectId);
					intent.setClass(context, PMScheduleMainBodyReportAddActivity.class);
					context.startActivity(intent);	
				}else{
					// The dialog is indeterminate and cannot be cancelled by the user, so it stays
					// until onPostExecute dismisses it.
					progressDialog = ProgressDialog.show(context, "正在检查权限...", "请稍等...", true, false);
					CheckAddAsyncTask checkAddAsyncTask=new  CheckAddAsyncTask ();
					// The string must be the fully qualified class name, because onPostExecute
					// loads the class with Class.forName.
					checkAddAsyncTask.execute("com.zt.pmstander.PMScheduleMainBodyReportAddActivity");
				}
				return true;
			}
		} );
		subMenu.add("装饰月报")
		.setIcon(R.drawable.ic_action_file)
		.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if(canAdd){
					Intent intent = new Intent();
					intent.putExtra("buildingName", buildingName);
					intent.putExtra("projectName", projectName);
					intent.putExtra("projectId", projectId);
					intent.setClass(context, PMScheduleDecorationReportAddActivity.class);
					context.startActivity(intent);
				}else{
					progressDialog = ProgressDialog.show(context, "正在检查权限...", "请稍等...", true, false);
					CheckAddAsyncTask checkAddAsyncTask=new  CheckAddAsyncTask ();
					checkAddAsyncTask.execute("com.zt.pmstander.PMScheduleDecorationReportAddActivity");
				}
				return true;
			}
		} );
	}

	@Override
	public boolean hasSubMenu() {
		// Returning true makes the framework call onPrepareSubMenu before it shows the submenu.
		return true;
	}

 
	
	//检查是否有权限添加月报 (主体月报和装饰月报共用同一个权限)
			public boolean checkAdd() throws JSONException,ParseException {
				 String strReturn = "";
				CommonFunction cf = new CommonFunction();
				Map<String, String> temp = new HashMap<String, String>();
				temp.put("projectId", projectId);
				try {
					strReturn = cf.sendRequest(LoginData.getServerName()
							+ "/pad.do?method=checkSchduleMonthReportAdd", temp,
							LoginData.getLoginSessionId());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A "failure" reply throws JSONException. If sendRequest threw, strReturn is
				// still empty and the JSONObject constructor throws JSONException to the caller.
				if (!strReturn.equals("failure")) {
					
					JSONObject jsonObject = new JSONObject(strReturn);
					// Boolean.valueOf gives true only for "true" in any letter case. Any other
					// text, or a missing key, gives false.
					canAdd = Boolean.valueOf(jsonObject.optString("canAdd"));	
					
				} else {
					throw new JSONException("failure");
				}
				return canAdd;
			}
			
	

			
		
			/**
			 * The result map holds "className" and "canAdd" only when checkAdd returns normally.
			 * Otherwise it is empty.
			 */
			class CheckAddAsyncTask extends AsyncTask<String, Integer, Map> {

				@Override
				protected Map doInBackground(String... arg0) {
					 
					String className=arg0[0];
					Map map = new HashMap();
					
					// This local shadows the field. The field itself is set inside checkAdd.
					boolean canAdd=false;
					try {
						
						canAdd = checkAdd();
					    map.put("className", className);
					    map.put("canAdd",canAdd);
						
					} catch (JSONException e) {
					
						e.printStackTrace();
					} catch (ParseException e) {
						
						e.printStackTrace();
					}
					
					// An empty map reaches onPostExecute as the signal that the check failed.
					return map;
				}

				@Override
				protected void onPostExecute(Map result) {
					
					// Dismissal runs in every outcome. It relies on the tap handler having created
					// progressDialog before it started this task.
					progressDialog.dismiss();//关闭进度条
					
					// This is null when the check threw, which leads to the check-failed toast.
					Boolean canAdd=(Boolean)result.get("canAdd");
					if(canAdd != null && canAdd){
						Intent intent = new Intent();
						intent.putExtra("buildingName", buildingName);
						intent.putExtra("projectName", projectName);
						intent.putExtra("projectId", projectId);
						try {
							intent.setClass(context, Class.forName((String)result.get("className")));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						context.startActivity(intent);
						
					}else{
						// A null value, from a failed check, gives the retry message. A false
						// value gives the no-permission message.
						Toast toast = Toast.makeText(context, canAdd == null ? "检查权限失败，请稍后重试" : "您没有该权限", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					super.onPostExecute(result);
				}

				
			}
}
