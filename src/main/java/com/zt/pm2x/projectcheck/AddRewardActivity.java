/*
 * Collects a reward entry for one check and posts it to the server. On creation it fetches the
 * check types, where each entry maps a type name to a JSON array of content options; the type and
 * content pickers both read that list. A photo comes from a camera capture into a new file, whose
 * path is stored before the capture runs, or from the gallery picker, whose result is turned into
 * a file path. Submit needs a photo and a description. It sends the form fields plus the image
 * from PictureUtil.bitmapToString, and on success hands RESULT_OK back to the caller and closes.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AddRewardActivity extends BaseActivity {

    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
     */
    static final int REQUEST_TAKE_PHOTO = 0; // 拍照
    static final int REQUEST_TAKE_GALLERY = 1; // 从相簿中选择
    private HkDialogLoading alert;
    /**
     * Read from the launching intent's "parentId" extra and sent unchanged with the submission.
     */
    private String parentId;

    /**
     * Filled by loadType; each element is a map whose first key is a check-type name and whose
     * value is a JSONArray of content strings. It stays null until that response arrives.
     */
    private List checkList;
    private NetworkImageView photo;
    private EditText evalContent;
    private EditText awardAmount;
    private TextView checkType;
    private TextView checkContent;
    private Button btn;
    /**
     * Type names in the same order as checkList, so one dialog index selects both the name and its
     * map.
     */
    private String[] checkTypeArr;
    /**
     * Display width in pixels, used as both decode bounds for the preview bitmap.
     */
    private int screenWidth;
    /**
     * Path of the photo to submit; empty means none, which submit rejects. createImageFile sets it
     * before the camera writes anything.
     */
    private String mCurrentPhotoPath = "";
    /**
     * Keeps the path from before a camera launch, so a cancelled capture can put it back.
     */
    private String mPreviousPhotoPath = "";
    /**
     * Index into checkList of the chosen type; showCheckContentDialog uses it to find the matching
     * content array.
     */
    private int whichType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm2_check_addreward);
        init();
    }

    private void init() {
        loadType();

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        alert = new HkDialogLoading(this);
        parentId = getIntent().getStringExtra("parentId");
        photo = (NetworkImageView) findViewById(R.id.photo);
        evalContent = (EditText) findViewById(R.id.evalContent);
        awardAmount = (EditText) findViewById(R.id.awardAmount);
        checkType = (TextView) findViewById(R.id.checkType);
        checkContent = (TextView) findViewById(R.id.checkContent);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.process, null);
        builder.setView(view);
    }

    /**
     * Routes a click to the action for the view's id; ids not listed are ignored.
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
            case R.id.checkType:
                showCheckTypeDialog();
                break;
            case R.id.checkContent:
                showCheckContentDialog();
                break;
        }
    }

    /**
     * Passes the current local path and marks it as not a network image.
     */
    private void showPicture() {
        Intent intent = new Intent(this, PhotoCheckActivity.class);
        intent.putExtra("photoPath", mCurrentPhotoPath);
        intent.putExtra("isNetworkImage", false);
        startActivity(intent);
    }

    /**
     * The request has no error listener, so a failed load leaves checkList null and the type
     * picker inert.
     */
    private void loadType() {
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=getCheckType", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                checkList = Util.jsonToList(response);
                checkTypeArr = new String[checkList.size()];
                for (int i = 0; i < checkList.size(); i++) {
                    Map map = (Map) checkList.get(i);
                    // Only the first key of each map is read. For example
                    // [{"A":[...]},{"B":[...]}] gives checkTypeArr {"A","B"}.
                    String str = map.keySet().iterator().next().toString();
                    checkTypeArr[i] = str;
                }
            }
        }, null);
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Checks the photo first, then the description, and reports only the first failure; type,
     * content and amount may be sent blank.
     */
    private void submit() {
        if (TextUtils.isEmpty(mCurrentPhotoPath)) {
            Toast.makeText(this, "照片不能为空!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(evalContent.getText())) {
            Toast.makeText(this, "描述不能为空!", Toast.LENGTH_SHORT).show();
        } else {
            // The loading dialog stays up until either listener dismisses it.
            alert.show();
            BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm2X.do?method=setAwardInfoNormalX", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Any successful response counts as done: an empty result intent with
                    // RESULT_OK is returned and the screen closes.
                    AddRewardActivity.this.alert.dismiss();
                    Intent intent = new Intent();
                    AddRewardActivity.this.setResult(RESULT_OK, intent);
                    AddRewardActivity.this.finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure only the dialog closes, and the form keeps its input for another
                    // try.
                    AddRewardActivity.this.alert.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    String imageSrc = PictureUtil.bitmapToString(mCurrentPhotoPath);
                    map.put("parentId", parentId);
                    map.put("evalContent", "" + evalContent.getText());
                    map.put("checkContent", "" + checkContent.getText());
                    map.put("checkType", "" + checkType.getText());
                    map.put("awardAmount", "" + awardAmount.getText());
                    map.put("imagesrc", imageSrc);
                    return map;
                }
            };
            VolleySingleton.getInstance(this).addToRequestQueue(request);
        }
    }

    private void showCheckTypeDialog() {
        // Nothing opens until loadType has filled checkList.
        if (checkList != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("请选择检查类别")
                    .setItems(checkTypeArr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Content options belong to a type, so picking a different type clears
                            // the chosen content; picking the same type again keeps it.
                            if (!checkTypeArr[which].equals(checkType.getText().toString())) {
                                checkContent.setText("");
                            }
                            checkType.setText(checkTypeArr[which]);
                            whichType = which;
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * A type must be chosen first. The JSONArray is looked up in checkList[whichType] under the
     * shown type name, so the label and whichType must stay in step, as showCheckTypeDialog keeps
     * them.
     */
    private void showCheckContentDialog() {
        if (!TextUtils.isEmpty(checkType.getText())) {
            try {
                Map checkContenMap = (Map) checkList.get(whichType);
                JSONArray jsonArr = (JSONArray) checkContenMap.get(checkType.getText());
                String[] checkContentArr = new String[jsonArr.length()];
                for (int i = 0; i < jsonArr.length(); i++) {
                    checkContentArr[i] = jsonArr.getString(i);
                }
                final String[] checkContentArrFianal = checkContentArr;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("请选择检查内容")
                        .setItems(checkContentArrFianal, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkContent.setText(checkContentArrFianal[which]);
                            }
                        });
                builder.create().show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showDialog() {
        String[] items = new String[]{"拍照", "相册"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 starts a camera capture; item 1 starts a gallery pick through
                // getImageFromCamera.
                if (which == 0) {
                    dispatchTakePictureIntent();
                } else if (which == 1) {
                    getImageFromCamera();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Names the file from the current time to the second inside the album directory. It also sets
     * mCurrentPhotoPath as a side effect, so the path is known before the camera returns.
     */
    private File createImageFile() throws IOException {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = format.format(new Date());
        String imageFileName = "examplecorp_" + timeStamp + ".jpg";
        File image = new File(PictureUtil.getAlbumDir(), imageFileName);
        mCurrentPhotoPath = image.getAbsolutePath();//实际图片路径
        return image;
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Saved before createImageFile overwrites the current path, so a cancel can restore it.
        mPreviousPhotoPath = mCurrentPhotoPath;
        try {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        } catch (IOException e) {
            // If the file cannot be made, the camera is not started and the error is only printed.
            e.printStackTrace();
        }
    }

    protected void getImageFromCamera() {
        // Asks any app handling ACTION_PICK for an image; the result comes back under
        // REQUEST_TAKE_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_TAKE_GALLERY);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == RESULT_OK) {
                // The camera wrote to the path set before launch, so the preview is decoded from
                // that file, bounded by the screen width on both sides.
                Bitmap bitmap = PictureUtil.getBitmapNotDegree(mCurrentPhotoPath, screenWidth, screenWidth);
                photo.setVisibility(View.VISIBLE);
                photo.setImageBitmap(bitmap);
            } else {
                // On cancel the file reserved for the capture is deleted, and the previous photo,
                // if any, becomes current again.
                PictureUtil.deleteTempFile(mCurrentPhotoPath);
                mCurrentPhotoPath = mPreviousPhotoPath;
            }
        } else if (requestCode == REQUEST_TAKE_GALLERY) {
            // A cancelled pick changes nothing.
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                // A pick that gives no file path keeps the earlier photo.
                String path = PictureUtil.getRealPathFromURI(this, uri);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu1, menu);
        MenuItem item = menu.findItem(R.id.menu_save);
        TextView btn = (TextView) item.getActionView().findViewById(R.id.action_save);
        // The action-bar save view submits the same way as the submit button.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return true;
    }
}
