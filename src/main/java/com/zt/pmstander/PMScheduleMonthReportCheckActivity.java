/*
 * Shows one schedule monthly report, fetched by the id passed in the intent, with titles and a
 * body field that depend on its control type and an optional photo that can be opened enlarged.
 * onCreate shows a loading dialog and init starts LoadDataDetailAsyncTask, which calls
 * loadDetailData off the UI thread. Its onPostExecute dismisses the dialog and fills the views by
 * array index. The decoded photo is kept in descPhotoBitmap so that descPhotoClick can hand it on
 * to PMprojectCheckPictureActivity.
 */
package com.zt.pmstander;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

/**
 * 显示进度月报详情信息的activity
 *
 */
public class PMScheduleMonthReportCheckActivity extends BaseActivity {
	private HkDialogLoading alert;
	private TextView buildingName;
	private TextView actualFinish;
	private TextView actualFinishTitle;
	private TextView laborInfo;
	private TextView planFinish;
	private TextView planFinishTitle;
	private TextView reportMonth;
	private TextView delayReason;
	private ImageView photo;
	private TextView delayReasonTitle;
	/**
	 * Report id from the intent; it is the only request parameter loadDetailData sends.
	 */
	private String id="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_schedule_monthreport_check_activity);
		setProgressBarIndeterminateVisibility(false);
		alert = new HkDialogLoading(this);
		alert.show();
		init();
	}

	/**
	 * 程序初始化
	 */
	void init() {
		id=getIntent().getStringExtra("id");

		// Starting the task before the views are looked up still works, because onPostExecute is
		// posted to the UI thread and cannot run until onCreate has returned, by which time init
		// has assigned every view field.
		LoadDataDetailAsyncTask loadDataAsyncTask = new LoadDataDetailAsyncTask();
		loadDataAsyncTask.execute("");

		buildingName=(TextView)findViewById(R.id.buildingName);
		reportMonth=(TextView)findViewById(R.id.reportMonth);
		laborInfo=(TextView)findViewById(R.id.laborInfo);
		actualFinish=(TextView)findViewById(R.id.actualFinish);
		planFinish=(TextView)findViewById(R.id.planFinish);
		delayReason=(TextView)findViewById(R.id.delayReason);

		actualFinishTitle=(TextView)findViewById(R.id.actualFinishTitle);
		planFinishTitle=(TextView)findViewById(R.id.planFinishTitle);
		delayReasonTitle=(TextView)findViewById(R.id.delayReasonTitle);

		photo=(ImageView)findViewById(R.id.photoImage);

	}
	
	/**
	 * Returns nine strings in fixed order: buildingName, laborInfo, actualFinish, planFinish,
	 * reportMonth, photo, delayReason, expectInfo, controlType. onPostExecute reads them by these
	 * indexes, so the two must stay in step. A "failure" answer returns null.
	 */
	public String[] loadDetailData()throws JSONException, ParseException {

		String strReturn = "";
		String[] list = null;
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id",id);
		
		try
		{
			 //urlPath,map转换成String类型的参数内容，可带sessionID,返回查询结果ruturn
			 strReturn = cf.sendRequest(LoginData.getServerName()+ "/pad.do?method=getScheduleReportById",map,LoginData.getLoginSessionId());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// If the request throws, strReturn stays "" and the JSONObject constructor throws
		// JSONException; doInBackground catches it and returns null.
		if (!strReturn.equals("failure")) 
		{
			//转换为json对象
			JSONObject jsonObj = new JSONObject(strReturn);

				// getString throws JSONException when a key is absent, so a reply missing any of
				// these nine fields yields a null result.
				String buildingName=""+jsonObj.getString("buildingName");
				String laborInfo=""+jsonObj.getString("laborInfo");
				String actualFinish=""+jsonObj.getString("actualFinish");
				String planFinish=""+jsonObj.getString("planFinish");
				String reportMonth=""+jsonObj.getString("reportMonth");
				String photo=""+jsonObj.getString("photo");
				String delayReason=""+jsonObj.getString("delayReason");
				String expectInfo=""+jsonObj.getString("expectInfo");
				String controlType=""+jsonObj.getString("controlType");
				
				 list = new String[]{buildingName,laborInfo,actualFinish,planFinish,reportMonth,photo,delayReason,expectInfo,controlType};

			return list;
		} 
		else 
		{
			return list;
		}

	}
	
	/******************************************* 异步加载数据**********************************************************************************/
	
	
	class LoadDataDetailAsyncTask extends AsyncTask<String, Integer, String[]> {
		/**
		 * 业务逻辑实现方法，运行在子线程中
		 */
		@Override
		protected String[] doInBackground(String... arg0) {
			String[] list=null;
			try {
				list = loadDetailData();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return list;
		}

		/**
		 * 更新界面方法，运行在UI线程中
		 */
		@Override
		protected void onPostExecute(String[] result) {
			alert.dismiss();
			// On a null result the views keep whatever they showed before.
			if(result==null){
				return;
			}
			
			buildingName.setText(result[0]);
			laborInfo.setText(result[1]);
			actualFinish.setText(result[2]);
			planFinish.setText(result[3]);
			reportMonth.setText(result[4]);

			String descPhotoStr=result[5];

			//按控制类型切换标题与显示内容
			if(result[8]!=null && result[8].equals("0")){
				// controlType "0" shows the delay reason under delay-related titles; any other
				// value, including null, puts expectInfo into the same delayReason view under the
				// expected-situation titles.
				actualFinishTitle.setText("本月完成至");
				planFinishTitle.setText("下月计划至");
				delayReasonTitle.setText("工期滞后原因");
				//延误原因
				delayReason.setText(result[6]);
			}else{
				actualFinishTitle.setText("本月完成情况");
				planFinishTitle.setText("下月计划情况");
				delayReasonTitle.setText("预计情况");
				delayReason.setText(result[7]);
			}

			// The string "no" marks a report without a photo; any other value is treated as Base64
			// image data.
			if(!descPhotoStr.equals("no")) {
				//先把文字内容转为输入流
				InputStream stream = new ByteArrayInputStream(Base64.decode(descPhotoStr.getBytes(), Base64.DEFAULT));
				//然后把输入流转为bitmap
				descPhotoBitmap = BitmapFactory.decodeStream(stream);
				// The photo view is made visible and clickable only here, so a tap always comes
				// after descPhotoBitmap has been set.
				photo.setVisibility(View.VISIBLE);
				photo.setImageBitmap(descPhotoBitmap);
				photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						descPhotoClick();
					}
				});
			}
			super.onPostExecute(result);	
		}

	}

	//其他方法
	Bitmap descPhotoBitmap;
	String strReturn="";
	//点击图片进行放大操作
	 void descPhotoClick(){
		 Intent itent=new Intent();
		 //bitmap对象转换为字符串，然后才能传过去
		 itent.putExtra("bitmapBase", PictureUtil.bitmapToString(descPhotoBitmap));
		 //设置放大的内容所在Activity
		 itent.setClass(PMScheduleMonthReportCheckActivity.this, PMprojectCheckPictureActivity.class);
		 startActivity(itent);
	 }

	/**
	 * 创建显示的设置ActionBar的菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.query_check_menu, menu);
	    MenuItem item = menu.findItem(R.id.menu_query);
	    // The query item from the shared menu is hidden; this screen handles only refresh itself.
	    item.setVisible(false);
	    CommonFunction cf=new CommonFunction();
	    try {
			cf.setMenuIconVisible(menu,true);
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
	
	/**

	 * 设置Actionbar菜单的监听功能

	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.menu_refresh:
			//该刷新功能
			LoadDataDetailAsyncTask loadDataAsyncTask = new LoadDataDetailAsyncTask();
			// Refresh re-runs the fetch and overwrites the text views; the dialog shown next is
			// dismissed by onPostExecute.
			loadDataAsyncTask.execute("");
			alert.show();
			return true;

		default:
			return super.onOptionsItemSelected(item);

		}

	}
	
}
