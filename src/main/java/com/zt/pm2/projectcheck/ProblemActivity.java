/*
 * Shows one check problem: loadData fetches its detail by id, fills in the before and after
 * photos, the descriptions and the review verdict, and shows the rectify and review buttons as the
 * server allows. The fetched map is kept so the photo, rectify and review handlers can read its
 * paths and id. Rectification and review run in their own activities, and their results update the
 * views here without a reload from the server.
 */
package com.zt.pm2.projectcheck;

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

/**
 * 检查问题详情
 */
public class ProblemActivity extends BaseActivity {
    private Map map;
    private ImageLoader imageLoader;
    private HkDialogLoading alert;
    /**
     * Both come from the launching intent; parentId is only passed on to the rectify and review
     * screens.
     */
    private String id, parentId;//问题ID
    private boolean canRectifi, canReview;
    private NetworkImageView photoBefore,photoAfter;
    private TextView reviewStatus, descBefore, descAfter;
    private Button rectify, review;
    private static final int RECTIFY = 1;
    private static final int REVIEW = 2;
    /**
     * Set to false after a local rectification, so the after-photo viewer is told the path is a
     * file on the device.
     */
    private boolean isNetworkImage=true;
    /**
     * Used as both the width and the height bound when the local rectification photo is decoded.
     */
    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm2_check_problem);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;  // 屏幕宽度（像素）

        alert = new HkDialogLoading(this);
        id = getIntent().getStringExtra("id");
        parentId = getIntent().getStringExtra("parentId");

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

    void loadData() {
        alert.show();
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=getPMProjectCheckListProblemDetailById",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        map = Util.getMapForJson(response);
                        // parseBoolean gives true only for the text "true", ignoring case, so a
                        // missing key, which becomes "null", gives false.
                        canRectifi = Boolean.parseBoolean("" + map.get("canRectification"));
                        canReview = Boolean.parseBoolean("" + map.get("canReview"));
                        // The relative path is stored back into map so showPhotoBefore passes the
                        // same path the image view loads; only the server name is added for
                        // loading here.
                        map.put("problemPicUrl", "/attachment/ProjectCheck/"+map.get("problemPicUrl"));
                        photoBefore.setImageUrl(LoginData.getServerName() + map.get("problemPicUrl"), imageLoader);
                        descBefore.setText("检查类别:" + map.get("checkType") + "\n检查内容:" + map.get("checkContent")
                                + "\n罚款:" + map.get("punishment") + "\n押金:" + map.get("deposit") + "\n期限:" + map.get("endDays")
                                + "\n问题描述:" + map.get("problemDescribe"));
                        // A missing or empty value hides the after photo.
                        if (map.get("rectificatePicName") != null && !TextUtils.isEmpty("" + map.get("rectificatePicName"))) {
                            // Uses the same relative prefix as the before photo, and
                            // showPhotoAfter passes this stored path with isNetworkImage still
                            // true.
                            map.put("rectificatePicName", "/attachment/ProjectCheck/" + map.get("rectificatePicName"));
                            photoAfter.setImageUrl(LoginData.getServerName() + map.get("rectificatePicName"), imageLoader);
                        }else{
                            photoAfter.setVisibility(View.GONE);
                        }
                        descAfter.setText("" + map.get("rectificateReplyDesc"));
                        boolean isok = Boolean.parseBoolean("" + map.get("isOk"));

                        // Status "2" or an isOk of true counts as passed; otherwise a failed
                        // verdict is shown only when a review reply exists.
                        if (("" + map.get("status")).equals("2") || isok) {
                            reviewStatus.setText("是否合格:合格\n押金转罚款:" + map.get("depositToPunishment")
                                    + "\n复查意见:" + map.get("companyReplyDesc"));
                        } else {
                            // Joining a missing value to "" gives the text "null", which is why
                            // that string is excluded along with the empty one.
                            if (!"null".equals("" + map.get("companyReplyDesc")) && !TextUtils.isEmpty("" + map.get("companyReplyDesc"))) {
                                reviewStatus.setText("是否合格:不合格\n押金转罚款:" + map.get("depositToPunishment") + "\n复查意见:" + map.get("companyReplyDesc"));
                            }
                        }

                        /** 按权限显示整改与复查功能 **/
                        if(canRectifi) rectify.setVisibility(View.VISIBLE);
                        if(canReview) review.setVisibility(View.VISIBLE);

                        alert.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                alert.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // The problem id from the intent is the only parameter.
                map.put("id", id);
                return map;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    public void onClick(View v) {
        // Routes taps on the two photos and the two buttons by view id.
        switch (v.getId()) {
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

    /** 整改前图片 **/
    private void showPhotoBefore() {
        // Does nothing until the detail has loaded.
        if (map != null) {
            Intent intent = new Intent(this, PhotoCheckActivity.class);
            intent.putExtra("photoPath", map.get("problemPicUrl") + "");
            intent.putExtra("isNetworkImage", true);
            startActivity(intent);
        }
    }

    /** 整改后图片 **/
    private void showPhotoAfter() {
        if (map != null) {
            Intent intent = new Intent(this, PhotoCheckActivity.class);
            intent.putExtra("photoPath", map.get("rectificatePicName") + "");
            intent.putExtra("isNetworkImage", isNetworkImage);
            startActivity(intent);
        }
    }

    /** 整改 **/
    private void rectify() {
        Intent intent = new Intent(this, RectifiActivity.class);
        // Takes the id from the loaded detail rather than from the intent, so map must already be
        // loaded.
        intent.putExtra("id", map.get("id") + "");
        intent.putExtra("parentId", parentId);
        startActivityForResult(intent, RECTIFY);
    }

    /** 复查 **/
    private void review() {
        Intent intent = new Intent(this, ReviewActivity.class);
        intent.putExtra("id", map.get("id") + "");
        intent.putExtra("parentId", parentId);
        startActivityForResult(intent,REVIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A rectify result replaces the after photo and text, while a review result only rewrites
        // the verdict text, where any missing extra shows as "null".
        if (requestCode == RECTIFY && resultCode == Activity.RESULT_OK) { // 整改成功
            // The path now points at a local file, so the after-photo viewer must not treat it as
            // a URL.
            isNetworkImage=false;
            // Joining to "" turns a missing extra into the text "null".
            String photoPath = data.getStringExtra("photoPath") + "";
            String desc = data.getStringExtra("desc") + "";
            map.put("rectificatePicName", photoPath);
            map.put("rectificateReplyDesc", desc);

            //--------刷新数据
            Bitmap bitmap = PictureUtil.getBitmapNotDegree(photoPath,screenWidth, screenWidth);
            // Made visible again because the view was hidden when the problem had no rectification
            // picture.
            photoAfter.setVisibility(View.VISIBLE);
            photoAfter.setImageBitmap(bitmap);
            descAfter.setText(desc);
            // Hidden so the same problem can't be rectified a second time from this screen.
            rectify.setVisibility(View.GONE);
        } else if (requestCode == REVIEW && resultCode == Activity.RESULT_OK) { // 复查成功
            /** 复查内容 **/
            reviewStatus.setText("是否合格:" + data.getStringExtra("isOk")
                    + "\n押金转罚款:" + data.getStringExtra("depositToPunishment")
                    + "\n复查意见:" + data.getStringExtra("content"));
        }
    }
}
