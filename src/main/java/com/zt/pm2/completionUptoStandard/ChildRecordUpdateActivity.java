/*
 * Lets the user edit the evaluation fields of one completion record and optionally attach a photo,
 * then posts the values to the server as a multipart form. onCreate reads the record id, an entry
 * flag and a map of current values from the launching intent. The entry flag picks the title and
 * which form rows are visible, and the spinners are preset from the map. Spinner listeners copy
 * the chosen option code into string fields, which save() later reads. The upload runs on OkHttp's
 * background thread and reports back through mHandler, which closes the progress dialog and shows
 * the outcome.
 */
package com.zt.pm2.completionUptoStandard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.zt.PictureUtil;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.Util;
import com.zt.base.okhttp.RequestProgressBody;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.pm2.branchPredictionrisk.SelectPicActivity;
import com.zt.data.SerializableMap;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import uk.co.senab.photoview.PhotoView;

/**
 * 竣工达标：编辑问题图片
 *
 */
@SuppressLint("InflateParams")
public class ChildRecordUpdateActivity extends BaseActivity implements NumberPicker.OnValueChangeListener,
		NumberPicker.OnScrollListener, NumberPicker.Formatter{

	/**
	 * Created only when the user confirms the save dialog; mHandler dismisses it for every message
	 * code except 1, so it must exist before any such message arrives.
	 */
	private ProgressDialog progressDialog;// 进度框
	/**
	 * Request code passed to startActivityForResult for the picture picker and matched again in
	 * onActivityResult.
	 */
	public static final int TO_SELECT_PHOTO = 0;
	private PhotoView imagePhotoView;
	//选择图片：
	private String picPath = null;
	/**
	 * Sent unchanged as the "id" form field.
	 */
	private String id;
	/**
	 * Expected to be "apply", "first" or "second"; it chooses the visible rows here and the fields
	 * sent in save().
	 */
	private String inFlg;
	/**
	 * Source of the initial form values only; edits are kept in the string fields below, not
	 * written back to this map.
	 */
	private Map record;
	/**
	 * name1 and value1 are parallel by index: the listener maps spinner position to the code at
	 * the same index, so picking "是" at position 1 stores "ok". Index 0 is the blank choice.
	 */
	private String[] name1 = new String[]{"", "是", "否"};//达标建议：选项名
	private String[] value1 = new String[]{"", "ok", "no"};//达标建议：选项值
	//表单各项栏位：
	private EditText editTextOne;
	private Spinner spinnerCheckOK;//达标建议
	/**
	 * Keeps the last non-blank code chosen; it stays "" until a non-blank option is selected.
	 */
	private String proposedStandard = "";
	
	private Spinner spinnerProject;//项目自评
	/**
	 * Here the display names and the stored codes are identical, so record values can be looked up
	 * in the adapter directly.
	 */
	private String[] name2 = new String[]{"", "A", "B", "C"};//项目自评：选项名
	private String[] value2 = new String[]{"", "A", "B", "C"};//项目自评：选项值
	private String evaluationByOneself = "";
	
	private Spinner spinnerCompany1;//公司一次验评
	private String[] name3 = new String[]{"", "A", "B", "C"};//公司一次验评：选项名
	private String[] value3 = new String[]{"", "A", "B", "C"};//公司一次验评：选项值
	private String evaluationByCompany = "";
	
	private Spinner spinnerCompany2;//公司二次验评
	private String[] name4 = new String[]{"", "A", "B", "C"};//公司二次验评：选项名
	private String[] value4 = new String[]{"", "A", "B", "C"};//公司二次验评：选项值
	private String secondByCompany = "";
	
	private Spinner spinnerCheckYes;//二次验评即可变更：
	private String[] name5 = new String[]{"", "是", "否"};//二次验评即可变更：选项名
	private String[] value5 = new String[]{"", "ok", "no"};//二次验评即可变更：选项值
	private String secondCheckFlg = "";
	
		
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm2_completion_problempic_mainlayout);
        // 设置进度条
  		setProgressBarIndeterminateVisibility(false);
  		// The intent must carry a SerializableMap under "recordMap", since it is cast and
  		// unwrapped without a check.
  		Intent intent = this.getIntent();
  		id = intent.getStringExtra("id");
  		inFlg = intent.getStringExtra("inFlg");
  		Bundle bundle = intent.getExtras();
  		SerializableMap serializableMap = (SerializableMap) bundle.get("recordMap");
  		record = serializableMap.getMap();
  		//根据入口标志判断布局：
  		if("apply".equals(inFlg)){
  			this.setTitle("项目自评");
  			RelativeLayout lay0 = (RelativeLayout) this.findViewById(R.id.lay0);
  			lay0.setBackgroundResource(R.drawable.pm2_preference_last_item);
			RelativeLayout lay1 = (RelativeLayout) this.findViewById(R.id.lay1);
			RelativeLayout lay2 = (RelativeLayout) this.findViewById(R.id.lay2);
			RelativeLayout lay3 = (RelativeLayout) this.findViewById(R.id.lay3);
			lay1.setVisibility(View.GONE);
			lay2.setVisibility(View.GONE);
			lay3.setVisibility(View.GONE);
  		}else if("first".equals(inFlg)){
  			this.setTitle("竣工验评");
  			RelativeLayout lay2 = (RelativeLayout) this.findViewById(R.id.lay2);
  			lay2.setVisibility(View.GONE);
  		}else if("second".equals(inFlg)){
  			this.setTitle("二次验评");
  			RelativeLayout lay2 = (RelativeLayout) this.findViewById(R.id.lay2);
  			lay2.setBackgroundResource(R.drawable.pm2_preference_last_item);
			RelativeLayout lay1 = (RelativeLayout) this.findViewById(R.id.lay1);
			RelativeLayout lay3 = (RelativeLayout) this.findViewById(R.id.lay3);
			lay1.setVisibility(View.GONE);
			lay3.setVisibility(View.GONE);
  		}
		imagePhotoView = (PhotoView) this.findViewById(R.id.showImgView);
		//初始化：
		editTextOne = (EditText) this.findViewById(R.id.editTextOne);
		spinnerCheckOK = (Spinner) this.findViewById(R.id.spinnerCheckOK);
		spinnerProject = (Spinner) this.findViewById(R.id.spinnerProject);
		spinnerCompany1 = (Spinner) this.findViewById(R.id.spinnerCompany1);
		spinnerCompany2 = (Spinner) this.findViewById(R.id.spinnerCompany2);
		spinnerCheckYes = (Spinner) this.findViewById(R.id.spinnerCheckYes);
		//达标建议：
		ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item, name1);
		spinnerCheckOK.setAdapter(adapter1);
		spinnerCheckOK.setOnItemSelectedListener(new OnItemSelectedListenerImpl1());
		//项目自评：
		ArrayAdapter<CharSequence> adapter2 = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item, name2);
		spinnerProject.setAdapter(adapter2);
		spinnerProject.setOnItemSelectedListener(new OnItemSelectedListenerImpl2());
		//公司一次验评：
		ArrayAdapter<CharSequence> adapter3 = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item, name3);
		spinnerCompany1.setAdapter(adapter3);
		spinnerCompany1.setOnItemSelectedListener(new OnItemSelectedListenerImpl3());
		//公司二次验评：
		ArrayAdapter<CharSequence> adapter4 = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item, name4);
		spinnerCompany2.setAdapter(adapter4);
		spinnerCompany2.setOnItemSelectedListener(new OnItemSelectedListenerImpl4());
		//二次验评即可变更：
		ArrayAdapter<CharSequence> adapter5 = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item, name5);
		spinnerCheckYes.setAdapter(adapter5);
		spinnerCheckYes.setOnItemSelectedListener(new OnItemSelectedListenerImpl5());
		//初始化参数值：
		editTextOne.setText(record.get("responsiblePerson")+"");
		//达标建议：
		String aa = record.get("proposedStandard")+"";
		if("ok".equals(aa)){
			aa = "是";
		}else if("no".equals(aa)){
			aa = "否";
		}
		spinnerCheckOK.setSelection(adapter1.getPosition(aa));
		//项目自评：
		spinnerProject.setSelection(adapter2.getPosition(record.get("evaluationByOneself")+""));
		//公司一次验评：
		spinnerCompany1.setSelection(adapter3.getPosition(record.get("evaluationByCompany")+""));
		//公司二次验评：
		spinnerCompany2.setSelection(adapter4.getPosition(record.get("secondByCompany")+""));
		//二次验评即可变更：
		String bb = record.get("secondCheckFlg")+"";
		if("ok".equals(bb)){
			bb = "是";
		}else if("no".equals(bb)){
			bb = "否";
		}
		spinnerCheckYes.setSelection(adapter5.getPosition(bb));
	}
	//ITEM监听器：达标建议
	private class OnItemSelectedListenerImpl1 implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The blank option at position 0 is ignored, so picking blank after "是" keeps
			// proposedStandard at "ok".
			String obj = parent.getItemAtPosition(position).toString();
			if(!"".equals(obj) && obj !=null){
				proposedStandard = value1[position];
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	//ITEM监听器：项目自评
	private class OnItemSelectedListenerImpl2 implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Same rule as the listener above: choosing "B" and then blank leaves
			// evaluationByOneself at "B".
			String obj = parent.getItemAtPosition(position).toString();
			if(!"".equals(obj) && obj !=null){
				evaluationByOneself = value2[position];
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	//ITEM监听器：公司一次验评
	private class OnItemSelectedListenerImpl3 implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			String obj = parent.getItemAtPosition(position).toString();
			if(!"".equals(obj) && obj !=null){
				evaluationByCompany = value3[position];
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	//ITEM监听器：公司二次验评
	private class OnItemSelectedListenerImpl4 implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			String obj = parent.getItemAtPosition(position).toString();
			if(!"".equals(obj) && obj !=null){
				secondByCompany = value4[position];
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	//ITEM监听器：二次验评即可变更
	private class OnItemSelectedListenerImpl5 implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			String obj = parent.getItemAtPosition(position).toString();
			if(!"".equals(obj) && obj !=null){
				secondCheckFlg = value5[position];
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
  	
  	@Override
  	public String format(int value) {
  		// Shows NumberPicker values as plain decimals, e.g. 7 becomes "7".
  		String tmpStr = String.valueOf(value);
  		return tmpStr;
  	}
  	
  	@Override
  	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
	}
  	
  	@Override
  	public void onScrollStateChange(NumberPicker view, int scrollState) {
	}
	
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        //带参ACTIVITY的回调：
        if(resultCode == RESULT_OK & requestCode == TO_SELECT_PHOTO){
        	picPath = data.getStringExtra("photo_path");
        	// The scaled bitmap is only for display; save() uploads the file found at picPath.
        	Bitmap bitmap = PictureUtil.getSmallBitmap(picPath);
			imagePhotoView.setImageBitmap(bitmap);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Inflate the menu; this adds items to the action bar if it is present.
    	getMenuInflater().inflate(R.menu.pm2_uploadpic_menu, menu);
    	// If making the menu icons visible throws, the error is printed and the menu is still
    	// created.
    	CommonFunction cf = new CommonFunction();
        try {
			cf.setMenuIconVisible(menu, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The camera item opens the picker for a result and the save item runs save(); any other
		// item is handled by the superclass.
		boolean flg = true; 
		// 更具菜单项ID进行判断，进而执行特殊的事件处理
		switch (item.getItemId()) {
			case R.id.menu_icon_carme:
				Intent intent = new Intent(this, SelectPicActivity.class);
				startActivityForResult(intent, TO_SELECT_PHOTO);
				break;
			case R.id.menu_top_save:
				save();
				break;
			default:
				flg = super.onOptionsItemSelected(item);
		}
		return flg;
	}
    
  	public void onStop() {
  		super.onStop();
  	}
  	
  	/**
  	 * Written by onResponse on OkHttp's callback thread just before message 502 is sent, then read
  	 * by mHandler on the main thread.
  	 */
  	private String responseMsg = "";//服务端返回的提示信息
  	//监视UI界面消息
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 502) {
				progressDialog.dismiss();
				// 添加点击事件
				if("N".equals(responseMsg)){
					AlertDialog.Builder dialog = new AlertDialog.Builder(ChildRecordUpdateActivity.this);
					dialog.setMessage("您没有此项权限！");
					dialog.setTitle("提示");
					dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.create().show();
				}else{
					AlertDialog.Builder dialog = new AlertDialog.Builder(ChildRecordUpdateActivity.this);
					dialog.setMessage("保存成功！\n请手动刷新查看");
					dialog.setTitle("提示");
					dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The activity closes only after the user confirms success, so the
							// list screen must be refreshed by hand, as the message says.
							onBackPressed();
							finish();
						}
					});
					dialog.create();
					// Without this, tapping outside would close the dialog and leave the activity
					// open.
					dialog.setCancelable(false);//点击对话框外部，不会dismiss
					dialog.show();
				}
			} else if(msg.what == 1){
				int currentProgress = msg.arg1;
			} else if (msg.what == 2) {
				progressDialog.dismiss();
				// 添加点击事件
				AlertDialog.Builder dialog = new AlertDialog.Builder(ChildRecordUpdateActivity.this);
				dialog.setMessage("保存失败，请检查网络是否正常, 稍后重试..");
				dialog.setTitle("提示");
				dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.create().show();
			}  else {
				progressDialog.dismiss();
				// 添加点击事件
				AlertDialog.Builder dialog = new AlertDialog.Builder(ChildRecordUpdateActivity.this);
				dialog.setMessage("保存失败，请检查网络是否正常, 稍后重试..");
				dialog.setTitle("提示");
				dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.create().show();
			}
		}
	};
	
  	
    //保存表单的数据：
    void save(){
  		// Built before the confirm dialog, so it holds the spinner codes and person text as they
  		// are when save() runs. Common keys are id, responsiblePerson, proposedStandard and os;
  		// the flag adds changeFlg and its grades, e.g. "first" sends 8 keys in total, while an
  		// unknown flag sends only the 4 common ones.
  		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("id", id);
		paramsMap.put("responsiblePerson", editTextOne.getText().toString()+"");
		paramsMap.put("proposedStandard", proposedStandard);//达标建议
		if("apply".equals(inFlg)){
			paramsMap.put("changeFlg", "projectOneself");
			paramsMap.put("evaluationByOneself", evaluationByOneself);
		}else if("first".equals(inFlg)){
			paramsMap.put("changeFlg", "companyFirst");
			paramsMap.put("evaluationByOneself", evaluationByOneself);
			paramsMap.put("evaluationByCompany", evaluationByCompany);
			paramsMap.put("secondCheckFlg", secondCheckFlg);
		}else if("second".equals(inFlg)){
			paramsMap.put("changeFlg", "companySecond");
			paramsMap.put("evaluationByOneself", evaluationByOneself);
			paramsMap.put("secondByCompany", secondByCompany);
		}
		paramsMap.put("os", "android");
		//弹出提示框：
        AlertDialog.Builder dialog = new AlertDialog.Builder(ChildRecordUpdateActivity.this)
		.setTitle("提示")
		.setMessage("检查记录将提交保存，请确认")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Indeterminate and not cancelable (last argument false), so the user waits until
            	// mHandler dismisses it.
            	progressDialog = ProgressDialog.show(ChildRecordUpdateActivity.this, "保存中...", "请稍候...", true, false);
        		RequestProgressBody.ProgressListener progressListener = new RequestProgressBody.ProgressListener() {
        			@Override
        			public void update(long totalBytes, long remainingBytes, boolean done) {
        				Message msg = Message.obtain();
        				msg.what = 1;
        				// Computed exactly as written: arguments 200 and 400 give 100*200/400 =
        				// 50.
        				msg.arg1 = (int) ((100 * totalBytes) / remainingBytes);// 获取百分比
        				mHandler.sendMessage(msg);
        			}
        		};
        		MultipartBody.Builder requestBody =  new MultipartBody.Builder();
        		requestBody.setType(MultipartBody.FORM);
        		// MultipartBody.Builder可以构建复杂的请求体，与普通的请求体不一样的保存文件的方法：
        		if(paramsMap != null){
        			for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
        				// Every map entry becomes a plain text form field named by its key.
        				requestBody.addFormDataPart(entry.getKey(), entry.getValue().toString());
        			}
        		}
        		
        		// The photo part is added only after a picture was chosen; otherwise only the text
        		// fields are posted.
        		if(picPath != null && !"".equals(picPath)){
        			// The file is always named "android.png" and typed image/png, whatever its
        			// real format is.
        			requestBody.addFormDataPart("attachment", "android.png", RequestBody.create(MediaType.parse("image/png"), new File(picPath)));
        		}
        		// The built body is wrapped in RequestProgressBody below so that progressListener
        		// is told as the upload proceeds; the session cookie from LoginData ties the
        		// request to the logged-in user.
        		MultipartBody build = requestBody.build();
        		//构造Request->call
        		Request whRequest = new Request.Builder()
        			.addHeader("Cookie", "JSESSIONID="+LoginData.getLoginSessionId())
        			.url(LoginData.getServerName()+ "/padPm.do?method=updateTestEvaluationStore")
        			.post(new RequestProgressBody(build, progressListener))
        			.build();
        		//创建OKHttpClient
        		OkHttpClient httpClient = new OkHttpClient();
        		//执行上传：
        		httpClient.newCall(whRequest)
        		.enqueue(new okhttp3.Callback() {
        			// Called on OkHttp's background thread, so the UI change is handed to mHandler
        			// instead of being made here.
        			@Override
        			public void onFailure(Call call, IOException e) {
        				Message msg = Message.obtain();
        				msg.what = 2;
        				mHandler.sendMessage(msg);
        			}
        			@Override
        			@SuppressWarnings("unused")
        			public void onResponse(Call call, Response response) throws IOException {
        				// Only a successful HTTP status is parsed; the JSON's "msg" value decides
        				// which dialog mHandler shows for 502.
        				if(response.isSuccessful()){
        					String json = response.body().string();
        					Map<String, Object> map = Util.getMapForJson(json);
        					//检查结果：
        					responseMsg = map.get("msg")+"";
        					Message msg = Message.obtain();
        					msg.what = 502;
        					mHandler.sendMessage(msg);
        				} else {
        					// An HTTP error closes the progress dialog and reports the failure, as
        					// onFailure does.
        					response.body().close();
        					mHandler.sendEmptyMessage(2);
        				}
        			};
        		});
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }
        });
        AlertDialog d = dialog.create();
        // Keeps an outside tap from dismissing the confirm dialog, so it ends only through 确定 or
        // 取消.
        d.setCanceledOnTouchOutside(false);//解决点击对话框外部，触发dismiss
        d.show();
    }
	
}
