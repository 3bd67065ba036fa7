/*
 * Lets the user attach a camera or gallery photo and a description to a problem, then posts both
 * to the server as a rectification reply. The problem id comes from the launching intent.
 * mCurrentPhotoPath carries the chosen image from onActivityResult to save and loadData, and the
 * value "nopath" means nothing has been chosen. save validates on the UI thread, then
 * SaveToserverAsyncTask runs loadData in the background. The strReturn value that loadData leaves
 * decides in onPostExecute whether the screen closes with RESULT_OK or stays open and shows an
 * error.
 */
package com.zt.pmstander;

import android.app.ProgressDialog;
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

public class PMprojectCheckListProblemRectifyActivity extends BaseActivity {
	private Button takephoto,getphoto ;
	private ImageView photo;
	private Button saveBtn;
	private ProgressDialog progressDialog;
	private EditText preDesc;
	private String id = null;
	private static final int REQUEST_TAKE_PHOTO = 0;
	private static final int REQUEST_TAKE_GALLERY =1;
	/**
	 * "nopath" marks that no image is chosen. mPreviousPhotoPath keeps the path that was in effect
	 * before the latest camera launch, so a cancelled capture can put it back.
	 */
	private String mCurrentPhotoPath="nopath";
	private String mPreviousPhotoPath="nopath";
	/**
	 * Written by loadData on the background thread and read in onPostExecute. Only the exact text
	 * "failure" counts as an error; loadData stores it when post throws.
	 */
	String strReturn ="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_projectcheck_list_problem_check_rectifi_activity);  
		setProgressBarIndeterminateVisibility(false);
		init() ;
	}
	
	void init(){
		id = getIntent().getStringExtra("id");
		takephoto =(Button) findViewById(R.id.takephoto);
		getphoto =(Button) findViewById(R.id.getphoto);
		photo = (ImageView)findViewById(R.id.photoImage);
		saveBtn = (Button)findViewById(R.id.save);
		preDesc = (EditText)findViewById(R.id.preDesc);
		
		takephoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		
		getphoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getImageFromCamera();
			}
		});
		
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itent = new Intent();
				// The viewer decodes the "bitmapBase" extra as Base64 image bytes, so the file at
				// mCurrentPhotoPath is re-read each time the thumbnail is clicked.
				itent.putExtra("bitmapBase", PictureUtil.bitmapToString(mCurrentPhotoPath));
				itent.setClass(PMprojectCheckListProblemRectifyActivity.this, PMprojectCheckPictureActivity.class);
				startActivity(itent);
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// createImageFile has already pointed mCurrentPhotoPath at the new file before the camera
		// starts. On cancel, that file is deleted and the earlier path is restored: after a
		// gallery pick of /a.jpg, a cancelled capture leaves /a.jpg selected. galleryAddPic runs
		// for both outcomes, before the restore.
		if (requestCode == REQUEST_TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {
				Bitmap bitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
				if(photo.getVisibility() ==  View.GONE)photo.setVisibility(View.VISIBLE);
				photo.setImageBitmap(bitmap);
			}else{
				PictureUtil.deleteTempFile(mCurrentPhotoPath);
			}
			PictureUtil.galleryAddPic(this, mCurrentPhotoPath);
			if (resultCode != RESULT_OK) mCurrentPhotoPath = mPreviousPhotoPath;
		}else if(requestCode == REQUEST_TAKE_GALLERY){
			if (resultCode == RESULT_OK) {
				Uri uri =intent.getData();
				// Replaces any earlier camera path, so only the most recent choice is uploaded. A pick
				// that gives no file path keeps the earlier photo.
				String path = getRealPathFromURI( uri);
				if (path == null) {
					return;
				}
				mCurrentPhotoPath = path;
				Bitmap bitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
				if(photo.getVisibility() ==  View.GONE)photo.setVisibility(View.VISIBLE);
				photo.setImageBitmap(bitmap);
			}
		}
	}
	
	/**
	 * Returns the DATA column of the first row the resolver gives back for the Uri, or null when
	 * there is no row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// moveToFirst is false on an empty cursor, so the result is null, and onActivityResult
		// then keeps the earlier photo.
		String path = cursor.moveToFirst() ? cursor.getString(column_index) : null;
		cursor.close();
		return path;
	}

	private void takePhoto(){
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			File imageFile;
			imageFile = createImageFile();
			// "output" is the value of MediaStore.EXTRA_OUTPUT, so the camera writes the full
			// image to this file. The file path, not the returned intent data, is what gets read
			// later.
			takePictureIntent.putExtra("output", Uri.fromFile(imageFile));
			startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	protected void getImageFromCamera() {
		// Opens a picker for any image type, whatever the method's name says; the result comes
		// back under REQUEST_TAKE_GALLERY.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_TAKE_GALLERY);
	}
	
	private File createImageFile() throws IOException {
		// The pattern has one-second precision, so two captures in the same second get the same
		// file name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "appimg_" + timeStamp + ".jpg";
		File image = new File(PictureUtil.getAlbumDir(),imageFileName);
		// The previous path must be saved before the current one is overwritten, or the restore on
		// cancel would get the new path back.
		mPreviousPhotoPath = mCurrentPhotoPath;
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	void save(){
		// Concatenation turns the Editable into a String. Only a fully empty field is rejected;
		// whitespace-only text passes.
		if((""+preDesc.getText()).equals("")){
			Toast.makeText(getApplicationContext(), "问题描述必须填写", Toast.LENGTH_SHORT).show();
		}else if(mCurrentPhotoPath.equals("nopath")){
			Toast toast =Toast.makeText(getApplicationContext(), "照片不能为空", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else{
			// The dialog is indeterminate and cannot be cancelled; onPostExecute dismisses it in
			// both outcomes.
			progressDialog = ProgressDialog.show(PMprojectCheckListProblemRectifyActivity.this, "保存中...","请稍等...", true, false);
			SaveToserverAsyncTask saveToserverAsyncTask =new SaveToserverAsyncTask();
			// doInBackground ignores this single empty argument.
			saveToserverAsyncTask.execute(new String[]{""});
		}
	}
	
	public void loadData() throws JSONException, ParseException {
		CommonFunction cf = new CommonFunction();
		String strUrl = "";
		Map<String, Object> myMap = new HashMap<String, Object>();
		
		File file;
		String imageSrc = "";
		// "fileName" is added only when a photo exists; otherwise "imagesrc" is sent as an empty
		// string. Calls that come through save always have a photo.
		if(!mCurrentPhotoPath.equals("nopath")){
			file = new File(mCurrentPhotoPath);
			imageSrc = PictureUtil.bitmapToString(mCurrentPhotoPath);
			myMap.put("fileName", file.getName());
		}
		myMap.put("rectificateReplyDesc", ""+preDesc.getText());
		myMap.put("imagesrc", imageSrc);
		myMap.put("id", id);
		myMap.put("os", "android");
		strUrl = LoginData.getServerName() + "/pad.do?method=setPMProjectCheckProblemRectificateReply";
		
		try {
			// The response text is not inspected. Any string that post returns counts as success
			// in onPostExecute.
			strReturn =  cf.post(strUrl, myMap, LoginData.getLoginSessionId());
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
			if(!strReturn.equals("failure")){
				Toast toast =Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				setResult(RESULT_OK);
				// onBackPressed closes this screen, and the caller receives the RESULT_OK set just
				// above.
				onBackPressed();
			}else{
				Toast toast =Toast.makeText(getApplicationContext(), "保存失败，请检查网络是否正常, 稍后重试..", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
	}
	
}
