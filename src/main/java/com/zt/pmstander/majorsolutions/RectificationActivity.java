/*
 * Collects a rectification reply for one record and posts it to the server: a required description
 * and a required photo, taken with the camera or picked from the gallery. mCurrentPhotoPath is the
 * shared state, and "nopath" means no photo. takePhoto points it at a new file before launching
 * the camera, and onActivityResult restores the earlier value on cancel or replaces it with a
 * picked image's path. The preview tap and loadData both read it. save checks both inputs, shows a
 * blocking progress dialog and runs SaveToserverAsyncTask, whose background loadData writes the
 * reply into strReturn for onPostExecute to judge.
 */
package com.zt.pmstander.majorsolutions;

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
import com.zt.pmstander.PMprojectCheckPictureActivity;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class RectificationActivity extends BaseActivity  {

	private Button takephoto;
	private Button getphoto;
	private Button saveBtn;
	private EditText preDesc;
	private ImageView photo;
	private ProgressDialog progressDialog;
	
	private String id = null;
	
	/**
	 * Absolute path of the photo to send. The sentinel "nopath" means none has been chosen, and
	 * save refuses to post while it holds that value.
	 */
	private String mCurrentPhotoPath = "nopath";

	/**
	 * The path chosen before the camera was started, put back if the camera is cancelled.
	 */
	private String mPreviousPhotoPath = "nopath";
	
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    private static final int REQUEST_TAKE_PHOTO = 0;
    private static final int REQUEST_TAKE_GALLERY = 1;
    
    /**
     * Written by loadData on the worker thread and read by onPostExecute; "failure" marks an
     * exception during the post.
     */
    String strReturn = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.activity_pm_majorsolution_refi);
        
        init();
    }
    
    void init(){
    	this.id = this.getIntent().getStringExtra("id");
    	takephoto = (Button)this.findViewById(R.id.takephoto);
		getphoto = (Button)this.findViewById(R.id.getphoto);
		photo = (ImageView)this.findViewById(R.id.photoImage);
		saveBtn = (Button)this.findViewById(R.id.save);
		preDesc = (EditText)this.findViewById(R.id.preDesc);
		
		takephoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		
		getphoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getImageFromCamera();
			}
		});
		
		saveBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				save();
			}
		});
		
		// Opens the current photo full screen. It encodes the file at mCurrentPhotoPath with
		// PictureUtil.bitmapToString and passes the result as the "bitmapBase" extra.
		photo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent itent = new Intent();
				itent.putExtra("bitmapBase", PictureUtil.bitmapToString(mCurrentPhotoPath));
				itent.setClass(RectificationActivity.this,
						PMprojectCheckPictureActivity.class);
				startActivity(itent);
			}
		});
		
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (requestCode == REQUEST_TAKE_PHOTO) { // 照相
			if (resultCode == RESULT_OK) { // 返回
				Bitmap bitMap = null;

				// The camera wrote the full image into the file named by createImageFile, so the
				// preview is loaded from that path rather than from the result Intent.
				bitMap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);//根据存储的路径，获取小图图片


				// The preview becomes visible the first time a photo is set.
				if(photo.getVisibility() == View.GONE){
					photo.setVisibility(View.VISIBLE);
				}
				photo.setImageBitmap(bitMap);
				PictureUtil.galleryAddPic(this, mCurrentPhotoPath);
			} else {
				PictureUtil.deleteTempFile(mCurrentPhotoPath); // 返回时要删除在拍照前创建的空文件
				// Puts back the path saved in takePhoto. If no photo was chosen before, this is
				// "nopath" and save still refuses; if a photo was picked earlier, that photo stays
				// selected.
				mCurrentPhotoPath = mPreviousPhotoPath;
			}
		} else if (requestCode == REQUEST_TAKE_GALLERY) { // 选择图库中的图片
			if (resultCode == RESULT_OK) { // 返回
				Uri uri = intent.getData();
				// The picker returns a content Uri. It is turned into a file path because display,
				// encoding and the fileName parameter all work from a path. A pick that gives no
				// file path keeps the earlier photo.
				String path = getRealPathFromURI(uri);
				if (path == null) {
					return;
				}
				mCurrentPhotoPath = path;
				Bitmap bitMap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);

				if(photo.getVisibility() == View.GONE){
					photo.setVisibility(View.VISIBLE);
				}
				photo.setImageBitmap(bitMap);
				
			}
		}
	}
    
	/**
	 * Reads the DATA column of the first row the media provider returns for the Uri, which holds
	 * the image's file path, or null when it returns no row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
	    String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
	    // query can return null instead of a cursor. This is treated like an empty result, so the
	    // caller keeps the earlier photo.
	    if (cursor == null) {
	        return null;
	    }
	    try {
	        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        return cursor.moveToFirst() ? cursor.getString(column_index) : null;
	    } finally {
	        // Closes the cursor on every path, including when getColumnIndexOrThrow throws because
	        // the column is absent.
	        cursor.close();
	    }
	}
    
	/*
	 * 调用照相功能
	 */
	private void takePhoto() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// 生成一个拍照后的文件
			mPreviousPhotoPath = mCurrentPhotoPath;
			File f = createImageFile();
			// 把文件地址转换成Uri格式
			Uri picUri = Uri.fromFile(f);
			// 设置系统相机拍摄后的输出路径
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
			startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 跳转到系统图库
	 */
	protected void getImageFromCamera() {
		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
		openAlbumIntent.setType("image/*");
		// The result arrives in onActivityResult under REQUEST_TAKE_GALLERY, with a content Uri as
		// the Intent data.
		startActivityForResult(openAlbumIntent, REQUEST_TAKE_GALLERY);
	}
    
    /*
	 * 创建相机拍照后的临时文件
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyyMMdd_HHmmss");
		// 创建的拍照时间
		String timeStamp = simpleDateFormat.format(new Date());
		// 文件名
		String imageFileName = "zhongtian_" + timeStamp + ".jpg";
		// 获取存放的路径
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);
		// 记录文件的绝对路径
		mCurrentPhotoPath = image.getAbsolutePath();
		// Only a File object is returned; the camera writes the image through EXTRA_OUTPUT.
		// mCurrentPhotoPath already names this file before the capture finishes. The timestamp has
		// one-second resolution, so two shots started within the same second get the same name.
		return image;
	}
    
	void save(){
		// Both checks run before the progress dialog opens. An empty description gives a short
		// toast and a missing photo a long centered one, and either one stops the save.
		if((""+preDesc.getText()).equals("")){
			Toast.makeText(getApplicationContext(), "描述必须填写", Toast.LENGTH_SHORT).show();
			return ;
		}
		if(mCurrentPhotoPath.equals("nopath")){
			Toast saveToast = Toast.makeText(getApplicationContext(),
                    "照片不能为空",
                    Toast.LENGTH_LONG);
            saveToast.setGravity(Gravity.CENTER, 0, 0);
            saveToast.show();
			return;
		}
		progressDialog = ProgressDialog.show(this, "保存中...", "请稍等...", true, false);
		SaveToserverAsyncTask dad = new SaveToserverAsyncTask();
		dad.execute(new String[] { "" });	
	}
	
    /**
     * Runs on the worker thread. The photo at mCurrentPhotoPath is encoded by
     * PictureUtil.bitmapToString into imagesrc, and its bare file name goes into fileName. For
     * "nopath" imagesrc would be empty and fileName omitted, but save never starts the task in
     * that state. Any exception from the post sets strReturn to "failure".
     */
    public void loadData() throws JSONException, ParseException {

        CommonFunction cf = new CommonFunction();
        
        File photo = null;
        String filestring = "";
        if(!mCurrentPhotoPath.equals("nopath")){
	        photo = new File(mCurrentPhotoPath);
	        filestring = PictureUtil.bitmapToString(mCurrentPhotoPath);
        }
        
        Map<String, Object> params = new HashMap<String, Object>();
        if(!mCurrentPhotoPath.equals("nopath")){
        	params.put("fileName", photo.getName());
        }
        params.put("rectificateReplyDesc", ""+preDesc.getText());
        params.put("imagesrc", filestring);
        params.put("id", this.id);
        params.put("os", "android");
        try {
        	String url = LoginData.getServerName() + "/pad.do?method=setSolutionsCheckRectificateReply";
            strReturn = cf.post(url, params,
                    LoginData.getLoginSessionId());
        } catch (Exception e) {

            e.printStackTrace();
            strReturn = "failure";
        }
    }
    
    /*
     * 保存数据到服务器
     */
    class SaveToserverAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... arg) {

            try {
                loadData();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The return value is unused; onPostExecute decides from strReturn instead.
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            if (!strReturn.equals("failure")) {// 表示接口调用成功
                Toast saveToast = Toast.makeText(getApplicationContext(),
                        "保存成功", Toast.LENGTH_LONG);
                saveToast.setGravity(Gravity.CENTER, 0, 0);
                saveToast.show();
                // Result code 1 is what SolutionActivity.onActivityResult checks before reloading;
                // RESULT_OK (-1) would not match.
                setResult(1);
                onBackPressed();
            } else {
                Toast saveToast = Toast.makeText(getApplicationContext(),
                        "保存失败，请检查网络是否正常, 稍后重试..",
                        Toast.LENGTH_LONG);
                saveToast.setGravity(Gravity.CENTER, 0, 0);
                saveToast.show();
            }

            progressDialog.dismiss();
            super.onPostExecute(result);
        }
    }
	
}
