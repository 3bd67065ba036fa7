/*
 * Lets the user record a problem for a group check, with a description, an end date, a photo from
 * the camera or gallery, a check type and a light level, and posts it to the server. On creation
 * it reads the id, projectId and title extras, wires the click listeners and starts a background
 * task that fills the check-type name and id arrays from the server. The chosen photo is tracked
 * only by its file path in mCurrentPhotoPath, where "nopath" means none yet. Save validates the
 * fields, asks for confirmation, then runs a second background task that builds the request from
 * the same fields and leaves the reply in strReturn, which decides the toast and whether the
 * screen closes.
 */
package com.zt.pmstander.groupcheck;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.PictureUtil;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.pmstander.PMprojectCheckPictureActivity;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupCheckProblemAddActivity extends BaseActivity {
    /**
     * Request codes given to startActivityForResult; onActivityResult uses them to tell a camera
     * capture from a gallery pick.
     */
    private static final int REQUEST_TAKE_PHOTO = 0;
    private static final int REQUEST_TAKE_GALLERY = 1;

    /**
     * Intent extras: id is sent as parentId, projectId as projectId, and title is only shown in
     * the window title.
     */
    private  String id = null;
    private  String projectId = null;
    private  String title = null;

    private Button takephoto;
    private Button  getphoto;
    private ImageView photo;
    private  Button  saveBtn;
    private EditText preDesc;
    private EditText endDate;

    /**
     * Parallel arrays filled by getCheckType: a display name in checkTypeArray and its id in
     * checkTypeIdArray share the same index.
     */
    private String[] checkTypeArray;
    private String[] checkTypeIdArray;
    private  TextView checkType;

    /**
     * The text of the chosen entry is mapped by loadData to an alarm code: the first entry sends
     * "0", the second "2".
     */
    private String[] lightArray = {"红灯","黄灯"};
    /**
     * Last chosen indexes, starting at 0, so each dialog reopens with that item checked;
     * checkTypeWhich also selects the id sent on save.
     */
    private int lightWhich = 0;
    private int checkTypeWhich = 0;

    private TextView light;
    /**
     * Written by loadData on the background thread and read in onPostExecute; "failure" marks a
     * failed post.
     */
    String strReturn = "";

    private String mCurrentPhotoPath="nopath";  //照相或浏览图片的路径
    /**
     * The path held before a camera capture starts, restored if that capture is cancelled so an
     * earlier photo still counts.
     */
    private String mPreviousPhotoPath="nopath";

    private ProgressDialog progressDialog;  // 进度条显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm_groupcheck_problem_add);
        setProgressBarIndeterminateVisibility(false);

        init();
    }

    void init(){

        id = getIntent().getStringExtra("id");
        projectId = getIntent().getStringExtra("projectId");
        title = getIntent().getStringExtra("title");
        takephoto = (Button)findViewById(R.id.takephoto);
        getphoto = (Button)findViewById(R.id.getphoto);

        photo = (ImageView)findViewById(R.id.photoImage);
        saveBtn = (Button)findViewById(R.id.save);
        preDesc = (EditText)findViewById(R.id.preDesc);
        endDate = (EditText)findViewById(R.id.endDate);

        checkType = (TextView)findViewById(R.id.checkType);

        light = (TextView)findViewById(R.id.light);

        // The network call runs off the main thread; the arrays it fills are read later by
        // checkType and loadData.
        GetCheckNameAsyncTask getCheckNameAsyncTask = new GetCheckNameAsyncTask();
        getCheckNameAsyncTask.execute("");


        setTitle("问题添加【" + title + "】");

        // 选择灯亮
        light.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkLight();
                    }
                }
        );

        // 拍照
        takephoto.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        takePhoto();
                    }
                }
        );

        getphoto.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getImageFromCamera();
                    }
                }
        );

        // 保存
        saveBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        save();
                    }
                }
        );


        // checkType
        checkType.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkType();
                    }
                }
        );
        photo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the preview opens a viewer, passing the current photo encoded by
                        // PictureUtil.bitmapToString under the "bitmapBase" extra.
                        Intent itent = new Intent();
                        itent.putExtra("bitmapBase", PictureUtil.bitmapToString(mCurrentPhotoPath));
                        itent.setClass(GroupCheckProblemAddActivity.this, PMprojectCheckPictureActivity.class);
                        startActivity(itent);
                    }
                }
        );

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 来自照相
        if (requestCode == REQUEST_TAKE_PHOTO) {
            // On success the camera has written the file named by createImageFile, so a downscaled
            // bitmap of that path is shown and the preview unhidden. On cancel that file is
            // deleted and the earlier path restored. Either way the resulting current path is then
            // passed to galleryAddPic.
            if (resultCode == RESULT_OK) {
                Bitmap bitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
                if (photo.getVisibility() == View.GONE){
                    photo.setVisibility(View.VISIBLE);
                }

                photo.setImageBitmap(bitmap);
            } else {
                PictureUtil.deleteTempFile(mCurrentPhotoPath);
                mCurrentPhotoPath = mPreviousPhotoPath;
            }
            PictureUtil.galleryAddPic(this, mCurrentPhotoPath);

        }else if (requestCode == REQUEST_TAKE_GALLERY) {  // 相册选取图片
            if (resultCode == RESULT_OK) {
                Uri selectedImage = data.getData();
                // A picked image replaces any camera path, so the last photo taken or picked is
                // the one uploaded. A pick that gives no file path keeps the earlier photo.
                String path = getRealPathFromURI(selectedImage);
                if (path == null) {
                    return;
                }
                mCurrentPhotoPath = path;
                Bitmap bitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
                if (photo.getVisibility() == View.GONE){
                    photo.setVisibility(View.VISIBLE);
                }

                photo.setImageBitmap(bitmap);


            }
        }
    }

    public String getRealPathFromURI(Uri contentUri) {
        // Only the DATA column of the first row is read to get a file path, or null when the
        // picker's URI gives no row.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.moveToFirst() ? cursor.getString(column_index) : null;
        } finally {
            cursor.close();
        }
    }

    private  void takePhoto(){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Saved before createImageFile overwrites mCurrentPhotoPath, so onActivityResult can roll
        // back if the capture is cancelled.
        mPreviousPhotoPath = mCurrentPhotoPath;
        try {
            // EXTRA_OUTPUT makes the camera app write the full-size image to this file, which is
            // why the result handler reads mCurrentPhotoPath instead of the returned intent.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void getImageFromCamera() {
        // Opens a picker for an existing image; the result arrives in the REQUEST_TAKE_GALLERY
        // branch of onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_TAKE_GALLERY);
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = timeStampFormat.format(new Date());
        String imageFileName =  "acmecorp_" + timeStamp + ".jpg";
        File image = new File(PictureUtil.getAlbumDir(), imageFileName);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    void save(){
        // Checks run in order and only the first failing one shows its toast: description, then a
        // photo path other than "nopath", then check type text, then light text. Prepending ""
        // turns the widget text into a String for the comparison. The end date is not checked, so
        // it may be sent empty.
        if ( ("" + preDesc.getText() ).equals("")){
            Toast toast = Toast.makeText(getApplicationContext(), "问题描述必须填写", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }else if(mCurrentPhotoPath.equals("nopath")){
            Toast toast = Toast.makeText(getApplicationContext(), "照片不能为空", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }else if (( ""+checkType.getText()).equals("")){
            Toast toast = Toast.makeText(getApplicationContext(), "请选择检查类型", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }else if (("" + light.getText()).equals("")) {
            Toast toast = Toast.makeText(getApplicationContext(), "请选择亮灯情况", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }else {

            new AlertDialog.Builder(this).setTitle("提示").setMessage("确定保存吗？")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The progress dialog is indeterminate and not cancelable, so it
                            // blocks the screen until onPostExecute dismisses it.
                            progressDialog = ProgressDialog.show(GroupCheckProblemAddActivity.this, "保存中...", "请稍候...", true, false);
                            SaveToserverAsyncTask saveToserverAsyncTask = new SaveToserverAsyncTask();
                            saveToserverAsyncTask.execute("");
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();


        }
    }

    // checkType
    void checkType(){
        new AlertDialog.Builder(GroupCheckProblemAddActivity.this).setTitle("请选择").setIcon(
                android.R.drawable.ic_dialog_info).setSingleChoiceItems(checkTypeArray, checkTypeWhich, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The shown name and the saved index stay in step; loadData uses the index into
                // checkTypeIdArray to send the id matching this name.
                checkType.setText(checkTypeArray[which]);
                checkTypeWhich = which;
                dialog.dismiss();
            }
        }).setNegativeButton("取消", null).show();
    }

    // 选择灯亮
    void checkLight(){
        new AlertDialog.Builder(GroupCheckProblemAddActivity.this).setTitle("请选择").setIcon(
                android.R.drawable.ic_dialog_info).setSingleChoiceItems(lightArray, lightWhich, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text set here, not the index, is what loadData compares to pick the
                // alarmLamp value.
                light.setText(lightArray[which]);
                lightWhich = which;
                dialog.dismiss();
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * Runs getCheckType in the background; it returns nothing useful and fills the activity's
     * arrays directly, with parse errors only printed.
     */
    class GetCheckNameAsyncTask extends AsyncTask<String,Integer,String> {
        @Override
        protected String doInBackground(String... arg0) {
            try {
                getCheckType();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Runs on the save task's thread. The photo is encoded and its file name added only when a
     * path is set; otherwise imagesrc is sent as "" with no fileName key. The post reply goes to
     * strReturn, and any exception from the post stores "failure" instead.
     */
    public void loadData() throws JSONException, ParseException {
        CommonFunction cf = new CommonFunction();
        Map<String, Object> map = new HashMap<String, Object>();

        String imagesrc = "";
        if (!mCurrentPhotoPath.equals("nopath")) {
            File photoFile = new File(mCurrentPhotoPath);
            imagesrc = PictureUtil.bitmapToString(mCurrentPhotoPath);
            map.put("fileName", photoFile.getName());
        }

        map.put("desc", "" + preDesc.getText());
        map.put("endDate", "" + endDate.getText());
        map.put("imagesrc", imagesrc);
        map.put("parentId", id);
        map.put("os", "android");
        map.put("checkTypeId", checkTypeIdArray[checkTypeWhich]);
        map.put("projectId", projectId);

        // For example, choosing the second light option gives alarmLamp "2"; text matching neither
        // option keeps "-1".
        String lightStr = "" + light.getText();
        String alarmLampStr = "-1";

        if (lightStr != null && lightStr.equals("红灯")){
            alarmLampStr = "0";
        }else if (lightStr != null && lightStr.equals("黄灯")){
            alarmLampStr = "2";
        }

        map.put("alarmLamp", alarmLampStr);

        try {
            strReturn = cf.post(LoginData.getServerName() + "/pad.do?method=setPMProjectCheckProblem", map, LoginData.getLoginSessionId());
        } catch (Exception e) {
            e.printStackTrace();
            strReturn = "failure";
        }
    }

    /**
     * Posts an empty form and expects a JSON array of objects, each with checkType and
     * checkTypeId. Both arrays are sized to the reply's length so index i of one matches index i
     * of the other; a two-object reply gives two entries each. The local strReturn shadows the
     * field, so this call never changes the save result, and a "failure" reply leaves the arrays
     * as they were.
     */
    public void getCheckType() throws JSONException, ParseException {
        String strReturn = "";
        CommonFunction cf = new CommonFunction();
        Map<String, Object> map = new HashMap<String, Object>();

        try {
            strReturn = cf.post(LoginData.getServerName() + "/pad.do?method=getCheckType", map, LoginData.getLoginSessionId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!strReturn.equals("failure")) {
            JSONArray jsonArray = new JSONArray(strReturn);
            checkTypeArray = new String[jsonArray.length()];
            checkTypeIdArray = new String[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObj = (JSONObject)jsonArray.get(i);
                String checkType = jsonObj.getString("checkType");
                String id = jsonObj.getString("checkTypeId");
                checkTypeArray[i] = new String(checkType);
                checkTypeIdArray[i] = new String(id);
            }

        }
    }


    /**
     * doInBackground runs loadData off the main thread; onPostExecute then runs on the main thread
     * and reads the strReturn it left.
     */
    class SaveToserverAsyncTask extends AsyncTask<String,Integer,String> {


        @Override
        protected String doInBackground(String... arg0) {
            try {
                loadData();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Any reply other than "failure" counts as success: RESULT_OK is set for the caller
            // and the screen closes. On failure it stays open so the user can retry with the same
            // inputs; the progress dialog is dismissed in both cases.
            if (!strReturn.equals("failure")) {
                Toast toast = Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                setResult(RESULT_OK);
                onBackPressed();
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "保存失败，请检查网络是否正常, 稍后重试..", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            progressDialog.dismiss();
            super.onPostExecute(result);
        }
    }
}
