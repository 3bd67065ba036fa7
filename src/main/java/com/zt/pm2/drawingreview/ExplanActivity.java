/*
 * Shows the details of the drawing briefing stage and its two photos, and lets a permitted user
 * replace either photo from the camera or the gallery. A tap records photoType; if cando is not
 * yet true, loadPermission asks the server and opens the source dialog only on approval. The
 * chosen image goes to PhotoPreviewActivity with the stage id and upload path. Only a RESULT_OK
 * from that preview shows the new local image. photoType and mCurrentPhotoPath carry state across
 * these asynchronous steps.
 */
package com.zt.pm2.drawingreview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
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
import com.zt.data.SerializableMap;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ExplanActivity extends BaseActivity {
	/**
	 * Request codes that onActivityResult uses to tell the camera, gallery and preview results
	 * apart.
	 */
	static final int REQUEST_TAKE_PHOTO = 0;
	static final int REQUEST_TAKE_GALLERY=1;
	static final int REQUEST_PREVIEW=2;
	/**
	 * Set by createImageFile before the camera starts, or by a gallery pick. It is read when the
	 * preview opens and again when the preview returns.
	 */
	private String mCurrentPhotoPath = "";
	/**
	 * True while the matching photo is still the server URL from item. It turns false once a local
	 * file replaces it, so PhotoCheckActivity is told how to load photoPath.
	 */
	private boolean isNetworkImage1 = true;
	private boolean isNetworkImage2 = true;
	private Map item;
	// 0 = explanation photo, 1 = explanation sign photo
	private int photoType;
	private NetworkImageView explanationPhoto;
	private NetworkImageView explanationSignPhoto;
	private TextView text;
	private HkDialogLoading alert;
	private String id;
	private int screenWidth;
	/**
	 * Starts false and is set only by the permission response. Once it is true, later taps skip
	 * the server check.
	 */
	private boolean cando;
	private String projectId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_dr_explan);
		init();
	}
	private void init() {
		alert=new  HkDialogLoading(this);
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Used as both the target width and the target height when the previewed photo is decoded
		// to a bitmap.
		screenWidth = metric.widthPixels;
		SerializableMap serializableMap=(SerializableMap)this.getIntent().getExtras().get("map");
		item=serializableMap.getMap();
		// Appending "" makes a missing key become the string "null" rather than a null reference.
		id=item.get("id")+"";
		projectId=item.get("projectId")+"";
		text=(TextView)this.findViewById(R.id.text);
		explanationPhoto=(NetworkImageView)this.findViewById(R.id.explanationPhoto);
		explanationSignPhoto=(NetworkImageView)this.findViewById(R.id.explanationSignPhoto);
		text.setText("交底日期:"+item.get("explanationDate")+"\n"+
					 "交底人:"+item.get("explanationMan")+"\n"+
					 "交底内容:"+item.get("explanationContent")+"\n"+
					 "会议室电脑、投影准备:"+item.get("computer")+"\n"+
					 "被交底人员:"+item.get("beExplanationMan")+"\n"+
					 "交底会综合评价 :"+item.get("explanationResult"));
		// A photo view is made visible and loaded from its URL only when the map holds a non-empty
		// value for it.
		if(!item.get("explanationPhoto").equals("")){
			explanationPhoto.setVisibility(View.VISIBLE);
			explanationPhoto.setImageUrl(""+item.get("explanationPhoto"), VolleySingleton.getInstance(this).getImageLoader());
		}
		if(!item.get("explanationSignPhoto").equals("")){
			explanationSignPhoto.setVisibility(View.VISIBLE);
			explanationSignPhoto.setImageUrl(""+item.get("explanationSignPhoto"), VolleySingleton.getInstance(this).getImageLoader());
		} 
	}
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.takeExplanationPhoto:
			// photoType is set before either branch, so the dialog, the permission callback and
			// the later results all know which photo slot is meant.
			photoType=0;
			if(cando){
				showDialog();
			}else{
				loadPermission();
			}
			break;
		case R.id.explanationPhoto:
			photoType=0;
			showPicture();
			break;
		case R.id.takeExplanationSignPhoto:
			photoType=1;
			if(cando){
				showDialog();
			}else{
				loadPermission();
			}
			break;
		case R.id.explanationSignPhoto:
			photoType=1;
			showPicture();
			break;
		default:
			break;
		}
	}
	/**
	 * Opens the viewer with the slot's current path or URL, plus the flag that says whether that
	 * value is a network image.
	 */
	private void showPicture() { 
		Intent intent=new Intent(this,PhotoCheckActivity.class);
		if(photoType==0){
			intent.putExtra("photoPath", ""+item.get("explanationPhoto"));
			intent.putExtra("isNetworkImage", isNetworkImage1);
		}else if(photoType==1){
			intent.putExtra("photoPath", ""+item.get("explanationSignPhoto"));
			intent.putExtra("isNetworkImage", isNetworkImage2);
		}
		this.startActivity(intent);
	}
	private void showDialog() {
		String [] items=new String[]{"拍照","相册"};
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Choice 0 launches the camera and choice 1 launches the gallery pick.
				if(which==0){
					dispatchTakePictureIntent();
				}else if(which==1){
					getImageFromCamera();
				}
			}
		});
		builder.create().show();
	}
	/**
	 * Names the file from the current time, for example sitecam_yyyyMMdd_HHmmss.jpg, so two shots
	 * within the same second get the same name. Storing the path here lets the result handler find
	 * where the camera wrote.
	 */
	private File createImageFile() throws IOException {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = format.format(new Date());
		String imageFileName = "sitecam_" + timeStamp + ".jpg";
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}
	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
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
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		if (requestCode == REQUEST_TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {
				// The preview receives the slot type, the stage id, the local path and the
				// relative upload path. It alone decides whether the photo is kept.
				Intent intent=new Intent(this, PhotoPreviewActivity.class);
				SerializableMap myMap=new SerializableMap();
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("photoType", photoType);
				map.put("id", id);
				myMap.setMap(map);
				Bundle bundle=new Bundle();
				bundle.putSerializable("map", myMap);
				intent.putExtras(bundle);
				intent.putExtra("mCurrentPhotoPath", mCurrentPhotoPath);
				intent.putExtra("url", "/padPm.do?method=saveDrawExplanPhoto");
				startActivityForResult(intent,REQUEST_PREVIEW);
				// Registers the new shot with the media gallery after the preview has been
				// started.
				PictureUtil.galleryAddPic(this, mCurrentPhotoPath);
			}else{
				// A cancelled or failed capture deletes the empty target file made by
				// createImageFile.
				PictureUtil.deleteTempFile(mCurrentPhotoPath);
			}
		} else if(requestCode==REQUEST_TAKE_GALLERY){ 
			if (resultCode == RESULT_OK) {
				Uri uri=data.getData();
				// A pick that gives no file path keeps the earlier photo.
				String path = PictureUtil.getRealPathFromURI(this, uri);
				if (path == null) {
					return;
				}
				mCurrentPhotoPath = path;
				Intent intent=new Intent(this, PhotoPreviewActivity.class);
				SerializableMap myMap=new SerializableMap();
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("photoType", photoType);
				map.put("id", id);
				myMap.setMap(map);
				Bundle bundle=new Bundle();
				bundle.putSerializable("map", myMap);
				intent.putExtras(bundle);
				intent.putExtra("mCurrentPhotoPath", mCurrentPhotoPath);
				intent.putExtra("url", "/padPm.do?method=saveDrawExplanPhoto");
				startActivityForResult(intent,REQUEST_PREVIEW);
			}
		}else if(requestCode==REQUEST_PREVIEW){
			if (resultCode == RESULT_OK){
				// Runs only after the preview succeeds. It writes the local path into item, so
				// later taps on the photo open the local file rather than the old URL.
				Bitmap bitmap=PictureUtil.getBitmapNotDegree(mCurrentPhotoPath,screenWidth,screenWidth);
				if(photoType==0){
					isNetworkImage1=false;
					item.put("explanationPhoto", mCurrentPhotoPath);
					explanationPhoto.setVisibility(View.VISIBLE);
					explanationPhoto.setImageBitmap(bitmap);
				}else if(photoType==1){
					isNetworkImage2 = false;
					item.put("explanationSignPhoto", mCurrentPhotoPath);
					explanationSignPhoto.setVisibility(View.VISIBLE);
					explanationSignPhoto.setImageBitmap(bitmap);
				}
			}
		}
	}
	/**
	 * Posts projectId and the permission name to checkPermission. Boolean.parseBoolean is true
	 * only for "true" in any case, so a missing canDo, which prints as "null", denies access. On a
	 * network error the dialog closes and cando stays false without any message.
	 */
	void loadPermission(){
		alert.show();
		BaseStringRequest loginReq = new BaseStringRequest(Request.Method.POST,LoginData.getServerName()+ "/padPm.do?method=checkPermission",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) { 
						alert.dismiss();
						Map map=Util.getMapForJson(response);
						cando= Boolean.parseBoolean(map.get("canDo")+"");
						if(cando){
							showDialog();
						}else{
							Toast.makeText(ExplanActivity.this, "您没有权限", Toast.LENGTH_SHORT).show();
						}
					} 
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {  
						alert.dismiss();
					}
				})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError { 
				Map<String, String> data = new HashMap<String, String>();
				data.put("projectId", projectId);
				data.put("permission", "pm2DrawingExplan");
				return data;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(loginReq);
	}
}
