/*
 * Shows one photo file scaled to the screen and uploads it with optional extra form fields.
 * onCreate asks for the action-bar overlay before any content exists, then init reads the
 * "mCurrentPhotoPath", "map" and "url" extras and builds a progress dialog that is reused for
 * every upload. Tapping the image toggles both bars, and submit enqueues a multipart POST on
 * OkHttp. OkHttp runs its callbacks on its own worker threads, so progress, failure and success
 * are all posted as numbered messages to mHandler, which alone updates the dialog or finishes the
 * screen.
 */
package com.zt.pm2.drawingreview;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zt.PictureUtil;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.okhttp.RequestProgressBody;
import com.zt.base.okhttp.RequestProgressBody.ProgressListener;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Map.Entry;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Full-screen preview of one photo file. Submit posts the file and the optional "map" extras as a
 * multipart form, then closes with RESULT_OK once the server answers with a success status.
 */
public class PhotoPreviewActivity extends BaseActivity implements OnClickListener{
	
	private String mCurrentPhotoPath,url;
	private ImageView imageView;
	/**
	 * Starts true because the action bar and bottom bar are visible when the screen opens;
	 * changeBar flips it together with both bars.
	 */
	private boolean isShowActionBar=true;
	private LinearLayout lv_bottomBar;
	private ActionBar actionbar;
	private ProgressBar progressBar;
	private TextView process;
	private AlertDialog alertDialog;
	/**
	 * Stays null when the intent has no "map" extra; submitPhoto then sends only the attachment.
	 */
	private Map<String,Object> params;
	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes before
		// super.onCreate and setContentView; the overlay lets the image extend under the action
		// bar.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_preview);
		init();
	}
	
	@SuppressLint("NewApi") private void init() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The screen size in pixels is passed to PictureUtil as the bounds for decoding the photo.
        int width = metric.widthPixels;
        int height = metric.heightPixels;
        actionbar=getActionBar();
        actionbar.setBackgroundDrawable(getResources().getDrawable(R.color.photoActionbar));
		imageView = (ImageView) findViewById(R.id.imageView);
		lv_bottomBar = (LinearLayout) findViewById(R.id.lv_bottomBar);
		mCurrentPhotoPath = getIntent().getStringExtra("mCurrentPhotoPath");
		SerializableMap serializableMap = (SerializableMap) getIntent().getExtras().get("map");
		if(serializableMap!=null)
		params=serializableMap.getMap();
		url=getIntent().getStringExtra("url");
       Bitmap bitmap=PictureUtil.getBitmapNotDegree(mCurrentPhotoPath, width, height);
	  	imageView.setImageBitmap(bitmap);
		AlertDialog.Builder alertBuilder=new AlertDialog.Builder(this);
		// The dialog and its views are built once here; showLoading resets them before each
		// upload.
		View alertView=LayoutInflater.from(this).inflate(R.layout.process, null);
		alertBuilder.setView(alertView);
		process = (TextView) alertView.findViewById(R.id.process);
		progressBar=(ProgressBar) alertView.findViewById(R.id.progressBar);
		alertDialog=alertBuilder.create();
	}
	

	@Override
	public void onClick(View v) {
		// Only the image and submit ids are handled; any other view routed here does nothing.
		switch (v.getId()) {
		case R.id.imageView:
			changeBar();
			break;
		case R.id.submit:
			submitPhoto();
			break;
		}
	}


	private void changeBar() {
		if(isShowActionBar){
			lv_bottomBar.setVisibility(LinearLayout.GONE);
			actionbar.hide();
			isShowActionBar=false;
		}
		else {
			lv_bottomBar.setVisibility(LinearLayout.VISIBLE);
			actionbar.show();
			isShowActionBar=true;
		}
	}
	
	private void showLoading(){
		// The reset keeps a second upload from starting at the percentage left by the previous
		// one.
		process.setText("0%");
		progressBar.setProgress(0);
		alertDialog.show();
	}
	private void submitPhoto() {
		showLoading();
		ProgressListener progressListener = new ProgressListener() {
			@Override
			public void update(long bytesRead, long contentLength, boolean done) {
				Message message=Message.obtain();
				message.what=1;
				// The multiplication happens in long before the division, so small fractions are
				// not truncated to zero; for example, 512 of 2048 bytes gives 512*100/2048 = 25.
				message.arg1=(int) (bytesRead*100/contentLength);
				mHandler.sendMessage(message);
			}
		};
		MultipartBody.Builder builder=new MultipartBody.Builder();
		builder.setType(MultipartBody.FORM);
		if(params!=null){
			for(Entry<String, Object> entry:params.entrySet()){
				// Each value is sent as the text of its toString.
				builder.addFormDataPart(entry.getKey(),entry.getValue().toString());
				Log.e(entry.getKey(), entry.getKey()+"="+entry.getValue().toString());
			}
		}
		// The file always goes under the field "attachment" with the name "android.png" and type
		// image/png, whatever its real format.
		builder.addFormDataPart("attachment", "android.png",
				RequestBody.create(MediaType.parse("image/png"), new File(mCurrentPhotoPath)));
		MultipartBody requestBody = builder.build();
		// The session id travels as a cookie, and the "url" extra is appended to the server name.
		Request request = new Request.Builder()
				.addHeader("Cookie", "JSESSIONID="+LoginData.getLoginSessionId())
				.url(LoginData.getServerName() + url)
				.post(new RequestProgressBody(requestBody, progressListener))
				.build();
		OkHttpClient client=new OkHttpClient();
		client.newCall(request).enqueue(new Callback() {
			 @Override public void onFailure(Call call, IOException e) {
				 Message message=Message.obtain();
				 message.what=2;
				mHandler.sendMessage(message); 
			}
			 @Override public void onResponse(Call call, Response response) throws IOException {
				 // The reply is logged; the screen closes only when the status reports success.
				 Log.e("zhuang", response.body().string());
				 Message message=Message.obtain();
				 // A reply that is not successful sends the same message 2 as a network failure,
				 // so the user sees one failure text for both.
				 message.what=response.isSuccessful()?3:2;
				 mHandler.sendMessage(message);
			}
		});
	}
	
	/**
	 * A Handler built without a Looper binds to the thread that creates it. The activity is
	 * created on the main thread, so handleMessage may change views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// what 1 carries a percentage in arg1, what 2 signals failure and what 3 success.
			if(msg.what==1){
			process.setText(msg.arg1+"%");
			progressBar.setProgress(msg.arg1);
			}
			else if(msg.what==3){
				alertDialog.dismiss();
				setResult(RESULT_OK);
				finish();
			}
			else if(msg.what==2){
				// On failure the dialog stays open and shows the failure text in place of the
				// percentage.
				process.setText("上传失败");
			}
		}
	};
	
}
