/*
 * Lets the user attach one photo to a machine record, either taken with the camera or picked from
 * the gallery, and upload it. The photoType extra decides which field is asked for. Types "4" and
 * "5" ask for a date, while "0" to "3" ask for an image category chosen from a list that also
 * depends on machineType. mCurrentPhotoPath always holds the photo that will be sent, with
 * "nopath" meaning none. The camera flow writes to this path before the shot, so a cancelled shot
 * restores the earlier value. save validates the form, asks for confirmation, and runs
 * SaveToserverAsyncTask. That task posts the Base64 image through loadData and reports the outcome
 * through strReturn.
 */
package com.zt.pmstander.machineequip;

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
import android.provider.MediaStore.MediaColumns;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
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

/**
 * 机械设备拍照片
 */
public class PhotoAdd extends BaseActivity {

	private static final int REQUEST_TAKE_PHOTO = 0;
	private static final int REQUEST_TAKE_GALLERY = 1;

	private Button takephoto;
	private Button getphoto;
	private Button saveBtn;
	private ImageView photo;
	private String machineId = null;
	private String photoType = null;
	private String photoTypeDetail = null;
	private String title = null;
	private String machineType = null;

	/**
	 * The sentinel "nopath" means no photo; save refuses to upload while it is still set, and
	 * loadData then leaves out the image and file name.
	 */
	private String mCurrentPhotoPath = "nopath";
	/** The photo path from before the camera started; a cancelled shot goes back to it. */
	private String previousPhotoPath = "nopath";

