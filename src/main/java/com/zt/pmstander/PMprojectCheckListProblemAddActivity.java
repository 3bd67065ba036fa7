/*
 * Collects a project-check problem and posts it to the server under a parent id and a project id.
 * The problem has a description, punishment, deposit, end date, check type, warning light and one
 * photo from the camera or gallery. init starts GetCheckNameAsyncTask, which fills the parallel
 * checkTypeArray and checkTypeIdArray from the server, and wires the buttons and pickers. Camera
 * and gallery results come back in onActivityResult and set mCurrentPhotoPath, where "nopath"
 * means none has been chosen. save validates and confirms, SaveToserverAsyncTask runs loadData off
 * the UI thread, and onPostExecute reports through the shared strReturn field.
 */
package com.zt.pmstander;

import android.app.Activity;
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
import android.view.View.OnClickListener;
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

public class PMprojectCheckListProblemAddActivity extends BaseActivity {
	private static final int REQUEST_TAKE_PHOTO = 0; 
	private static final int REQUEST_TAKE_GALLERY = 1; 
	private ImageView photo;

	private Button saveBtn, takephoto, getphoto;
	private EditText preDesc, deposit, endDate, punishment;
	private TextView checkType, light;
	private String id = null, projectId = null, title = null;
	/**
	 * Parallel arrays: checkTypeArray[i] is the label shown and checkTypeIdArray[i] is the id sent
	 * for it, and both stay null until getCheckType fills them; lightArray holds the two choices
	 * that loadData maps to alarm codes.
	 */
	private String[] checkTypeArray, checkTypeIdArray, lightArray = new String[] {
			"红灯", "黄灯" };
	/**
	 * Indices of the last chosen light and check type. Both start at 0, which only preselects the
	 * first dialog item; the labels stay empty until the user picks.
	 */
	private int lightWhich = 0, checkTypeWhich = 0;
	private String mCurrentPhotoPath = "nopath";
	private String mPreviousPhotoPath = "nopath";
	private ProgressDialog progressDialog;
	/**
	 * Reply from the save post, set on the worker thread and read in onPostExecute, where
	 * "failure" marks a failed upload. getCheckType uses its own local of the same name, so
	 * loading check types never touches this field.
	 */
	String strReturn = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_projectcheck_list_problem_add_activity);
		setProgressBarIndeterminateVisibility(false);
		init();
	}

	void init() {
		id = getIntent().getStringExtra("id");
		projectId = getIntent().getStringExtra("projectId");
		title = getIntent().getStringExtra("title");
		takephoto = (Button) findViewById(R.id.takephoto);
		getphoto = (Button) findViewById(R.id.getphoto);
		photo = (ImageView) findViewById(R.id.photoImage);
		saveBtn = (Button) findViewById(R.id.save);
		preDesc = (EditText) findViewById(R.id.preDesc);
		punishment = (EditText) findViewById(R.id.punishment);
		deposit = (EditText) findViewById(R.id.deposit);
		endDate = (EditText) findViewById(R.id.endDate);
		checkType = (TextView) findViewById(R.id.checkType);
		light = (TextView) findViewById(R.id.light);

		// Check types are fetched in the background as soon as the screen opens, so the check-type
		// dialog can show labels once that request has finished.
		GetCheckNameAsyncTask getCheckNameAsyncTask = new GetCheckNameAsyncTask();
		getCheckNameAsyncTask.execute(new String[] { "", });

		setTitle("问题添加【" + title + "】");

		light.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				checkLight();
			}
		});
		takephoto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				takePhoto();
			}
		});

		getphoto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getImageFromCamera();
			}
		});

		saveBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});

		checkType.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				checkType();
			}
		});

		photo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent itent = new Intent();
				itent.putExtra("bitmapBase",
						PictureUtil.bitmapToString(mCurrentPhotoPath));
				itent.setClass(PMprojectCheckListProblemAddActivity.this,
						PMprojectCheckPictureActivity.class);
				startActivity(itent);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == REQUEST_TAKE_PHOTO) {
			if (resultCode == Activity.RESULT_OK) {
				Bitmap bitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
				if (photo.getVisibility() == View.GONE) {
					photo.setVisibility(View.VISIBLE);
				}
				photo.setImageBitmap(bitmap);
			} else { // 取消保存的图片
				PictureUtil.deleteTempFile(mCurrentPhotoPath);
				// Restores the path saved in takePhoto, because createImageFile replaced it with
				// the path of the cancelled capture's file.
				mCurrentPhotoPath = mPreviousPhotoPath;
			}
			// 添加到数据库
			PictureUtil.galleryAddPic(this, mCurrentPhotoPath);
		} else if (requestCode == REQUEST_TAKE_GALLERY) { // 选择照片
			if (resultCode == Activity.RESULT_OK) {
				// 获取图片路径
				Uri uri = intent.getData();
				// A picked image replaces any earlier photo; only the last path is uploaded. A pick
				// that gives no file path keeps the earlier photo.
				String path = getRealPathFromURI(uri);
				if (path == null) {
					return;
				}
				mCurrentPhotoPath = path;

				// 显示照片
				Bitmap bitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
				if (photo.getVisibility() == View.GONE) {
					photo.setVisibility(View.VISIBLE);
				}
				photo.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 获取真实的文件路径
	 */
	public String getRealPathFromURI(Uri contentUri) {
		// Takes the file path from the DATA column of the first row the content resolver returns
		// for the picked URI, or null when it returns no row.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null,
				null);
		if (cursor == null) {
			return null;
		}
		try {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			return cursor.moveToFirst() ? cursor.getString(column_index) : null;
		} finally {
			cursor.close();
		}
	}

	private void takePhoto() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Saved before createImageFile overwrites mCurrentPhotoPath; onActivityResult restores it
		// if the camera is cancelled.
		mPreviousPhotoPath = mCurrentPhotoPath;

		try {
			// The camera writes the image to this file, and onActivityResult loads it from
			// mCurrentPhotoPath rather than from the result intent.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(createImageFile()));
			startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 调用相册,获取图片路径
	 */
	protected void getImageFromCamera() {
		Intent getImage = new Intent(Intent.ACTION_PICK);
		getImage.setType("image/*");
		startActivityForResult(getImage, REQUEST_TAKE_GALLERY);
	}

	private File createImageFile() throws IOException {
		// A 15-character yyyyMMdd_HHmmss timestamp, so captures made within the same second share
		// a file name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "examplecorp_" + timeStamp + ".jpg";
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * 保存
	 */
	void save() {
		String preDescStr = "" + preDesc.getText();
		// Checks run in this order: description, photo, check type, light. The first one that
		// fails shows its toast, and nothing is saved.
		if (preDescStr.equals("")) {
			Toast toast = Toast.makeText(getApplicationContext(), "问题描述必须填写",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (mCurrentPhotoPath.equals("nopath")) {
			Toast toast = Toast.makeText(getApplicationContext(), "照片不能为空",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (("" + checkType.getText()).equals("")) {
			Toast toast = Toast.makeText(getApplicationContext(), "请选择检查类型",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (("" + light.getText()).equals("")) {
			Toast toast = Toast.makeText(getApplicationContext(), "请选择亮灯情况",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("确定保存吗？")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Indeterminate, non-cancelable dialog that stays up until
									// onPostExecute dismisses it.
									progressDialog = ProgressDialog.show(
											PMprojectCheckListProblemAddActivity.this,
											"保存中...", "请稍候...", true, false);
									SaveToserverAsyncTask saveToserverAsyncTask = new SaveToserverAsyncTask();
									saveToserverAsyncTask.execute(new String[] {
											"", });
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int i) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	void checkType() {
		new AlertDialog.Builder(this)
				.setTitle("请选择")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(checkTypeArray, checkTypeWhich,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								checkType
										.setText(checkTypeArray[which]);
								checkTypeWhich = which;
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
	}

	void checkLight() {
		new AlertDialog.Builder(this)
				.setTitle("请选择")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(lightArray, lightWhich,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								light.setText(lightArray[which]);
								lightWhich = which;
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * 保存服务器
	 * 
	 * @throws JSONException
	 * @throws ParseException
	 */
	public void loadData() throws JSONException, ParseException {
		// Runs on the AsyncTask worker thread and posts the fields with the login session id.
		// Exceptions from the post are printed and set strReturn to "failure".
		CommonFunction cf = new CommonFunction();
		Map<String, Object> map = new HashMap<String, Object>();

		String imageSrc = "";
		// 如果mCurrentPhotoPath = "nopath"
		// 说明未拍照,不需要传递路径内容到服务器
		if (!mCurrentPhotoPath.equals("nopath")) {
			File file = new File(mCurrentPhotoPath);
			imageSrc = PictureUtil.bitmapToString(mCurrentPhotoPath);
			map.put("fileName", file.getName());
		}

		map.put("desc", "" + preDesc.getText());
		map.put("punishment", "" + punishment.getText());
		map.put("deposit", "" + deposit.getText());
		map.put("endDate", "" + endDate.getText());
		map.put("imagesrc", imageSrc);
		map.put("parentId", id);
		map.put("os", "android");
		// checkTypeWhich selects the id that matches the label shown; for example, with three
		// types loaded and the second chosen, checkTypeIdArray[1] is sent.
		map.put("checkTypeId", checkTypeIdArray[checkTypeWhich]);
		map.put("projectId", projectId);
		String lightStr = "" + light.getText();
		// Maps the light label to a code: the first lightArray entry sends "0", the second sends
		// "2", and any other text keeps "-1".
		String alarmLamp = "-1";
		if (lightStr != null && lightStr.equals("红灯")) {
			alarmLamp = "0";
		} else if (lightStr != null && lightStr.equals("黄灯")) {
			alarmLamp = "2";
		}
		map.put("alarmLamp", alarmLamp);
		try {
			String urlstr = LoginData.getServerName()
					+ "/pad.do?method=setPMProjectCheckProblem";
			strReturn = cf.post(urlstr, map, LoginData.getLoginSessionId());

		} catch (Exception e) {
			e.printStackTrace();
			strReturn = "failure";
		}

	}

	/**
	 * Posts an empty parameter map and rebuilds both check-type arrays from a JSON array of
	 * objects holding "checkType" and "checkTypeId" strings. An array of n objects gives two
	 * arrays of length n in the same order.
	 */
	public void getCheckType() throws JSONException, ParseException {
		String strReturn = "";

		CommonFunction cf = new CommonFunction();
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			String urlstr = LoginData.getServerName()
					+ "/pad.do?method=getCheckType";
			strReturn = cf.post(urlstr, map, LoginData.getLoginSessionId());

		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the post threw, the local reply is still empty and new JSONArray raises
		// JSONException, which doInBackground prints, leaving the arrays as they were.
		if (!strReturn.equals("failure")) {
			JSONArray jsonArray = new JSONArray(strReturn);
			checkTypeArray = new String[jsonArray.length()];
			checkTypeIdArray = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String checkNameItem = jsonObj.getString("checkType");
				String id = jsonObj.getString("checkTypeId");
				checkTypeArray[i] = new String(checkNameItem);
				checkTypeIdArray[i] = new String(id);
			}
		}
	}

	/**
	 * Loads the check types off the UI thread. It has no onPostExecute, so the arrays are only
	 * read later, when the check-type dialog opens.
	 */
	class GetCheckNameAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			try {
				getCheckType();
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			return null;

		}
	}

	/**
	 * doInBackground returns null, so onPostExecute decides from strReturn rather than from its
	 * argument.
	 */
	class SaveToserverAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			try {
				loadData();
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			if (!strReturn.equals("failure")) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"保存成功", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// Set before leaving through onBackPressed so the calling activity receives
				// RESULT_OK.
				setResult(RESULT_OK);

				onBackPressed();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						"保存失败，请检查网络是否正常, 稍后重试..", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			// Dismissed on both outcomes, after the toast has been shown.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}

	}

}
