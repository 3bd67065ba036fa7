/*
 * Builds a screen that records one check entry and posts it to the server. On start it fetches a
 * list of check items, and the reply fills three parallel arrays. Dialogs then let the user pick
 * one item and a yes or no rectification flag. The user adds a photo from the camera or the
 * gallery and types a description. save validates these inputs and asks for confirmation, and
 * saveToServer posts them using the item index and the photo path kept in fields. The request
 * queue is cancelled on stop and stopped on destroy.
 */
package com.zt.pmstander.majorsolutions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.zt.data.LoginData;
import com.zt.pmstander.PMprojectCheckPictureActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolutionCheckAddActivity extends BaseActivity {

	private HkDialogLoading alert;
	private RequestQueue mRequestQueue;
	
	private Button takephoto;
	private Button getphoto;
	private ImageView photo;
	private Button saveBtn;
	private EditText preDesc;
	private TextView checkType;
	private TextView standard;
	private TextView isRectification;
	
	/**
	 * Parallel arrays that getCheckType fills together, so one index gives the name, id and
	 * standard text of the same item. They stay empty until the reply arrives.
	 */
	private String[] checkTypeArray = new String[0];
	private String[] checkTypeIdArray = new String[0];
	private String[] standardArray = new String[0];
	/**
	 * Only the chosen index is posted, so "否" is sent as 0 and "是" as 1.
	 */
	private String[] isRectificationArray = { "否", "是" };

	/**
	 * Starts at 0, so an entry saved without choosing a flag posts "0".
	 */
	private int isRectificationArrayWhich = 0;
	/**
	 * Index into all three parallel arrays. checkType preselects it and saveToServer reads the id
	 * at it.
	 */
	private int checkTypeWhich = 0;
	
	private String parentId;
	private String packageType;
	private String subContent;

	private static final int REQUEST_TAKE_PHOTO = 0;
	private static final int REQUEST_TAKE_GALLERY = 1;
	// "nopath" marks that no photo has been taken or picked yet
	private String mCurrentPhotoPath = "nopath";
	/**
	 * Holds the path from before the last camera launch, so a cancelled capture can restore it.
	 */
	private String mPreviousPhotoPath = "nopath";

	String strReturn ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pm_majorsolution_check_add);

		init();

	}

	/**
	 * Reads the intent extras before getCheckType, because that request and the later save send
	 * them.
	 */
	void init() {
		parentId = getIntent().getStringExtra("parentId");
		packageType = getIntent().getStringExtra("packageType");
		subContent = getIntent().getStringExtra("subContent");

		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);

		takephoto = (Button) findViewById(R.id.takephoto);
		getphoto = (Button) findViewById(R.id.getphoto);
		photo = (ImageView) findViewById(R.id.photoImage);
		saveBtn = (Button) findViewById(R.id.save);
		preDesc = (EditText) findViewById(R.id.preDesc);
		checkType = (TextView) findViewById(R.id.checkType);
		standard = (TextView) findViewById(R.id.standard);
		isRectification = (TextView) findViewById(R.id.isRectification);

		// Runs asynchronously, and the loading dialog stays up until either listener dismisses it.
		getCheckType();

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

		checkType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkType();
			}
		});

		isRectification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setIsRectification();
			}
		});

		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Encodes whatever mCurrentPhotoPath holds at tap time and hands it to the viewer
				// screen as the bitmapBase extra.
				Intent itent = new Intent();
				itent.putExtra("bitmapBase",
						PictureUtil.bitmapToString(mCurrentPhotoPath));
				itent.setClass(SolutionCheckAddActivity.this,
						PMprojectCheckPictureActivity.class);
				startActivity(itent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The result Intent is not read here because mCurrentPhotoPath already names the output
		// file set in createImageFile before launch.
		if (requestCode == REQUEST_TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {
				Bitmap bitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
				if (photo.getVisibility() == View.GONE) {
					photo.setVisibility(View.VISIBLE);
				}
				photo.setImageBitmap(bitmap);

			} else {

				// On cancel, the empty file created for the camera is removed. mCurrentPhotoPath
				// goes back to the photo held before the camera started.
				PictureUtil.deleteTempFile(mCurrentPhotoPath);
				// Falls back to the earlier photo, which may be "nopath" if none was taken before.
				mCurrentPhotoPath = mPreviousPhotoPath;

			}

			// Runs for both outcomes, with whichever path remains after the branch above.
			PictureUtil.galleryAddPic(this, mCurrentPhotoPath);

		} else if (requestCode == REQUEST_TAKE_GALLERY) {

			if (resultCode == RESULT_OK) {
				// The picker returns a content URI, which is turned into a file path below.
				Uri uri = data.getData();
				// A pick that gives no file path keeps the earlier photo.
				String path = getRealPathFromURI(uri);
				if (path == null) {
					return;
				}
				mCurrentPhotoPath = path;
				Bitmap bitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
				if (photo.getVisibility() == View.GONE) {
					photo.setVisibility(View.VISIBLE);
				}
				photo.setImageBitmap(bitmap);

			}

		}

	}

	/**
	 * Resolves a content URI to a file path through the DATA column of the first row, or null
	 * when there is no row. getColumnIndexOrThrow throws if the provider lacks that column.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null,
				null);
		if (cursor == null) {
			return null;
		}
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// moveToFirst is false for an empty result, and that gives null.
		String path = cursor.moveToFirst() ? cursor.getString(column_index) : null;
		cursor.close();
		return path;
	}

	/**
	 * createImageFile updates both path fields before the camera starts. If it throws, nothing is
	 * launched and the paths stay as they were.
	 */
	private void takePhoto() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(createImageFile()));
			// The camera writes into the file named by EXTRA_OUTPUT, and onActivityResult reads it
			// back from mCurrentPhotoPath.
			startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void getImageFromCamera() {
		// Opens an image picker rather than the camera. Its result takes the REQUEST_TAKE_GALLERY
		// branch.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_TAKE_GALLERY);
	}

	private File createImageFile() throws IOException {
		// Create an image file name
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		// The pattern gives eight date digits, an underscore and six time digits. Two captures in
		// the same second therefore get the same file name.
		String timeStamp = format.format(new Date());
		String imageFileName = "checkphoto_" + timeStamp + ".jpg";
		File image = new File(PictureUtil.getAlbumDir(),
				imageFileName);
		// The old path must be saved before it is overwritten, or a cancel could not restore it.
		mPreviousPhotoPath = mCurrentPhotoPath;
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * Checks the description, then the photo, then the check item. The first failure shows a
	 * centered toast and stops, and only full success opens the confirm dialog.
	 */
	void save() {
		if (("" + preDesc.getText()).equals("")) {
			Toast toast = Toast.makeText(getApplicationContext(), "描述必须填写",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}

		if (mCurrentPhotoPath.equals("nopath")) {
			Toast toast = Toast.makeText(getApplicationContext(), "照片不能为空",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}

		// In this code only the choice dialog in checkType sets this text.
		if (("" + checkType.getText()).equals("")) {
			Toast toast = Toast.makeText(getApplicationContext(), "请选择内容",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}

		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定保存吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定",

				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The upload happens only on the positive button. Cancel just closes the
						// dialog.
						saveToServer();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				}).show();

	}

	/**
	 * The loading dialog stays up until one listener dismisses it. On failure the screen stays
	 * open so the user can retry.
	 */
	void saveToServer() {
		alert.show();

		BaseStringRequest stringRequest = new BaseStringRequest(
				Request.Method.POST, LoginData.getServerName()
						+ "/pad.do?method=setSolutionsCheck",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						alert.dismiss();
						Toast toast = Toast.makeText(
								SolutionCheckAddActivity.this, "保存成功",
								Toast.LENGTH_SHORT);

						toast.show();
						// Gives the caller result code 1 before the screen closes, signalling a
						// saved entry.
						setResult(1);
						finish();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast.makeText(SolutionCheckAddActivity.this, "保存失败",
								Toast.LENGTH_SHORT).show();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				// Volley calls this when it builds the body, so the fields are read at send time
				// and not when the button was pressed.
				Map<String, String> params = new HashMap<String, String>();

				String imgSrc = "";

				// save has already rejected "nopath", so on this path imgSrc is normally the
				// encoded photo.
				if (!mCurrentPhotoPath.equals("nopath")) {

					File file = new File(mCurrentPhotoPath);

					imgSrc = PictureUtil.bitmapToString(mCurrentPhotoPath);

				}

				params.put("descBefore", "" + preDesc.getText());
				params.put("imagesrc", imgSrc);
				params.put("parentId", parentId);
				// Takes the id at the index chosen in checkType from the parallel id array.
				params.put("standardId", checkTypeIdArray[checkTypeWhich]);
				params.put("isRectification", "" + isRectificationArrayWhich);
				return params;
			}

		};

		mRequestQueue.add(stringRequest);
	}

	void setIsRectification() {
		// Tapping an item stores its text and index. Cancel keeps the previous choice.
		new AlertDialog.Builder(this)
				.setTitle("请选择")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setItems(isRectificationArray,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								isRectification.setText(isRectificationArray[which]);
								isRectificationArrayWhich = which;
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();

	}

	void checkType() {

		// The current index starts selected. A tap updates both the check item text and the
		// standard text from the same index before closing.
		new AlertDialog.Builder(this)
				.setTitle("请选择")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(checkTypeArray, checkTypeWhich,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								checkType.setText(checkTypeArray[which]);
								standard.setText(standardArray[which]);
								checkTypeWhich = which;
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * Expects a JSON array of objects with content, id and standard. For example, two objects give
	 * arrays of length 2, and picking index 1 shows the second content and standard and later
	 * posts the second id.
	 */
	void getCheckType() {
		alert.show();

		BaseStringRequest stringRequest = new BaseStringRequest(
				Request.Method.POST, LoginData.getServerName()
						+ "/pad.do?method=getStander",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						alert.dismiss();
						try {
							JSONArray jsonArray = new JSONArray(response);

							// All three arrays are sized from the same length so their indexes
							// stay aligned.
							checkTypeArray = new String[jsonArray.length()];
							checkTypeIdArray = new String[jsonArray.length()];
							standardArray = new String[jsonArray.length()];

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObj = (JSONObject) jsonArray
										.get(i);
								String checkNameItem = jsonObj
										.getString("content");
								String id = jsonObj.getString("id");
								String standard = jsonObj.getString("standard");

								checkTypeArray[i] = new String(checkNameItem);
								checkTypeIdArray[i] = new String(id);
								standardArray[i] = new String(standard);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// On a parse error all three are reset to empty together, which keeps
							// their lengths equal.
							checkTypeArray = new String[0];
							checkTypeIdArray = new String[0];
							standardArray = new String[0];
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The arrays are left as they were, empty unless an earlier reply filled
						// them.
						alert.dismiss();
						Toast.makeText(SolutionCheckAddActivity.this, "获取数据失败",
								Toast.LENGTH_SHORT).show();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> params = new HashMap<String, String>();
				params.put("parentId", parentId);
				params.put("packageType", packageType);
				params.put("subContent", subContent);
				return params;
			}

		};

		mRequestQueue.add(stringRequest);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels requests in the queue whose tag is this activity, so their listeners do not run
		// after the screen is hidden.
		mRequestQueue.cancelAll(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the queue created in init, which is not used again after this.
		mRequestQueue.stop();
	}

}
