/*
 * Lets a user fill in either a maintenance record (type 0) or a fault record (any other type) for
 * the item whose parentId arrives in the launching Intent, attach two photos, and post everything
 * as one multipart form to the server. Each photo click first sets photoType, so the photo dialog,
 * camera capture, gallery pick and preview all act on slot 1 or slot 2 through the two path
 * fields. A camera capture reserves a file path before the camera starts, and onActivityResult
 * either shows the decoded bitmap or rolls that path back. submit() requires both paths, sends the
 * request on OkHttp's thread and hands the outcome to mHandler, which finishes the activity with
 * RESULT_OK on success.
 */
package com.zt.pm2x.machineequip;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.zt.HkDialogLoading;
import com.zt.PictureUtil;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.DateDialog;
import com.zt.base.PhotoCheckActivity;
import com.zt.data.LoginData;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AddMaintenanceActivity extends BaseActivity {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; camera
     * results come back under 0, gallery picks under 1.
     */
    static final int REQUEST_TAKE_PHOTO = 0;
    static final int REQUEST_TAKE_GALLERY = 1;

    /**
     * Absolute file paths of the two attached photos; an empty string means that slot has no photo
     * yet, which makes submit() refuse to send.
     */
    private String mCurrentPhotoPath1 = "";
    private String mCurrentPhotoPath2 = "";
    /**
     * The active slot's path saved just before a camera capture overwrites it, so a cancelled
     * capture can restore it. One field serves both slots, so it only holds while one capture is
     * in flight.
     */
    private String mPreviousPhotoPath = "";

    /**
     * Slot (1 or 2) that the next dialog, capture, pick or preview targets; any value other than 1
     * is treated as slot 2.
     */
    private int photoType = 1;

    /**
     * Display width in pixels, passed as both the width and the height bound when photos are
     * decoded for display.
     */
    private int screenWidth;
    private String parentId;

    /**
     * 0 selects a maintenance record; any other value selects a fault record, which relabels and
     * hides fields in init(), and the value is sent as the type form field.
     */
    private int type = 0;

    private NetworkImageView photo1, photo2;

    private EditText maintainMan, supervisorMan, fault;
    private TextView maintainDate, cycle;
    private TextView takePhoto1, takePhoto2;

    private HkDialogLoading alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm2x_equip_add_maintenance);

        init();
    }

    private void init() {
        // Keeps 0 when the Intent carries no type extra.
        type = getIntent().getIntExtra("type", type);

        alert = new HkDialogLoading(this);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;

        parentId = getIntent().getStringExtra("parentId");

        photo1 = (NetworkImageView) findViewById(R.id.photo1);
        photo2 = (NetworkImageView) findViewById(R.id.photo2);

        maintainMan = (EditText) findViewById(R.id.maintainMan);
        supervisorMan = (EditText) findViewById(R.id.supervisorMan);
        maintainDate = (TextView) findViewById(R.id.maintainDate);
        cycle = (TextView) findViewById(R.id.cycle);
        fault = (EditText) findViewById(R.id.fault);
        takePhoto1 = (TextView) findViewById(R.id.takePhoto1);
        takePhoto2 = (TextView) findViewById(R.id.takePhoto2);

        // The maintenance form hides the fault field, while the fault form hides supervisor and
        // cycle and relabels the rest. Hidden fields are still sent by submit() with whatever text
        // they hold.
        if (type == 0) {
            setTitle("维保记录添加");
            fault.setVisibility(View.GONE);
        } else {
            setTitle("故障记录添加");
            takePhoto1.setText("故障照片");
            takePhoto2.setText("故障照片");
            supervisorMan.setVisibility(View.GONE);
            cycle.setVisibility(View.GONE);
            maintainMan.setHint("记录人");
            maintainDate.setHint("记录时间");
        }

    }

    /**
     * Choices offered by the cycle dialog; the picked entry's text, not its index, goes into the
     * cycle view and from there into the form.
     */
    private String[] cycleData = new String[]{"每天", "每月", "每年", "检修时", "维修或油位下降时", "2400小时"};
    private AlertDialog cycleDataDialog;
    private DateDialog dateDialog;

    /**
     * Built once and reused on later clicks, since its items and listener never change.
     */
    private void showCycleDataDialog() {
        if (cycleDataDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // 设置对话框的标题
            builder.setTitle("请选择周期")
                    .setItems(cycleData, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cycle.setText(cycleData[which]);
                        }
                    });
            cycleDataDialog = builder.create();
        }
        cycleDataDialog.show();
    }

    /**
     * Created lazily and reused; the maintainDate view is handed to it together with the fragment
     * manager.
     */
    private void showDate() {
        if (dateDialog == null) {
            dateDialog = new DateDialog();
        }
        dateDialog.show(maintainDate, getFragmentManager());
    }

    /**
     * Each photo case sets photoType before opening a dialog or preview, and that value later
     * steers createImageFile and onActivityResult as well.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                submit();
                break;
            case R.id.takePhoto1:
                photoType = 1;
                showDialog();
                break;
            case R.id.photo1:
                photoType = 1;
                showPicture();
                break;
            case R.id.takePhoto2:
                photoType = 2;
                showDialog();
                break;
            case R.id.photo2:
                photoType = 2;
                showPicture();
                break;
            case R.id.maintainDate:
                showDate();
                break;
            case R.id.cycle:
                showCycleDataDialog();
                break;
        }


    }

    private void showPicture() {
        Intent intent = new Intent(this, PhotoCheckActivity.class);
        // Passes the selected slot's path, which is an empty string if no photo was attached to
        // that slot yet.
        intent.putExtra("photoPath", photoType == 1 ? mCurrentPhotoPath1 : mCurrentPhotoPath2);
        startActivity(intent);
    }

    private void submit() {

        // Only the two photos are checked; empty text fields are sent as empty strings.
        if (TextUtils.isEmpty(mCurrentPhotoPath1) || TextUtils.isEmpty(mCurrentPhotoPath2)) {
            Toast.makeText(this, "照片不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The loading dialog stays up until mHandler handles the outcome message.
        alert.show();


        MultipartBody.Builder builder = new MultipartBody.Builder();

        builder.setType(MultipartBody.FORM);

        builder.addFormDataPart("parentId", parentId);
        builder.addFormDataPart("type", type + "");

        // Concatenating with an empty string turns each view's CharSequence into a plain String
        // for the form part.
        builder.addFormDataPart("maintainMan", "" + maintainMan.getText());
        builder.addFormDataPart("supervisorMan", "" + supervisorMan.getText());
        builder.addFormDataPart("maintainDate", "" + maintainDate.getText());
        builder.addFormDataPart("cycle", "" + cycle.getText());
        builder.addFormDataPart("fault", "" + fault.getText());

        // Each slot goes under its own part name, attachment and attachment1; the declared media
        // type and file name are fixed and do not depend on the file itself.
        builder.addFormDataPart("attachment", "android.png",
                RequestBody.create(MediaType.parse("image/png"),
                        new File(mCurrentPhotoPath1)));

        builder.addFormDataPart("attachment1", "android.png",
                RequestBody.create(MediaType.parse("image/png"),
                        new File(mCurrentPhotoPath2)));


        MultipartBody requestBody = builder.build();

        // The session id from LoginData is sent as a JSESSIONID cookie so the server can tie the
        // upload to the logged-in session.
        Request request = new Request.Builder()
                .addHeader("Cookie", "JSESSIONID=" + LoginData.getLoginSessionId())
                .url(LoginData.getServerName() + "/padPm2X.do?method=setMaintenance")
                .post(requestBody)
                .build();

        // enqueue runs the call asynchronously, so submit() returns at once and the callbacks
        // below run off the main thread.
        OkHttpClient client = new OkHttpClient();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = Message.obtain();
                message.what = 1;
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = Message.obtain();
                // Any status outside 200–299 also counts as failure (what 1); the body is closed
                // because its content is never read.
                message.what = response.isSuccessful() ? 2 : 1;
                response.body().close();
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Network callbacks arrive on OkHttp's background thread; this Handler is created with the
     * activity on the main thread, so dismissing the dialog, showing toasts and finishing all
     * happen on the UI thread. what 1 means the request failed or got an unsuccessful HTTP
     * status, what 2 means a successful response arrived.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            alert.dismiss();
            if (msg.what == 1) {
                Toast.makeText(AddMaintenanceActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 2) {
                Toast.makeText(AddMaintenanceActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                AddMaintenanceActivity.this.setResult(RESULT_OK);
                AddMaintenanceActivity.this.finish();
            }
        }
    };

    /**
     * Offers camera or gallery for the slot already chosen in photoType: item 0 starts a capture,
     * item 1 starts a pick.
     */
    private void showDialog() {
        String[] items = {"拍照", "相册"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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
     * Only a path is built here; the camera app writes the file. The yyyyMMdd_HHmmss stamp has
     * one-second resolution, so two captures in the same second get the same name. The slot's path
     * is switched to the new file before the capture, and the old value is parked in
     * mPreviousPhotoPath for rollback.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = dateFormat.format(new Date());
        String imageFileName = "examplecorp_" + timeStamp + ".jpg";
        File image = new File(PictureUtil.getAlbumDir(), imageFileName);

        mPreviousPhotoPath = photoType == 1 ? mCurrentPhotoPath1 : mCurrentPhotoPath2;
        if (photoType == 1) {
            mCurrentPhotoPath1 = image.getAbsolutePath();
        } else {
            mCurrentPhotoPath2 = image.getAbsolutePath();
        }

        return image;
    }

    /**
     * The camera app is told to save straight into the reserved file; if createImageFile throws,
     * the error is only printed and no camera activity starts.
     */
    private void dispatchTakePictureIntent() {

        Intent takePictureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(createImageFile()));
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the PICK action limited to image types; the result returns under REQUEST_TAKE_GALLERY
     * and does not touch mPreviousPhotoPath.
     */
    protected void getImageFromCamera() {
        Intent getImageByCamera = new Intent(
                "android.intent.action.PICK");
        getImageByCamera.setType("image/*");
        startActivityForResult(getImageByCamera, REQUEST_TAKE_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == RESULT_OK) {

                // The slot's path already points at the captured file, set by createImageFile; the
                // bitmap is decoded with screenWidth as both bounds for display only, and the file
                // on disk is what submit() uploads.
                Bitmap bitmap = PictureUtil.getBitmapNotDegree(photoType == 1 ? mCurrentPhotoPath1 : mCurrentPhotoPath2, screenWidth, screenWidth);

                if (photoType == 1) {
                    photo1.setVisibility(View.VISIBLE);
                    photo1.setImageBitmap(bitmap);
                } else {
                    photo2.setVisibility(View.VISIBLE);
                    photo2.setImageBitmap(bitmap);
                }

            } else {
                // On cancel or failure, the file reserved for this capture is deleted and the
                // slot's previous path is restored.
                PictureUtil.deleteTempFile(photoType == 1 ? mCurrentPhotoPath1 : mCurrentPhotoPath2);
                if (photoType == 1) {
                    mCurrentPhotoPath1 = mPreviousPhotoPath;
                } else {
                    mCurrentPhotoPath2 = mPreviousPhotoPath;
                }
            }
        } else if (requestCode == REQUEST_TAKE_GALLERY) {
            if (resultCode == RESULT_OK) {
                // The picked URI is resolved to a file path because submit() uploads from a File.
                // A pick that gives no file path keeps the slot's earlier photo.
                Uri uri = data.getData();
                String path = PictureUtil.getRealPathFromURI(this, uri);
                if (path == null) {
                    return;
                }
                // The picked file's own path is stored, so no copy is made and the upload reads
                // the original gallery file.
                if (photoType == 1) {
                    mCurrentPhotoPath1 = path;
                    Bitmap bitmap = PictureUtil.getBitmapNotDegree(mCurrentPhotoPath1, screenWidth, screenWidth);
                    photo1.setVisibility(View.VISIBLE);
                    photo1.setImageBitmap(bitmap);

                } else {
                    mCurrentPhotoPath2 = path;
                    Bitmap bitmap = PictureUtil.getBitmapNotDegree(mCurrentPhotoPath2, screenWidth, screenWidth);
                    photo2.setVisibility(View.VISIBLE);
                    photo2.setImageBitmap(bitmap);
                }

            }
        }
    }
}
