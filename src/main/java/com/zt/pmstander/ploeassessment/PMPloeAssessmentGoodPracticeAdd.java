/*
 * Collects a description and one photo for a new entry and posts them to the server. The photo
 * comes either from the camera, written to a file that createImageFile names, or from a gallery
 * pick resolved to a file path. mCurrentPhotoPath holds the chosen photo, with "nopath" meaning
 * there is none. save checks the form, asks for confirmation and starts SaveToserverAsyncTask. Its
 * background loadData leaves the server reply in strReturn for onPostExecute to judge, and on
 * success the screen closes with RESULT_OK.
 */
package com.zt.pmstander.ploeassessment;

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
import android.widget.Toast;

import com.zt.PictureUtil;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.pmstander.PMprojectCheckPictureActivity;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class PMPloeAssessmentGoodPracticeAdd extends BaseActivity {
	private String projectId;
	private String parentId;
	private String projectName;
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery pick.
	 */
	private static final int REQUEST_TAKE_PHOTO = 0;
	private static final int REQUEST_TAKE_GALLERY = 1;
	private ProgressDialog progressDialog;
	private String queryType;
	private ImageView photo;
	private Button saveBtn, takephoto,getphoto;
	private EditText preDesc;
	/**
	 * "nopath" makes save refuse to continue and makes loadData send an empty image.
	 */
	private String mCurrentPhotoPath = "nopath";
	/**
	 * The path from before the latest capture, restored when that capture is cancelled.
	 */
	private String mPreviousPhotoPath = "nopath";
	/**
	 * Written by loadData on the background thread and read by onPostExecute on the UI thread.
	 */
	String strReturn = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_ploe_goodpractice_add);
		this.setProgressBarIndeterminateVisibility(false);

		init();
	}

	void init() {		
		projectId = getIntent().getStringExtra("projectId");
		projectName = getIntent().getStringExtra("projectName");
		parentId = getIntent().getStringExtra("parentId");
		queryType = getIntent().getStringExtra("queryType");
		

		takephoto = (Button) findViewById(R.id.takephoto);
		getphoto = (Button) findViewById(R.id.getphoto);
		photo = (ImageView) findViewById(R.id.photoImage);
		saveBtn = (Button) findViewById(R.id.save);
		preDesc=(EditText)findViewById(R.id.preDesc);		

		// The list screen passes no projectName, so when started from there the title is left
		// unchanged.
		if (projectName != null) 		
			this.setTitle(projectName);		

		takephoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				takePhoto();
			}
		});
		
		getphoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the gallery picker through ACTION_PICK.
				getImageFromCamera();
			}
		});
		
		saveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		
		photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hands the viewer the image at mCurrentPhotoPath as a string under "bitmapBase",
				// the same key the detail screen uses.
				Intent itent = new Intent();
				itent.putExtra("bitmapBase",
						PictureUtil.bitmapToString(mCurrentPhotoPath));
				itent.setClass(PMPloeAssessmentGoodPracticeAdd.this, PMprojectCheckPictureActivity.class);
				startActivity(itent);
			}
		});
	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// createImageFile has already pointed mCurrentPhotoPath at the new file. On success a
		// scaled bitmap is shown. Otherwise the temp file is deleted and the previous path
		// restored, so a cancel with no earlier photo leaves "nopath" and save still asks for a
		// photo.
		if (requestCode == REQUEST_TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {

				Bitmap bitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
				if (photo.getVisibility() == View.GONE)
					photo.setVisibility(View.VISIBLE);
				photo.setImageBitmap(bitmap);

			} else {
				PictureUtil.deleteTempFile(mCurrentPhotoPath);
			}
			PictureUtil.galleryAddPic(this, mCurrentPhotoPath);
			if (resultCode != RESULT_OK)
				mCurrentPhotoPath = mPreviousPhotoPath;
		} else if (requestCode == REQUEST_TAKE_GALLERY) {
			if (resultCode == RESULT_OK) {
				Uri uri = intent.getData();
				// A pick that gives no file path keeps the earlier photo.
				String path = getRealPathFromURI(uri);
				if (path == null) {
					return;
				}
				// Only a resolved path replaces the current photo; the gallery file is used where
				// it lies.
				mCurrentPhotoPath = path;
				Bitmap bitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
				if (photo.getVisibility() == View.GONE)
					photo.setVisibility(View.VISIBLE);
				photo.setImageBitmap(bitmap);
			}

		}
	}

	
	/**
	 * Reads the DATA column of the first row the content resolver returns for the URI, or null
	 * when it returns no row.
	 */
	public String getRealPathFromURI(Uri contentUri) { 
        // Only the DATA column, which holds a file path, is requested.
        String[] proj = { MediaStore.Images.Media.DATA };     
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);   
        if (cursor == null) {
            return null;
        }
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the column.
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);     
        String path = cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
        return path; 
    }
	
	
	private void takePhoto() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Saved before createImageFile overwrites mCurrentPhotoPath, so a cancelled capture can be
		// undone.
		mPreviousPhotoPath = mCurrentPhotoPath;
		try {
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,   
					Uri.fromFile(createImageFile()));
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
		SimpleDateFormat format = new SimpleDateFormat(
		"yyyyMMdd_HHmmss");
		// File names are timestamps to the second, in the form sample_yyyyMMdd_HHmmss.jpg, inside
		// the album directory from PictureUtil.
		String timeStamp = format.format(new Date());
		String imageFileName = "sample_" + timeStamp + ".jpg";
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);
		// The path is set here, before the camera runs, because onActivityResult finds the photo
		// through this field and never reads the camera's result intent.
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
		}
	

	
	
	void save() {
		// Appending "" turns the Editable into a String.
		String preDescStr=preDesc.getText()+"";
		// The description is required only while its field is visible. The photo check comes
		// second, so an empty form reports the missing description first.
		if (preDesc.getVisibility() == View.VISIBLE&&preDescStr.equals("")) {			
			Toast toast = Toast.makeText(getApplicationContext(), "问题描述必须填写", Toast.LENGTH_LONG);  
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();	
		} else if (mCurrentPhotoPath.equals("nopath")) {		
			Toast toast = Toast.makeText(getApplicationContext(), "照片不能为空", Toast.LENGTH_LONG);  
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();	
		} else {					
			new AlertDialog.Builder(this).setTitle("提示").setMessage("确定保存吗？")
					.setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {		
							// The progress dialog is indeterminate and not cancelable, so it stays
							// up until onPostExecute dismisses it.
							progressDialog = ProgressDialog.show(PMPloeAssessmentGoodPracticeAdd.this, "保存中...", "请稍候...",true, false);			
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
	 * Builds the upload. "imagesrc" is PictureUtil.bitmapToString of the photo, or "" without one,
	 * and "fileName" is sent only with a photo. "desc", "projectId", "type" (from queryType), "os"
	 * and, when present, "parentId" are also sent. A thrown exception sets strReturn to "failure",
	 * so every path leaves a reply for onPostExecute.
	 */
	public void loadData() throws JSONException, ParseException {

		CommonFunction cf = new CommonFunction();
		Map map = new HashMap<String, String>();
		String imageSrc = "";
		if (!mCurrentPhotoPath.equals("nopath")) {
			File file = new File(mCurrentPhotoPath);
			imageSrc = PictureUtil.bitmapToString(mCurrentPhotoPath);
			// "android" is appended to the name: a photo file a.jpg is sent as "a.jpgandroid".
			map.put("fileName",file.getName() + "android");
		}
	
		map.put("desc", preDesc.getText()+"");	
		
		map.put("imagesrc", imageSrc);
		map.put("projectId", projectId);
		if(parentId !=null)
			map.put("parentId",parentId);		
		map.put("type", queryType);
		map.put("os", "android");

		try {
			strReturn = cf.post(LoginData.getServerName()
					+ "/pad.do?method=setGoodPractice", map,
					LoginData.getLoginSessionId());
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
			// Any reply other than "failure" counts as saved, including an empty one.
			if (!strReturn.equals("failure")) {
				Toast toast = Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_LONG);  
        		toast.setGravity(Gravity.CENTER, 0, 0);
        		toast.show();	    			  		 
        		// The result is set before onBackPressed closes the screen.
        		setResult(RESULT_OK); 
        		onBackPressed();    			  		
			}
			else
			{
				Toast toast = Toast.makeText(getApplicationContext(), "保存失败，请检查网络是否正常, 稍后重试..", Toast.LENGTH_LONG);  
        		toast.setGravity(Gravity.CENTER, 0, 0);
        		toast.show();
			}
			// Dismissed on both branches.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
	}

	
}
