/*
 * Lets the user fill in a schedule report for one building of a project and post it to the server.
 * init reads projectId and buildingName from the launching intent, wires the views and starts two
 * background tasks that fetch the floor number and delay reason lists into floorNoArray and
 * delayReasonArray, which the single-choice dialogs later show. A photo is required. It comes
 * either from the camera, written to a file prepared by createImageFile, or from the image picker,
 * and its path is kept in mCurrentPhotoPath. save asks for confirmation, then
 * SaveToserverAsyncTask runs loadData off the main thread, and onPostExecute reads the shared
 * strReturn field, reports the outcome and closes the screen on success.
 */
package com.zt.pmstander;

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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.PictureUtil;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMScheduleMainBodyReportAddActivity extends BaseActivity {

	/**
	 * Request code 0 for the camera intent; it must differ from REQUEST_TAKE_GALLERY so
	 * onActivityResult can tell the two results apart.
	 */
	private final static int REQUEST_TAKE_PHOTO = 00;

	private EditText laborInfo;
	private TextView actualFinish, planFinish, delayReason, photoCheck;
	/**
	 * Path of the photo to upload; the sentinel "nopath" means no photo yet and is checked by save
	 * and loadData.
	 */
	private String mCurrentPhotoPath= "nopath";	
	/**
	 * Path held before the latest camera attempt, so a cancelled capture can roll
	 * mCurrentPhotoPath back to it.
	 */
	private String mPreviousPhotoPath = "nopath";
	private Button saveBtn;
	private ImageView photo;
	private ProgressDialog progressDialog;
	/**
	 * Choice lists for the pickers; getFloorNo and getDelayReason assign them on background
	 * threads, and only when the server reply is not "failure".
	 */
	private String[] floorNoArray,delayReasonArray;
	private static final int REQUEST_TAKE_GALLERY = 1;
	private String projectId = "";
	private String buildingNameStr = "";

	/**
	 * Reply of the save request, written by loadData on the worker thread and read in
	 * SaveToserverAsyncTask.onPostExecute.
	 */
	String strReturn = "";
	/**
	 * Indexes of the last chosen items, passed back to setSingleChoiceItems so each dialog reopens
	 * with the previous choice checked; 0 preselects the first entry.
	 */
	private int checkActualWhich = 0,checkPlanWhich = 0;
	SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
	private int delayReasonWhich = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		setContentView(R.layout.pmstander_schedule_monthreport_add_activity);
		setProgressBarIndeterminateVisibility(false);
		init();

	}
		
	void init(){

		// Both extras are sent in the floor number and save requests; getStringExtra gives null
		// when an extra is absent.
		projectId = getIntent().getStringExtra("projectId");
		buildingNameStr = getIntent().getStringExtra("buildingName");

		laborInfo = (EditText) findViewById(R.id.laborInfo);
		actualFinish = (TextView) findViewById(R.id.actualFinish);
		planFinish = (TextView) findViewById(R.id.planFinish);
		delayReason = (TextView) findViewById(R.id.delayReason);
		photoCheck = (TextView) findViewById(R.id.photoCheck);
		photo = (ImageView) findViewById(R.id.photoImage);	
		saveBtn = (Button) findViewById(R.id.save);

		// The two fetches are started and not awaited, so the picker dialogs show whatever arrays
		// have been assigned by the time they open.
		GetFloorNoAsyncTask getFloorNoAsyncTask = new GetFloorNoAsyncTask();
		getFloorNoAsyncTask.execute("");
		
		GetDelayReasonAsyncTask getDelayReasonAsyncTask = new GetDelayReasonAsyncTask();
		getDelayReasonAsyncTask.execute("");
		
		delayReason.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setDelayResonType();
			}
		});	

		saveBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				save();
			}
		});	

		photoCheck.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				checkType();
			}
		});

		actualFinish.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				checkActualFinish();
			}
		});	
		
		planFinish.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				checkPlanFinish();
			}
		});	

		photo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent itent = new Intent();
				// Hands the current photo, converted by PictureUtil.bitmapToString, to the picture
				// screen as the bitmapBase extra.
				itent.putExtra("bitmapBase",PictureUtil.bitmapToString(mCurrentPhotoPath));

				itent.setClass(PMScheduleMainBodyReportAddActivity.this, PMprojectCheckPictureActivity.class);

				startActivity(itent);
			}
		});	
		
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// The camera writes to the file prepared in createImageFile, so the path is already set
		// here. On cancel that file is deleted and the earlier photo path is restored; the media
		// scan runs in both cases.
		if (requestCode == REQUEST_TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {
				Bitmap bitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
				if (photo.getVisibility() == View.GONE) {
					photo.setVisibility(View.VISIBLE);
				}
				photo.setImageBitmap(bitmap);		

			}else{

				PictureUtil.deleteTempFile(mCurrentPhotoPath);
				mCurrentPhotoPath = mPreviousPhotoPath;
			}
			PictureUtil.galleryAddPic(this, mCurrentPhotoPath);
		} else if ((requestCode == REQUEST_TAKE_GALLERY) && (resultCode == RESULT_OK)) {

			// The picker returns a content URI, which is turned into a file path so the rest of
			// the code can treat it like a camera file.
			Uri imageUri = intent.getData();

			mCurrentPhotoPath = getRealPathFromURI(imageUri);
			Bitmap bitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
			if (photo.getVisibility() == View.GONE) {
				photo.setVisibility(View.VISIBLE);
			}
			photo.setImageBitmap(bitmap);

		}
	}
	
	/**
	 * Queries the MediaStore DATA column for the given URI and returns the value in the first row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	private void takePhoto() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File photoFile;
		try {
			// createImageFile also moves the old path into mPreviousPhotoPath before the camera
			// starts; if it throws, the exception is printed and no camera is started.
			photoFile = createImageFile();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(photoFile));
			startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void getImageFromCamera() {	
		// Opens a picker for any image type; the chosen item's URI comes back in onActivityResult
		// under REQUEST_TAKE_GALLERY.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_TAKE_GALLERY);
	}

	private File createImageFile() throws IOException {
		// The file name uses the yyyyMMdd_HHmmss pattern, so names have one-second resolution.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
		.format(new Date());
		String imageFileName = "zhongtian_" + timeStamp + ".jpg";
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);
		// The old path must be saved before it is overwritten, so that a cancelled capture can
		// restore it.
		mPreviousPhotoPath = mCurrentPhotoPath;
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	void save(){

		// Without a photo nothing is sent; the user only sees a centered toast.
		if(mCurrentPhotoPath.equals("nopath")){			
			Toast toast = Toast.makeText(getApplicationContext(),"照片不能为空",Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else{
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("确定保存吗？")
			.setIcon(android.R.drawable.ic_dialog_info)	
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// The progress dialog cannot be cancelled by the user; onPostExecute dismisses
					// it after the save finishes.
					progressDialog = ProgressDialog.show(PMScheduleMainBodyReportAddActivity.this, "保存中...","请稍候...", true, false);
					SaveToserverAsyncTask saveToserverAsyncTask = new SaveToserverAsyncTask();
					saveToserverAsyncTask.execute("");
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which)
				{

					dialog.dismiss();
				}
			}).show();	
		}
	}

	void setDelayResonType(){
		
		new AlertDialog.Builder(this)
		.setTitle("请选择")
		.setIcon(android.R.drawable.ic_dialog_info)		
		.setSingleChoiceItems(delayReasonArray, delayReasonWhich, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){	
				// which is the clicked index into delayReasonArray; it is stored so the dialog
				// reopens with the same item checked.
				delayReason.setText(delayReasonArray[which]);
				delayReasonWhich = which;
				dialog.dismiss();
			}
		}).setNegativeButton("取消", null).show();				
	
	}	
	
	void checkType(){
		new AlertDialog.Builder(this)
		.setTitle("请选择")
		.setIcon(android.R.drawable.ic_dialog_info)		
		.setItems(new String[] {"相机拍照",  "相册选择" }, 
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){	
				// Index 0 takes a new camera photo and index 1 picks an existing image.
				switch(which){
				case 0:
					takePhoto();
					break;					
				case 1: 
					getImageFromCamera();
					break; 	
				}
			}
		}).setNegativeButton("取消", null).show();				
	}	

	void checkActualFinish(){
		new AlertDialog.Builder(this)
		.setTitle("请选择")
		.setIcon(android.R.drawable.ic_dialog_info)		
		.setSingleChoiceItems(floorNoArray, checkActualWhich, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){	
				// Shows the chosen floor number and remembers its index for the next time the
				// dialog opens.
				actualFinish.setText(floorNoArray[which]);
				checkActualWhich = which;
				dialog.dismiss();
			}
		}).setNegativeButton("取消", null).show();				
	}
	
	void checkPlanFinish(){
		new AlertDialog.Builder(this)
		.setTitle("请选择")
		.setIcon(android.R.drawable.ic_dialog_info)		
		.setSingleChoiceItems(floorNoArray, checkPlanWhich, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){	
				// Uses the same floorNoArray as checkActualFinish but keeps its own selected
				// index.
				planFinish.setText(floorNoArray[which]);
				checkPlanWhich = which;
				dialog.dismiss();
			}
		}).setNegativeButton("取消", null).show();				
	}
	
	
	/**
	 * Runs on the SaveToserverAsyncTask background thread. The reply goes into the field
	 * strReturn, which onPostExecute reads. A failed post is only printed and leaves strReturn as
	 * "failure".
	 */
	public void loadData() throws JSONException, ParseException{

		CommonFunction cf = new CommonFunction();

		Map<String, Object> map = new HashMap<String, Object>();

		// Stays empty when no photo is set, so imagesrc is sent empty and fileName is left out of
		// the map.
		String imageSrc = "";
		if(!mCurrentPhotoPath.equals("nopath")){

			File file = new File(mCurrentPhotoPath);
			imageSrc = PictureUtil.bitmapToString(mCurrentPhotoPath);
			map.put("fileName",file.getName());
		}

		map.put("buildingName", buildingNameStr);
		map.put("laborInfo",laborInfo.getText()+"");
		map.put("actualFinish", (actualFinish.getText())+"");
		map.put("planFinish",(planFinish.getText())+"");
		map.put("delayReason", (delayReason.getText())+"");
		map.put("imagesrc", imageSrc);
		map.put("os", "android");
		map.put("projectId",projectId);
		// controlType is sent as the integer 0, not as a string.
		map.put("controlType",0);
		strReturn = "failure";

		try 
		{  
			strReturn = cf.post(LoginData.getServerName()+ "/pad.do?method=setSchedulReport",map,LoginData.getLoginSessionId());

		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
	public void getFloorNo() throws JSONException, ParseException{

		// This local strReturn shadows the field, so the floor fetch never touches the save
		// result.
		String strReturn = "";
		CommonFunction cf = new CommonFunction();

		Map<String, Object> map = new HashMap<String, Object>();

		map.put("projectId",projectId);
		map.put("buildingName",buildingNameStr);
		map.put("os", "android");


		try 
		{  
			strReturn = cf.post(LoginData.getServerName()+ "/pad.do?method=getSchedulFloorNo",map,LoginData.getLoginSessionId());

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// A reply other than "failure" is parsed as a JSON array of objects, and each floorNo
		// value becomes one entry; for example, [{"floorNo":"1"},{"floorNo":"2"}] gives {"1","2"}.
		// If the post throws, strReturn stays empty, parsing throws JSONException and
		// GetFloorNoAsyncTask prints it.
		if (!strReturn.equals("failure")){

			JSONArray jsonArray = new JSONArray(strReturn);
			floorNoArray = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++){
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String returnName = jsonObj.getString("floorNo");	
				floorNoArray[i] = returnName;

			}		
		}	
	}
	
	public void getDelayReason() throws JSONException, ParseException{

		String strReturn = "";
		CommonFunction cf = new CommonFunction();

		// The delay reason request sends an empty parameter map.
		Map<String, Object> map = new HashMap<String, Object>();


		try 
		{  
			strReturn = cf.post(LoginData.getServerName()+ "/pad.do?method=getDelayReason",map,LoginData.getLoginSessionId());

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		if (!strReturn.equals("failure")){

			// Same parsing as getFloorNo, but reading the reason key of each object.
			JSONArray jsonArray = new JSONArray(strReturn);
			delayReasonArray = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++){
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String returnName = jsonObj.getString("reason");	
				delayReasonArray[i] = returnName;

			}		
		}	
	}
	
	/**
	 * Runs getFloorNo off the main thread; it has no onPostExecute, so no view is refreshed when
	 * the list arrives.
	 */
	class GetFloorNoAsyncTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... arg0) {
			try {
				getFloorNo();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}	
	}	
	
	/**
	 * Runs getDelayReason off the main thread, with the same print-only error handling as
	 * GetFloorNoAsyncTask.
	 */
	class GetDelayReasonAsyncTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... arg0) {
			try {
				getDelayReason();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}	
	}	

	/**
	 * Posts the report in the background and shows the outcome back on the main thread.
	 */
	class SaveToserverAsyncTask extends AsyncTask<String, Integer, String>{

		@Override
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

		@Override
		protected void onPostExecute(String result){
			// Ignores the result parameter and reads the shared strReturn field; any reply other
			// than "failure" counts as success, and onBackPressed then closes the screen.
			if (!strReturn.equals("failure")){
				Toast toast = Toast.makeText(getApplicationContext(),"保存成功,请刷新",Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				onBackPressed();
			}else{
				Toast toast = Toast.makeText(getApplicationContext(),"保存失败，请检查网络是否正常, 稍后重试..",Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			// Runs in both branches, so the blocking dialog opened in save is always closed.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
	}
}
