/*
 * Shows one inspection problem's details from the server and lets the user record a pass or fail
 * confirmation for it. onCreate shows the loading dialog, then init reads the problem id from the
 * Intent, binds the views and starts LoadDataDetailAsyncTask. That task runs loadDetailData off
 * the main thread, which packs the JSON reply into a 16-slot String array by fixed position, and
 * onPostExecute fills the views from it. The confirm button opens a choice dialog;
 * ConfirmToServerAsyncTask then calls confirmToServer and reports the result in a toast. The id
 * field, the shared loading dialog and the two decoded photo bitmaps are used by several of these
 * steps.
 */
package com.zt.pmstander;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.HkDialogLoading;
import com.zt.PictureUtil;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PMprojectCheckProblemCheckActivity extends BaseActivity {
	
	// 控件
	private TextView proDes, punishment, deposit, endDate;
	private TextView isQualifiedBtn, rectificateReplyDesc;
	private TextView rectificateReplyDescBtn, alarmLamp;
	private ImageView descPhoto, rectificateReplyPhoto;
	private TextView companyReplyDesc;
	private TextView confirmBtn, confirmDesc;

	// 参数
	private String projectId=null;
	/**
	 * Problem id taken from the launching Intent; it is sent with both requests and passed on to
	 * the reply screens.
	 */
	private String id;

	// 窗口
	private HkDialogLoading alert;

	// 图片
	Bitmap descPhotoBitmap;
	/**
	 * Set only when the matching photo is decoded; the photo click handlers re-encode these
	 * bitmaps for the picture screen.
	 */
	Bitmap rectificateReplyPhotoBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_projectcheck_list_problem_check_activity);
		setProgressBarIndeterminateVisibility(false);
		alert = new HkDialogLoading(this);
		alert.show();
		init();
	}

	void init() {
		Intent intent = getIntent();
		projectId = intent.getStringExtra("projectId");
		id = intent.getStringExtra("id");
		// 初始化控件
		proDes = (TextView) findViewById(R.id.proDes);
		punishment = (TextView) findViewById(R.id.punishment);
		deposit = (TextView) findViewById(R.id.deposit);
		endDate = (TextView) findViewById(R.id.endDate);
		isQualifiedBtn = (TextView) findViewById(R.id.isQualifiedBtn);
		rectificateReplyDesc = (TextView) findViewById(R.id.rectificateReplyDesc);
		rectificateReplyDescBtn = (TextView) findViewById(R.id.rectificateReplyDescBtn);
		alarmLamp = (TextView) findViewById(R.id.alarmLamp);
		descPhoto = (ImageView) findViewById(R.id.descPhoto);
		rectificateReplyPhoto = (ImageView) findViewById(R.id.rectificateReplyPhoto);
		companyReplyDesc = (TextView) findViewById(R.id.companyReplyDesc);
		confirmDesc = (TextView) findViewById(R.id.confirmDesc);
		confirmBtn = (TextView) findViewById(R.id.confirmBtn);
		// 载入初始数据
		LoadDataDetailAsyncTask loadDataAsyncTask = new LoadDataDetailAsyncTask();
		// The string argument is ignored; the load needs only the id field, which is set a few
		// lines above.
		loadDataAsyncTask.execute("");
	}

	
	// 异步加载问题详情数据
	class LoadDataDetailAsyncTask extends AsyncTask<String, Integer, String[]> {
		/**
		 * Any JSONException from parsing, including a missing key, is caught here and yields null,
		 * so onPostExecute leaves the screen unchanged.
		 */
		@Override
		protected String[] doInBackground(String... params) {
			String[] list = null;
			try {
				list = loadDetailData();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// The dialog is dismissed even when the result is null, so a failed load only removes
			// the spinner.
			alert.dismiss();
			String descPhotoStr;
			String alarmLampStr;
			String companyReplyDescStr;
			String rectificateReplyDescStr;
			String rectificateReplyPhotoStr;
			String isOk;
			String canRectification;
			String canReview;
			String canConfirm;
			String confirmDescStr;
			if (result != null) {
				proDes.setText(result[0]);
				punishment.setText(result[2]+"元");
				deposit.setText(result[3]+"元");
				endDate.setText(result[4]+"天");
				
				// Slots 1 and 11 are not read here; every other index must match the order written
				// in loadDetailData.
				isOk = result[5] + "";
				companyReplyDescStr = result[6] + "";
				rectificateReplyDescStr = result[7];
				alarmLampStr = result[8];
				descPhotoStr = result[9];
				rectificateReplyPhotoStr = result[10];
				canRectification = result[12];
				canReview = result[13];
				canConfirm = result[14];
				confirmDescStr = result[15];
				
				// The server sends "no" when there is no photo; any other value is treated as
				// Base64 image data, and the view becomes visible only then.
				if(!descPhotoStr.equals("no")){
					byte[] data = Base64.decode(descPhotoStr.getBytes(),
							Base64.DEFAULT);
					InputStream stream = new ByteArrayInputStream(data);
					descPhotoBitmap = BitmapFactory.decodeStream(stream);
					descPhoto.setVisibility(View.VISIBLE);
					descPhoto.setImageBitmap(descPhotoBitmap);
					descPhoto.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							descPhotoClick();
						}
					});
				}
				
				// "0" shows red and "2" shows yellow; any other value leaves the lamp text and
				// colour as the layout defines them.
				if(alarmLampStr.equals("0")){
					alarmLamp.setTextColor(Color.parseColor("#FF0000"));
					alarmLamp.setText("红色");
				}else if(alarmLampStr.equals("2")){
					alarmLamp.setTextColor(Color.parseColor("#FFD306"));
					alarmLamp.setText("黄色");
				}
				
				if(!rectificateReplyPhotoStr.equals("no")){
					byte[] b = Base64.decode(rectificateReplyPhotoStr.getBytes(), Base64.DEFAULT);
					InputStream stream = new ByteArrayInputStream(b);
					rectificateReplyPhotoBitmap = BitmapFactory.decodeStream(stream);
					rectificateReplyPhoto.setVisibility(View.VISIBLE);
					rectificateReplyPhoto.setImageBitmap(rectificateReplyPhotoBitmap);
					rectificateReplyPhoto.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							redescPhotoClick();
						}
					});
				}
				
				// An empty reply keeps the view in its layout state; it is not hidden again on
				// refresh.
				if(!rectificateReplyDescStr.equals("")){
					rectificateReplyDesc.setVisibility(View.VISIBLE);
					rectificateReplyDesc.setText(rectificateReplyDescStr);
				}
				
				// Boolean.valueOf is true only for "true", ignoring case, so any other server
				// value hides the button.
				if (Boolean.valueOf(canRectification))
					rectificateReplyDescBtn.setVisibility(View.VISIBLE);
				else
					rectificateReplyDescBtn.setVisibility(View.GONE);
				
				if (Boolean.valueOf(canReview))
					isQualifiedBtn.setVisibility(View.VISIBLE);
				else
					isQualifiedBtn.setVisibility(View.GONE);
				
				// "0" means no confirmation yet; "2" is shown as passed and every other value as
				// not passed, matching the codes confirmToServer sends.
				if(confirmDescStr.equals("0")){
					confirmDesc.setVisibility(View.GONE);
				}else{
					if(confirmDescStr.equals("2"))
						confirmDescStr = "通过";
					else
						confirmDescStr = "不通过";
					
					confirmDesc.setVisibility(View.VISIBLE);
					confirmDesc.setText(confirmDescStr);
				}
				
				if (Boolean.valueOf(canConfirm))
					confirmBtn.setVisibility(View.VISIBLE);
				else
					confirmBtn.setVisibility(View.GONE);
				
				// The line is shown unless isOk is "false" and the reply is empty; for example,
				// isOk "false" with reply "x" shows "不合格" then "x", and isOk "true" shows "合格".
				if(!isOk.equals("false")||!companyReplyDescStr.equals("")){
					if(isOk.equals("true"))
						isOk = "合格";
					else
						isOk = "不合格";
					companyReplyDesc.setVisibility(View.VISIBLE);
					companyReplyDesc.setText(isOk+"\n"+companyReplyDescStr);
				}
				
				// Listeners are attached only after a successful load, so the buttons do nothing
				// until data arrives.
				rectificateReplyDescBtn.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View arg0) {
						rectificateReplyDescClick();
					}
				});
				
				confirmBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						confirmClick();
					}
				});
				
				isQualifiedBtn.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View arg0) {
						comReplyDescClick();
					}
				});
				
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Blocking network call, so it must run off the main thread; it returns null when the server
	 * answers "failure".
	 */
	public String[] loadDetailData() throws JSONException, ParseException {
		String strReturn = "";

		String[] list = null;
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		// The request carries only the problem id; the session id is passed separately to
		// sendRequest.
		map.put("id", id);

		try {
			strReturn = cf
					.sendRequest(
							LoginData.getServerName()
									+ "/pad.do?method=getPMProjectCheckListProblemDetailById",
							map, LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If sendRequest throws, strReturn stays empty and passes this check, so new
		// JSONObject("") throws JSONException and the caller's catch turns it into null.
		if (!strReturn.equals("failure")) {
			JSONObject jsonObj = new JSONObject(strReturn);
			String proDesStr = jsonObj.getString("proDes") + "";
			String arrangeStr = jsonObj.getString("arrange") + "";
			String punishmentStr = jsonObj.getString("punishment") + "";
			String depositStr = jsonObj.getString("deposit") + "";
			String endDateStr = jsonObj.getString("endDays") + "";
			String isOk = jsonObj.getString("isOk") + "";

			String companyReplyDescStr = jsonObj.getString("companyReplyDesc") + "";
			String rectificateReplyDescStr = jsonObj.getString("rectificateReplyDesc") + "";
			String alarmLampStr = jsonObj.getString("alarmLamp") + "";
			String descPhotoStr = jsonObj.getString("descPhoto") + "";
			String rectificateReplyPhoto = jsonObj.getString("rectificateReplyPhoto") + "";
			
			String status = jsonObj.getString("status") + "";
			
			String canReview = jsonObj.getString("canReview") + "";	
			String canRectification = jsonObj.getString("canRectification") + "";
			String canConfirm = jsonObj.getString("canConfirm") + "";
			
			String confirmDescStr = jsonObj.getString("pmReplyInfo") + "";

			// Index order here is the contract read by onPostExecute; adding a field means adding
			// it at the same index in both places.
			list = new String[16];
			list[0]=proDesStr;
			list[1]=arrangeStr;
			list[2]=punishmentStr;
			list[3]=depositStr;
			list[4]=endDateStr;
			list[5]=isOk;
			list[6]=companyReplyDescStr;
			list[7]=rectificateReplyDescStr;
			list[8]=alarmLampStr;
			list[9]=descPhotoStr;
			list[10]=rectificateReplyPhoto;
			list[11]=status;
			list[12]=canRectification;
			list[13]=canReview;
			list[14]=canConfirm;
			list[15]=confirmDescStr;
		}
		return list;
	}

	/**
	 * Opens the full-size picture screen with the bitmap re-encoded as a string extra.
	 */
	void descPhotoClick(){
		Intent intent = new Intent();
		intent.putExtra("bitmapBase", PictureUtil.bitmapToString(descPhotoBitmap));
		intent.setClass(this, PMprojectCheckPictureActivity.class);
		startActivity(intent);
	}
	
	void redescPhotoClick(){
		Intent intent = new Intent();
		intent.putExtra("bitmapBase", PictureUtil.bitmapToString(rectificateReplyPhotoBitmap));
		intent.setClass(this, PMprojectCheckPictureActivity.class);
		startActivity(intent);
	}
	
	/**
	 * The review screen gets only the problem id and loads its own data.
	 */
	void comReplyDescClick(){
		Intent intent = new Intent();
		intent.putExtra("id", id);
		intent.setClass(this, PMprojectCheckListProblemComreActivity.class);
		startActivity(intent);
	}
	
	void rectificateReplyDescClick(){
		Intent intent = new Intent();
		intent.putExtra("id", id);
		intent.setClass(this, PMprojectCheckListProblemRectifyActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Item order matters: position 0 is pass and 1 is fail, and the position is sent as the second
	 * task parameter.
	 */
	void confirmClick(){
		String []result = {"通过","不通过"};
		new AlertDialog.Builder(this)
						.setTitle("请选择")
						.setItems(result, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// The shared loading dialog is reused here and
											// dismissed in ConfirmToServerAsyncTask.onPostExecute.
											alert.show();
											ConfirmToServerAsyncTask confirmToServerAsyncTask = new ConfirmToServerAsyncTask();
											confirmToServerAsyncTask.execute(id,which+"");
										}
								}).show();
	}
	
	// 异步提交确认结果
	class ConfirmToServerAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * params[0] is the problem id and params[1] the chosen dialog position as text.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				// A JSONException from an empty or malformed reply leaves result as "", which
				// onPostExecute reports as a failed save.
				result = confirmToServer(params[0], params[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			alert.dismiss();
			new Toast(getApplicationContext());
			// Only "" or "false" counts as failure; any other value of the server's "success"
			// field is reported as saved. The detail views keep their old values until the refresh
			// menu item reloads them.
			String msg = ("".equals(result) || "false".equals(result)) ? "保存失败" : "保存成功";
			Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, -100);
			toast.show();
			super.onPostExecute(result);
		}
	}

	
	
	/**
	 * Maps the dialog position to the server code: "0" (pass) sends pmReplyInfo "2", anything else
	 * sends "1". It returns "" when the server answers "failure".
	 */
	public String confirmToServer(String id,String isConfirm) throws JSONException, ParseException {
		String strReturn = "";
		CommonFunction cf = new CommonFunction();
		String out = "";

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("os","android");
		if(isConfirm.equals("0"))
			map.put("pmReplyInfo", "2");
		else
			map.put("pmReplyInfo", "1");
			
		try {
			strReturn = cf.sendRequest(LoginData.getServerName() + "/pad.do?method=setPmReplyInfo", map,LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (!strReturn.equals("failure")) {
			JSONObject jsonObj = new JSONObject(strReturn);
			out = jsonObj.getString("success");
		}
		return out;
	}
	
	/**
	 * Reuses a shared menu layout and hides its query item, leaving refresh available.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.query_check_menu, menu);
		MenuItem menuItemQuery = menu.findItem(R.id.menu_query);
		menuItemQuery.setVisible(false);
		// 设置MenuItem可显示图片
		CommonFunction cf = new CommonFunction();
		// Exceptions from making menu icons visible are printed and ignored, so the menu is still
		// returned without icons.
		try {
			cf.setMenuIconVisible(menu, true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Starts a fresh load. Showing the dialog after execute is fine, because onPostExecute
		// runs on the main thread only after this handler returns.
		case R.id.menu_refresh:
			LoadDataDetailAsyncTask loadDataAsyncTask = new LoadDataDetailAsyncTask();
			loadDataAsyncTask.execute("");
			alert.show();
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
