/*
 * Lets the user record a good practice with a photo and a description, and posts it to the server
 * under the parent id passed in the intent. A chooser dialog starts either a camera capture or a
 * gallery pick. Both end in onActivityResult, which sets mCurrentPhotoPath and shows a preview
 * scaled to the screen width. submit can be reached from the submit button or the action bar save
 * item. It checks that a photo and text are present, sends both in one POST, and on success
 * returns RESULT_OK and closes.
 */
package com.zt.pm2.projectcheck;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AddGoodMethodActivity extends BaseActivity {
	
	private EditText evalContent;
	private NetworkImageView photo;
	private HkDialogLoading alert;
	/**
	 * Id read from the starting intent and sent unchanged as the parentId parameter; it is null if
	 * the extra is absent.
	 */
	private String parentId;
	/**
	 * Screen width in pixels, used as both the width and height bound when decoding the preview
	 * bitmap.
	 */
	private int screenWidth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm2_check_addgood);
        init();
    }
    
    private void init() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth= metric.widthPixels;
		alert =new HkDialogLoading(this);
		parentId=getIntent().getStringExtra("parentId");
		photo = (NetworkImageView)findViewById(R.id.photo);
		evalContent = (EditText)findViewById(R.id.evalContent);
   	 	AlertDialog.Builder builder = new  AlertDialog.Builder(this);  
	    LayoutInflater inflater = LayoutInflater.from(this);  
	    View layout = inflater.inflate(R.layout.process,null);  
	    builder.setView(layout);  
	}
    
    /**
     * Dispatches clicks by view id; ids not listed are ignored.
     */
    public void onClick(View view) {
		switch (view.getId()) {
		case R.id.takePhoto:
			showDialog();
			break;
		case R.id.photo:
			showPicture();
			break;
		case R.id.submit:
			submit();
			break;
		default:
			break;
		}
	}

    /**
     * Opens the preview screen on the local file path, so it shows whatever mCurrentPhotoPath
     * holds, including the empty string before any photo is chosen.
     */
    private void showPicture() {
    	Intent intent = new Intent(this, PhotoCheckActivity.class);
		intent.putExtra("photoPath", mCurrentPhotoPath);
		intent.putExtra("isNetworkImage", false);
		startActivity(intent);
	}
    
    /**
     * The photo is checked before the text, so with both missing only the photo message appears.
     * The loading dialog stays up until one of the two listeners dismisses it.
     */
    private void submit() {
    	if(TextUtils.isEmpty(mCurrentPhotoPath)){
    		Toast.makeText(this, "照片不能为空!", Toast.LENGTH_SHORT).show();
    	} else if (TextUtils.isEmpty(evalContent.getText())) {
    		Toast.makeText(this, "描述不能为空!", Toast.LENGTH_SHORT).show();
    	} else {
    		alert.show();
    		BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()+"/padPm.do?method=setRecommendPracticeNormal", new  Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					alert.dismiss();
					Intent intent = new Intent();
		    		// RESULT_OK tells the caller that the entry was saved.
		    		setResult(RESULT_OK, intent);
		    		finish();
				}
			},new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					alert.dismiss();
					Toast.makeText(AddGoodMethodActivity.this, "提交失败!", Toast.LENGTH_SHORT).show();
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					String imageSrc=PictureUtil.bitmapToString(mCurrentPhotoPath);
					map.put("parentId", parentId);
					map.put("evalContent", evalContent.getText()+"");
					map.put("imagesrc", imageSrc);
					return map;
				}
    		};
            VolleySingleton.getInstance(this).addToRequestQueue(request);
    	}
    }
    
    /**
     * Index 0 starts a camera capture and index 1 a gallery pick.
     */
    private void showDialog() {
		final String[] items = { "拍照", "相册" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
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
     * Path of the photo to preview and upload; the empty start value is what submit rejects as no
     * photo.
     */
    private String mCurrentPhotoPath = "";
    /**
     * Value restored into mCurrentPhotoPath when a camera capture is cancelled.
     */
    private String mPreviousPhotoPath = "";
    /**
     * Names the file from the current time to the second under the album directory. It sets
     * mCurrentPhotoPath before the camera has written anything, which is why the caller saves the
     * old path first.
     */
    private File createImageFile() throws IOException {
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = timeStampFormat.format(new Date());
        String imageFileName = "sitecheck_" + timeStamp + ".jpg";
        File image = new File(PictureUtil.getAlbumDir(), imageFileName);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }
    
    static final int REQUEST_TAKE_PHOTO = 0;
    private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// Saved before createImageFile overwrites the current path, so that a cancel can go
			// back to it.
			mPreviousPhotoPath = mCurrentPhotoPath;
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
			startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
	static final int REQUEST_TAKE_GALLERY = 1;
	/**
	 * Opens a picker limited to image types; its result arrives under REQUEST_TAKE_GALLERY.
	 */
	protected void getImageFromCamera() {
		Intent getImage = new Intent(Intent.ACTION_PICK);
		getImage.setType("image/*");
		startActivityForResult(getImage, REQUEST_TAKE_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap = null;
		if (requestCode == REQUEST_TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {
				// The camera wrote into the file reserved by createImageFile, so mCurrentPhotoPath
				// already names the new photo.
				bitmap = PictureUtil.getBitmapNotDegree(mCurrentPhotoPath, screenWidth, screenWidth);
				photo.setVisibility(View.VISIBLE);
				photo.setImageBitmap(bitmap);
			} else {
				// A cancelled capture deletes the file reserved for it and keeps the earlier photo.
				PictureUtil.deleteTempFile(mCurrentPhotoPath);
				mCurrentPhotoPath = mPreviousPhotoPath;
			}
		} else if(requestCode == REQUEST_TAKE_GALLERY){
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				// The gallery URI is turned into a file path so that preview and upload work the
				// same way as for camera photos. A pick that gives no file path keeps the earlier
				// photo.
				String path = PictureUtil.getRealPathFromURI(this,uri);
				if (path == null) {
					return;
				}
				mCurrentPhotoPath = path;
				bitmap = PictureUtil.getBitmapNotDegree(mCurrentPhotoPath, screenWidth, screenWidth);
				photo.setVisibility(View.VISIBLE);
				photo.setImageBitmap(bitmap);
			}
		}
	}
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The save item's action view gets its own click listener, which runs the same submit as
		// the button.
		getMenuInflater().inflate(R.menu.save_menu1, menu);
		MenuItem menuItem = menu.findItem(R.id.menu_save);
		TextView btn1 = (TextView) menuItem.getActionView().findViewById(
				R.id.action_save);
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
		return true;
	}
}
