/*
 * Shows one picture full screen with pinch-zoom. onCreate reads the "id" extra, shows a loading
 * dialog and starts LoadPictureDataAsyncTask. The task's background step calls loadPictureData,
 * which posts the id to the server and takes the Base64 "imgsrc" field from the JSON reply. Back
 * on the UI thread, the task decodes that text into a Bitmap, sets it on the PhotoView, attaches a
 * PhotoViewAttacher and dismisses the dialog. Tapping the photo, the home button or Back calls
 * App.popActivity and then finishes the activity.
 */
package com.zt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class BigPictureCheckActivity extends Activity{

    private HkDialogLoading alert;
	private PhotoViewAttacher mAttacher;
	private PhotoView photoImage;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_projectcheck_list_problem_photo);
		App.getInstance().addActivity(this);
        alert = new HkDialogLoading(BigPictureCheckActivity.this);
        alert.show();

		photoImage = (PhotoView) findViewById(R.id.photoImage);
		
		id = this.getIntent().getStringExtra("id"); // 接收到的值是字符串

        LoadPictureDataAsyncTask loadPictureDataAsyncTask = new LoadPictureDataAsyncTask();
        loadPictureDataAsyncTask.execute(id);
	}
	
	/**
	 * Called from doInBackground, so the blocking post stays off the UI thread. A "failure" reply
	 * returns an empty string; otherwise it returns the "imgsrc" value. JSON errors are thrown to
	 * the caller.
	 */
	public String loadPictureData(String infoId) throws Exception{
		String imgsrc = "";
		
		CommonFunction cf = new CommonFunction();
		String newsItemsReturn = "";
		Map<String, Object > map = new HashMap<String, Object>();
			map.put("id", infoId);
			
			newsItemsReturn = cf.post(LoginData.getServerName()
					+ "/pad.do?method=getNewsBigPictureById", map,
					LoginData.getLoginSessionId());
		if (newsItemsReturn.equals("failure")) {

		} else {
			JSONObject jsonObj = new JSONObject(newsItemsReturn);
			imgsrc = new String(jsonObj.getString("imgsrc"));
		}
		return imgsrc;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Calls popActivity before finish, the same pair used by the Back key and the photo
			// tap.
			App.getInstance().popActivity();
			finish();
			
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			App.getInstance().popActivity();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    class LoadPictureDataAsyncTask extends AsyncTask<String, Integer, String> {
    	/**
    	 * Stays "" if loadPictureData throws, so onPostExecute always receives a non-null string.
    	 */
    	String imgsrc = "";
        @Override
        protected String doInBackground(String... params) {
			try {
				imgsrc = loadPictureData(params[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
            return imgsrc;
        }

        @Override
        protected void onPostExecute(String result) {
            // The reply text is Base64 image bytes, decoded back to raw bytes and streamed into
            // BitmapFactory.
            ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(result.getBytes(), Base64.DEFAULT)); //将base64编码的图片字符换转成图片

            Bitmap descPhotoBitmap = BitmapFactory.decodeStream(bais);
    		photoImage.setImageBitmap(descPhotoBitmap);
    		mAttacher = new PhotoViewAttacher(photoImage);
    		// Any tap on the photo closes the screen the same way Back does.
    		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
    			@Override
    			public void onPhotoTap(View view, float x, float y) {
    				App.getInstance().popActivity();
    				BigPictureCheckActivity.this.finish();
    			}
    		});
            // This is the only place that closes the dialog shown in onCreate.
            alert.dismiss();
            super.onPostExecute(result);
        }
    }
}
