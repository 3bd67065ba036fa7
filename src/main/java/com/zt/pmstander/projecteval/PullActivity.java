/*
 * Shows the photos attached to one pull record and lets a user with permission add more from the
 * camera or the gallery. init copies the record fields from the launching Intent into the text
 * views, binds PullAdapter to listData and calls loadData, which fetches the existing photos by
 * id. Picking a photo source starts another activity. onActivityResult then sets mCurrentPhotoPath
 * and calls svaePhoto, which posts the image with the record id as parentId and puts the server's
 * reply at the top of listData. listData is shared by the adapter and both response handlers, and
 * onStop cancels queued requests tagged with this activity.
 */
package com.zt.pmstander.projecteval;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.PictureUtil;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.NoScrollGridView;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PullActivity extends BaseActivity {

	private TextView tv_evalName, tv_pullType, tv_desc,tv_checkDate;
	private HkDialogLoading alert;
	private RequestQueue mRequestQueue;
	/**
	 * id is the only field sent to the server, as id when loading and as parentId when uploading;
	 * evalName, remarks, evalDate and pullType only fill the text views.
	 */
	private String id,evalYear,pullType,projectId,evalDate,remarks,evalName;
	/**
	 * Raw list of maps shared with PullAdapter; every change is followed by notifyDataSetChanged
	 * so the grid redraws.
	 */
	private List listData;
	private PullAdapter adapter;
	private NoScrollGridView images;
	/**
	 * These request codes let onActivityResult tell a camera result from a gallery result.
	 */
	private static final int REQUEST_TAKE_PHOTO = 0;
	private static final int REQUEST_TAKE_GALLERY = 1;
	/**
	 * While this holds the "nopath" marker, svaePhoto sends no fileName and an empty imagesrc;
	 * createImageFile or a gallery pick replaces it.
	 */
	private String mCurrentPhotoPath = "nopath";
	/**
	 * Built on the first camera() call and reused after that, so the chooser's items and listener
	 * are set up once.
	 */
	private AlertDialog.Builder builder;
	/**
	 * Read from the "canDo" extra with a default of false, so an Intent without it blocks adding
	 * photos.
	 */
	boolean canDo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm_projecteval_pull);
		init();
	}

	/**
	 * The list and queue must exist before PullAdapter is created, and the adapter is bound before
	 * loadData so the response can notify it.
	 */
	void init() {
		listData = new ArrayList();
		mRequestQueue = Volley.newRequestQueue(this);
		alert = new HkDialogLoading(this);

		Intent intent = getIntent();
		canDo=intent.getBooleanExtra("canDo", false);
		evalYear=intent.getStringExtra("evalYear");
		id = intent.getStringExtra("id");
		pullType=intent.getStringExtra("pullType");
		projectId=intent.getStringExtra("projectId");
		evalDate=intent.getStringExtra("evalDate");
		remarks=intent.getStringExtra("remarks");
		evalName=intent.getStringExtra("evalName");

		tv_evalName = (TextView) findViewById(R.id.tv_evalName);
		tv_pullType = (TextView) findViewById(R.id.tv_pullType);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		tv_checkDate = (TextView) findViewById(R.id.tv_checkDate);

		images = (NoScrollGridView) findViewById(R.id.images);
		
		tv_evalName.setText(evalName);
		tv_desc.setText(remarks);
		tv_checkDate.setText(evalDate);
		tv_pullType.setText(pullType);
		adapter = new PullAdapter(this, listData, mRequestQueue);
		images.setAdapter(adapter);
		loadData();
	}

	/**
	 * Shows the loading dialog, posts the record id and dismisses the dialog on both success and
	 * failure.
	 */
	void loadData() {
		alert.show();
		BaseStringRequest strReq = new BaseStringRequest(Request.Method.POST, 
				LoginData.getServerName() + "/pad.do?method=getPullPhotoList",
				new Response.Listener<String>() {
					public void onResponse(String response) {
						List<Map<String, Object>> result = Util.jsonToList(response);
						// Appends to what listData already holds; init calls this once, on an
						// empty list.
						listData.addAll(result);
						adapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, 
				new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
					Toast toast = Toast.makeText(getApplicationContext(),
								"获取数据失败", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", id);
				return params;
			}
		};
		mRequestQueue.add(strReq);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.takephoto_menu, menu);
		// A failure to force menu icons visible is only printed, and the menu is still returned.
		CommonFunction commFuntion = new CommonFunction();
		try {
			commFuntion.setMenuIconVisible(menu, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Only the camera item is handled here; any other id goes to the base class.
		switch (item.getItemId()) {
		case R.id.menu_camera:
				camera();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	/**
	 * Without canDo, only a permission toast is shown. Otherwise the chooser maps index 0 to
	 * takePhoto and index 1 to the gallery picker.
	 */
	void camera() {
		if(!canDo){
			Toast toast = Toast.makeText(getApplicationContext(),"您没有权限", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else{
			if (builder == null) {
				final String[] arr = new String[] { "拍照", "相册" };
				builder = new AlertDialog.Builder(this).setTitle("请选择")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setItems(arr, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									takePhoto();
								}else if(which==1){
									getImageFromCamera();
								}
								dialog.dismiss();
							}
						});
			}
			builder.show();
		}

	}
	/**
	 * For the camera, a successful result uploads the file at mCurrentPhotoPath and a cancelled
	 * one deletes the temp file; galleryAddPic is then called with that path in both cases.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 拍照
		if (requestCode == REQUEST_TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {
				svaePhoto();
			} else {
				PictureUtil.deleteTempFile(mCurrentPhotoPath);
			}
			PictureUtil.galleryAddPic(this, mCurrentPhotoPath);
		} else if (requestCode == REQUEST_TAKE_GALLERY) {
			if (resultCode == RESULT_OK) {
				// 处理选择的图库照片
				Uri selectedImage = data.getData();// 原始照片
				// Replaces the camera path, so svaePhoto reads the picked album file instead. A pick
				// that gives no file path uploads nothing and keeps the earlier path.
				String path = getRealPathFromURI(selectedImage);
				if (path == null) {
					return;
				}
				mCurrentPhotoPath = path;
				svaePhoto();
			}
		}
	}

	/**
	 * Volley calls getParams when it builds the request body, so the image is read from whatever
	 * mCurrentPhotoPath holds at that moment.
	 */
	void svaePhoto() {
		alert.show();
		BaseStringRequest strReq = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName() + "/pad.do?method=setPullPhoto",
				new Response.Listener<String>() {
					public void onResponse(String response) {
						alert.dismiss();
						// The reply is parsed as a single map and inserted at index 0, so the new
						// photo shows first.
						Map map = Util.getMapForJson(response);
						listData.add(0,map);
						adapter.notifyDataSetChanged();
					}
				}, 
				new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Toast toast = Toast.makeText(getApplicationContext(),"网络错误", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						alert.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// result stays empty when there is no path, so imagesrc is sent as an empty
				// string.
				String result="";
				Map params = new HashMap<String, String>();
				if(!mCurrentPhotoPath.equals("nopath")){
					File file = new File(mCurrentPhotoPath);
					result = PictureUtil.bitmapToString(mCurrentPhotoPath);
					// The name is the file's last path part with a prefix, so zhongtian_x.jpg is
					// sent as android_zhongtian_x.jpg.
					params.put("fileName", "android_"+file.getName());
				}
				
				params.put("parentId", id);
				params.put("imagesrc", result);
				return params;
			}
		};
		mRequestQueue.add(strReq);
	}

	/**
	 * Resolves a content URI to a file path through the MediaStore DATA column. It returns null
	 * when the cursor is null or has no row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null,
				null);
		if (cursor == null) {
			return null;
		}
		try {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// moveToFirst is false on an empty cursor, which is what makes a pick with no row
			// return null.
			return cursor.moveToFirst() ? cursor.getString(column_index) : null;
		} finally {
			// Closing in finally also releases the cursor when getColumnIndexOrThrow throws.
			cursor.close();
		}
	}

	/**
	 * 拍照选择照片
	 */
	private void takePhoto() {
		// createImageFile sets mCurrentPhotoPath before the camera starts, so the camera branch of
		// onActivityResult can find the file. An IOException is only printed and no camera is
		// launched.
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(createImageFile()));
			startActivityForResult(takePictureIntent,
					REQUEST_TAKE_PHOTO);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从图库获取
	 */
	protected void getImageFromCamera() {
		// The picked image comes back under REQUEST_TAKE_GALLERY, and the path is then taken from
		// its URI.
		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
		openAlbumIntent.setType("image/*");
		startActivityForResult(openAlbumIntent, REQUEST_TAKE_GALLERY);
	}

	/**
	 * Only builds the path and stores it in mCurrentPhotoPath; the File constructor does not
	 * create anything on disk.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		// The timestamp has one-second resolution, so two shots in the same second get the same
		// name.
		String imageFileName = "zhongtian_" + timeStamp + ".jpg";
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    // Cancels every queued request tagged with this activity once it is no longer visible.
	    mRequestQueue.cancelAll(this);
	} 
}
