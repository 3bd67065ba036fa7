/*
 * Shows one entry. Its text, passed in the intent, appears at once, while LoadDataAsyncTask
 * fetches the entry's image by id and shows it once it is decoded from Base64. Tapping the loaded
 * image opens the full picture viewer. The loading dialog stays up from init until the task's
 * onPostExecute.
 */
package com.zt.pmstander.ploeassessment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.HkDialogLoading;
import com.zt.PictureUtil;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.pmstander.PMprojectCheckPictureActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PMPloeAssessmentGoodPracticeDetail extends BaseActivity {
	private String id;
	private String textStr;
	private ImageView img;
	private TextView text;
	private HkDialogLoading alert;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_ploe_goodpractice_detail);
		this.setProgressBarIndeterminateVisibility(false);	
		init();
	}

	void init() {
		img = (ImageView) findViewById(R.id.img);
		text = (TextView) findViewById(R.id.text);
		alert = new HkDialogLoading(this);
		alert.show();
		id = getIntent().getStringExtra("id");
		textStr = getIntent().getStringExtra("textStr");
		text.setText(textStr);
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute("");
	}

	
	/**
	 * Returns the "imgSrc" string, or "" for a "failure" reply. If sendRequest throws, strReturn
	 * stays "" and new JSONObject("") throws JSONException; a reply without "imgSrc" throws too.
	 */
	public String loadData() throws JSONException, ParseException {
		String strReturn = "";
		String imgSrc="";
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		
		try {
			strReturn = cf.sendRequest(LoginData.getServerName()
					+ "/pad.do?method=getGoodPracticeDetail", map,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!strReturn.equals("failure")) {
			JSONObject jsonObj= new JSONObject(strReturn);		
			imgSrc=jsonObj.getString("imgSrc");			
		}
            
			  
		return imgSrc;			
	}
	
	
	void descPhotoClick(Bitmap photoBitmap) {
		// Converts the bitmap back to a string under "bitmapBase", the same key the add screen
		// uses for the viewer.
		Intent itent = new Intent();
		itent.putExtra("bitmapBase",
				PictureUtil.bitmapToString(photoBitmap));
		itent.setClass(PMPloeAssessmentGoodPracticeDetail.this,
				PMprojectCheckPictureActivity.class);
		startActivity(itent);
	}

	

	class LoadDataAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String imgSrc="";
			try {
				imgSrc=loadData();
			} catch (JSONException e) {
				e.printStackTrace();
				// null marks a failed request or parse, kept apart from "". null shows an error
				// toast, while "" (a "failure" reply or an empty image) shows nothing.
				imgSrc = null;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return imgSrc;
		}

		@Override
		protected void onPostExecute(String result) {
			if(result!=null &&	!result.equals("")) {
				// the image arrives as a Base64-encoded string
				InputStream inStream = new ByteArrayInputStream(
						Base64.decode(result.getBytes(), Base64.DEFAULT));
				// decodeStream returns null for bytes that are not an image, which leaves the view
				// without a picture.
				final Bitmap photoBitmap = BitmapFactory.decodeStream(inStream);
				img.setImageBitmap(photoBitmap);
				
				// The listener is attached only after a reply with image text, so the viewer
				// cannot open before one arrives.
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
				     	descPhotoClick(photoBitmap);			
					}
				});	
		    } else if (result == null) {
				Toast.makeText(PMPloeAssessmentGoodPracticeDetail.this,
						"图片加载失败", Toast.LENGTH_SHORT).show();
			}
			// Dismissed on every branch.
			alert.dismiss();
			super.onPostExecute(result);
		}
	}
	

	
}
