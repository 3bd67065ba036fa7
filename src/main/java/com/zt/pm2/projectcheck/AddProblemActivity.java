/*
 * Lets the user report a problem found in a check and posts it under the parent id passed in the
 * intent. The report holds a photo, a description, penalty fields, a check type and a check
 * content. Check types are fetched from the server when the screen opens. The content choices
 * depend on the chosen type, and choosing another type clears the content. Photo capture and
 * gallery pick both go through onActivityResult, which sets mCurrentPhotoPath and shows a scaled
 * preview. submit requires a photo and a description, sends every field as text, and returns
 * RESULT_OK when the server answers.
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
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AddProblemActivity extends BaseActivity {
	
	private EditText problemDescribe;
	private EditText punishment;
	private EditText deposit;
	private EditText endDays;
	private TextView checkType;
	private TextView checkContent;
	private NetworkImageView photo;
	private HkDialogLoading alert;
	private String parentId;
	/**
	 * Parsed check-type response, one map per type. It stays null until the response from loadType
	 * arrives, and that null check gates the type dialog.
	 */
	private List checkList;
	/**
	 * Type names in checkList order, used as the items of the type dialog, so a dialog index is
	 * also a checkList index.
	 */
	private String[] checkTypeArr;
	/**
	 * Index in checkList of the chosen type; it is 0 before any choice is made.
	 */
	private int whichType=0;
	private int screenWidth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm2_check_addproblem);
        init();
    }
    
    private void init() {
    	// Requested first so the list can be ready before the user opens the type dialog. The
    	// request has no error listener, so a failed load leaves checkList null and the type
    	// dialog does nothing.
    	loadType();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth= metric.widthPixels;
		alert =new HkDialogLoading(this);
		parentId=getIntent().getStringExtra("parentId");
		photo = (NetworkImageView)findViewById(R.id.photo);
		problemDescribe = (EditText)findViewById(R.id.problemDescribe);
		punishment = (EditText)findViewById(R.id.punishment);
		deposit = (EditText)findViewById(R.id.deposit);
		endDays = (EditText)findViewById(R.id.endDays);
		checkType = (TextView)findViewById(R.id.checkType);
		checkContent = (TextView)findViewById(R.id.checkContent);
   	 	AlertDialog.Builder builder = new  AlertDialog.Builder(this);  
	    LayoutInflater inflater = LayoutInflater.from(this);  
	    View layout = inflater.inflate(R.layout.process,null);  
	    builder.setView(layout);  
	}
    
    /**
     * Dispatches clicks by view id; the type and content fields each open their own chooser.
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
		case R.id.checkType:
			showCheckTypeDialog();
			break;
		case R.id.checkContent:
			showCheckContentDialog();
			break;
		default:
			break;
		}
	}

    private void showPicture() {
    	Intent intent = new Intent(this, PhotoCheckActivity.class);
		intent.putExtra("photoPath", mCurrentPhotoPath);
		intent.putExtra("isNetworkImage", false);
		startActivity(intent);
	}
    
    /**
     * Fetches the check types, then fills checkList and checkTypeArr from the response.
     */
    private void loadType() {
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()+"/padPm.do?method=getCheckType", new  Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// each entry is a map whose first key is the check type name
				checkList=Util.jsonToList(response);
				checkTypeArr=new String[checkList.size()];
				for(int i=0;i<checkList.size();i++){
					Map map=(Map)checkList.get(i);
					// Only the first key returned by each map's iterator is used, so every map
					// adds exactly one name.
					String str=map.keySet().iterator().next().toString();
					checkTypeArr[i]=str;
				}
			}
		},null);
        VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
    
    /**
     * Only the photo and the description are checked; punishment, deposit, end days, type and
     * content may be sent empty. A failure only closes the loading dialog and leaves the form as
     * it was.
     */
    private void submit() {
    	if(TextUtils.isEmpty(mCurrentPhotoPath)){
    		Toast.makeText(this, "照片不能为空!", Toast.LENGTH_SHORT).show();
    	} else if (TextUtils.isEmpty(problemDescribe.getText())) {
    		Toast.makeText(this, "描述不能为空!", Toast.LENGTH_SHORT).show();
    	} else {
    		alert.show();
    		BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()+"/padPm.do?method=setProjectProblemDesc", new  Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					alert.dismiss();
					Intent intent = new Intent();
		    		setResult(RESULT_OK, intent);
		    		finish();
				}
			},new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					alert.dismiss();
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					String imageSrc=PictureUtil.bitmapToString(mCurrentPhotoPath);
					map.put("parentId", parentId);
					map.put("problemDescribe", problemDescribe.getText()+"");
					map.put("punishment", punishment.getText()+"");
					map.put("deposit", deposit.getText()+"");
					map.put("endDays", endDays.getText()+"");
					map.put("checkContent", checkContent.getText()+"");
					map.put("checkType", checkType.getText()+"");
					map.put("imagesrc", imageSrc);
					return map;
				}
    		};
            VolleySingleton.getInstance(this).addToRequestQueue(request);
    	}
    }
    
    /**
     * Does nothing until the check types have loaded.
     */
    private void showCheckTypeDialog() {
		if (checkList != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择检查类别").setItems(checkTypeArr, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The content is cleared when the index changes or when the shown type differs
					// from the picked name. For example, with whichType at its start value 0 and
					// no type shown, picking index 0 still clears, because the empty text differs
					// from the name. Picking the same type again keeps the content.
					if (which != whichType || !checkTypeArr[which].equals(checkType.getText().toString())) {
						checkContent.setText("");
					}
					checkType.setText(checkTypeArr[which]);
					whichType = which;
				}
			});
			builder.create().show();
		}
	}
    
    private void showCheckContentDialog() {
		// A type can only be shown after checkList has loaded, so checkList is non-null past this
		// check. The choices come from the JSON array that the chosen type's map stores under the
		// shown type name.
		if (!TextUtils.isEmpty(checkType.getText())) {
			try {
				Map checkContenMap = (Map) checkList.get(whichType);
				JSONArray jsonArr = (JSONArray) checkContenMap.get(checkType.getText());
				final String[] checkContentArr = new String[jsonArr.length()];
				for(int i = 0;i<jsonArr.length();i++){
					checkContentArr[i] = jsonArr.getString(i);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("请选择检查内容").setItems(checkContentArr, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choosing a different type later clears the content picked here.
						checkContent.setText(checkContentArr[which]);
					}
				});
				builder.create().show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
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
     * Builds a file name from the current time to the second under the album directory. It sets
     * mCurrentPhotoPath to that name before the camera has written anything.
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
		// Taken before createImageFile replaces the current path, so a cancel can restore it.
		mPreviousPhotoPath = mCurrentPhotoPath;
		try {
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
				// already names the new photo. Both decode bounds are the screen width.
				bitmap = PictureUtil.getBitmapNotDegree(mCurrentPhotoPath, screenWidth, screenWidth);
				photo.setVisibility(View.VISIBLE);
				photo.setImageBitmap(bitmap);
			} else {
				// Without a result, the reserved file is deleted and the path goes back to the
				// saved value, which may be the empty string.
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
		// the submit button.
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
