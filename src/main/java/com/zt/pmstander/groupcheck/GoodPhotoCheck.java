/*
 * Shows one check photo full-screen. onCreate reads the record id from the launching intent, shows
 * a loading dialog and starts LoadDataDetailAsyncTask. The task's background step calls
 * loadDetailData to fetch the photo from the server as a Base64 string. onPostExecute then closes
 * the dialog and either decodes the string into a bitmap for the zoomable PhotoView or shows a
 * failure toast; a tap on the view then closes the screen.
 */
package com.zt.pmstander.groupcheck;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.zt.App;
import com.zt.HkDialogLoading;
import com.zt.R;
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

public class GoodPhotoCheck extends Activity {

    private PhotoView photoImage;
    private String id;
    /**
     * Shown in onCreate and dismissed in onPostExecute whatever the result.
     */
    private HkDialogLoading alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pmstander_projectcheck_list_problem_photo);
        alert = new HkDialogLoading(this);
        alert.show();
        photoImage = (PhotoView) this.findViewById(R.id.photoImage);
        //获取前一个activity传过来的id
        Intent intent = getIntent();
        // This id is the only request parameter loadDetailData sends.
        id = intent.getStringExtra("id");
        LoadDataDetailAsyncTask loadDataAsyncTask = new LoadDataDetailAsyncTask();
        // The empty-string argument is ignored, because doInBackground never reads params.
        loadDataAsyncTask.execute("");
    }

    class LoadDataDetailAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // Stays null when loadDetailData throws a JSONException or ParseException.
            String out = null;
            try {

                out = loadDetailData();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return out;
        }

        @Override
        protected void onPostExecute(String result) {
            alert.dismiss();
            if (result != null && result.length() > 0) {
                // result is null when loadDetailData threw and empty on a "failure" reply. In
                // those cases no bitmap is set and a toast tells the user.
                InputStream stream = new ByteArrayInputStream(Base64.decode(result.getBytes(), Base64.DEFAULT));
                Bitmap descPhotoBitmap =
                        BitmapFactory.decodeStream(stream);
                photoImage.setImageBitmap(descPhotoBitmap);
            } else {
                Toast.makeText(GoodPhotoCheck.this, "图片加载失败", Toast.LENGTH_SHORT).show();
            }
            // The listener is set on both branches, so a tap closes the screen even when no image
            // was loaded.
            photoImage.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    App.getInstance().popActivity();
                    finish();
                }
            });
        }
    }

    /**
     * Blocking network call, made from doInBackground. If sendRequest throws, strReturn stays
     * empty, which does not equal "failure", so new JSONObject throws a JSONException and the
     * task's result becomes null. A reply without an imgSrc key also throws.
     */
    public String loadDetailData() throws JSONException, ParseException {
        String strReturn = "";
        String descPhotoStr="";

        CommonFunction cf = new CommonFunction();
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        try {
            String serverUrl = LoginData.getServerName() + "/pad.do?method=getGroupCheckGoodPhoto";
            strReturn = cf.sendRequest(
                    serverUrl, map, LoginData.getLoginSessionId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!strReturn.equals("failure")) {
            JSONObject jsonObj = new JSONObject(strReturn);
            descPhotoStr=jsonObj.getString("imgSrc")+"";
        }
        return descPhotoStr;
    }
}
