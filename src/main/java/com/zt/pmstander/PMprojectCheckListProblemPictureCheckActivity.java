/*
 * Shows one stored check-list photo full screen. The intent's id is sent to the server, and the
 * reply's descPhoto field is Base64-decoded into a bitmap on a zoomable PhotoView. onCreate shows
 * a loading dialog and starts LoadDataDetailAsyncTask. Its doInBackground runs loadDetailData off
 * the UI thread, and onPostExecute dismisses the dialog and displays the image. A tap on the image
 * closes the activity.
 */
package com.zt.pmstander;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import com.zt.App;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PMprojectCheckListProblemPictureCheckActivity extends BaseActivity {
	private String id;
	private PhotoView photoImage;
	/**
	 * Shown in onCreate before the request starts; onPostExecute dismisses it first.
	 */
	private HkDialogLoading alert;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_projectcheck_list_problem_photo);

		alert = new HkDialogLoading(this);
		alert.show();
		
		photoImage = (PhotoView) findViewById(R.id.photoImage);
		id = getIntent().getStringExtra("id");
		
		LoadDataDetailAsyncTask loadDataAsyncTask = new LoadDataDetailAsyncTask();
		loadDataAsyncTask.execute(new String[] { "" });
	}
	
	public String loadDetailData() throws JSONException, ParseException {
		// Stays "" if the request throws.
		String strReturn = "";
		String descPhotoStr="";
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		try {
			strReturn = cf.sendRequest(LoginData.getServerName() + "/pad.do?method=getPMProjectCheckListPictureById", map, LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the literal "failure" skips parsing. Any other reply must be a JSON object with
		// descPhoto, otherwise a JSONException reaches doInBackground, which then returns "".
		if (!strReturn.equals("failure")) {
			JSONObject jsonObj = new JSONObject(strReturn);
			// Appending "" keeps the result a String.
			descPhotoStr=jsonObj.getString("descPhoto")+ "";
		}
		return descPhotoStr;
	}
	
	class LoadDataDetailAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String out = "";
			try {
				out = loadDetailData();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// out stays "" when loadDetailData throws a JSON or parse exception.
			return out;
		}

		@Override
		protected void onPostExecute(String result) {
			alert.dismiss();
			// The string is Base64-decoded with default flags into a byte stream that
			// BitmapFactory reads.
			InputStream stream = new ByteArrayInputStream(Base64.decode(result.getBytes(), Base64.DEFAULT));
			Bitmap descPhotoBitmap = BitmapFactory.decodeStream(stream);
			photoImage.setImageBitmap(descPhotoBitmap);
			photoImage.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					// The activity is popped from the App instance's stack, then finished.
					App.getInstance().popActivity();
					finish();
				}
			});
		}
	}
}
