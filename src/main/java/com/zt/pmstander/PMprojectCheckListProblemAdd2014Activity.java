/*
 * Lets the user attach one photo, taken with the camera or picked from the gallery, plus an
 * optional problem description, and upload them to the server under a parent id. init reads the
 * intent extras and wires the buttons. takePhoto and getImageFromCamera start other activities,
 * and their results come back in onActivityResult, which sets mCurrentPhotoPath. save validates
 * the form and asks for confirmation, then SaveToserverAsyncTask runs loadData off the UI thread.
 * onPostExecute reports the outcome from the shared strReturn field, and the literal "nopath" in
 * mCurrentPhotoPath means no photo has been chosen yet.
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

import org.json.JSONException;

public class PMprojectCheckListProblemAdd2014Activity extends BaseActivity {
	/**
	 * Request codes that let onActivityResult tell a camera result from a gallery result.
	 */
	private static final int REQUEST_TAKE_PHOTO = 0; 
	private static final int REQUEST_TAKE_GALLERY = 1; 
	private ImageView photo;

	private Button saveBtn, takephoto, getphoto;
	private EditText preDesc;
	private String id = null, title = null;
	/**
	 * Path of the photo to upload, or "nopath" until one is taken or picked; save will not go on
	 * while it holds that value.
	 */
	private String mCurrentPhotoPath = "nopath";
	/**
	 * Path held before the latest camera launch, put back when the capture is cancelled, because
	 * createImageFile overwrites mCurrentPhotoPath before the camera returns.
	 */
	private String mPreviousPhotoPath = "nopath";
	private ProgressDialog progressDialog;
	/**
	 * Server reply that loadData writes on the worker thread and onPostExecute reads; the exact
	 * value "failure" means the upload failed, and anything else counts as success.
	 */
	String strReturn = "";
	/**
	 * Taken from the "newType" extra; only the value 1 changes behaviour, and the default 0 keeps
	 * the description field and saveType "problem".
	 */
	private int newType = 0;
	private String saveType = "problem";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_projectcheck_list_problem_add2014_activity);
		setProgressBarIndeterminateVisibility(false);
		init();
	}

	void init() {
		id = getIntent().getStringExtra("id");
		title = getIntent().getStringExtra("title");
		newType = getIntent().getIntExtra("newType", 0);
		takephoto = (Button) findViewById(R.id.takephoto);
		getphoto = (Button) findViewById(R.id.getphoto);
		photo = (ImageView) findViewById(R.id.photoImage);
		saveBtn = (Button) findViewById(R.id.save);
		preDesc = (EditText) findViewById(R.id.preDesc);

		setTitle("问题添加【" + title + "】");

		// 类型1: 隐藏问题描述，只保存照片
		switch (newType) {
		case 1:
			preDesc.setVisibility(View.GONE);
			saveType = "checkPhoto";
			break;
		}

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

		// Tapping the preview opens PMprojectCheckPictureActivity and passes it the string that
		// PictureUtil.bitmapToString builds from the current path.
		photo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent itent = new Intent();
				itent.putExtra("bitmapBase",
						PictureUtil.bitmapToString(mCurrentPhotoPath));
				itent.setClass(PMprojectCheckListProblemAdd2014Activity.this,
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
				// 添加到数据库
				PictureUtil.galleryAddPic(this, mCurrentPhotoPath);
			} else { // 取消保存的图片
				// The file set aside for the capture is deleted and the path reverts, so a
				// cancelled retake keeps the earlier photo.
				PictureUtil.deleteTempFile(mCurrentPhotoPath);
				mCurrentPhotoPath = mPreviousPhotoPath;
			}
		} else if (requestCode == REQUEST_TAKE_GALLERY) { // 选择照片
			if (resultCode == Activity.RESULT_OK) {
				// 获取图片路径
				Uri uri = intent.getData();
				String path = getRealPathFromURI(uri);
				// If the picked URI gives no file path, the earlier photo and its preview stay
				// unchanged.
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

		// Must run before createImageFile, which replaces mCurrentPhotoPath with the new file's
		// path; onActivityResult restores this value if the capture is cancelled.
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
		// The name is the prefix, a 15-character yyyyMMdd_HHmmss timestamp and ".jpg", so two
		// captures within the same second get the same file name.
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

		// The description is required only while its field is visible; with newType 1 it is hidden
		// and only the photo check applies.
		if (preDesc.getVisibility() == View.VISIBLE && preDescStr.equals("")) {
			Toast toast = Toast.makeText(getApplicationContext(), "问题描述必须填写",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (mCurrentPhotoPath.equals("nopath")) {
			Toast toast = Toast.makeText(getApplicationContext(), "照片不能为空",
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
									// Indeterminate, non-cancelable progress dialog that stays up
									// until onPostExecute dismisses it.
									progressDialog = ProgressDialog.show(
											PMprojectCheckListProblemAdd2014Activity.this,
											"保存中...", "请稍候...", true, false);
									SaveToserverAsyncTask saveToserverAsyncTask = new SaveToserverAsyncTask();
									// doInBackground ignores the single empty argument and reads
									// the form through loadData.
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
		// "imagesrc" is always sent and is empty when there is no photo, while "fileName" is sent
		// only with a photo.
		map.put("imagesrc", imageSrc);
		map.put("parentId", id);
		map.put("os", "android");
		map.put("saveType", saveType);
		try {
			String urlstr = LoginData.getServerName()
					+ "/pad.do?method=setGroupCheckProblem";
			strReturn = cf.post(urlstr, map, LoginData.getLoginSessionId());

		} catch (Exception e) {
			e.printStackTrace();
			strReturn = "failure";
		}

	}

	/**
	 * doInBackground returns null, so onPostExecute judges the outcome from strReturn rather than
	 * from its argument.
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
			// On success the screen closes through onBackPressed without setting a result, and the
			// message asks the user to refresh the list.
			if (!strReturn.equals("failure")) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"保存成功,请刷新列表。", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				onBackPressed();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						"保存失败，请检查网络是否正常, 稍后重试..", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			progressDialog.dismiss();
			super.onPostExecute(result);
		}

	}

}
