/*
 * Builds a form that reports a problem under the record passed as "parentId". Check types load
 * once; each entry maps a type label to a JSON array of content options. whichType links the type
 * dialog to the content dialog. A photo comes either from the camera, written to a new timestamped
 * file, or from the gallery. mCurrentPhotoPath and mPreviousPhotoPath let a cancelled capture roll
 * back to the earlier photo. submit validates the photo, description, content and type, then posts
 * all fields plus the photo encoded by PictureUtil.bitmapToString. Success returns RESULT_OK and
 * finishes.
 */
package com.zt.pm2x.projectcheck;

import android.app.Activity;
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
import com.android.volley.Request.Method;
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

/**
 * 新增问题
 * 
 */
public class AddProblemActivity extends BaseActivity{

	/**
	 * Shows a local bitmap through setImageBitmap; it is made visible once a photo is chosen.
	 */
	private NetworkImageView photo;
	private EditText problemDescribe;
	private EditText punishment;
	private EditText deposit;
	private EditText endDays ;
	private TextView checkType;
	private TextView checkContent;
	private String parentId;
	/**
	 * Null until getCheckType answers; showCheckTypeDialog returns early until then.
	 */
	private List  checkList;
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	static final int REQUEST_TAKE_PHOTO = 0;
	static final int REQUEST_TAKE_GALLERY = 1;
	/**
	 * An empty path means no photo yet, and submit rejects that. mPreviousPhotoPath holds the path
	 * from before the latest capture attempt so it can be restored.
	 */
	private String mCurrentPhotoPath = "";
	private String mPreviousPhotoPath = "";
	private HkDialogLoading alert;
	/**
	 * Used as both the width and height bound when decoding previews.
	 */
	private int screenWidth;
	private String[] checkTypeArr;
	/**
	 * Starts at 0 and indexes checkList. The first pick of index 0 does not clear content, but
	 * content is still empty then.
	 */
	private int whichType = 0;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_check_addproblem);
		init();
	}
	
	private void init()
	{
		// Volley delivers the response later on the main thread, after init has found the views.
		loadType();
		 DisplayMetrics metric = new DisplayMetrics();
	     getWindowManager().getDefaultDisplay().getMetrics(metric);
	     screenWidth = metric.widthPixels;
		alert = new HkDialogLoading(this);
		parentId = getIntent().getStringExtra("parentId");
		photo = (NetworkImageView)findViewById(R.id.photo);
		problemDescribe = (EditText)findViewById(R.id.problemDescribe);
		punishment =(EditText)findViewById(R.id.punishment);
		deposit = (EditText)findViewById(R.id.deposit);
		endDays = (EditText)findViewById(R.id.endDays);
		checkType = (TextView)findViewById(R.id.checkType);
		checkContent = (TextView)findViewById(R.id.checkContent);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.process, null);
		builder.setView(view);
	}
	
	/**
	 * Routes taps by view id; submit is reachable both here and from the menu's Save action.
	 */
	public void onClick(View view)
	{
		switch(view.getId())
		{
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
		}
	}
	
	private void  showPicture()
	{
		Intent intent = new Intent(this,PhotoCheckActivity.class);
		// Before any photo is chosen this passes an empty path.
		intent.putExtra("photoPath", mCurrentPhotoPath);
		intent.putExtra("isNetworkImage", false);
		startActivity(intent);
	}
	
	private void loadType()
	{
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName() + "/padPm.do?method=getCheckType", new Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						checkList = Util.jsonToList(response);
						// Same shape as the check-type list: each element's first key is the
						// label, and index i in checkTypeArr matches index i in checkList.
						checkTypeArr = new String[checkList.size()];
						for(int i=0;i<checkList.size();i++)
						{
							Map temp = (Map)checkList.get(i);
							String key = temp.keySet().iterator().next().toString();
							checkTypeArr[i] = key;
						}
					}
					
				}, null);
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
	
	private void submit()
	{
		// Checks run in order; the first empty field shows its toast and stops submit.
		if(TextUtils.isEmpty(mCurrentPhotoPath))
		{
			Toast.makeText(this, "照片不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(TextUtils.isEmpty(problemDescribe.getText()))
		{
			Toast.makeText(this, "描述不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(checkContent.getText()))
		{
			Toast.makeText(this, "检查内容不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(checkType.getText()))
		{
			Toast.makeText(this, "检查类别不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName() + "/padPm.do?method=setProjectProblemDesc", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						alert.dismiss();
						Intent intent = new Intent();
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
					
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast.makeText(AddProblemActivity.this, "提交失败!", Toast.LENGTH_SHORT).show();
					}
				}){
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						// This runs when Volley builds the request body, not inside submit, so the
						// image file is read and encoded at send time.
						String imageSrc = PictureUtil.bitmapToString(mCurrentPhotoPath);
						map.put("parentId", parentId);
						map.put("problemDescribe", ""+problemDescribe.getText());
						map.put("punishment", ""+punishment.getText());
						map.put("deposit", ""+deposit.getText());
						map.put("endDays", ""+endDays.getText());
						map.put("checkContent", ""+checkContent.getText());
						map.put("checkType",""+checkType.getText());
						map.put("imagesrc", imageSrc);
						return map;
					}
			
		};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}
	
	private void  showCheckTypeDialog()
	{
		if(checkList == null)
		{
			return;
		}
		
		AlertDialog.Builder builder= new AlertDialog.Builder(this);
		builder.setTitle("请选择检查类别").setItems( checkTypeArr, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Content belongs to one type, so it is cleared only when the type changes;
				// picking the same type again keeps it.
				if (which != whichType) {
					checkContent.setText("");
				}
				checkType.setText(checkTypeArr[which]);
				whichType = which;
			}
			
		});
		builder.create().show();
	}
	
	private void  showCheckContentDialog()
	{
		// With no type chosen, tapping content does nothing.
		if(!TextUtils.isEmpty(checkType.getText()))
		{
			try {
				// whichType indexes checkList in the same order as checkTypeArr, so this map holds
				// the chosen label. Picking another type clears checkContent.
				Map checkContenMap = (Map)checkList.get(whichType);
				// The value stored under the type label is the options array. For example, an
				// entry {"X": ["a","b"]} lists "a" and "b".
				JSONArray jsonArr = (JSONArray)checkContenMap.get(checkType.getText());
				final String[] checkContentArr = new String[jsonArr.length()];
				for(int i=0;i<jsonArr.length();i++)
				{
					checkContentArr[i] = jsonArr.getString(i);
				}
				AlertDialog.Builder builder= new AlertDialog.Builder(this);
				builder.setTitle("请选择检查内容").setItems( checkContentArr, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						checkContent.setText(checkContentArr[which]);
					}
					
				});
				builder.create().show();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void showDialog() {
		// Index 0 opens the camera, index 1 the gallery.
		String[] choose = new String[] { "拍照", "相册" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(choose, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					dispatchTakePictureIntent();
				} else if (which == 1) {
					// getImageFromCamera opens the image picker (ACTION_PICK) and returns under
					// REQUEST_TAKE_GALLERY.
					getImageFromCamera();
				}
			}
		});
		builder.create().show();
	}
	
	private File createImageFile() throws IOException {
		// Create an image file name
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
		// Names have one-second resolution, so two captures within the same second get the same
		// file name.
		String timeStamp = df.format(new Date());
		String imageFileName = "zhongtian_" + timeStamp + ".jpg";
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);
		// The path is switched before the camera starts, so onActivityResult finds the new file in
		// mCurrentPhotoPath and the old one in mPreviousPhotoPath.
		mPreviousPhotoPath = mCurrentPhotoPath;
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			File photoFile = createImageFile();
			// The camera writes the full image to this file. The result intent is not read for the
			// photo.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(photoFile));
			startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
		} catch (IOException ex) {
			// If the file cannot be created, the camera is not launched.
			ex.printStackTrace();
		}
	}
	
	protected void getImageFromCamera() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_TAKE_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {
				// Decodes the file within a screenWidth by screenWidth bound for the preview.
				Bitmap roundBmp = PictureUtil.getBitmapNotDegree(mCurrentPhotoPath, screenWidth, screenWidth);
				photo.setVisibility(View.VISIBLE);
				photo.setImageBitmap(roundBmp);
			} else {
				// A cancelled or failed capture deletes the file created for it and restores the
				// earlier path.
				PictureUtil.deleteTempFile(mCurrentPhotoPath);
				mCurrentPhotoPath = mPreviousPhotoPath;
			}
		} else if (requestCode == REQUEST_TAKE_GALLERY) {
			if (resultCode == RESULT_OK) {
				Uri selectedImageUri = data.getData();
				// A picked image replaces the path with the file path resolved from its URI. That
				// path is both previewed and later uploaded. A pick that gives no file path keeps
				// the earlier photo.
				String path = PictureUtil.getRealPathFromURI(this,selectedImageUri);
				if (path == null) {
					return;
				}
				mCurrentPhotoPath = path;
				Bitmap roundBmp = PictureUtil.getBitmapNotDegree(mCurrentPhotoPath, screenWidth, screenWidth);
				photo.setVisibility(View.VISIBLE);
				photo.setImageBitmap(roundBmp);
			}
		}
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save_menu1, menu);
	    MenuItem item = menu.findItem(R.id.menu_save);  
	    TextView btn1 = (TextView) item.getActionView().findViewById(R.id.action_save);
	    btn1.setOnClickListener(new View.OnClickListener(){
	    	  @Override
		    	public void onClick(View view) {
	    		  submit();
	    	  }
	      });
		return true;
	}
}