	private ProgressDialog progressDialog;
	/**
	 * Written by loadData on the background thread and read by onPostExecute. Any value other than
	 * "failure" counts as success.
	 */
	String strReturn = "";
	private TextView preDesc;
	private TextView maintainDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_machine_photo);
		setProgressBarIndeterminateVisibility(false);
		init();
	}

	void init() {
		machineId = this.getIntent().getStringExtra("machineId");
		photoType = this.getIntent().getStringExtra("photoType"); //0安装 1拆除
		title = this.getIntent().getStringExtra("title");
		machineType = this.getIntent().getStringExtra("machineType"); //0塔式起重机 1电梯 2拆除
		takephoto = (Button) findViewById(R.id.takephoto);
		getphoto = (Button) findViewById(R.id.getphoto);
		photo = (ImageView) findViewById(R.id.photoImage);
		saveBtn = (Button) findViewById(R.id.save);
		preDesc = (TextView)findViewById(R.id.preDesc);
		maintainDate = (TextView)findViewById(R.id.maintainDate);
		setTitle(title);
		
		// Types "4" and "5" swap the category picker for a date field. Type "4" is labelled as a
		// maintenance date and type "5" as a registration certificate expiry.
		if(photoType.equals("4")||photoType.equals("5")){
			maintainDate.setVisibility(View.VISIBLE);
			maintainDate.setHint(photoType.equals("4")?"维保日期":"登记证到期时间");
			preDesc.setVisibility(View.GONE);
		}

		preDesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			
				// Types "2" and "3" offer crane lists only when machineType is "0"; any other
				// machineType gets the elevator lists. Other photo types open no dialog.
				if (photoType.equals("0")) {
					showChoiceDialog(new String[] { "安装过程照片", "旁站记录表", "安装人员现场照片", "安装人员资质证书" });
				} else if (photoType.equals("1")) {
					showChoiceDialog(new String[] { "拆除过程照片", "旁站记录表", "拆除人员现场照片", "拆除人员资质证书" });
				} else if (photoType.equals("2")) {
					if(machineType.equals("0")){
						showChoiceDialog(new String[] { "塔吊司机特种作业证书", "塔吊司机身份证（正面）照片" });
					}else
						showChoiceDialog(new String[] { "电梯司机1特种作业证书", "电梯司机1身份证（正面）照片" });	
				} else if (photoType.equals("3")) {
					if(machineType.equals("0")){
						showChoiceDialog(new String[] { "塔吊司索特种作业证书", "塔吊司索身份证（正面）照片" });
					}else
						showChoiceDialog(new String[] { "电梯司机2特种作业证书", "电梯司机2身份证（正面）照片" });
				}
			}
		});
		
		
		maintainDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShowEditDate();		
			}
		});
		
		takephoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto(); // 拍照
			}
		});
		getphoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getImageFromCamera(); // 从相册中选择
			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				save();
			}
		});
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itent = new Intent();
				itent.putExtra("bitmapBase",
						PictureUtil.bitmapToString(mCurrentPhotoPath));
				itent.setClass(PhotoAdd.this,
						PMprojectCheckPictureActivity.class);
				startActivity(itent);
			}
		});

	}

	void showChoiceDialog(final String[] choices) {

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.btn_star).setTitle("请选择影像类别")
				.setItems(choices, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						preDesc.setText(choices[which]);
						// Stores the zero-based position of the choice, not its text. For example,
						// the third entry is sent as "2".
						photoTypeDetail = which + "";
					}
				}).setNegativeButton("取消", null).create();
		dialog.show();
	}
	
	void ShowEditDate(){	
		AlertDialog.Builder dialogNewKeyword = new AlertDialog.Builder(this);
		final DatePicker datePicker = new DatePicker(this);
		datePicker.setCalendarViewShown(false);
	
		dialogNewKeyword.setView(datePicker);
		
		dialogNewKeyword.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) 
            {  
                int y = datePicker.getYear();
                // DatePicker months start at zero, so +1 is needed. Parts are not zero-padded, so
                // month 3 and day 5 give "-3-5".
                int m = datePicker.getMonth() + 1;
                int d = datePicker.getDayOfMonth();
    			
    			maintainDate.setText(y+"-" + m + "-" + d);
            }
        })
        .setNegativeButton("取消", null);
        dialogNewKeyword.create().show();		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		if (requestCode == REQUEST_TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {

				Bitmap bitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
				if (photo.getVisibility() == View.GONE) {
					photo.setVisibility(View.VISIBLE);
				}

				photo.setImageBitmap(bitmap);
			} else {
				// A cancelled or failed shot leaves an unused file at the path createImageFile
				// chose, so the file is deleted before the path is rolled back.
				PictureUtil.deleteTempFile(mCurrentPhotoPath);
			}
			// Called whatever the result was, and before the rollback, so it always receives the
			// path of the new shot.
			PictureUtil.galleryAddPic(this, mCurrentPhotoPath);
			if (resultCode != RESULT_OK) {
				// createImageFile already replaced mCurrentPhotoPath before the camera opened, so
				// without this step a cancel would leave save pointing at the deleted file.
				mCurrentPhotoPath = previousPhotoPath;
			}

		} else if (requestCode == REQUEST_TAKE_GALLERY) {
			if (resultCode == RESULT_OK) {
				Uri selectedImage = intent.getData();
				// A picked image replaces any earlier photo path, so the last photo chosen or
				// taken is the one uploaded. A pick that gives no file path keeps the earlier photo.
				String path = getRealPathFromURI(selectedImage);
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
	 * Resolves a content URI to a file path through the MediaStore DATA column, reading only the
	 * first row, or null when there is no row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = {MediaColumns.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null,
				null, null);
		if (cursor == null) {
			return null;
		}
		try {
			int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA );
			return cursor.moveToFirst() ? cursor.getString(column_index) : null;
		} finally {
			cursor.close();
		}
	}

	private void takePhoto() {
		final Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		try {
			// Must run before createImageFile, which overwrites mCurrentPhotoPath as a side
			// effect.
			previousPhotoPath = mCurrentPhotoPath;
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(createImageFile()));

			startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a picker for any image type rather than the camera; its result comes back as
	 * REQUEST_TAKE_GALLERY.
	 */
	protected void getImageFromCamera() {

		Intent getImageByCamera = new Intent(Intent.ACTION_PICK);
		getImageByCamera.setType("image/*");
		startActivityForResult(getImageByCamera, REQUEST_TAKE_GALLERY);
	}

	/**
	 * 创建图片文件
	 */

	private File createImageFile() throws IOException {

		// The name has one-second resolution, so two shots in the same second map to the same
		// file.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = sdf.format(new Date());
		String imageFileName = "pmphoto_" + timeStamp + ".jpg";
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);
		mCurrentPhotoPath = image.getAbsolutePath();

		return image;

	}

	void save() {
				
		String preDescStr = preDesc.getText() + "";
		String maintainDateStr =  "" + maintainDate.getText();
		// The category is required for every type except "4" and "5". The date is required only
		// for "4", so type "5" can be saved without one. The photo check runs last.
		if(!photoType.equals("4")&&!photoType.equals("5")&&preDescStr.equals("")) {
			Toast toast = Toast.makeText(getApplicationContext(),"请选择影像类别",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		if(photoType.equals("4")&& maintainDateStr.equals("")){
			Toast toast = Toast.makeText(getApplicationContext(),"请选择维保日期",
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

		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定保存吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// The progress dialog cannot be cancelled, so it blocks the screen until
						// onPostExecute dismisses it.
						progressDialog = ProgressDialog.show(PhotoAdd.this,
								"保存中...", "请稍候...", true, false);
						SaveToserverAsyncTask saveToserverAsyncTask = new SaveToserverAsyncTask();
						saveToserverAsyncTask.execute("");
					}

				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	/**
	 * Runs on the AsyncTask's worker thread. It builds the form fields, with the image encoded
	 * from mCurrentPhotoPath, and posts them with the session id. The result is left in strReturn
	 * rather than returned.
	 */
	public void loadData() throws JSONException, ParseException {

		CommonFunction cf = new CommonFunction();
		Map map = new HashMap();

		String imageSrc = "";
		if (!mCurrentPhotoPath.equals("nopath")) {// 有照片
			File file = new File(mCurrentPhotoPath);
			imageSrc = PictureUtil.bitmapToString(mCurrentPhotoPath);
			map.put("fileName", file.getName());
		}

		map.put("imagesrc", imageSrc);
		map.put("photoType", photoType);
		// An unselected category, which is the normal case for date types, is sent as an empty
		// string rather than null.
		map.put("photoTypeDetail", photoTypeDetail==null?"":photoTypeDetail);
		map.put("maintainDate", maintainDate.getText()+"");
		map.put("id", machineId);
		map.put("os", "android");

		// Any error from the post is logged and marks strReturn as a failure.
		try {
			strReturn = cf.post(
					LoginData.getServerName() + "/pad.do?method=setMachinePhoto",
					map, LoginData.getLoginSessionId());

		} catch (Exception e) {

			e.printStackTrace();
			strReturn = "failure";
		}

	}

	class SaveToserverAsyncTask extends AsyncTask<String, Integer, String> {

		/**
		 * The return value is always null; the outcome goes through strReturn. Exceptions from
		 * loadData are only printed, and the post's own errors are already caught there.
		 */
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

			// On success the screen closes with onBackPressed, and the user is asked to refresh
			// the list themselves. On failure the screen stays open so the save can be tried
			// again.
			if (!strReturn.equals("failure")) { // 成功

				Toast toast = Toast.makeText(getApplicationContext(),"保存成功,请刷新列表。",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				onBackPressed();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),"保存失败，请检查网络是否正常, 稍后重试..",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			progressDialog.dismiss();
			super.onPostExecute(result);
		}

	}

}
