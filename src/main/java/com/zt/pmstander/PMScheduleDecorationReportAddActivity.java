/*
 * Collects a decoration schedule report for one building and posts it to the server: labor
 * arrangement, actual and planned finish floor, expected work, and a required photo. On start,
 * init launches a background lookup that fills the floor list used by both finish pickers. The
 * photo comes either from the camera, which writes to a file whose path is recorded before launch,
 * or from the gallery, whose content URI is resolved to a file path. onActivityResult then shows a
 * thumbnail. Saving needs a photo and a confirmation; a background task builds and posts the
 * parameters, and onPostExecute reads the shared strReturn field to report the outcome.
 */
package com.zt.pmstander;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.PictureUtil;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMScheduleDecorationReportAddActivity extends BaseActivity {
	/**
	 * Read from the intent extras in init and sent with both the floor lookup and the save
	 * request.
	 */
	private String projectId = "";
	//楼栋名称
	private String buildingNameStr = "";
	
	private EditText laborInfo, actualFinish, planFinish, expectInfo;
	private TextView photoCheck;
	private ImageView photo;
	private ProgressDialog progressDialog;
	private Button saveBtn;
	private static final int REQUEST_TAKE_PHOTO = 0;
	private static final int REQUEST_TAKE_GALLERY = 1;
	/**
	 * "nopath" marks that no photo has been chosen: save refuses to proceed while it holds, and
	 * loadData then leaves out the image fields.
	 */
	private String mCurrentPhotoPath = "nopath";
	/**
	 * Holds the path that was current before the latest camera launch, so a cancelled capture can
	 * restore it.
	 */
	private String mPreviousPhotoPath = "nopath";
	/**
	 * Set by loadData on the background thread to the server reply or "failure", then read by
	 * onPostExecute on the UI thread to choose the result message.
	 */
	String strReturn = "";
	private String [] floorNoArray;// 楼层
	/**
	 * Indexes preselected when each floor dialog opens; they start at 0 and then keep the last
	 * pick, so reopening a picker shows the current choice checked.
	 */
	private int checkActualWhich = 0, checkPlanWhich = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_schedule_decorationreport_add_activity);
		// 隐藏进度条
		setProgressBarIndeterminateVisibility(false); 
		init();
	}

	void init() {
		projectId = getIntent().getStringExtra("projectId");
		buildingNameStr = getIntent().getStringExtra("buildingName");	
		
		laborInfo = (EditText) findViewById(R.id.laborInfo);
		actualFinish = (EditText) findViewById(R.id.actualFinish);
		planFinish = (EditText) findViewById(R.id.planFinish);
		expectInfo = (EditText) findViewById(R.id.expectInfo);
		photoCheck = (TextView) findViewById(R.id.photoCheck);
		photo = (ImageView) findViewById(R.id.photoImage);

		// This lookup fills floorNoArray in the background; the two finish pickers read it.
		GetFloorNoAsyncTask getFloorNoAsyncTask = new GetFloorNoAsyncTask();
		getFloorNoAsyncTask.execute("");

		// 保存按钮
		saveBtn = (Button) findViewById(R.id.save);
		//保存
		saveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		//选择图片来源
		photoCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkType();
			}
		});
		actualFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkActualFinish();				
			}
		});
		planFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkPlanFinish();
				
			}
		});
		//图片
		photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent itent = new Intent();
				itent.putExtra("bitmapBase",
						PictureUtil.bitmapToString(mCurrentPhotoPath));
				itent.setClass(PMScheduleDecorationReportAddActivity.this,
						PMprojectCheckPictureActivity.class);
				startActivity(itent);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For the camera, createImageFile has already pointed mCurrentPhotoPath at the target file
		// before launch. On RESULT_OK that file is decoded; otherwise the unused temp file is
		// deleted and the earlier path comes back. galleryAddPic runs in both cases with whichever
		// path is then current.
		if (requestCode == REQUEST_TAKE_PHOTO) {
			// 当为拍照时方法返回resultCode为RESULT_OK时，设置图片信息
			if (resultCode == RESULT_OK) {
				Bitmap bitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
				if (photo.getVisibility() == View.GONE) {
					photo.setVisibility(View.VISIBLE);
				}
				photo.setImageBitmap(bitmap);
			} else {
				PictureUtil.deleteTempFile(mCurrentPhotoPath);
				mCurrentPhotoPath = mPreviousPhotoPath;
			}
			PictureUtil.galleryAddPic(PMScheduleDecorationReportAddActivity.this, mCurrentPhotoPath);
		} else if (requestCode == REQUEST_TAKE_GALLERY) {
			// 当为从图库选取时方法返回resultCode为RESULT_OK时，设置图片信息
			if (resultCode == RESULT_OK) {
				// Only a successful pick changes the path, so cancelling the gallery keeps any
				// earlier photo.
				Uri originalUri = data.getData(); // 获得图片的uri
				mCurrentPhotoPath = getRealPathFromURI(originalUri);
				Bitmap bitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
				if (photo.getVisibility() == View.GONE) {
					photo.setVisibility(View.VISIBLE);
				}
				photo.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 返回文件绝对路径
	 */
	public String getRealPathFromURI(Uri contentUri) {
		// Queries only the DATA column of the image row and reads it from the first row, giving
		// the file path that PictureUtil needs.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		// 利用系统自带的相机应用:拍照
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// EXTRA_OUTPUT makes the camera write the full image to the new file. Calling
			// createImageFile here also updates both path fields before the camera starts.
			takePictureIntent
					.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
			startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void getImageFromCamera() {
		// ACTION_PICK with an image MIME type lets the user choose an existing picture; the result
		// arrives under REQUEST_TAKE_GALLERY.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_TAKE_GALLERY);
	}

	private File createImageFile() throws IOException {
		// 创建图片文件名
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = dateFormat.format(new Date());
		// Names follow the pattern example_yyyyMMdd_HHmmss.jpg inside the album directory.
		String imageFileName = "example_" + timeStamp + ".jpg";
		File image = new File(PictureUtil.getAlbumDir() , imageFileName);
		// 保存物理地址
		mPreviousPhotoPath = mCurrentPhotoPath;
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * 向服务器发送信息
	 */
	void save() {
		// The photo is the only required input; the text fields may be sent empty.
		if (mCurrentPhotoPath.equals("nopath")) {
			@SuppressWarnings("static-access")
			Toast toast = Toast.makeText(getApplicationContext(), "照片不能为空",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			new AlertDialog.Builder(PMScheduleDecorationReportAddActivity.this)
					.setTitle("提示").setMessage("确定保存吗？")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The progress dialog cannot be cancelled by the user and is dismissed
							// in onPostExecute once the post finishes.
							progressDialog = ProgressDialog.show(PMScheduleDecorationReportAddActivity.this, "保存中...", "请稍候...", true, false);
							SaveToserverAsyncTask saveToserverAsyncTask = new SaveToserverAsyncTask();
							saveToserverAsyncTask.execute("");
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}

	/**
	 * 选择图片来源
	 */
	void checkType() {
		new AlertDialog.Builder(PMScheduleDecorationReportAddActivity.this)
				.setTitle("请选择")// 设置对话框标题
				.setIcon(android.R.drawable.ic_dialog_info)
				.setItems(new String[] { "相机拍照", "相册选择" },
						new DialogInterface.OnClickListener() {// 设置显示的内容
							public void onClick(DialogInterface dialog, int which) {
								// which matches the item order: 0 opens the camera, 1 opens the
								// gallery.
								switch (which) {
								case 0:
									takePhoto();
									break;
								case 1:
									getImageFromCamera();
									break;
								default:
									break;
								}
							}
						}).setNegativeButton("取消", null).show();
	}
	/**
	 * 选择实际完工
	 */
	void checkActualFinish(){
		new AlertDialog.Builder(PMScheduleDecorationReportAddActivity.this)
		.setTitle("请选择")// 设置对话框标题
		.setIcon(android.R.drawable.ic_dialog_info)
		.setSingleChoiceItems(floorNoArray,checkActualWhich,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						actualFinish.setText(floorNoArray[which]);
						checkActualWhich = which;
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
	}
	/**
	 * 选择计划完工
	 */
	void checkPlanFinish(){
		new AlertDialog.Builder(PMScheduleDecorationReportAddActivity.this)
		.setTitle("请选择")// 设置对话框标题
		.setIcon(android.R.drawable.ic_dialog_info)
		.setSingleChoiceItems(floorNoArray,checkPlanWhich,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						planFinish.setText(floorNoArray[which]);
						checkPlanWhich = which;
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
	}
	public void loadData() throws JSONException, ParseException {			
		// 初始化对象
		CommonFunction cf = new CommonFunction();

		Map<String, Object> params = new HashMap<String, Object>();
		String imageSrc = "";		
		// When no photo is set, imagesrc goes out as an empty string and fileName is omitted.
		if (!mCurrentPhotoPath.equals("nopath")) {
			File imageFile = new File(mCurrentPhotoPath);
			// The image travels inside the form as a string produced by PictureUtil, and the bare
			// file name is sent alongside it.
			imageSrc = PictureUtil.bitmapToString(mCurrentPhotoPath);
			params.put("fileName", imageFile.getName());
		}
		//楼栋名称
		params.put("buildingName", buildingNameStr);
		//人力安排
		params.put("laborInfo", laborInfo.getText() + "");
		// 实际完工
		params.put("actualFinish", actualFinish.getText() + "");
		// 计划完工
		params.put("planFinish", planFinish.getText() + "");
		// 预期工作内容
		params.put("expectInfo", expectInfo.getText() + "");
		//图片
		params.put("imagesrc", imageSrc);

		// 传送原生标示给服务器端
		params.put("os", "android");
		params.put("projectId", projectId);
		params.put("controlType", 1);
		// Exceptions from the post are printed, and strReturn is set to the failure marker.
		try {
			// The reply body is kept as is; only a thrown exception turns the result into
			// "failure".
			strReturn = cf.post(LoginData.getServerName()
					+ "/pad.do?method=setSchedulReport", params,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
			strReturn = "failure";
		}
	}

	/**
	 * Runs on the background thread and fills floorNoArray with the floors of this building. A
	 * "failure" reply leaves it as it was.
	 */
	public void getFloorNo() throws JSONException {
		// This local shadows the field, so the floor lookup never overwrites the save result.
		String strReturn = "";
		CommonFunction cf = new CommonFunction();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("projectId", projectId);
		map.put("buildingName", buildingNameStr);
		map.put("os", "android");
		try {
			strReturn = cf.post(LoginData.getServerName() + "/pad.do?method=getSchedulFloorNo", map,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The reply is parsed as a JSON array of objects, each with a floorNo. For example,
		// [{"floorNo":"1F"},{"floorNo":"2F"}] yields {"1F","2F"}. A JSON error propagates to
		// GetFloorNoAsyncTask, which prints it.
		if (!strReturn.equals("failure")) {
			JSONArray jsonArray = new JSONArray(strReturn);
			floorNoArray = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				floorNoArray[i] = jsonObj.getString("floorNo");
			}
		}
	}

	/**
	 * Has no onPostExecute; its only effect is the floorNoArray field set inside getFloorNo.
	 */
	class GetFloorNoAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				getFloorNo();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	class SaveToserverAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				// loadData handles post errors itself, so the catches here only print
				// parsing-related exceptions.
				loadData();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}

		@SuppressWarnings("static-access")
		@Override
		protected void onPostExecute(String result) {
			// Any reply other than the exact string "failure" is reported as saved.
			if (!strReturn.equals("failure")) {

				Toast toast = Toast.makeText(getApplicationContext(),
						"保存成功,请刷新", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// On success the activity closes and the user returns to the previous screen,
				// which the toast asks them to refresh.
				onBackPressed();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						"保存失败，请检查网络是否正常, 稍后重试..", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			// Dismissed after either message so the non-cancelable dialog never stays open.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
	}
}
