package com.zt.pm2.riskmanagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.zt.PictureUtil;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.Util;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;
import com.zt.pm2.branchPredictionrisk.SelectPicActivity;

import java.io.File;
import java.io.IOException;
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

/**
 * 上传追责报告：为风险记录（Bundle "map"）选一张报告图片，与记录 id、inFlg 一起以 multipart 提交到
 * setResponsibilityReport，提交方式与 AddProblemActivity 相同。
 */
public class ResponsibilityReportAddActivity extends BaseActivity {

	public static final int TO_SELECT_PHOTO = 0;
	private PhotoView imagePhotoView;
	private Map record;
	private String inFlg;
	private String picPath = null;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_risk_report_add);
		setTitle("上传追责报告");
		inFlg = getIntent().getStringExtra("inFlg");
		record = ((SerializableMap) getIntent().getExtras().get("map")).getMap();
		imagePhotoView = (PhotoView) findViewById(R.id.showImgView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == TO_SELECT_PHOTO) {
			picPath = data.getStringExtra("photo_path");
			imagePhotoView.setImageBitmap(PictureUtil.getSmallBitmap(picPath));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pm2_uploadpic_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_icon_carme:
			startActivityForResult(new Intent(this, SelectPicActivity.class), TO_SELECT_PHOTO);
			return true;
		case R.id.menu_top_save:
			if (picPath != null && !"".equals(picPath)) {
				save();
			} else {
				Toast.makeText(this, "请先选择图片文件！", Toast.LENGTH_LONG).show();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	void save() {
		progressDialog = ProgressDialog.show(this, "保存中...", "请稍候...", true, false);
		MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("id", record.get("id") + "")
				.addFormDataPart("inFlg", inFlg + "")
				.addFormDataPart("os", "android")
				.addFormDataPart("attachment", "android.png", RequestBody.create(MediaType.parse("image/png"), new File(picPath)))
				.build();
		Request request = new Request.Builder()
				.addHeader("Cookie", "JSESSIONID=" + LoginData.getLoginSessionId())
				.url(LoginData.getServerName() + "/padPm.do?method=setResponsibilityReport")
				.post(requestBody)
				.build();
		new OkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				showResult("保存失败，请检查网络是否正常, 稍后重试..", false);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					String msg = Util.getMapForJson(response.body().string()).get("msg") + "";
					showResult("N".equals(msg) ? "您没有此项权限！" : "保存成功！", !"N".equals(msg));
				} else {
					showResult("保存失败，请检查网络是否正常, 稍后重试..", false);
				}
			}
		});
	}

	private void showResult(final String message, final boolean done) {
		runOnUiThread(new Runnable() {
			public void run() {
				progressDialog.dismiss();
				new AlertDialog.Builder(ResponsibilityReportAddActivity.this).setTitle("提示").setMessage(message)
						.setCancelable(false)
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (done) {
									finish();
								}
							}
						}).show();
			}
		});
	}
}
