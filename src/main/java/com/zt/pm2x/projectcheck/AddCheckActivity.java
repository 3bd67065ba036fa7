/*
 * Builds a form that creates a project check. On start it posts three requests in parallel, for
 * projects, construction stages and check types; the check-name list loads only after a project is
 * picked, because it is keyed by projectId. Each response replaces a list field. Tapping a field
 * opens a picker over that list, and the pick writes a label into the TextView and, where needed,
 * an id into a String field. submit validates those values, posts them to one of two endpoints
 * chosen by the intent's "type" extra, and on success returns RESULT_OK and finishes.
 */
package com.zt.pm2x.projectcheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddCheckActivity extends BaseActivity implements View.OnClickListener {
	TextView projectName;
	TextView constructionStage;
	TextView checkName;
	TextView checkType;
	
	/**
	 * Starts empty so showProjectDialog's size check ignores taps until the response replaces the
	 * whole list.
	 */
	List projectList = new ArrayList();
	/**
	 * Stays null until getCheckType answers, which is why showCheckTypeDialog tests for null
	 * rather than size.
	 */
	private List  checkTypeList;
	List constructionStageList = new ArrayList();
	List checkNameList = new ArrayList();
	/**
	 * projectId and checkNameId are empty until their pickers set them; submit rejects an empty
	 * projectId.
	 */
	String projectId = "";
	String constructionStageStr = "";
	String checkNameId = "";
	private HkDialogLoading alert;
	private String[] checkTypeArr;
	private int whichType = 0;
	/**
	 * Read from the launching intent. "3" hides the check-type row, skips its validation and
	 * selects the area-check endpoint. The value is also sent when loading check names.
	 */
	String type = "";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_check_add);
		init();
	}
	
	void init()
	{
		alert = new HkDialogLoading(this);
		// The intent must carry "type": init and submit call equals on it, so a missing extra
		// fails there.
		type = getIntent().getStringExtra("type");
		projectName = (TextView)findViewById(R.id.projectName);
		constructionStage = (TextView)findViewById(R.id.constructionStage);
		checkName = (TextView)findViewById(R.id.checkName);
		checkType =(TextView)findViewById(R.id.checkType);
		if(type.equals("3"))
		{
			findViewById(R.id.checkTypeContainier).setVisibility(View.GONE);
		}
		// The three requests run independently. Only loadProject shows the loading dialog, so
		// stages and types may arrive after it closes.
		loadProject();
		loadConstructionStage();
		loadType();
	}
	
	private void loadProject()
	{
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName() + "/padPm.do?method=getOrgIdByPermissionId3", new Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						// Each element is later read as a Map with "orgName" for the row label and
						// "orgId" for projectId.
						projectList = Util.jsonToList(response);
						alert.dismiss();
					}
					
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError arg0) {
						alert.dismiss();
					}
				})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				
				map.put("permissionIds", "pm2AreaCheckAdd");
				
				return map;
			}
			
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
	
	private void loadConstructionStage()
	{
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName() + "/padPm.do?method=getConstructionStageList", new Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						constructionStageList = Util.jsonToList(response);
					}
					
				}, null);
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
	
	/**
	 * Needs projectId, so it runs only after a project is picked. Each new pick fetches again and
	 * replaces checkNameList. The project picker clears the shown check name and checkNameId first.
	 */
	private void loadCheckName()
	{
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName() + "/padPm2X.do?method=getDictionaryItemListX", new Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						checkNameList = Util.jsonToList(response);
					}
					
				}, null)
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", type);
				// getParams runs when Volley builds the body, after the project pick has already
				// set projectId.
				map.put("projectId", projectId);
				return map;
			}
			
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
	
	private void   showProjectDialog()
	{
		if(projectList.size()==0)
		{
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		SimpleAdapter adapter = new SimpleAdapter(this,projectList,R.layout.z_base_spinner_dropitem,new String[]{"orgName"},new int[]{R.id.fieldLabel});
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Map selectMap = (Map)projectList.get(which);
				projectId = ""+selectMap.get("orgId");
				projectName.setText(""+selectMap.get("orgName"));
				// Emptying checkNameList as well keeps the check-name picker closed until the new
				// project's list arrives, so no name from the old project can be chosen.
				checkNameId = "";
				checkName.setText("");
				checkNameList = new ArrayList();
				loadCheckName();
			}
		});
		builder.setTitle("请选择项目");
		builder.create().show();
	}
	
	private void loadType()
	{
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName() + "/padPm.do?method=getCheckType", new Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						checkTypeList = Util.jsonToList(response);
						// Each element is treated as a map whose first key is the label. For
						// example, an element {"A": [...]} adds "A" at the same index as in
						// checkTypeList.
						checkTypeArr = new String[checkTypeList.size()];
						for(int i=0;i<checkTypeList.size();i++)
						{
							Map temp = (Map)checkTypeList.get(i);
							String key = temp.keySet().iterator().next().toString();
							checkTypeArr[i] = key;
						}
					}
					
				}, null);
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
	
	private void  showCheckTypeDialog()
	{
		// After an empty response the array has length 0 and the dialog opens with no items.
		if(checkTypeList == null)
		{
			return;
		}
		AlertDialog.Builder builder= new AlertDialog.Builder(this);
		builder.setTitle("请选择检查类别").setItems( checkTypeArr, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The label text is what submit sends as checkType.
				checkType.setText(checkTypeArr[which]);
				whichType = which;
			}
			
		});
		builder.create().show();
	}
	
	private void   showConstructionStageDialog()
	{
		if(constructionStageList.size()==0)
		{
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		SimpleAdapter adapter = new SimpleAdapter(this,constructionStageList,R.layout.z_base_spinner_dropitem,new String[]{"name"},new int[]{R.id.fieldLabel});
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Map selectMap = (Map)constructionStageList.get(which);
				// The stage is kept only as its name text; submit reads it back from the TextView.
				constructionStageStr = ""+selectMap.get("name");
				constructionStage.setText(constructionStageStr);
			}
		});
		builder.setTitle("请选择施工阶段");
		builder.create().show();
	}
	
	private void   showCheckNameDialog()
	{
		if(checkNameList.size()==0)
		{
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		SimpleAdapter adapter = new SimpleAdapter(this,checkNameList,R.layout.z_base_spinner_dropitem,new String[]{"checkName"},new int[]{R.id.fieldLabel});
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Map selectMap = (Map)checkNameList.get(which);
				// The id goes into checkNameId and the label into the view; submit sends both.
				checkNameId = ""+selectMap.get("id");
				checkName.setText(""+selectMap.get("checkName"));
			}
		});
		builder.setTitle("请选择检查类型");
		builder.create().show();
	}
	
	/**
	 * Routes taps by view id. Each picker returns early while its list is still empty or null.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.projectName:
			showProjectDialog();
			break;
		case R.id.checkName:
			showCheckNameDialog();
			break;
		case R.id.constructionStage:
			showConstructionStageDialog();
			break;
		case R.id.checkType:
			showCheckTypeDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Save is an action view inside the menu item, so its click listener is set here directly and
	 * calls submit.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save_menu1, menu);
	    MenuItem item = menu.findItem(R.id.menu_save);  
	    TextView btn1 = (TextView) item.getActionView().findViewById(R.id.action_save);
	    btn1.setOnClickListener(new View.OnClickListener(){
	    	  @Override
		    	public void onClick(View view) {
	    		  submit();
	    	  }
	      });
		return true;
	}
	
	private void   submit()
	{
		// Stage and check name are checked by the text of their views, which only their pickers
		// fill.
		if(TextUtils.isEmpty(projectId)||TextUtils.isEmpty(constructionStage.getText())||TextUtils.isEmpty(checkName.getText()))
		{
			Toast.makeText(this, "请输入完整数据", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Check type is required only when the row is shown, meaning type is not "3".
		if(!type.equals("3")&&TextUtils.isEmpty(checkType.getText()))
		{
			Toast.makeText(this, "请输入完整数据", Toast.LENGTH_SHORT).show();
			return;
		}
		
		
		String url ="";
		// type "3" posts to the area-check endpoint; any other value posts to the general one.
		if(type.equals("3"))
		{
			url = "setProjectCheckForAreaCheckX";
		}
		else
		{
			url = "setProjectCheckX";
		}
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName() + "/padPm2X.do?method="+url, new Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						alert.dismiss();
						// An empty RESULT_OK intent tells the caller a check was saved; the
						// activity then closes.
						Toast.makeText(AddCheckActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
					
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the dialog closes and the form keeps its values, so the user
						// can save again.
						alert.dismiss();
					}
				}){

					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("projectId", projectId);
						map.put("constructionStage", ""+constructionStage.getText());
						map.put("checkName", ""+checkName.getText());
						map.put("checkNameId", checkNameId);
						map.put("checkType", ""+checkType.getText());
						return map;
					}
			
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
}
