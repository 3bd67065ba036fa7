/*
 * Shows one site item's description and a grid of its photos, and lets a permitted user add a
 * photo from the camera or the gallery. init reads id, desc and projectId from the intent, and
 * loadData fetches the photos for that id and rebuilds the grid. The add menu opens the picker
 * popup when canAdd is set, otherwise checkPersion asks the server first and opens it on a
 * positive answer. A taken or picked image's path is kept in mCurrentPhotoPath, svaePhoto uploads
 * it as text and reloads the grid, and leaving returns RESULT_OK once an upload has succeeded.
 */
package com.zt.pmstander.sitemanagement;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.App;
import com.zt.HkDialogLoading;
import com.zt.PictureUtil;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.NoScrollGridView;
import com.zt.base.PhotoCheckActivity;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DescActivity extends BaseActivity{
	private TextView desc;
	private RequestQueue mRequestQueue;
	private String parentId;
	private String descStr;
	private DescImageAdapter adapter;
	private NoScrollGridView images;
	private HkDialogLoading alert;
	private String projectId;
	private View parentView;
	private LinearLayout ll_popup;
	
	// 照片路径
	private static final int REQUEST_TAKE_PHOTO = 0;
	private static final int REQUEST_TAKE_GALLERY = 1;
	/**
	 * While the path still equals "nopath", svaePhoto skips reading a file and sends no fileName;
	 * createImageFile or a gallery pick replaces it.
	 */
	private String mCurrentPhotoPath = "nopath";
	private PopupWindow pop = null;
	/**
	 * Stays false until the server answers canAdd true; after that, menu taps open the popup
	 * without asking again.
	 */
	private boolean canAdd;
	/**
	 * Set after the first successful upload and used on exit to decide whether to return
	 * RESULT_OK.
	 */
	private boolean hasAdd;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept as the anchor that the popup is shown against.
		parentView = getLayoutInflater().inflate(R.layout.pmstander_site_desc_activity, null);
		setContentView(parentView);
		init();
	}
	void init(){
		parentId=getIntent().getStringExtra("id");
		descStr=getIntent().getStringExtra("desc");
		projectId=getIntent().getStringExtra("projectId");
		alert=new HkDialogLoading(DescActivity.this);
		//创建一个请求队列，直接用Volley调用;
		mRequestQueue = Volley.newRequestQueue(this);
		desc=(TextView) findViewById(R.id.desc);
		images=(NoScrollGridView) findViewById(R.id.images);
		desc.setText(descStr);
		loadData();
		initPop();
	}
	
	/** Closes the loading dialog and says the request failed; shared by this screen's requests. */
	private final ErrorListener networkError = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			alert.dismiss();
			Toast toast = Toast.makeText(getApplicationContext(),
					"网络错误", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	};

	void loadData(){
		alert.show();
//发送http请求
BaseStringRequest request=new BaseStringRequest(Method.POST,  LoginData.getServerName() + "/pad.do?method=getSiteManagePhotoList", new Listener<String>() {
			@Override
			public void onResponse(final String data) {
				List list= Util.jsonToList(data);
				// A new adapter is built for every response, so a reload after an upload replaces
				// the whole grid instead of appending to it.
				adapter=new DescImageAdapter(DescActivity.this, list,mRequestQueue);
				images.setAdapter(adapter);
				alert.dismiss();
			}
		},networkError){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> data = new HashMap<String, String>();
				data.put("parentId", parentId);
				return data;
			}
		};
		
		mRequestQueue.add(request);
	}
	@Override
	public void onStop() {
		super.onStop();
		mRequestQueue.cancelAll(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mRequestQueue.stop();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.new_menu, menu);

		// setMenuIconVisible can throw any of the reflection exceptions below; each is only
		// printed and the menu is still returned, just without forced icons.
		CommonFunction func = new CommonFunction();
		try {
			func.setMenuIconVisible(menu, true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}// onCreateOptionsMenu

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			App.getInstance().popActivity();
			// The result is set before finish so the calling screen receives it.
			if (hasAdd) {
				setResult(Activity.RESULT_OK);
			}
			finish();
			break;
		case R.id.menu_new:
			if (canAdd) {
				ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.up));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}else{
				// The popup is not opened here; checkPersion opens it from its response if
				// permission is granted.
				checkPersion();
			}
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}// switch
		return res;
	}// onOptionsItemSelected
	void checkPersion(){
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName() + "/pad.do?method=checkSiteAddPermission",
				new Listener<String>() {
					@Override
					public void onResponse(String data) {
						Map map = Util.getMapForJson(data);
						alert.dismiss();
						// A missing key yields the text "null", which parses as false; only
						// "true", in any letter case, grants permission.
						canAdd = Boolean.parseBoolean(map.get("canAdd")+"");
						if (canAdd) {
							ll_popup.startAnimation(AnimationUtils.loadAnimation(DescActivity.this,
									R.anim.up));
							pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
						} else {
							Toast toast = Toast.makeText(
									getApplicationContext(), "您没有权限",
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				}, networkError) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> data = new HashMap<String, String>();
				data.put("projectId", projectId);
				return data;
			}

		};

		mRequestQueue.add(request);
	}
	// 初始化选择弹框
	void initPop() {
		View view = getLayoutInflater().inflate(
				R.layout.item_popupwindows_photo, null);
		// The popup covers the whole screen, so a tap anywhere outside its buttons reaches the
		// parent view below.
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button bt2 = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button bt3 = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				// Clearing the animation resets the slide-up started when the popup was shown.
				ll_popup.clearAnimation();
			}
		});

		// bt1 starts a camera capture through takePhoto, and bt2 opens the gallery picker through
		// getImageFromCamera.
		bt1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getImageFromCamera();
				pop.dismiss();
				ll_popup.clearAnimation();

			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}

	void photoClick(String photoPath){
		Intent itent=new Intent();
		itent.putExtra("photoPath", photoPath);
		itent.setClass(DescActivity.this, PhotoCheckActivity.class);
		startActivity(itent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For a capture, createImageFile has already set mCurrentPhotoPath to the file the camera
		// writes; on cancel that file is deleted, and the gallery refresh runs in both cases.
		if (requestCode == REQUEST_TAKE_PHOTO) {// 拍照
			if (resultCode == RESULT_OK) {
				svaePhoto();
			} else {// 取消拍照
				PictureUtil.deleteTempFile(mCurrentPhotoPath);
			}
			PictureUtil.galleryAddPic(this, mCurrentPhotoPath);// 刷新相册
		} else if (requestCode == REQUEST_TAKE_GALLERY) {// 打开本地
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				// The picker returns a content Uri, but the upload reads a file path, so it is
				// resolved through the media DATA column. A pick that gives no file path uploads
				// nothing and keeps the earlier path.
				String path = getRealPathFromURI(uri);// 绝对路径
				if (path == null) {
					return;
				}
				mCurrentPhotoPath = path;
				svaePhoto();
			}
		}
	}

	void svaePhoto() {
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName() + "/pad.do?method=setSitePhoto",
				new Listener<String>() {
					@Override
					public void onResponse(String data) {
						alert.dismiss();
						Map map = Util.getMapForJson(data);
						boolean success = Boolean.parseBoolean(""
								+ map.get("success"));
						Toast toast;
						if (success) {
							toast = Toast.makeText(getApplicationContext(),
									"保存照片成功", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							hasAdd = true;
							// Marks that a photo was added and reloads the grid so the new photo
							// appears.
							loadData();
						} else {
							toast = Toast.makeText(getApplicationContext(),
									"保存照片失败", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				}, networkError) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				String io = "";
				Map<String, String> data = new HashMap<String, String>();
				// Without a real path, only parentId and imagesrc are sent, with no fileName.
				if (!mCurrentPhotoPath.equals("nopath")) {
					File f = new File(mCurrentPhotoPath);
					// The image is encoded as a string for the form field, and its name gets a
					// prefix, so IMG_1.jpg is sent as android_IMG_1.jpg.
					io = PictureUtil.bitmapToString(mCurrentPhotoPath);
					data.put("fileName", "android_" + f.getName());
				}
				data.put("parentId", parentId);

				data.put("imagesrc", io);
				return data;
			}

		};

		// 添加到请求队列
		mRequestQueue.add(request);
	}

	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// Only the DATA column is requested; a null cursor gives null, which onActivityResult
		// treats as nothing to upload.
		Cursor cursor = this.getContentResolver().query(contentUri, proj, null,
				null, null);
		if (cursor == null) {
			return null;
		}
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// Only the first row's path is used, or null when there is no row.
		String path = cursor.moveToFirst() ? cursor.getString(column_index) : null;
		cursor.close();
		return path;
	}

	private void takePhoto() {// 拍照
		// With EXTRA_OUTPUT set, the camera writes the full image to that file, so the camera
		// branch of onActivityResult reads the stored path and not the result intent.
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			File f = createImageFile();
			takePictureIntent
					.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(f));
			startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void getImageFromCamera() {// 打开本地
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_TAKE_GALLERY);
	}

	private File createImageFile() throws IOException {
		// The file name carries the time to the second.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "examplecorp_" + timeStamp + ".jpg";
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);
		// The path is stored before the camera starts because onActivityResult needs it to upload,
		// delete or register the file.
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		switch (keyCode) {
		// Back behaves like the home button, returning RESULT_OK after an upload, and returns true
		// so the key is consumed.
		case KeyEvent.KEYCODE_BACK:
			App.getInstance().popActivity();
			if (hasAdd) {
				setResult(Activity.RESULT_OK);
			}
			finish();
			break;
		default:
			res = super.onKeyDown(keyCode, event);
			break;
		}

		return res;
	}
}
