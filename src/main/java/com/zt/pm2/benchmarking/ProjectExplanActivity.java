/*
 * Shows one benchmarking explanation record fetched from the server and lets the user replace its
 * explanation photo or its sign photo. onCreate reads the record id and project id from the
 * launching intent, then loadData posts the id and fills the text view and the two network image
 * views from the JSON reply. A photo button first needs the canDo permission from loadPermission,
 * then offers camera or gallery; the chosen file goes through PhotoPreviewActivity along with the
 * save URL, and only a confirmed preview swaps the local image in. photoType and mCurrentPhotoPath
 * carry one choice across these activity round trips, so they must not change between launching a
 * picker and handling its result.
 */
package com.zt.pm2.benchmarking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.zt.HkDialogLoading;
import com.zt.PictureUtil;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.PhotoCheckActivity;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;
import com.zt.pm2.drawingreview.PhotoPreviewActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ProjectExplanActivity extends BaseActivity {
	private TextView text;

	private String id;

	private NetworkImageView explanationPhoto, explanationSignPhoto;

	/**
	 * Absolute path of the file currently being captured or picked; it is set by createImageFile
	 * or by a gallery pick and read again when the preview returns.
	 */
	private String mCurrentPhotoPath = "";

	private HkDialogLoading alert;

	private int screenWidth;

	private String projectId;

	static final int REQUEST_TAKE_PHOTO = 0;
	static final int REQUEST_TAKE_GALLERY = 1;
	static final int REQUEST_PREVIEW = 2;

	/**
	 * Cached permission result that starts false, so the first photo click always asks the server;
	 * once true, later clicks open the dialog directly, while a denial or network error leaves it
	 * false and the next click asks again.
	 */
	private boolean cando;

	/**
	 * Record fields from the last response; after a confirmed preview the photo entries hold local
	 * paths instead of server paths.
	 */
	private Map item = new HashMap();

	/**
	 * true为网络 false为本地
	 */
	private boolean isNetworkImage1 = true;
	private boolean isNetworkImage2 = true;

	/**
	 * 区分照片是哪张的
	 * 
	 * 0交底照片 1签字照片
	 */
	private int photoType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_bench_explan);
		init();
	}

	private void init() {
		alert = new HkDialogLoading(this);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		id = getIntent().getStringExtra("id");
		projectId = getIntent().getStringExtra("projectId");
		text = (TextView) findViewById(R.id.text);
		explanationPhoto = (NetworkImageView) findViewById(R.id.explanationPhoto);
		explanationSignPhoto = (NetworkImageView) findViewById(R.id.explanationSignPhoto);
		loadData();
	}

	private void loadData() {
		alert.show();
		// Posts parentId set to id; the reply is parsed into item and each field is printed after
		// its label, so a key missing from the reply shows as "null" in the text.
		BaseStringRequest request = new BaseStringRequest(
				Request.Method.POST,
				LoginData.getServerName()
						+ "/padPm.do?method=getBenchmarkingExplan",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						item = Util.getMapForJson(response);
						text.setText("交底日期:"
								+ item.get("explanationDate")
								+ "\n交底人:"
								+ item.get("explanationMan")
								+ "\n交底内容:"
								+ item.get("explanationContent")
								+ "\n标杆工程创建策划书:"
								+ item.get("planning")
								+ "\n会议室电脑、投影准备:"
								+ item.get("computer")
								+ "\n学习态度 :"
								+ item.get("learningAttitude")
								+ "\n互动性 :"
								+ item.get("interactive")
								+ "\n被交底人员 :"
								+ item.get("beExplanationMan")
								+ "\n交底综合评价 :"
								+ item.get("explanationEval")
								+ "\n计划正负零阶段验评日期 :"
								+ item.get("zeroPlanDate"));
						// An image view is made visible only when its path is non-empty, and the
						// stored path is appended to the server name to form the image URL.
						if (!item.get("explanationPhoto").equals("")) {
							explanationPhoto.setVisibility(View.VISIBLE);
							explanationPhoto
									.setImageUrl(LoginData.getServerName()
											+ item.get("explanationPhoto"),
											VolleySingleton.getInstance(
													ProjectExplanActivity.this)
													.getImageLoader());
						}
						if (!item.get("signPhoto").equals("")) {
							explanationSignPhoto.setVisibility(View.VISIBLE);
							explanationSignPhoto.setImageUrl(
									LoginData.getServerName()
											+ item.get("signPhoto"),
									VolleySingleton.getInstance(
											ProjectExplanActivity.this)
											.getImageLoader());
						}
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a failed request only the loading dialog is closed; the views keep
						// their layout defaults and item stays as it was.
						alert.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("parentId", id);
				return map;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}

	/**
	 * Each photo button records which photo it targets before any asynchronous step, because
	 * loadPermission's reply and the later activity results read photoType; tapping an image
	 * instead opens the full view.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.takeExplanationPhoto:
			photoType = 0;
			if (cando) {
				showDialog();
			} else {
				loadPermission();
			}
			break;
		case R.id.explanationPhoto:
			photoType = 0;
			showPicture();
			break;
		case R.id.takeExplanationSignPhoto:
			photoType = 1;
			if (cando) {
				showDialog();
			} else {
				loadPermission();
			}
			break;
		case R.id.explanationSignPhoto:
			photoType = 1;
			showPicture();
			break;
		}
	}

	/**
	 * Passes the current path for the chosen photo with its network flag, so the viewer can tell a
	 * server path from a local file written by onActivityResult.
	 */
	private void showPicture() {
		Intent intent = new Intent(this, PhotoCheckActivity.class);
		if (photoType == 0) {
			intent.putExtra("photoPath", "" + item.get("explanationPhoto"));
			intent.putExtra("isNetworkImage", isNetworkImage1);
		} else if (photoType == 1) {
			intent.putExtra("photoPath", "" + item.get("signPhoto"));
			intent.putExtra("isNetworkImage", isNetworkImage2);
		}
		startActivity(intent);
	}

	private void showDialog() {
		String[] items = { "拍照", "相册" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 is the first item, the camera; index 1 opens the gallery picker.
				if (which == 0) {
					dispatchTakePictureIntent();
				} else if (which == 1) {
					getImageFromCamera();
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Builds a timestamped JPEG name in the album directory and records its path in
	 * mCurrentPhotoPath as a side effect, which the camera result handler relies on.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "zhongtian_" + timeStamp + ".jpg";
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// If the file cannot be created, the exception is only printed and no camera is launched,
		// so no result arrives.
		try {
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(createImageFile()));
			startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从相册得到图片
	 */
	protected void getImageFromCamera() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_TAKE_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The three request codes keep the camera, gallery and preview results apart.
		if (requestCode == REQUEST_TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {
				// The preview gets photoType and parentId in a serializable map, plus the path and
				// save URL, so it can upload; its outcome comes back under REQUEST_PREVIEW.
				Intent intent = new Intent(this, PhotoPreviewActivity.class);
				SerializableMap myMap = new SerializableMap();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("photoType", photoType);
				params.put("parentId", id);
				myMap.setMap(params);  
				Bundle bundle = new Bundle();
				bundle.putSerializable("map", myMap);
				intent.putExtras(bundle);
				intent.putExtra("mCurrentPhotoPath", mCurrentPhotoPath);
				intent.putExtra("url",
						"/padPm.do?method=saveBenchExplanPhoto");
				startActivityForResult(intent, REQUEST_PREVIEW);
				// The captured file is also registered with the device gallery.
				PictureUtil.galleryAddPic(this, mCurrentPhotoPath);
			} else {
				// A cancelled capture leaves the reserved file unused, so it is deleted.
				PictureUtil.deleteTempFile(mCurrentPhotoPath);
			}
		} else if (requestCode == REQUEST_TAKE_GALLERY) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				// The picker returns a content URI. It is resolved to a file path so the preview
				// and the later bitmap load can read it. A pick that gives no file path keeps the
				// earlier photo.
				String path = PictureUtil.getRealPathFromURI(this, uri);
				if (path == null) {
					return;
				}
				mCurrentPhotoPath = path;
				Intent intent = new Intent(this, PhotoPreviewActivity.class);
				SerializableMap myMap = new SerializableMap();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("photoType", photoType);
				params.put("parentId", id);
				myMap.setMap(params);  
				Bundle bundle = new Bundle();
				bundle.putSerializable("map", myMap);
				intent.putExtras(bundle);
				intent.putExtra("mCurrentPhotoPath", mCurrentPhotoPath);
				intent.putExtra("url",
						"/padPm.do?method=saveBenchExplanPhoto");
				startActivityForResult(intent, REQUEST_PREVIEW);
			}
		} else if (requestCode == REQUEST_PREVIEW) {
			// Only a confirmed preview changes the screen; the bitmap is decoded within
			// screenWidth on both sides, for example 1080 by 1080 on a display 1080 pixels wide.
			if (resultCode == RESULT_OK) {
				Bitmap bitmap = PictureUtil.getBitmapNotDegree(mCurrentPhotoPath,
						screenWidth, screenWidth);
				Log.i("bitmap", bitmap.getByteCount() + "");
				// Clearing the network flag and storing the local path in item makes showPicture
				// open the new local file for that photo.
				if (photoType == 0) {
					isNetworkImage1 = false;
					item.put("explanationPhoto", mCurrentPhotoPath);
					explanationPhoto.setVisibility(View.VISIBLE);
					explanationPhoto.setImageBitmap(bitmap);
				} else if (photoType == 1) {
					isNetworkImage2 = false;
					item.put("signPhoto", mCurrentPhotoPath);
					explanationSignPhoto.setVisibility(View.VISIBLE);
					explanationSignPhoto.setImageBitmap(bitmap);
				}
			}
		}
	}
	
	/**
	 * 加载权限
	 */
	void loadPermission() {
		alert.show();
		// Posts the project id with a fixed permission key.
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName()
						+ "/padPm.do?method=checkPermission",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						alert.dismiss();
						Map map = Util.getMapForJson(response);
						// The value is turned into text first, so a missing canDo becomes "null"
						// and parses as false; only the text true, in any letter case, grants
						// access.
						cando = Boolean.parseBoolean(map.get("canDo")+"");
						if (cando) {
							showDialog();
						} else {
							Toast.makeText(ProjectExplanActivity.this, "您没有权限",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On error cando is unchanged and neither the dialog nor a message
						// appears.
						alert.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("projectId", projectId);
				map.put("permission", "pm2BenchMarkingProExplan");
				return map;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
}
