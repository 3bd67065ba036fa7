/*
 * Lets the user attach one photo, from the camera or the image picker, plus a text description,
 * and submit both as a reply for the record named in the intent. onClick routes three buttons:
 * takePhoto opens a choice dialog, photo opens a full-screen view of the current file and submit
 * validates the input and then posts it. mCurrentPhotoPath is the shared state. It is set when the
 * camera target file is created or a picked image resolves, restored from mPreviousPhotoPath when
 * a capture is cancelled, and read by submit, which encodes that file into the request. On success
 * the path and description are returned with RESULT_OK and the activity finishes.
 */
package com.zt.pm2x.projectcheck;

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
     * Request codes that onActivityResult uses to tell a camera return from a picker return.
     */
    static final int REQUEST_TAKE_PHOTO = 0;
    static final int REQUEST_TAKE_GALLERY = 1;

    private String id;
    private String parentId;

    private EditText desc;
    private NetworkImageView photo;
    /**
     * Empty means no photo yet; submit refuses to send while it is empty.
     */
    private String mCurrentPhotoPath = "";
    /**
     * Holds the path from before the latest camera attempt, so a cancelled capture can restore it.
     */
    private String mPreviousPhotoPath = "";

    private TextView process;
    private ProgressBar progressBar;
    private AlertDialog alertDialog;

    /**
     * Screen width in pixels, used as both bounds when decoding a photo for the preview.
     */
    private int screenWidth;

    private HkDialogLoading alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pm2_check_rectifi);
        init();
    }

    // 初始化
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

    /**
     * Dispatches by view id; ids not listed here are ignored.
     */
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
        Intent intent = new Intent(RectifiActivity.this, PhotoCheckActivity.class);
        intent.putExtra("photoPath", mCurrentPhotoPath);
        intent.putExtra("isNetworkImage", false);
        startActivity(intent);
    }

    /**
     * Checks the photo first, then the description, and shows a toast for the first one missing;
     * only when both are present does it show the loading dialog and post.
     */
    private void submit() {
        if (TextUtils.isEmpty(mCurrentPhotoPath)) {
            Toast.makeText(this, "照片不能为空!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(desc.getText())) {
            Toast.makeText(this, "描述不能为空!", Toast.LENGTH_SHORT).show();
        } else {
            alert.show();
            BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm2X.do?method=setReplyDescByRectificateX", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    alert.dismiss();

                    Intent intent=new Intent();
                    intent.putExtra("photoPath",mCurrentPhotoPath);
                    intent.putExtra("desc",desc.getText()+"");
                    // The caller receives the photo path and the description together with
                    // RESULT_OK.
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    alert.dismiss();
                    Toast.makeText(RectifiActivity.this, "提交失败!", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // getParams runs when Volley builds the request body, so the image file is
                    // read and encoded at that point, from whatever path is current then.
                    String imageSrc = PictureUtil.bitmapToString(mCurrentPhotoPath);
                    params.put("id", id);
                    params.put("parentId", parentId);
                    params.put("rectificateReplyDesc", desc.getText() + "");
                    params.put("imagesrc", imageSrc);
                    return params;
                }
            };

            VolleySingleton.getInstance(RectifiActivity.this).addToRequestQueue(stringRequest);
        }
    }

    private void showDialog() {
        // Index 0 starts the camera and index 1 the image picker.
        String[] items = {"拍照", "相册"};
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    dispatchTakePictureIntent();
                } else if (which == 1) {
                    getImageFromCamera();
                }
            }
        });

        AlertDialog dialog = alertBuilder.create();
        dialog.show();
    }

    /**
     * Names the file after the current time to the second, inside the album directory, and records
     * its path as mCurrentPhotoPath before the camera has written anything to it.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "acme_" + timeStamp + ".jpg";
        File image = new File(PictureUtil.getAlbumDir(), imageFileName);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Saved before createImageFile overwrites mCurrentPhotoPath, so onActivityResult can roll
        // back on cancel.
        mPreviousPhotoPath = mCurrentPhotoPath;
        try {
            File file = createImageFile();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system picker limited to images; the answer arrives under REQUEST_TAKE_GALLERY.
     */
    protected void getImageFromCamera() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_TAKE_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == RESULT_OK) {
                // The camera wrote to mCurrentPhotoPath; the preview is decoded within a square
                // with sides of screenWidth pixels, and the photo view is made visible.
                Bitmap bitmap = PictureUtil.getBitmapNotDegree(mCurrentPhotoPath, screenWidth, screenWidth);
                photo.setVisibility(View.VISIBLE);
                photo.setImageBitmap(bitmap);
            } else {
                // On cancel the target file is deleted and the path reverts, so a photo chosen
                // earlier remains the one submitted.
                PictureUtil.deleteTempFile(mCurrentPhotoPath);
                mCurrentPhotoPath = mPreviousPhotoPath;
            }
        } else if (requestCode == REQUEST_TAKE_GALLERY && resultCode == RESULT_OK) {
            // Requires a non-null result intent. The resolved path replaces any earlier camera
            // path; a pick that gives no file path keeps the earlier photo.
            Uri selectedImage = data.getData();
            String path = PictureUtil.getRealPathFromURI(this, selectedImage);
            if (path == null) {
                return;
            }
            mCurrentPhotoPath = path;
            Bitmap bitmap = PictureUtil.getBitmapNotDegree(mCurrentPhotoPath, screenWidth, screenWidth);
            photo.setVisibility(View.VISIBLE);
            photo.setImageBitmap(bitmap);
        }
    }
}
