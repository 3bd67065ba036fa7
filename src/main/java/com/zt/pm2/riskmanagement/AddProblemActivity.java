/*
 * Records an inspection problem with a photo against a parent record, whose id arrives in the
 * "map" intent extra. The camera menu starts SelectPicActivity and onActivityResult stores the
 * chosen path; save then needs that path, asks the user to confirm, and posts a multipart form of
 * the text fields plus the image using the session cookie. OkHttp calls back on its own thread, so
 * results reach the screen only as messages to mHandler: 502 for a parsed reply, 1 for upload
 * progress, 2 for failure. responseMsg carries the reply from the network callback to the handler.
 */
package com.zt.pm2.riskmanagement;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.zt.PictureUtil;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.Util;
import com.zt.base.okhttp.RequestProgressBody;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;
import com.zt.pm2.branchPredictionrisk.SelectPicActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import uk.co.senab.photoview.PhotoView;

@SuppressLint("InflateParams")
public class AddProblemActivity extends BaseActivity  implements NumberPicker.OnValueChangeListener,NumberPicker.OnScrollListener,NumberPicker.Formatter{
	private PhotoView imagePhotoView;
	/**
	 * Request code for the picture picker; onActivityResult acts only on results carrying this
	 * code.
	 */
	public static final int TO_SELECT_PHOTO = 0; 
	private EditText discriableContent;//问题描述
	private Map record;
	private AlertDialog.Builder chooseNum = null;
	/**
	 * Taken from the record's "id" value as text; a missing id becomes the string "null".
	 */
	private String parentId;
	/**
	 * Stays null until a picture is picked; the save menu item refuses to save while it is null or
	 * empty.
	 */
	private String picPath = null;
	/**
	 * Written by the network callback before it sends message 502, then read by the handler on the
	 * main thread.
	 */
	private String responseMsg = "";
	private ProgressDialog progressDialog;
	private EditText editTextDeposit;
	private EditText editTextPunishment;
	private EditText editTextTimelimit;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 502){
				progressDialog.dismiss();
				// A server msg of "N" brings up the no-permission dialog; any other msg counts as
				// saved.
				if("N".equals(responseMsg)){
					AlertDialog.Builder builder = new AlertDialog.Builder(AddProblemActivity.this); 
					builder.setMessage("您没有此项权限！");
					builder.setTitle("提示");
					builder.setPositiveButton("确认",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();	
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(AddProblemActivity.this); 
					builder.setMessage("保存成功！\n请手动刷新查看");
					builder.setTitle("提示");
					builder.setPositiveButton("确认",
							new android.content.DialogInterface.OnClickListener() {
								// On success the button leaves the screen; the dialog is made
								// non-cancelable so it can only close through this button.
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									onBackPressed();
									finish();
								}
							});
					builder.create();
					builder.setCancelable(false);
					builder.show();
				}
			}else if(msg.what == 1){
				int process = msg.arg1;
			}else if(msg.what == 2){
				progressDialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(AddProblemActivity.this); 
				builder.setMessage("保存失败，请检查网络是否正常, 稍后重试..");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}else{
				progressDialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(AddProblemActivity.this); 
				builder.setMessage("保存失败，请检查网络是否正常, 稍后重试..");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_riskadd_problempic_mainlayout);
		setProgressBarIndeterminateVisibility(false);
		setTitle("工程检查");
		Intent intent = getIntent();
		SerializableMap myMap = (SerializableMap) intent.getExtras().get("map");
		this.record = myMap.getMap();
		this.parentId  = record.get("id")+"";
		imagePhotoView = (PhotoView) findViewById(R.id.showImgView);
		discriableContent = (EditText) findViewById(R.id.addDiscriableContent);
		editTextDeposit = (EditText) findViewById(R.id.editTextOne);
		editTextPunishment = (EditText) findViewById(R.id.editTextTwo);
		editTextTimelimit = (EditText) findViewById(R.id.editTextThree);
		// Deposit, punishment and time-limit fields start at "0", the same value save sends when
		// one is left empty.
		editTextDeposit.setText("0");
		editTextPunishment.setText("0");
		editTextTimelimit.setText("0");
		
	}

	@Override
	public String format(int value) {
        String tmpStr = String.valueOf(value);
        return tmpStr;
	}

	@Override
	public void onScrollStateChange(NumberPicker view, int scrollState) {
		
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Cancelled picks or other request codes are ignored, keeping any earlier picture and
		// path.
		if (resultCode == Activity.RESULT_OK && requestCode == TO_SELECT_PHOTO) {
			picPath = data.getStringExtra("photo_path");
			Bitmap bitmap = PictureUtil.getSmallBitmap(picPath);
			imagePhotoView.setImageBitmap(bitmap);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pm2_uploadpic_menu, menu);
		
		CommonFunction c = new CommonFunction();
		// A failure making menu icons visible is only logged, so the menu still appears.
		try {
			c.setMenuIconVisible(menu, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_icon_carme:
			Intent intent = new Intent(this, SelectPicActivity.class);
			startActivityForResult(intent, TO_SELECT_PHOTO);
			break;
		case R.id.menu_top_save:
			// The form always attaches the file at picPath, so saving is blocked until a picture
			// has been chosen.
			if(picPath != null && !"".equals(picPath)){
				save();
			}else{
				Toast.makeText(this, "请先选择图片文件！", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onStop() {
		super.onStop();
		
	}
	void save(){
			
		// Field values are captured when save runs, before the user confirms, and the confirm
		// button sends exactly these.
		final Map<String,Object> params = new HashMap<String,Object>();
		params.put("parentId", parentId);
		String problemDescribe = this.discriableContent.getText().toString()+"";
		params.put("problemDescribe", problemDescribe);
		String deposit = this.editTextDeposit.getText().toString()+"";
		// An emptied field is sent as "0", e.g. a cleared deposit box posts deposit=0.
		if("".equals(deposit)||null==deposit){
			deposit = "0";
		}
		params.put("deposit", deposit);
		String punishment = this.editTextPunishment.getText().toString()+"";
		if("".equals(punishment)||null==punishment){
			punishment = "0";
		}
		params.put("punishment", punishment);
		String endDays = this.editTextTimelimit.getText().toString()+"";
		if("".equals(endDays)||null==endDays){
			endDays = "0";
		}
		params.put("endDays", endDays);
		params.put("os", "android");
		
		AlertDialog.Builder dialogView = new AlertDialog.Builder(this)
		.setTitle("提示").setMessage("检查记录将提交保存，请确认")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton("确定",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The progress dialog cannot be cancelled by the user; only a handler message
					// closes it.
					progressDialog = ProgressDialog.show(AddProblemActivity.this, "保存中...", "请稍候...", true, false);
					RequestProgressBody.ProgressListener progressListener = new RequestProgressBody.ProgressListener(){
						@Override
						public void update(long bytesRead, long contentLength, boolean done) {
							Message msg = Message.obtain();
							msg.what = 1;
							// Upload progress as a percentage: 512 of 2048 bytes gives
							// 100*512/2048 = 25.
							msg.arg1 = (int)(100 * bytesRead / contentLength);
							mHandler.sendMessage(msg);
						}
					};

					MultipartBody.Builder builder = new MultipartBody.Builder();
					builder.setType(MultipartBody.FORM);
					if(params!=null){
						for (Map.Entry<String, Object> entry : params.entrySet()) {
							// Each text value becomes its own form field under its map key.
							builder.addFormDataPart(entry.getKey(), entry.getValue().toString());
						}
					}
					// The image is always sent as part "attachment" named android.png with type
					// image/png, whatever format the file has.
					builder.addFormDataPart("attachment", "android.png", RequestBody.create(MediaType.parse("image/png"), new File(picPath)));

					MultipartBody requestBody = builder.build();

					// The server session travels in the JSESSIONID cookie, and RequestProgressBody
					// wraps the form so uploaded bytes are reported to progressListener.
					Request request = new Request.Builder()
						.addHeader("Cookie", "JSESSIONID="+LoginData.getLoginSessionId())
						.url(LoginData.getServerName()+"/padPm.do?method=setProjectProblemDesc2Normal")
						.post(new RequestProgressBody(requestBody, progressListener))//包装完成的RequestBody
						.build();	

					OkHttpClient client = new OkHttpClient();
					// enqueue returns at once and runs the callbacks on an OkHttp worker thread,
					// which is why they only post messages.
					client.newCall(request).enqueue(new Callback() {

						@Override
						public void onFailure(Call call, IOException e) {
							Message msg = Message.obtain();
							msg.what = 2;
							mHandler.sendMessage(msg);
						}

						@Override
						public void onResponse(Call call, Response response) throws IOException {
							if (response.isSuccessful()) {
								// The body is read as JSON and only its msg field is kept; a reply
								// without msg gives "null", which the handler treats as success.
								String result = response.body().string();
								Map<String,Object> reObj = Util.getMapForJson(result);
								responseMsg = reObj.get("msg")+"";
								Message msg = Message.obtain();
								msg.what = 502;
								mHandler.sendMessage(msg);
							} else {
								// HTTP error: close the progress dialog and report failure
								response.body().close();
								Message msg = Message.obtain();
								msg.what = 2;
								mHandler.sendMessage(msg);
							}
						}
					});			
				}
		}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
			});
		AlertDialog dialog = dialogView.create();
		// Only the two buttons or the back key close the confirmation; touching outside does
		// nothing.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
				
}
