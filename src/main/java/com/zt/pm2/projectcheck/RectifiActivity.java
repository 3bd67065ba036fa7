/*
 * Collects a rectification reply, a photo plus a text description, and posts both for the record
 * whose id and parentId came in the intent. The photo comes either from the camera, written to a
 * timestamped file under PictureUtil.getAlbumDir(), or from a gallery pick; mCurrentPhotoPath
 * names the photo that is both previewed and later encoded by submit. On success the activity
 * returns RESULT_OK with the photo path and description to its caller and finishes. onClick
 * dispatches on the clicked view's id to the photo dialog, the full-size preview or submit.
 */
package com.zt.pm2.projectcheck;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.zt.HkDialogLoading;
import com.zt.PictureUtil;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.PhotoCheckActivity;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RectifiActivity extends BaseActivity {
    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result.
     */
    static final int REQUEST_TAKE_PHOTO = 0;
    static final int REQUEST_TAKE_GALLERY = 1;
    /**
     * Screen width in pixels, used as both the width and the height bound when decoding the
     * preview bitmap.
     */
    private int screenWidth;
    private HkDialogLoading alert;
    /**
     * Path of the photo to preview and submit; an empty value means none has been chosen, and
     * submit refuses to send.
     */
    private String mCurrentPhotoPath = "";
    /**
     * The path held before the latest camera launch, restored if that shot is cancelled so an
     * earlier photo survives.
     */
    private String mPreviousPhotoPath = "";
    private String parentId;
    private String id;
    private EditText desc;
    private NetworkImageView photo;
    private AlertDialog alertDialog;
    private TextView process;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm2_check_rectifi);
        init();
    }

    private void init() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        alert = new HkDialogLoading(this);
        id = getIntent().getStringExtra("id");
        parentId = getIntent().getStringExtra("parentId");
        desc = (EditText) findViewById(R.id.desc);
        photo = (NetworkImageView) findViewById(R.id.photo);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.process, null);
        builder.setView(view);
        process = (TextView) view.findViewById(R.id.process);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        alertDialog = builder.create();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.takePhoto:
                showDialog();
                break;
            case R.id.photo:
                showPicture();
                break;
            case R.id.submit:
                submit();
                break;
        }
    }

    private void showPicture() {
        Intent intent = new Intent(this, PhotoCheckActivity.class);
        intent.putExtra("photoPath", mCurrentPhotoPath);
        intent.putExtra("isNetworkImage", false);
        startActivity(intent);
    }

    private void submit() {
        // The photo is checked before the description, so when both are missing only the photo
        // message appears.
        if (TextUtils.isEmpty(mCurrentPhotoPath)) {
            Toast.makeText(this, "照片不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(desc.getText())) {
            Toast.makeText(this, "描述不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }

        alert.show();
        BaseStringRequest req = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()
                + "/padPm.do?method=setReplyDescByRectificate", new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                alert.dismiss();
                // The result carries the local path and the text so the caller can show the reply
                // without reloading it.
                Intent intent = new Intent();
                intent.putExtra("photoPath", mCurrentPhotoPath);
                intent.putExtra("desc", desc.getText()+"");
                setResult(RESULT_OK, intent);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                alert.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                String imageSrc = PictureUtil.bitmapToString(mCurrentPhotoPath);
                map.put("id", id);
                map.put("parentId", parentId);
                map.put("rectificateReplyDesc",desc.getText()+"");
                map.put("imagesrc", imageSrc);
                return map;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(req);
    }

    private void showDialog() {
        // Item position 0 starts the camera and 1 the gallery, matching the which checks below.
        String[] items = {"拍照", "相册"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            //类型（0:拍照,1:相册）
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    dispatchTakePictureIntent();
                } else if (which == 1) {
                    getImageFromCamera();
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    //生成照片的缓存路径
    private File createImageFile() throws IOException {
        // The timestamp pattern to the second gives file names that sort by capture time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = sdf.format(new Date());
        String imageFileName = "acmecorp_" + timeStamp + ".jpg";
        File image = new File(PictureUtil.getAlbumDir(), imageFileName);
        // The old path is kept before being replaced, because the new path is set before the
        // camera runs and onActivityResult restores the old one on cancel.
        mPreviousPhotoPath = mCurrentPhotoPath;
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    //进入照相机
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // EXTRA_OUTPUT makes the camera app write the full image to the new file. On
            // IOException the camera isn't started.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //进入相册
    protected void getImageFromCamera() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_TAKE_GALLERY);
    }

    //处理拍照或者是本地相册
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmapNotDegree;
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == RESULT_OK) {
                // The camera has filled the file at mCurrentPhotoPath; it is decoded within a
                // square bounded by the screen width and shown in the preview view.
                bitmapNotDegree = PictureUtil.getBitmapNotDegree(mCurrentPhotoPath, screenWidth, screenWidth);
                photo.setVisibility(View.VISIBLE);
                photo.setImageBitmap(bitmapNotDegree);
            } else {    //取消时删除临时文件
                // On cancel the unused file is deleted and the earlier photo comes back, so submit
                // still sends that one.
                PictureUtil.deleteTempFile(mCurrentPhotoPath);
                mCurrentPhotoPath = mPreviousPhotoPath;
            }
        } else if (requestCode == REQUEST_TAKE_GALLERY) {
            // A cancelled gallery pick changes nothing.
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                // A gallery pick replaces any earlier path, so preview and submit both read the
                // chosen file. A pick that gives no file path keeps the earlier photo.
                String path = PictureUtil.getRealPathFromURI(this, uri);
                if (path == null) {
                    return;
                }
                mCurrentPhotoPath = path;
                bitmapNotDegree = PictureUtil.getBitmapNotDegree(mCurrentPhotoPath, screenWidth, screenWidth);
                photo.setVisibility(View.VISIBLE);
                photo.setImageBitmap(bitmapNotDegree);
            }
        }
    }
}
