/*
 * Shows one equipment problem with before and after photos and descriptions, and lets permitted
 * users submit a rectification or a review verdict. loadData posts the problem id and project id,
 * keeps the returned problem map in item and uses the canRectifi and canReview flags to reveal the
 * two action buttons. Rectifying opens a separate screen; its RESULT_OK reply is written into item
 * and shown from the local file path, which also switches the after-photo viewer to local mode.
 * Reviewing picks a verdict in a dialog and posts it, updating the status label and hiding the
 * review button on success.
 */
package com.zt.pm2.equipment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zt.HkDialogLoading;
import com.zt.PictureUtil;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.PhotoCheckActivity;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.HashMap;
import java.util.Map;

public class ProblemActivity extends BaseActivity{
    /**
     * Request code for the rectify screen, matched in onActivityResult.
     */
    private static final int RECTIFY                = 1;
    private boolean                                 canRectifi;
    private boolean                                 canReview;
    /**
     * True while item's photoAfter is a server path; set false when the rectify screen returns a
     * local file path, so showPhotoAfter tells the viewer to read from disk. The before photo is
     * always opened as a network image.
     */
    private boolean isNetworkImage = true;
    private String                                  projectId;
    private String                                  id;
    private HkDialogLoading                         alert;
    private NetworkImageView                        photoBefore;
    private TextView                                descBefore;
    private NetworkImageView                        photoAfter;
    private TextView                                descAfter;
    private TextView                                reviewStatus;
    private Button                                  rectify;
    private Button                                  review;
    /**
     * The problem map from the server; null until the first successful response, and later updated
     * in place by onActivityResult.
     */
    private Map                                     item;
    private ImageLoader                             imageLoader;
    /**
     * Passed as both size arguments when decoding the local after photo.
     */
    private int                                     screenWidth;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm2_equip_problem);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        init();
    }

    private void init(){
        alert = new HkDialogLoading(this);

        id = getIntent().getStringExtra("id");
        projectId = getIntent().getStringExtra("projectId");

        photoBefore = (NetworkImageView) findViewById(R.id.photoBefore);
        descBefore = (TextView) findViewById(R.id.descBefore);

        photoAfter = (NetworkImageView) findViewById(R.id.photoAfter);
        descAfter = (TextView) findViewById(R.id.descAfter);
        reviewStatus = (TextView) findViewById(R.id.reviewStatus);

        rectify = (Button) findViewById(R.id.rectify);
        review = (Button) findViewById(R.id.review);

        imageLoader = VolleySingleton.getInstance(this).getImageLoader();

        loadData();
    }

    void loadData(){
        alert.show();
        BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()+"/padPm.do?method=getEquipProblem",
            new Listener<String>(){
                @Override
                public void onResponse(String response) {
                    // The problem record sits in the response as a value that is turned into text
                    // and parsed a second time.
                    Map map = (Map) Util.getMapForJson(response);
                    // Each flag is true only when its value's text is "true" in any letter case; a
                    // missing key gives "null", which parses as false.
                    canRectifi = Boolean.parseBoolean(""+map.get("canRectifi"));
                    canReview = Boolean.parseBoolean(""+map.get("canReview"));
                    item = (Map) Util.getMapForJson(""+map.get("equipmentProblem"));

                    photoBefore.setImageUrl(LoginData.getServerName()+item.get("photoBefore"), imageLoader);
                    descBefore.setText(""+item.get("descBefore"));

                    // The null check is separate because ""+null is the text "null", which is not
                    // empty; without it a missing photo would load the server name followed by
                    // "null".
                    if(item.get("photoAfter")!=null && !TextUtils.isEmpty(""+item.get("photoAfter"))){
                        photoAfter.setImageUrl(LoginData.getServerName()+item.get("photoAfter"), imageLoader);
                    }else{
                        photoAfter.setVisibility(View.GONE);
                    }
                    descAfter.setText(""+item.get("descAfter"));

                    // Code "1" shows the failed label and "2" the passed label; any other value
                    // leaves the label as the layout set it.
                    String reviewStatusStr = ""+item.get("reviewStatus");
                    if(reviewStatusStr.equals("1")){
                        reviewStatus.setText("不合格");
                    }else if(reviewStatusStr.equals("2")){
                        reviewStatus.setText("合格");
                    }

                    // The flags only ever reveal the buttons; a false flag leaves the visibility
                    // the layout gives them.
                    if(canRectifi)
                        rectify.setVisibility(View.VISIBLE);
                    if(canReview)
                        review.setVisibility(View.VISIBLE);
                    alert.dismiss();
                }
            },
            new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    alert.dismiss();
                }
            }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);
                params.put("projectId", projectId);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Routes clicks on the two photos and two buttons by view id; any other id is ignored.
     */
    public void onClick(View view){
        int viewId = view.getId();
        switch (viewId) {
        case R.id.photoBefore:
            showPhotoBefore();
            break;
        case R.id.photoAfter:
            showPhotoAfter();
            break;
        case R.id.rectify:
            rectify();
            break;
        case R.id.review:
            review();
            break;
        }
    }
    
    private void showPhotoBefore(){
        // Before the first successful load there is no record, so tapping the photo does nothing.
        if(item!=null){
            Intent intent = new Intent(ProblemActivity.this, PhotoCheckActivity.class);
            intent.putExtra("photoPath", ""+item.get("photoBefore"));
            intent.putExtra("isNetworkImage", true);
            startActivity(intent);
        }
    }

    private void showPhotoAfter(){
        if(item!=null){
            Intent intent = new Intent(ProblemActivity.this, PhotoCheckActivity.class);
            intent.putExtra("photoPath", ""+item.get("photoAfter"));
            intent.putExtra("isNetworkImage", this.isNetworkImage);
            startActivity(intent);
        }
    }

    /**
     * Sends the id taken from the loaded record rather than the intent's id; the reply comes back
     * under RECTIFY.
     */
    private void rectify(){
        Intent intent = new Intent(this, RectifiActivity.class);
        intent.putExtra("id", item.get("id")+"");
        startActivityForResult(intent, RECTIFY);
    }

    private void review(){
        String[] items = { "合格", "不合格" };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // List position and status code run in opposite order: position 0 (passed) posts
                // "2" and position 1 (failed) posts "1", matching the codes loadData reads.
                if(which==0){
                    reviewToServer("2");
                }else if(which==1){
                    reviewToServer("1");
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Posts the problem id with the chosen status code; a failure only dismisses the dialog,
     * leaving the label and button unchanged so the user can try again.
     */
    void reviewToServer(final String reviewStatusStr){
        alert.show();
        BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()+"/padPm.do?method=setEquipProblemReView",
            new Listener<String>(){
                @Override
                public void onResponse(String response) {
                    if(reviewStatusStr.equals("1")){
                        reviewStatus.setText("不合格");
                    }else if(reviewStatusStr.equals("2")){
                        reviewStatus.setText("合格");
                    }
                    // Hiding the button stops the same screen from sending a second verdict.
                    review.setVisibility(View.GONE);
                    alert.dismiss();
                }
            },
            new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    alert.dismiss();
                }
            }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);
                params.put("reviewStatus", reviewStatusStr);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==RECTIFY){
            if(resultCode==RESULT_OK){
                // From here the after photo is a local file, so the viewer is told not to load it
                // over the network.
                isNetworkImage = false;
                String photoPath = ""+data.getStringExtra("photoPath");
                String desc = ""+data.getStringExtra("desc");
                // Updating item keeps showPhotoAfter in step with the new local path and
                // description.
                item.put("photoAfter", photoPath);
                item.put("descAfter", desc);

                Bitmap bitmap = PictureUtil.getBitmapNotDegree(photoPath, screenWidth, screenWidth);
                // Made visible again because loadData hides this view when the problem had no
                // after photo.
                photoAfter.setVisibility(View.VISIBLE);
                photoAfter.setImageBitmap(bitmap);
                descAfter.setText(desc);
                // Hidden so a second rectification cannot be started from this screen.
                rectify.setVisibility(View.GONE);
            }
        }
    }
}
