/*
 * Lets a user record a reward entry against a parent record. They pick a check category and a
 * check content from lists fetched from the server, attach a photo from the camera or the gallery,
 * type a description and an amount, and post it all in one request. The category request is queued
 * once at start. Its response fills checkList and checkTypeArr, which both picker dialogs read,
 * and whichType links the chosen category back to its entry in checkList. mCurrentPhotoPath is
 * shared by the camera, gallery, preview and submit paths, and mPreviousPhotoPath keeps the
 * earlier photo so a cancelled camera shot can restore it. A successful post returns RESULT_OK to
 * the caller and closes the screen.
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

    private HkDialogLoading alert;
    private Button btn;
    private NetworkImageView photo;
    private TextView checkContent;
    private EditText awardAmount;
    private String parentId;
    private EditText evalContent;
    /**
     * Absolute path of the photo to preview and upload; empty means no photo yet, which submit
     * rejects. It is set by createImageFile before the camera runs and by a gallery pick in
     * onActivityResult.
     */
    private String mCurrentPhotoPath="";
    /**
     * Path held just before a camera shot, so a cancelled shot can fall back to it.
     */
    private String mPreviousPhotoPath="";
    /**
     * Screen width in pixels, used as both the target width and the target height when decoding
     * the preview bitmap.
     */
    private int screenWidth;
    private TextView checkType;
    /**
     * Category list from the server. Each element is a map whose first key is the category name
     * and whose value under that key is a JSONArray of content strings, as read by loadType and
     * showCheckContentDialog.
     */
    private List checkList;
    /**
     * Index into checkList of the category picked last; it starts at 0 and only matters once a
     * category is shown in checkType.
     */
    private int whichType =0;
    /**
     * Category names in the same order as checkList; null until the loadType response arrives.
     */
    private String[] checkTypeArr;


    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    static final int REQUEST_TAKE_PHOTO = 0;
    static final int REQUEST_TAKE_GALLERY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm2_check_addreward);
        init();
    }

    /**
     * The category request is queued first. Its listener touches only checkList and checkTypeArr,
     * not the views looked up below.
     */
    private void init(){
        loadType();
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;

        alert=new HkDialogLoading(this);
        // Id of the record this reward belongs to, sent back unchanged as the parentId parameter.
        parentId=getIntent().getStringExtra("parentId");
        photo=(NetworkImageView)findViewById(R.id.photo);
        evalContent=(EditText)findViewById(R.id.evalContent);
        awardAmount=(EditText)findViewById(R.id.awardAmount);
        checkType=(TextView) findViewById(R.id.checkType);
        checkContent=(TextView)findViewById(R.id.checkContent);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.process,null);
        builder.setView(view);
    }

    /**
     * Click handler shared by the form's views, dispatched by view id; any id not listed is
     * ignored.
     */
    public void onClick(View view){
        switch (view.getId()){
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
     * Opens the photo viewer on the local file path, with isNetworkImage passed as false.
     */
    private void showPicture() {
        Intent intent=new Intent(this, PhotoCheckActivity.class);
        intent.putExtra("photoPath",mCurrentPhotoPath);
        intent.putExtra("isNetworkImage", false);
        startActivity(intent);
    }

    /**
     * Posts for the category list with no error listener, so a failed request leaves checkList
     * null and the category dialog simply does not open. For example, a response of three maps
     * gives a three-name checkTypeArr at matching indexes.
     */
    private void loadType(){
        BaseStringRequest request=new BaseStringRequest(Request.Method.POST,
                LoginData.getServerName()+"/padPm.do?method=getCheckType",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        checkList=Util.jsonToList(response);
                        checkTypeArr=new String[checkList.size()];
                        for(int i=0;i<checkList.size();i++){
                            Map map=(Map)checkList.get(i);
                            // Only the first key of each map is used as the category name; any
                            // further keys in the same map are not listed.
                            String key = map.keySet().iterator().next().toString();
                            checkTypeArr[i]=key;
                        }
                    }
                }, null);
        VolleySingleton.getInstance(AddRewardActivity.this).addToRequestQueue(request);
    }

    /**
     * Checks the photo first, then the description, and shows one toast for the first one missing.
     * Amount, category and content are not checked and are sent as they stand, possibly empty.
     */
    private void submit(){
        if(TextUtils.isEmpty(mCurrentPhotoPath)){
            Toast.makeText(this,"照片不能为空!",Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(evalContent.getText()) ){
            Toast.makeText(this,"描述不能为空!",Toast.LENGTH_SHORT).show();
        }
        else{
            // The loading dialog stays up until either listener below dismisses it.
            alert.show();
            BaseStringRequest request=new BaseStringRequest(Request.Method.POST,
                    LoginData.getServerName()+"/padPm.do?method=setAwardInfoNormal",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Any successful response, whatever its body, counts as saved: the
                            // caller gets RESULT_OK and this screen closes.
                            alert.dismiss();
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure only the dialog closes; the form keeps its values so the user can
                    // submit again.
                    alert.dismiss();
                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    String imageSrc=PictureUtil.bitmapToString(mCurrentPhotoPath);
                    map.put("parentId", parentId);
                    map.put("evalContent", evalContent.getText() + "");
                    map.put("checkContent", checkContent.getText() + "");
                    map.put("checkType", checkType.getText() + "");
                    map.put("awardAmount",awardAmount.getText()+"");
                    map.put("imagesrc",imageSrc);
                    return map;
                }
            };
            VolleySingleton.getInstance(AddRewardActivity.this).addToRequestQueue(request);
        }
    }

    /**
     * Opens only after loadType has filled checkList; before that a tap does nothing.
     */
    private void showCheckTypeDialog(){
        if(checkList!=null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("请选择检查类别")
                    .setItems(checkTypeArr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Picking a different category clears the chosen content, because the
                            // contents belong to one category; picking the same one keeps it.
                            if (!checkTypeArr[which].equals(checkType.getText().toString())) {
                                checkContent.setText("");
                            }
                            checkType.setText(checkTypeArr[which]);
                            // Stored so showCheckContentDialog can find the matching checkList
                            // entry by index.
                            whichType = which;
                        }
            });
            builder.create().show();
        }
    }
    /**
     * Needs a category in checkType first. It takes the checkList entry at whichType and reads the
     * JSONArray under the category text; a category with two contents, for example, yields a
     * two-item dialog.
     */
    private void showCheckContentDialog(){
        if(!TextUtils.isEmpty(checkType.getText())) {
            try {
                String[] checkContentArr;
                Map checkContenMap = (Map) checkList.get(whichType);
                JSONArray jsonArr = (JSONArray) checkContenMap.get(checkType.getText());
                checkContentArr = new String[jsonArr.length()];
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
    /**
     * Item 0 launches the camera and item 1 the gallery picker.
     */
    private void showDialog(){
        String[] items={"拍照","相册"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which==0)
                    dispatchTakePictureIntent();
                else if(which==1)
                    getImageFromCamera();
            }
        });
        builder.create().show();
    }

    /**
     * Sets mCurrentPhotoPath to a timestamped file in the album directory before the camera has
     * written anything, which is why onActivityResult must restore the path on cancel. Two shots
     * within the same second get the same name.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = sdf.format(new Date());
        String imageFileName = "examplecorp_" + timeStamp + ".jpg";
        File image = new File(PictureUtil.getAlbumDir(), imageFileName);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File file = null;
        try {
            // The old path must be saved first, because createImageFile overwrites
            // mCurrentPhotoPath.
            mPreviousPhotoPath = mCurrentPhotoPath;
            file = createImageFile();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(file));
            // With EXTRA_OUTPUT set, the camera writes the image into that file, and the result
            // handler reads it back from mCurrentPhotoPath rather than from the returned intent.
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        } catch (IOException e) {
            // Error occurred while creating the File
            e.printStackTrace();
        }
    }

    /**
     * Opens an ACTION_PICK chooser limited to image MIME types; its result comes back under
     * REQUEST_TAKE_GALLERY.
     */
    protected void getImageFromCamera() {
        Intent getImage = new Intent(Intent.ACTION_PICK);
        getImage.setType("image/*");
        startActivityForResult(getImage, REQUEST_TAKE_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK camera result decodes the file at mCurrentPhotoPath to fit the screen width and
        // shows it. Any other result deletes the target file and restores the previous path, so an
        // earlier photo stays selected.
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == RESULT_OK) {
                Bitmap bitmap=PictureUtil.getBitmapNotDegree(mCurrentPhotoPath,screenWidth,screenWidth);
                photo.setVisibility(View.VISIBLE);
                photo.setImageBitmap(bitmap);
            }else{
                PictureUtil.deleteTempFile(mCurrentPhotoPath);
                mCurrentPhotoPath = mPreviousPhotoPath;
            }
        } else if (requestCode == REQUEST_TAKE_GALLERY && resultCode == RESULT_OK) {
            Uri selectedImage = data.getData();
            // The gallery returns a content URI. Converting it to a file path lets the preview and
            // submit use the same field as a camera shot. A pick that gives no file path keeps the
            // earlier photo.
            String path=PictureUtil.getRealPathFromURI(this,selectedImage);
            if (path == null) {
                return;
            }
            mCurrentPhotoPath=path;
            Bitmap bitmap=PictureUtil.getBitmapNotDegree(mCurrentPhotoPath,screenWidth,screenWidth);
            photo.setVisibility(View.VISIBLE);
            photo.setImageBitmap(bitmap);
        }
    }
    /**
     * The menu's save item uses a custom action view, so its click is wired here to the same
     * submit used by the submit button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu1, menu);

        MenuItem item =menu.findItem(R.id.menu_save);
        TextView btn= (TextView)item.getActionView().findViewById(R.id.action_save);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return true;
    }
}
