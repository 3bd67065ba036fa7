/*
 * Records a problem photo with a description and a day limit, and posts them to the server. The
 * camera menu opens SelectPicActivity, and onActivityResult stores the returned path in picPath
 * and shows a reduced preview. The save menu needs picPath set, asks for confirmation, then shows
 * a blocking progress dialog and runs SaveToserverAsyncTask. Its loadData call builds the form map
 * and writes the server reply, or "failure", into strReturn. onPostExecute reads strReturn to
 * choose the success or failure dialog, and it always dismisses the progress dialog.
 */
package com.zt.pm2.branchPredictionrisk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.zt.PictureUtil;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.io.File;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import uk.co.senab.photoview.PhotoView;

/**
 * 添加图片、保存（菜单项）操作
 */
@SuppressLint("InflateParams")
public class AddUploadPicMenuActivity extends BaseActivity implements
		NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener, NumberPicker.Formatter{
	/**
	 * Request code passed to startActivityForResult for SelectPicActivity, and checked again in
	 * onActivityResult to accept only that result.
	 */
	public final static int TO_SELECT_PHOTO = 0;

	/**
	 * Stays null until a photo returns; the save menu refuses to upload while it is null or empty.
	 */
	private String picPath = null;
	/**
	 * Written on the background thread by loadData and read in onPostExecute; any value other than
	 * "failure" counts as success.
	 */
	private String strReturn = "";

	/**
	 * Created in the confirm handler of save() and dismissed at the end of onPostExecute.
	 */
	private ProgressDialog progressDialog;
	private PhotoView imagePhotoView;
	
	private EditText discriableContent;
	private EditText editTextLimitNumber;

	/**
	 * Both extras are read once in onCreate; parentId is sent unchanged as a form field.
	 */
	private String parentId;
	private String checkPoints;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_add_pic_mainlayout);
		setProgressBarIndeterminateVisibility(false);
		Intent intent = this.getIntent();
		parentId = intent.getStringExtra("parentId");
		checkPoints =  intent.getStringExtra("checkPoints");
		imagePhotoView = (PhotoView) findViewById(R.id.showImgView);
		discriableContent = (EditText)findViewById(R.id.addDiscriableContent);
		// Only a non-empty checkPoints pre-fills the description; "".equals(null) is false, so the
		// null check that follows catches a missing extra.
		if(  !"".equals(checkPoints) && checkPoints != null ){//默认值
			 discriableContent.setText(checkPoints);
		}
		editTextLimitNumber = (EditText)findViewById(R.id.editTextLimitNumber);
		// Defaults to 7 days; loadData sends it as limitNumberDays only while the field is
		// non-empty.
		editTextLimitNumber.setText("7");//默认值
	}	

	// NumberPicker接口中定义的两个抽象方法
	public void onScrollStateChange(NumberPicker view, int scrollState) {// 滑动状态变化监听器
	}

	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {// 值变化监听器
	}

	// NumberPicker.Formatter接口中定义的抽象方法
	public String format(int val) {
		// Plain decimal text with no padding, for example 7 gives "7".
		String str = String.valueOf(val);
		return str;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or another request code leaves picPath and the preview as they were.
		if ((resultCode == RESULT_OK) && (TO_SELECT_PHOTO == requestCode)) {
			picPath = data.getStringExtra("photo_path");
			// The preview uses a reduced bitmap; loadData later reads the file again from picPath
			// for the upload.
			Bitmap bitmap = PictureUtil.getSmallBitmap(picPath);
			imagePhotoView.setImageBitmap(bitmap);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pm2_uploadpic_menu, menu);
		CommonFunction cf = new CommonFunction();
		try {
			// A failure here is only printed, so the menu still inflates without icons.
			cf.setMenuIconVisible(menu, true);// 显示菜单图标
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rtn = true;
		switch (item.getItemId()) {
		case R.id.menu_top_save:

			if (null != picPath && !"".equals(picPath)) {
				save();
			} else {
				Toast.makeText(this, "请先选择上传图片！", Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.menu_icon_carme:

			Intent intent = new Intent(this, SelectPicActivity.class);
			startActivityForResult(intent, TO_SELECT_PHOTO);

			break;
		default:
			rtn = super.onOptionsItemSelected(item);
			break;
		}
		return rtn;
	}


	public void onStop() {
		super.onStop();
	}

	

	/**
	 * Asks for confirmation first; the upload starts only from the 确定 button, and 取消 just closes
	 * the dialog.
	 */
	void save() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定保存吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Indeterminate and not cancelable, so the screen stays blocked
								// until onPostExecute dismisses it.
								progressDialog = ProgressDialog.show(
										AddUploadPicMenuActivity.this, "保存中...",
										"请稍候...", true, false);

								SaveToserverAsyncTask saveToserverAsyncTask = new SaveToserverAsyncTask();
								// The string argument is ignored; doInBackground reads all input
								// from the activity's fields.
								saveToserverAsyncTask.execute("");
							}
						}
				)
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}
				)
				.show();
	}

	// 提交数据到服务器
	public void loadData() throws JSONException, ParseException {
		// Runs on the AsyncTask's background thread. Without a photo imagesrc is sent empty and
		// fileName is left out. Empty description or day fields are left out of the map rather
		// than sent empty.
		CommonFunction cf = new CommonFunction();
		Map<String, Object> argsMaps = new HashMap<String, Object>();
		String imagesrc = "";// 没有图片时传空值
		if (null != picPath && !"".equals(picPath)) {
			File f = new File(picPath);
			imagesrc = PictureUtil.bitmapToString(picPath);
			argsMaps.put("fileName", f.getName());
		}
		argsMaps.put("imagesrc", imagesrc);
		
		argsMaps.put("parentId", parentId);
		String strContent = discriableContent.getText().toString();
		if (!"".equals(strContent) && null != strContent) {
			argsMaps.put("problemDescribe", strContent);
		}
		String strNum = editTextLimitNumber.getText().toString();
		if (!"".equals(strNum) && null != strNum) {
			argsMaps.put("limitNumberDays", strNum);
		}
		
		argsMaps.put("os", "android");
		try {
			// Posts to the server's setProblemRecordStore method with the login session id; the
			// raw reply becomes strReturn.
			strReturn = cf.post(LoginData.getServerName()
			         + "/padPm.do?method=setProblemRecordStore",
				 argsMaps, LoginData.getLoginSessionId());

		} catch (Exception e) {

			e.printStackTrace();
			// Any exception from the post is turned into the "failure" marker that onPostExecute
			// checks.
			strReturn = "failure";

		}
	}

	class SaveToserverAsyncTask extends AsyncTask<String, Integer, String> {

		/**
		 * Always returns null; the outcome reaches onPostExecute only through strReturn.
		 */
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

		protected void onPostExecute(String result) {

			if (!strReturn.equals("failure")) {

				// The success dialog is not cancelable, so the user must press 确认, which closes
				// this screen.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AddUploadPicMenuActivity.this);

				builder.setMessage("保存成功！\n请手动刷新查看");
				builder.setTitle("提示");

				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
								onBackPressed();
							}
						});

				builder.create();
				builder.setCancelable(false);
				builder.show();

			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						AddUploadPicMenuActivity.this);
				builder.setMessage("保存失败，请检查网络是否正常, 稍后重试..");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}


			// Runs after either dialog has been shown, so the progress dialog closes on success
			// and on failure.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
	}
}
