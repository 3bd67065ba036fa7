/*
 * Attaches one photo to a check-list entry. The user takes a photo with the camera app or picks
 * one from the gallery, sees a scaled preview and, after confirming, the image is posted as a
 * string to the server. mCurrentPhotoPath is the state every step shares. "nopath" means there is
 * no photo yet, and createImageFile sets the path before the camera runs. onActivityResult keeps
 * the path or rolls it back, and save and loadData read it. mPreviousPhotoPath remembers the path
 * from before a capture so that a cancelled capture can restore it.
 */
package com.zt.pmstander;

import android.annotation.SuppressLint;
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

public class PMprojectCheckListProblemPictureAddActivity extends BaseActivity {
	/**
	 * Sent to the server as "parentId".
	 */
	private String id = null;
	/**
	 * Used only to build the window title; if the extra is absent, string concatenation shows the
	 * text "null".
	 */
	private String title = null;
	private ImageView photo;
	private Button takephoto;
	private Button getphoto;
	private Button saveBtn;
	
	private ProgressDialog progressDialog;
	
	/**
	 * onActivityResult tells the camera flow from the gallery flow by these two request codes.
	 */
	private static final int REQUEST_TAKE_PHOTO = 0;
	private static final int REQUEST_TAKE_GALLERY = 1;

	/**
	 * "nopath" is the marker for no photo; save refuses to upload while it is set.
	 */
	private String mCurrentPhotoPath = "nopath";
	/**
	 * Set by takePhoto just before createImageFile overwrites mCurrentPhotoPath.
	 */
	private String mPreviousPhotoPath = "nopath";
	
	String strReturn = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_projectcheck_list_problem_picture_add_activity);
		setProgressBarIndeterminateVisibility(false);
		
		init();
	}
	
	void init(){
		id = getIntent().getStringExtra("id");
		title = getIntent().getStringExtra("title");
		
		takephoto = (Button) findViewById(R.id.takephoto);
		getphoto = (Button) findViewById(R.id.getphoto);
		photo = (ImageView) findViewById(R.id.photoImage);
		saveBtn = (Button) findViewById(R.id.save);
		
		this.setTitle("检查单照片添加【"+title+"】");
		
		takephoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		
		getphoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the gallery picker: getImageFromCamera sends ACTION_PICK for images.
				getImageFromCamera();
			}
		});
		
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		//点击图片，看大图
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
		public void onClick(View v) {
				Intent itent = new Intent();
				// The viewer receives the current photo as a string made by bitmapToString from
				// mCurrentPhotoPath.
				itent.putExtra("bitmapBase", PictureUtil.bitmapToString(mCurrentPhotoPath));
				itent.setClass(PMprojectCheckListProblemPictureAddActivity.this, PMprojectCheckPictureActivity.class);
				startActivity(itent);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// For a capture the returned intent is not read, because the camera wrote to the file
		// passed as EXTRA_OUTPUT.
		if (requestCode == REQUEST_TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {
				Bitmap bitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
				// The preview may start hidden and is shown the first time a photo arrives.
				if(photo.getVisibility() == ImageView.GONE){
					photo.setVisibility(ImageView.VISIBLE);
				}
				photo.setImageBitmap(bitmap);
				// Registers the captured photo with the gallery.
				PictureUtil.galleryAddPic(this, mCurrentPhotoPath);
			} else {
				// Capture was cancelled, so the file reserved by createImageFile is removed and the
				// photo set before it is kept.
				PictureUtil.deleteTempFile(mCurrentPhotoPath);
				// For example, if no photo existed before, the path goes back to "nopath" and save
				// keeps refusing.
				mCurrentPhotoPath = mPreviousPhotoPath;
			}
		} else if (requestCode == REQUEST_TAKE_GALLERY) {
			if (resultCode == RESULT_OK) {
				Uri uri = intent.getData();
				// A gallery pick replaces any path set earlier by the camera. A pick that gives no
				// file path keeps the earlier photo.
				String path = getRealPathFromURI(uri);
				if (path == null) {
					return;
				}
				mCurrentPhotoPath = path;
				Bitmap bitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
				if(photo.getVisibility() == ImageView.GONE){
					photo.setVisibility(ImageView.VISIBLE);
				}
				photo.setImageBitmap(bitmap);
			}
		}
	}
	
	/**
	 * Reads the DATA column of the first row, or returns null when the URI gives no row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		// Only the DATA column is requested, since a file path is all that is needed.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// getColumnIndexOrThrow throws if the provider has no DATA column; the finally block
			// closes the cursor in every case.
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			return cursor.moveToFirst() ? cursor.getString(column_index) : null;
		} finally {
			cursor.close();
		}
	}
	
	private void takePhoto() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Must run before createImageFile, which replaces mCurrentPhotoPath with the new file's
		// path.
		mPreviousPhotoPath = mCurrentPhotoPath;
		try {
			// createImageFile only builds the path; the camera app writes the file through this
			// file URI.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
			startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	protected void getImageFromCamera() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_TAKE_GALLERY);
	}
	
	private File createImageFile() throws IOException {
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = format.format(new Date());
		String imageFileName = "acmebuild_" + timeStamp + ".jpg";
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);
		// Side effect that onActivityResult relies on: the path is known before the camera
		// returns.
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}
	
	void save(){
		if(mCurrentPhotoPath.equals("nopath")){
			Toast toast = Toast.makeText(getApplicationContext(), "照片不能为空", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else{
			// Only the positive button starts the upload; the negative button just closes the
			// dialog.
			new AlertDialog.Builder(PMprojectCheckListProblemPictureAddActivity.this).setTitle("提示").setMessage("确定保存吗？").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Not cancelable; onPostExecute dismisses it after the reply.
					progressDialog = ProgressDialog.show(PMprojectCheckListProblemPictureAddActivity.this, "保存中...", "请稍候...", true, false);
					SaveToserverAsyncTask saveToserverAsyncTask = new SaveToserverAsyncTask();
					saveToserverAsyncTask.execute(new String[] { "" });
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	}
	
	public void loadData() throws JSONException, ParseException {
		CommonFunction cf = new CommonFunction();
		Map<String, Object> map = new HashMap<String, Object>();
		String imageSrc = "";
		// When reached through save this branch always runs, so "fileName" (the last path segment)
		// is always sent.
		if(!mCurrentPhotoPath.equals("nopath")){
			File file = new File(mCurrentPhotoPath);
			//读出照片并且转换成字符
			imageSrc = PictureUtil.bitmapToString(mCurrentPhotoPath);
			map.put("fileName", file.getName());
		}
		// An empty string is sent if no photo is set.
		map.put("imagesrc", imageSrc);
		map.put("parentId", id);
		map.put("os", "android");
		try {
			// Any exception becomes the "failure" marker.
			strReturn = cf.post(LoginData.getServerName() + "/pad.do?method=setPMProjectCheckPicture", map, LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
			strReturn = "failure";
		}
	}
	
	class SaveToserverAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				loadData();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only the exact reply "failure" counts as an error. No activity result is set; the
			// message asks the user to refresh the list.
			if (!strReturn.equals("failure")) {
				Toast toast = Toast.makeText(getApplicationContext(), "保存成功,请刷新列表。", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				onBackPressed();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), "保存失败，请检查网络是否正常, 稍后重试..", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
	}
}
