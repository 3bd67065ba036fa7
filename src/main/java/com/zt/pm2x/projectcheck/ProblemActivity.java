/*
 * Shows one check problem: the problem photo and details, the rectification photo and reply, the
 * review result, and Rectify and Review buttons that the server's flags switch on. onCreate reads
 * id and parentId from the intent and calls loadData, which posts id and fills the views from the
 * returned map. onClick routes photo taps to PhotoCheckActivity and button taps to RectifiActivity
 * or ReviewActivity, started for a result. onActivityResult updates the screen from the returned
 * extras without reloading from the server.
 */
package com.zt.pm2x.projectcheck;

import android.app.Activity;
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

public class ProblemActivity extends BaseActivity {
    private NetworkImageView photoBefore;
    private TextView descBefore;
    private NetworkImageView photoAfter;
    private TextView descAfter;
    private TextView reviewStatus;
    private Button rectify, review;

    private ImageLoader imageLoader;
    private int screenWidth;

    /**
     * Detail map from the server; it is null until the reply arrives, and the photo viewers check
     * for that. Its picture fields are rewritten to attachment paths.
     */
    private Map map;
    private String id;
    private String parentId;
    /**
     * Tells PhotoCheckActivity whether rectificatePicName is a server path (true) or a local file
     * path stored after a rectify result (false).
     */
    private boolean isNetworkImage = true;
    private boolean canRectifi, canReview;
    /**
     * Request codes that let onActivityResult tell the two child screens apart.
     */
    private static final int RECTIFY = 1;
    private static final int REVIEW = 2;
    private HkDialogLoading alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm2_check_problem);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Screen width in pixels, used as the target size when the rectified photo is decoded.
        screenWidth = metric.widthPixels;

        alert = new HkDialogLoading(this);

        // id is sent to the server; parentId is only passed on to the rectify and review screens.
        id = getIntent().getStringExtra("id");
        parentId = getIntent().getStringExtra("parentId");

        photoBefore = (NetworkImageView) findViewById(R.id.photoBefore);
        descBefore  = (TextView) findViewById(R.id.descBefore);

        photoAfter = (NetworkImageView) findViewById(R.id.photoAfter);
        descAfter  = (TextView) findViewById(R.id.descAfter);

        reviewStatus = (TextView) findViewById(R.id.reviewStatus);

        rectify = (Button)findViewById(R.id.rectify);
        review = (Button)findViewById(R.id.review);

        photoBefore.setDefaultImageResId(R.drawable.ic_empty);
        photoAfter.setDefaultImageResId(R.drawable.ic_empty);
        imageLoader = VolleySingleton.getInstance(this).getImageLoader();

        loadData();
    }

    void loadData(){
        alert.show();
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
                LoginData.getServerName() + "/padPm2X.do?method=getPMProjectCheckListProblemDetailByIdX",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        map = Util.getMapForJson(response);
                        // A missing flag becomes the text "null", which parses to false, so its
                        // button stays as the layout defines it.
                        canRectifi = Boolean.parseBoolean("" + map.get("canRectification"));
                        canReview = Boolean.parseBoolean("" + map.get("canReview"));
                        // Storing the prefixed path lets the image URL and showPhotoBefore's
                        // photoPath both use the same value.
                        map.put("problemPicUrl", "/attachment/ProjectCheck/" + map.get("problemPicUrl"));
                        photoBefore.setImageUrl(LoginData.getServerName() + map.get("problemPicUrl"), imageLoader);
                        descBefore.setText("检查类别:" + map.get("checkType") + "\n检查内容:" + map.get("checkContent") + "\n罚款:" + map.get("punishment")
                                + "\n押金:" + map.get("deposit") + "\n期限:" + map.get("endDays") + "\n问题描述:" + map.get("problemDescribe")
                                + "\n检查人:" + map.get("checkMan"));

                        // A missing or empty rectification picture name hides the after photo
                        // instead of loading a URL.
                        if (map.get("rectificatePicName") != null && !TextUtils.isEmpty("" + map.get("rectificatePicName"))) {
                            map.put("rectificatePicName", "/attachment/ProjectCheck/" + map.get("rectificatePicName"));
                            photoAfter.setImageUrl(LoginData.getServerName() + map.get("rectificatePicName"), imageLoader);
                        }else
                            photoAfter.setVisibility(View.GONE);
                        // A missing reply shows the text "null".
                        descAfter.setText("" + map.get("rectificateReplyDesc"));

                        // A problem counts as passing when status is "2" or isOk parses as true.
                        // Otherwise the failing text appears only if a review reply exists, so an
                        // unreviewed problem leaves the status view unchanged.
                        boolean isok = Boolean.parseBoolean("" + map.get("isOk"));
                        if(("" + map.get("status")).equals("2") || isok){
                            reviewStatus.setText("是否合格:合格\n押金转罚款:" + map.get("depositToPunishment") + "\n复查意见:" + map.get("companyReplyDesc"));
                        } else {
                            if (map.get("companyReplyDesc") != null && !TextUtils.isEmpty("" + map.get("companyReplyDesc")))
                                reviewStatus.setText("是否合格:不合格\n押金转罚款:" + map.get("depositToPunishment") + "\n复查意见:" + map.get("companyReplyDesc"));
                        }

                        // These lines only show buttons; nothing in loadData hides them.
                        if (canRectifi)
                            rectify.setVisibility(View.VISIBLE);
                        if (canReview)
                            review.setVisibility(View.VISIBLE);

                        alert.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        alert.dismiss();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The problem id taken from the launching intent.
                params.put("id", id);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    public void onClick(View view){
        // This local id is the clicked view's id, not the problem id field. Views not listed below
        // are ignored.
        int id = view.getId();
        switch (id){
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

    private void showPhotoBefore() {
        if (map != null){
            Intent intent = new Intent(this, PhotoCheckActivity.class);
            intent.putExtra("photoPath", "" + map.get("problemPicUrl"));
            // The problem photo is always a server path, unlike the rectification photo.
            intent.putExtra("isNetworkImage", true);
            startActivity(intent);
        }
    }

    private void showPhotoAfter() {
        if (map != null){
            Intent intent = new Intent(this, PhotoCheckActivity.class);
            intent.putExtra("photoPath", "" + map.get("rectificatePicName"));
            intent.putExtra("isNetworkImage", isNetworkImage);
            startActivity(intent);
        }
    }

    private void rectify() {
        Intent intent = new Intent(this, RectifiActivity.class);
        // Uses the id from the server map rather than the intent extra; the button is only visible
        // once the map has loaded.
        intent.putExtra("id", "" + map.get("id"));
        intent.putExtra("parentId", parentId);
        startActivityForResult(intent, RECTIFY);
    }

    private void review() {
        Intent intent = new Intent(this, ReviewActivity.class);
        intent.putExtra("id", "" + map.get("id"));
        intent.putExtra("parentId", parentId);
        startActivityForResult(intent, REVIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECTIFY && resultCode == Activity.RESULT_OK) {
            // The rectification photo is now a local file, so showPhotoAfter must open it as a
            // local image.
            isNetworkImage = false;
            String photoPath = "" + data.getStringExtra("photoPath");
            String desc = "" + data.getStringExtra("desc");
            map.put("rectificatePicName", photoPath);
            map.put("rectificateReplyDesc", desc);
            // Decodes the local file with screenWidth as both target dimensions, then shows the
            // after photo even if loadData had hidden it.
            Bitmap bitmap = PictureUtil.getBitmapNotDegree(photoPath, screenWidth, screenWidth);
            photoAfter.setVisibility(View.VISIBLE);
            photoAfter.setImageBitmap(bitmap);
            descAfter.setText(desc);
            // Hides Rectify so the same problem can't be rectified twice from this screen.
            rectify.setVisibility(View.GONE);
        } else if (requestCode == REVIEW && resultCode == Activity.RESULT_OK) {
            // Rewrites the review text from the returned extras; the Review button stays visible.
            reviewStatus.setText("是否合格:" + data.getStringExtra("isOk") + "\n押金转罚款:" + data.getStringExtra("depositToPunishment") + "\n复查意见:" + data.getStringExtra("content"));
        }
    }
}
