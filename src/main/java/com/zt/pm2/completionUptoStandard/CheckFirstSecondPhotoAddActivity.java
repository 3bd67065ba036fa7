/*
 * Lets a user attach one photo and a text description to a first or second process check and
 * upload them to the server. The launching intent supplies photoType and parentId. The camera menu
 * item opens SelectPicActivity, and onActivityResult keeps the returned file path and shows a
 * preview. The save item runs save(), which asks for confirmation and then posts a multipart form
 * with the session cookie through OkHttp. The OkHttp callbacks run off the main thread, so they
 * store the reply in responseMsg and post message codes to mHandler, which closes the progress
 * dialog and shows the outcome.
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
import com.zt.pm2.branchPredictionrisk.SelectPicActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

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
public class CheckFirstSecondPhotoAddActivity extends BaseActivity implements
		NumberPicker.OnValueChangeListener,
		NumberPicker.OnScrollListener, NumberPicker.Formatter {

	/**
	 * Request code for the picker; onActivityResult ignores results that carry any other code.
	 */
	public static final int TO_SELECT_PHOTO = 0;

	private PhotoView imagePhotoView;

	private EditText rectificateReplyDesc;

	/**
	 * Holds the path of the chosen image file. It stays null until a picker result arrives, and
	 * the save item refuses to upload while it is null or empty.
	 */
	private String picPath = null;

	/**
	 * Created only when the user confirms in save(). Each mHandler branch that ends an upload
	 * dismisses it, so those message codes must only arrive after it has been shown.
	 */
	private ProgressDialog progressDialog;

	/**
	 * "1" selects the first check and "2" the second, both for the title and for the addFlg field;
	 * any other value gets a generic title and sends no addFlg.
	 */
	private String photoType ;
	private String parentId ;

	/**
	 * The OkHttp callback thread writes this before it sends message 502, and mHandler reads it on
	 * the main thread. "N" means permission denied; any other value counts as success, including
	 * "null" when the reply map has no msg key.
	 */
	private String responseMsg = "";

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 502) {
				progressDialog.dismiss();
				// The server answered but refused the operation, so the user stays on the screen
				// and can retry.
				if ("N".equals(responseMsg)) {
					// 创建一个Builder对象
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CheckFirstSecondPhotoAddActivity.this);
					// 给对话框设置内容
					builder.setMessage("您没有此项权限！");
					// 给对话框设置title
					builder.setTitle("提示");
					// 设置“确定”按钮
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								// 为按钮绑定事件监听器
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}// <--public void onClick( )
							});
					// 创建对话框
					AlertDialog ad = builder.create();
					// 显示对话框
					ad.show();
				} else {
					// 创建一个Builder对象
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CheckFirstSecondPhotoAddActivity.this);
					// 给对话框设置内容
					builder.setMessage("保存成功！");
					// 给对话框设置title
					builder.setTitle("提示");
					// 设置“确定”按钮
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								// 为按钮绑定事件监听器
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// The success dialog is not cancelable, so this button is the
									// only way out, and it leaves the screen after a save.
									onBackPressed();
									finish();
								}// <--public void onClick( )
							});
					// 创建对话框
					builder.create();
					// 阻止对话框退出事件
					builder.setCancelable(false);
					// 显示对话框
					builder.show();
				}

			}else if(msg.what == 1){
				// 上传进度（百分比）
				int progress = msg.arg1;
				
			}else if(msg.what == 2){
				progressDialog.dismiss();
				// 创建一个Builder对象
				AlertDialog.Builder builder = new AlertDialog.Builder(
						CheckFirstSecondPhotoAddActivity.this);
				// 给对话框设置内容
				builder.setMessage("保存失败，请检查网络是否正常, 稍后重试..");
				// 给对话框设置title
				builder.setTitle("提示");
				// 设置“确定”按钮
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							// 为按钮绑定事件监听器
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}// <--public void onClick( )
						});
				// 创建对话框
				AlertDialog ad = builder.create();
				// 显示对话框
				ad.show();
			} else {
				progressDialog.dismiss();
				// 创建一个Builder对象
				AlertDialog.Builder builder = new AlertDialog.Builder(
						CheckFirstSecondPhotoAddActivity.this);
				// 给对话框设置内容
				builder.setMessage("保存失败，请检查网络是否正常, 稍后重试..");
				// 给对话框设置title
				builder.setTitle("提示");
				// 设置“确定”按钮
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							// 为按钮绑定事件监听器
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}// <--public void onClick( )
						});
				// 创建对话框
				AlertDialog ad = builder.create();
				// 显示对话框
				ad.show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_firstsecond_check_problempic_mainlayout);
		setProgressBarIndeterminateVisibility(false);
		Intent intent = getIntent();
		photoType = intent.getStringExtra("photoType");
		parentId = intent.getStringExtra("parentId");
		// The same photoType values that select the title also decide the addFlg sent in save().
		if("1".equals(photoType)){
			setTitle("第一次过程检查拍照");
		}else if("2".equals(photoType)){
			setTitle("第二次过程检查拍照");
		}else{
			setTitle("拍照");
		}
		
		imagePhotoView = (PhotoView) this.findViewById(R.id.showImgView);
		rectificateReplyDesc = (EditText) this.findViewById(R.id.changeDiscriableContent);
		
	}

	/**
	 * Renders a picker value as its plain decimal text, for example 7 becomes "7".
	 */
	@Override
	public String format(int value) {
		String tmpStr = String.valueOf(value);

		return tmpStr;
	}

	@Override
	public void onScrollStateChange(NumberPicker picker, int scrollState) {

	};

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
	}

	/**
	 * Only an OK result for TO_SELECT_PHOTO is used. The picker returns the path under
	 * "photo_path". The preview shows the bitmap from PictureUtil, while the upload later reads
	 * the file at picPath directly.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intentResult) {
		if (resultCode == RESULT_OK && requestCode == TO_SELECT_PHOTO) {
			picPath = intentResult.getStringExtra("photo_path");
			// 获取压缩后的图片
			Bitmap mBitmap = PictureUtil.getSmallBitmap(picPath);
			// 显示图片
			imagePhotoView.setImageBitmap(mBitmap);
		}
		super.onActivityResult(requestCode, resultCode, intentResult);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pm2_uploadpic_menu, menu);
		CommonFunction cf = new CommonFunction();
		try {
			// A failure to force icons visible is logged and ignored, so the menu still appears.
			cf.setMenuIconVisible(menu, true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		Intent intent = null;
		switch (item.getItemId()) {
		case R.id.menu_icon_carme:// 拍照
			intent = new Intent(this, SelectPicActivity.class);
			startActivityForResult(intent, TO_SELECT_PHOTO);
			break;
		case R.id.menu_top_save:// 保存
			// Saving needs a chosen image, because the request always includes a file part built
			// from picPath.
			if (picPath == null || "".equals(picPath)) {
				Toast.makeText(CheckFirstSecondPhotoAddActivity.this, "请先选择图片文件！",
						Toast.LENGTH_LONG).show();
			} else {
				save();
			}
			break;
		
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Collects the form fields first and then shows a confirmation dialog. Nothing is sent unless
	 * the user taps confirm; cancel only closes the dialog.
	 */
	void save() {
		
		final Map<String, Object> paramsMap = new HashMap<String, Object>();
		if("1".equals(photoType)){
			paramsMap.put("addFlg","first");
		}else if("2".equals(photoType)){
			paramsMap.put("addFlg","second");
		}
		paramsMap.put("parentId",parentId);
		// The description may be empty, in which case an empty problemDescribe field is sent.
		paramsMap.put("problemDescribe", rectificateReplyDesc.getText().toString()+"");
		paramsMap.put("os", "android");
		AlertDialog.Builder AlertDialogView =  new AlertDialog.Builder(this).setTitle("提示")
		        .setMessage("整改记录将提交保存，请确认")
		        .setIcon(android.R.drawable.ic_dialog_info)
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() { 
		            public void onClick(DialogInterface dialog, int which) { 
		            	// Indeterminate and not cancelable, so the user cannot dismiss it while
		            	// the request runs; only mHandler closes it.
		            	progressDialog = ProgressDialog.show(
								CheckFirstSecondPhotoAddActivity.this, "保存中...",
								"请稍候...", true, false);
		            	
	            		RequestProgressBody.ProgressListener progressListener = new RequestProgressBody.ProgressListener() {
	            		    @Override
	            		    public void update(long bytesRead, long contentLength, boolean done) {
	            		        
	            		        Message mBatMessage = Message.obtain();;
	            		        mBatMessage.what = 1;
	            		        // Percentage of bytes sent so far, for example 5120 of 20480 bytes
	            		        // gives 5120*100/20480 = 25. The multiplication is done in long
	            		        // before dividing.
	            		        mBatMessage.arg1 = (int) (bytesRead * 100 / contentLength);
	            		        
	            		        mHandler.sendMessage(mBatMessage);
	            		    }
	            		};
	            		

	            		MultipartBody.Builder MBuilder = new MultipartBody.Builder();
	            		MBuilder.setType(MultipartBody.FORM);
	            		
	            		if(paramsMap != null){
	            			Set<Map.Entry<String, Object>> entrys = paramsMap.entrySet();
		            		for(Map.Entry<String, Object> entry : entrys){
		            			
		            			// Each collected parameter becomes a plain text form field next to
		            			// the file part.
		            			MBuilder.addFormDataPart(entry.getKey(), entry.getValue().toString());
		            		}
	            		}
	            		
						// The image is sent under field name attachment with file name android.png
						// and type image/png, whatever format the chosen file has.
						MBuilder.addFormDataPart("attachment", "android.png",
										RequestBody.create(MediaType.parse("image/png"),
														   new File(
																   CheckFirstSecondPhotoAddActivity.this.picPath)));
						       
						MultipartBody requestBody = MBuilder.build();
	            		
	            		// The JSESSIONID cookie from LoginData ties the upload to the logged-in
	            		// session. RequestProgressBody wraps the body so that bytes written are
	            		// reported to progressListener.
	            		Request request = new Request.Builder()
	            			   .addHeader("Cookie", "JSESSIONID=" +
	            					   LoginData.getLoginSessionId())
	    				      .url(LoginData.getServerName() + "/padPm.do?method=setFirstSecondProblemPhotoStore")
	    				      .post(new RequestProgressBody(requestBody,progressListener))
	            			  .build();
	            		OkHttpClient client = new OkHttpClient();
	            		Call call = client.newCall(request);
	            		// enqueue returns at once and runs the callbacks on a background thread,
	            		// which is why they only post messages instead of touching views.
	            		call.enqueue(new Callback(){

	    					@Override
	    					public void onFailure(Call requestCall, IOException e) {
	    						
	    						Message message = Message.obtain();
	    						message.what = 2;
	    						mHandler.sendMessage(message);
	    					}

	    					@Override
	    					public void onResponse(Call requestCall, Response response) throws IOException {
	    						// Only a 2xx reply has its body read and parsed as JSON into a
	    						// map.
	    						if(response.isSuccessful()){
	    							String resultStr = response.body().string();
	    							Map<String, Object> returnMap = Util.getMapForJson(resultStr);
	    		                    
	    		                    responseMsg = returnMap.get("msg")+"";
	    							
	    							Message message = Message.obtain();
									message.what = 502;
									mHandler.sendMessage(message);
	    						} else {
	    							// A non-2xx reply is closed unread and reported with code 2,
	    							// the same dialog as a network failure.
	    							response.close();
	    							Message message = Message.obtain();
	    							message.what = 2;
	    							mHandler.sendMessage(message);
	    						}
	    						
	    					}});
		                    } 
		                })
		         .setNegativeButton("取消",new DialogInterface.OnClickListener() { 
		            public void onClick(DialogInterface dialog, int whichButton) { 
		            	dialog.dismiss();
		            } 
		        }); 
		AlertDialog ad=AlertDialogView.create();        
		// Outside taps are ignored, so the user must choose confirm or cancel.
		ad.setCanceledOnTouchOutside(false);
		ad.show();
	}	
	
}
