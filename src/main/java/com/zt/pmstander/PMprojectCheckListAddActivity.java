/*
 * Collects a check title, a check name and a construction stage for one project and posts them to
 * the server as a check-list entry. The title, a preset name with its id, and the organisation and
 * project ids come from the launching Intent. init starts a background fetch that fills the
 * parallel name and id arrays, which the name dialog and saveToserver then read. The two choice
 * dialogs store the chosen positions in checkNameWhich and checkConstructionWhich. save starts the
 * upload task only once both fields show text and the user confirms.
 */
package com.zt.pmstander;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * pm标准化巡检新增类
 * 
 */
public class PMprojectCheckListAddActivity extends BaseActivity {

	private TextView checkTitle;
	private TextView checkName;
	private TextView construction;
	private Button saveBtn;
	private String title;					//检查标题
	private String checkNameStr;			//检查名称
	/**
	 * Id that belongs to checkNameStr; it is sent as checkNameId only while the shown name still
	 * matches that preset.
	 */
	private String checkIdStr;				//检查ID
	private String orgId;			//组织ID
	private String projectId;
	//选择检查名称的字符串数组
	private String[] checkNameArrayString;
	//选择检查名称的ID字符串数组
	private String[] checkIdArrayString;
	//选择检查名称的下标
	private int checkNameWhich;
	//施工阶段
	private String[] constructionArray = new String[]{"基础阶段", "主体阶段", "装饰阶段"};
	//施工阶段的下标
	private int checkConstructionWhich = 0;
	/**
	 * Created in the save confirmation and dismissed only by SaveToserverAsyncTask.onPostExecute.
	 */
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_projectcheck_list_add_activity);
		setProgressBarIndeterminateVisibility(false);		
		init();
	}	
	
	/**
	 * 初期化函数
	 */
	void init() {
		// Any extra may be absent. When no preset name is passed, checkNameStr and checkIdStr are
		// null and the name view keeps whatever text the layout gives it until a choice is made.
		title = getIntent().getStringExtra("title");
		checkNameStr = getIntent().getStringExtra("checkName");
		checkIdStr = getIntent().getStringExtra("checkId");
		orgId = getIntent().getStringExtra("orgId");
		projectId = getIntent().getStringExtra("projectId");
		checkTitle = (TextView) findViewById(R.id.checkTitle);
		checkName = (TextView) findViewById(R.id.checkName);
		saveBtn = (Button) findViewById(R.id.save);
		checkTitle.setText(title);
		if(checkNameStr != null) {
			checkName.setText(checkNameStr);
		}
		construction = (TextView) findViewById(R.id.construction);
		construction.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				checkConstruction();
			}
		});
		// The fetch runs off the UI thread, and until it finishes checkNameArrayString and
		// checkIdArrayString stay null.
		GetCheckNameAsyncTask getCheckNameAsyncTask = new GetCheckNameAsyncTask();
		getCheckNameAsyncTask.execute(new String[]{""});
		checkName.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				checkName();
			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}
	/**
	 * 检查阶段
	 */
	void checkConstruction() {
		// Preselects the last chosen stage, which is 0 at start. Picking position 2, for example,
		// stores 2 and shows constructionArray[2], which saveToserver later sends as
		// constructionStage.
		new AlertDialog.Builder(this)
		.setTitle("请选择")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setSingleChoiceItems(constructionArray, checkConstructionWhich, 
		    new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
				    //对which做操作即可
			    	checkConstructionWhich = which;
			    	construction.setText(constructionArray[checkConstructionWhich]);
			    	dialog.dismiss();
			    }
		    }
		   ).setNegativeButton("取消", null).show();		
	}
	/**
	 * 检查名称
	 */
	void checkName() {
		// The picked position is remembered so that saveToserver can send checkIdArrayString at
		// the same position, the id paired with the picked name.
		new AlertDialog.Builder(this)
		.setTitle("请选择")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setSingleChoiceItems(checkNameArrayString, checkNameWhich, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
				//对which做操作即可
			    	checkName.setText(checkNameArrayString[which]);			
			    	checkNameWhich = which;
			    	dialog.dismiss();
			    }
		    }
		   ).setNegativeButton("取消", null).show();		
	}
	/**
	 * 保存事件
	 */
	void save()
	{
		// The first empty field shows its toast and stops there, so the confirmation dialog
		// appears only when both the name and the stage have text.
		if(checkName.getText() == null || checkName.getText().equals(""))
		{
			Toast toast = Toast.makeText(getApplicationContext(), "请选择检查名称",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER, 0, 0);
			toast.show();	
		}
		else if(construction.getText() == null || construction.getText().equals(""))
		{
			Toast toast = Toast.makeText(getApplicationContext(), "请选择施工阶段",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER, 0, 0);
			toast.show();	
		}
		else
		{
			new AlertDialog.Builder(this)
			.setTitle("提示")
		    .setMessage("确定保存吗？")
		    .setIcon(android.R.drawable.ic_dialog_info)
		    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {				    				    	
			    	// The dialog is created with cancelable false, so the user cannot close it
			    	// while the upload runs; the task's onPostExecute closes it.
			    	progressDialog = ProgressDialog.show(PMprojectCheckListAddActivity.this, "保存中...",
							"请稍候...", true, false);
			    	SaveToserverAsyncTask saveToserverAsyncTask = new SaveToserverAsyncTask();
					saveToserverAsyncTask.execute(new String[] { "" });
			    }
		    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	dialog.dismiss();
			    }
		    }).show();
		}
	}
	
	/**
	 * 获取的检查名称列表
	 * @throws JSONException
	 * @throws ParseException
	 */
	public void getCheckName() throws JSONException, ParseException {
		// 通信网络实例
		String strReturn = "";
		CommonFunction cf = new CommonFunction();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orgId", orgId);
		map.put("projectId", projectId);
		try {
			// 通信取得的结果
			strReturn = cf.post(LoginData.getServerName()
					+ "/pad.do?method=getCheckName", map,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the exact reply "failure" is skipped. If post throws, strReturn stays "" and new
		// JSONArray("") throws JSONException before the arrays are replaced, so they stay null on
		// a first load and GetCheckNameAsyncTask reports the failure.
		if (!strReturn.equals("failure")) {
			JSONArray jsonArray = new JSONArray(strReturn);
			// Both arrays are sized from the same reply and filled at the same index, so position
			// i pairs a name with its id.
			checkNameArrayString = new String[jsonArray.length()];
			checkIdArrayString = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String checkNameItem = jsonObj.getString("checkName");
				String id = jsonObj.getString("id");
				checkNameArrayString[i] = new String(checkNameItem);
				checkIdArrayString[i] = new String(id);
			}			
		}
	}
	/**
	 * 数据保存到服务器
	 * @throws JSONException
	 * @throws ParseException
	 */
	public void saveToserver() throws JSONException, ParseException {
		// 通信网络实例
		String strReturn = "";
		CommonFunction cf = new CommonFunction();
		Map map = new HashMap<String, String>();
		// checkNameId takes the preset checkIdStr only while the shown text still equals the name
		// passed in. Any other name is looked up by the dialog's position in checkIdArrayString.
		map.put("checkTitle", checkTitle.getText()+"");
		//如果是修改的时候，用已知的checkIdStr
		if(checkNameStr != null && checkNameStr.equals(checkName.getText())) {
			map.put("checkNameId", checkIdStr);			
		} 
		//如果是新增的时候，用新选择的id
		else {
			map.put("checkNameId", checkIdArrayString[checkNameWhich]);
		}
		map.put("projectId", projectId);
		map.put("constructionStage", constructionArray[checkConstructionWhich]);
		map.put("os", "android");
		map.put("orgId", orgId);		
		try {
			// 通信取得的结果
			strReturn = cf.post(LoginData.getServerName()
					+ "/pad.do?method=setCheckList", map,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
			// A thrown request and a "failure" reply end the same way, as a JSONException that
			// SaveToserverAsyncTask turns into a non-null result.
			strReturn = "failure";
		}
		if (strReturn.equals("failure")) {
			throw new JSONException("failure");
		}
	}	
	
	// 获取检查名称列表的异步请求类
	class GetCheckNameAsyncTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... params) {
			// Exceptions are only printed here; success is judged afterwards by whether the arrays
			// were filled.
			try {
				getCheckName();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		protected void onPostExecute(String result) {
			// Runs on the UI thread after the fetch; null arrays mean that no usable list came
			// back.
			if (checkNameArrayString == null || checkIdArrayString == null) {
				Toast.makeText(getApplicationContext(), "获取检查名称失败",
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	// 保存到服务器的异步请求类
	class SaveToserverAsyncTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... params) {
			try {
				// Any JSONException or ParseException becomes "failure", and null means the save
				// went through.
				saveToserver();
			} catch (JSONException e) {
				e.printStackTrace();
				return "failure";
			} catch (ParseException e) {
				e.printStackTrace();
				return "failure";
			}
			return null;
		}
		
		/**
		 * This runs on the UI thread after doInBackground returns. It closes the progress dialog
		 * and, on success, leaves the screen through onBackPressed().
		 */
		protected void onPostExecute(String result) {
			if (result != null) {
				Toast.makeText(getApplicationContext(), "保存失败",
						Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				super.onPostExecute(result);
				return;
			}
			Toast.makeText(getApplicationContext(), "保存成功",
					Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
			onBackPressed();
			super.onPostExecute(result);
		}
	}
}
