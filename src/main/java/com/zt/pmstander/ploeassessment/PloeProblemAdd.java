/*
 * Collects a text description and one photo for a new problem and posts them to the server under
 * the id received from the launching intent. The photo comes either from the camera, which writes
 * to the file named by createImageFile, or from the gallery. Either way its path lands in
 * mCurrentPhotoPath, where the literal nopath means no photo. save checks the inputs and, after
 * the user confirms, runs SaveToserverAsyncTask. Its background step, loadData, posts the form and
 * leaves the reply in strReturn for onPostExecute to report.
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

public class PloeProblemAdd extends BaseActivity {
//    文件：pmstander_projectcheck_list_problem_add2014_activity.xml
    private Button getphoto;
    private Button takephoto;
    private ImageView photo;
    private EditText preDesc;
    private Button saveBtn;
    /**
     * Filled from the intent's id extra; loadData sends it as parentId.
     */
    private String id = null;
    private String parentId = null;
    private String title = null;
    private static final int REQUEST_TAKE_PHOTO = 0;
    private static final int REQUEST_TAKE_GALLERY = 1;
    /**
     * The string nopath marks that no photo has been chosen, and save refuses to continue while
     * the field holds it.
     */
    private String mCurrentPhotoPath = "nopath";
    /**
     * Holds the path from before a camera launch; it is restored if the capture does not return
     * RESULT_OK.
     */
    private String mPreviousPhotoPath = "nopath";
    /**
     * Written on the background thread by loadData and read by onPostExecute. The literal failure
     * marks a failed post.
     */
    String strReturn = "";
	private ProgressDialog progressDialog;
	private String saveType = "problem";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_projectcheck_list_problem_add2014_activity);
		setProgressBarIndeterminateVisibility(false);
		init();
	}

	void init() {
		
		id = getIntent().getStringExtra("id");
		parentId = getIntent().getStringExtra("parentId");
		title = getIntent().getStringExtra("title");
		
        takephoto = (Button) findViewById(R.id.takephoto);
        getphoto = (Button) findViewById(R.id.getphoto);
        photo = (ImageView) findViewById(R.id.photoImage);
        saveBtn = (Button) findViewById(R.id.save);
        preDesc = (EditText) findViewById(R.id.preDesc);
        

        setTitle("问题添加【" + title
                + "】");
        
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
                  Intent itent= new Intent();
                  // The picture screen gets the current photo as a string from
                  // PictureUtil.bitmapToString, not as a file path.
                  itent.putExtra("bitmapBase", PictureUtil.bitmapToString(mCurrentPhotoPath));
                  itent.setClass(PloeProblemAdd.this, PMprojectCheckPictureActivity.class);
                  startActivity(itent);
            }
        });
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == RESULT_OK) {
                // Decodes the file the camera wrote at the path that createImageFile stored before
                // the launch.
                Bitmap bitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
                if(photo.getVisibility() == View.GONE)
                {
                	photo.setVisibility(View.VISIBLE);
                }
                photo.setImageBitmap(bitmap);
            } else {
            	PictureUtil.deleteTempFile(mCurrentPhotoPath);
            }
            PictureUtil.galleryAddPic(this, mCurrentPhotoPath);
            if (resultCode != RESULT_OK) {
            	// createImageFile already pointed mCurrentPhotoPath at the new file name, so the
            	// path from before the launch is restored. Otherwise a cancelled capture would
            	// still pass the nopath check in save.
            	mCurrentPhotoPath = mPreviousPhotoPath;
            }
        } else  if ( requestCode == REQUEST_TAKE_GALLERY && resultCode ==RESULT_OK) { 
        	Uri uri = data.getData(); 
        	// The gallery result replaces the camera path with the file path read from MediaStore.
        	// A pick that gives no file path keeps the earlier photo.
        	String path = getRealPathFromURI(uri);
        	if (path == null) {
        		return;
        	}
        	mCurrentPhotoPath = path;
            Bitmap bitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
            if(photo.getVisibility() == View.GONE)
            {
            	photo.setVisibility(View.VISIBLE);
            }
            photo.setImageBitmap(bitmap);
        }
    }
    
    /**
     * Returns the DATA column of the first row, or null when there is no cursor or no row. It
     * throws if the provider has no such column.
     */
    public String getRealPathFromURI(Uri contentUri) { 
    	String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null,
				null);
		if (cursor == null) {
			return null;
		}
		try {
			// The finally block closes the cursor even when this lookup throws.
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			return cursor.moveToFirst() ? cursor.getString(column_index) : null;
		} finally {
			cursor.close();
		}
    }

    /*
     * 照相
     */
    private void takePhoto() {
        // Take a photo with a camera
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // Saved before createImageFile overwrites mCurrentPhotoPath, so a cancelled capture
            // can return to it.
            mPreviousPhotoPath = mCurrentPhotoPath;
            // EXTRA_OUTPUT makes the camera app write the full image to this file.
            // onActivityResult then reads the image by its path, not from the result intent.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(createImageFile()));
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    
    /*
     * 从相册选取照片
     */
    
    protected void getImageFromCamera() { 
		Intent intent = new Intent(Intent.ACTION_PICK); 
		// Limits the picker to image content; the result arrives under REQUEST_TAKE_GALLERY.
		intent.setType("image/*"); 
		startActivityForResult(intent, REQUEST_TAKE_GALLERY); 
	}

    /*
     * Photo file
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = format.format(new Date());

        // The name is sitephoto_ plus the local time in yyyyMMdd_HHmmss form plus .jpg, so two
        // photos taken within the same second get the same name.
        String imageFileName = "sitephoto_" + timeStamp + ".jpg";
        
        // Only the path is built here; the file itself is written by the camera app.
        File image = new File(PictureUtil.getAlbumDir(), imageFileName);
        // Setting the current path here, before the camera runs, is what onActivityResult relies
        // on to find the image.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /*
     * 保存数据
     */
    void save() {
        String preDescStr = "" + preDesc.getText();// 文本
        
        // The description is required only while its field is visible. Text made only of spaces is
        // not empty and passes.
        if (preDesc.getVisibility() == View.VISIBLE && preDescStr .equals("") ) {
        	Toast toast = Toast.makeText(getApplicationContext(), "问题描述必须填写", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (mCurrentPhotoPath.equals("nopath")) {
        	Toast toast = Toast.makeText(getApplicationContext(), "照片不能为空", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
    		new AlertDialog.Builder(this).setTitle("提示")
    		.setMessage("确定保存吗？")
    		.setIcon(android.R.drawable.ic_dialog_info)
    		.setPositiveButton("确定", new  DialogInterface. OnClickListener() {
    		public  void  onClick(DialogInterface  dialog, int  which) { 
    			// The dialog is indeterminate and cannot be cancelled, so it stays up while the
    			// task runs until onPostExecute dismisses it.
    			progressDialog = ProgressDialog.show(PloeProblemAdd.this, "保存中...", "请稍候...", true, false);  
    			//开启线程来保存数据到服务器
    			SaveToserverAsyncTask task = new SaveToserverAsyncTask();
    			task.execute("");  
    		} 
    		} )
    		.setNegativeButton( "取消" ,  new  DialogInterface. OnClickListener() { 
    		public  void  onClick(DialogInterface  dialog, int  which) { 
    			dialog.dismiss();
    		} 
    		}).show();      

        }
    }

    public void loadData() throws JSONException, ParseException {
        CommonFunction cf = new CommonFunction();
        Map param = new HashMap();
        String imageSrc = "";
        // With no photo, fileName is left out and imagesrc is sent as an empty string.
        if (!mCurrentPhotoPath.equals("nopath")) {
        	File file = new File(mCurrentPhotoPath);
        	imageSrc = PictureUtil.bitmapToString(mCurrentPhotoPath);
        	param.put("fileName", file.getName());//照片的名称
			
		}
        param.put("desc", "" + preDesc.getText());
        param.put("imagesrc", imageSrc);
        // The id extra, which PloeProblem fills with its projectId, is sent as parentId.
        param.put("parentId", id);//项目ID
        param.put("os", "android");
        final String server = LoginData.getServerName();
        try {
            // Any exception from the post turns strReturn into failure; otherwise strReturn holds
            // the reply text.
            strReturn = cf.post(server + "/pad.do?method=setPloeProblem", param, LoginData.getLoginSessionId());
        } catch (Exception e) {
            strReturn = "failure";
            e.printStackTrace();
        }
    }

    class SaveToserverAsyncTask extends AsyncTask<String, Integer, String> { 
    	
    	//后台耗时操作，存储  
  	    protected String doInBackground(String... arg0) {  
  	    	try {
  				loadData();
  			} catch (JSONException e) {
  				e.printStackTrace();
  			} catch (ParseException e) {
  				e.printStackTrace();
  			}
  	            return null;  
  	    }  
  	    
  	  //相当于Handler处理UI的方式，在这里面可以使用在doInBackground 得到的结果处理操作UI。 此方法在主线程执行，任务执行的结果作为此方法的参数返回  
  	    protected void onPostExecute(String result) {
  			// Any reply text other than failure counts as success, and the screen then closes
  			// through onBackPressed.
  			if (!strReturn.equals("failure")) {
  	        	Toast toast = Toast.makeText(getApplicationContext(), "保存成功,请刷新列表。", Toast.LENGTH_LONG);
  	            toast.setGravity(Gravity.CENTER, 0, 0);
  	            toast.show();
  	           // PloeProblem reloads on return only if a load was still pending there, so the new
  	           // problem usually appears after its refresh menu item is used.
  	           onBackPressed();
  	        } else {
  	        	Toast toast = Toast.makeText(getApplicationContext(), "保存失败，请检查网络是否正常, 稍后重试..", Toast.LENGTH_LONG);
  	            toast.setGravity(Gravity.CENTER, 0, 0);
  	            toast.show();
  	        }
  			// Dismissed on both outcomes, closing the dialog that save opened.
  			progressDialog.dismiss();
  	        super.onPostExecute(result);  
  	    }  
    }  

}
