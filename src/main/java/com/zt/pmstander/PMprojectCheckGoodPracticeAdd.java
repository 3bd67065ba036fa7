/*
 * A form for adding one good-practice or shortcoming entry with a required photo and description,
 * then posting it to the server. The photo comes either from a camera capture written to a file
 * made by createImageFile or from an image picker. mCurrentPhotoPath holds its path, with "nopath"
 * meaning no photo yet. save checks the inputs and asks for confirmation, then
 * SaveToserverAsyncTask runs loadData in the background, which posts the form to setGoodPractice
 * and leaves the reply in strReturn. onPostExecute reads strReturn and either shows success and
 * leaves the screen or shows a failure message.
 */
package com.zt.pmstander;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zt.PictureUtil;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class PMprojectCheckGoodPracticeAdd extends BaseActivity {
    /**
     * Reply from the last save. loadData writes it on the background thread and
     * SaveToserverAsyncTask.onPostExecute reads it, where "failure" means the save did not
     * succeed.
     */
    String strReturn = "";
    private ImageView photo;
    private Button takephoto;
    private Button getphoto;
    private Button saveBtn;
    private EditText preDesc;
    private ProgressDialog progressDialog;
    private String projectId;
    private String queryType;
    /**
     * Request codes that onActivityResult uses to tell a camera capture from a picker result.
     */
    private static final int REQUEST_TAKE_PHOTO = 0;
    private static final int REQUEST_TAKE_GALLERY= 1;
    /**
     * "nopath" is the no-photo marker checked by save and loadData.
     */
    private String mCurrentPhotoPath = "nopath";
    /**
     * Path held before the latest capture started. It is restored if that capture does not return
     * RESULT_OK.
     */
    private String mPreviousPhotoPath = "nopath";
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pmstander_ploe_goodpractice_add);
        setProgressBarIndeterminateVisibility(false);
        init();
    }
    void init() {
    	projectId = getIntent().getStringExtra("projectId");
    	queryType= this.getIntent().getStringExtra("queryType");
    	takephoto = (Button) findViewById(R.id.takephoto);
        getphoto = (Button) findViewById(R.id.getphoto);
        photo = (ImageView) findViewById(R.id.photoImage);
        saveBtn = (Button) findViewById(R.id.save);
        preDesc = (EditText) findViewById(R.id.preDesc);
        takephoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PMprojectCheckGoodPracticeAdd.this.takePhoto();

            }
        });
        getphoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// getImageFromCamera opens an image picker, not the camera. Its result arrives
            	// under REQUEST_TAKE_GALLERY.
            	PMprojectCheckGoodPracticeAdd.this.getImageFromCamera();
            }
        });
        
        saveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	PMprojectCheckGoodPracticeAdd.this.save();
            }
        });
        
        photo.setOnClickListener(new OnClickListener() {//图片
            @Override
            public void onClick(View v) {
            	Intent itent = new Intent();
            	// Passes the current photo, converted by PictureUtil.bitmapToString, to the
            	// picture-viewing screen.
            	itent.putExtra("bitmapBase",PictureUtil.bitmapToString(mCurrentPhotoPath));
            	itent.setClass(PMprojectCheckGoodPracticeAdd.this, PMprojectCheckPictureActivity.class);
            	PMprojectCheckGoodPracticeAdd.this.startActivity(itent); 
            }
        }); 
    }
    /**
     * After a successful camera result, mCurrentPhotoPath is the file chosen by createImageFile
     * before the capture began.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
    	
        if (requestCode == REQUEST_TAKE_PHOTO) {//处理拍摄照片
            if (resultCode == RESULT_OK) {
                Bitmap bitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath); 
                if (photo.getVisibility()==View.GONE) {
                	photo.setVisibility(View.VISIBLE); 
                }
                photo.setImageBitmap(bitmap); 
                PictureUtil.galleryAddPic(this,mCurrentPhotoPath);
            }else {
                //失败
                PictureUtil.deleteTempFile(mCurrentPhotoPath);
                mCurrentPhotoPath = mPreviousPhotoPath;
            }
        } else if (requestCode == REQUEST_TAKE_GALLERY){  //处理选择照片
            if (resultCode == RESULT_OK) {
                // With RESULT_OK the returned intent carries the picked image's content URI. That
                // image's file path replaces mCurrentPhotoPath. A pick that gives no file path keeps
                // the earlier photo.
                Uri uri = intent.getData();     
                String path =getRealPathFromURI(uri);
                if (path == null) {
                    return;
                }
                mCurrentPhotoPath = path;
                Bitmap bitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath); 
                if (photo.getVisibility()==View.GONE) {
                	photo.setVisibility(View.VISIBLE); 
                }
                photo.setImageBitmap(bitmap);
            }
        }
    }
    
    /**
     * Reads the DATA column from the first row. It returns null when the query returns no cursor
     * or no row.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = this.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // getColumnIndexOrThrow throws if the provider has no DATA column. The finally block
            // still closes the cursor.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.moveToFirst() ? cursor.getString(column_index) : null;
        } finally {
            cursor.close();
        }
    }
    
    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // EXTRA_OUTPUT makes the camera write to the file whose path createImageFile has just
            // stored in mCurrentPhotoPath. For this reason onActivityResult reads that path and
            // not the returned intent.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(createImageFile()));
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    protected void getImageFromCamera() {         	        

                Intent i =new Intent(Intent.ACTION_PICK);
                i.setType("image/*");
                startActivityForResult(i, REQUEST_TAKE_GALLERY);

        }


    @SuppressLint("SimpleDateFormat") 
    private File createImageFile() throws IOException {
        //创建一个时间戳，在文件名
        SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp=format.format(new Date());
        String imageFileName="examplecorp_"+timeStamp+".jpg";
        File image = new File(PictureUtil.getAlbumDir(), imageFileName);
        // The old current path is kept as the previous one, so onActivityResult can restore it if
        // the capture is cancelled.
        mPreviousPhotoPath = mCurrentPhotoPath;
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    } 

    void save(){
        // Concatenating with "" turns the Editable into a String. Text made only of spaces counts
        // as filled in.
        String preDescStr=""+preDesc.getText();
        // Checks run in order: the description (only while its field is visible), then the photo,
        // then a confirmation dialog. Only the dialog's positive button starts the upload.
        if(preDesc.getVisibility()==View.VISIBLE&&preDescStr.isEmpty()){
            Toast toast = Toast.makeText(getApplicationContext(), "问题描述必须填写", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0); 
            toast.show(); 
        }else if(mCurrentPhotoPath.equals("nopath") ){
            Toast toast = Toast.makeText(getApplicationContext(), "照片不能为空", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0); 
            toast.show();
        }else {              
            new AlertDialog.Builder(this).setTitle("提示").setMessage("确定保存吗？").setIcon(
            android.R.drawable.ic_dialog_info).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	// The progress dialog is indeterminate and not cancelable, so it stays until
                	// onPostExecute dismisses it.
                	progressDialog = ProgressDialog.show(PMprojectCheckGoodPracticeAdd.this, "保存中...", "请稍候...", true, false);
                	SaveToserverAsyncTask saveToserverAsyncTask = new SaveToserverAsyncTask();
                	saveToserverAsyncTask.execute("");
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            }).show();      
        }       
    }
   
    public void loadData() throws JSONException, ParseException {
        CommonFunction cf = new CommonFunction();
        Map map = new HashMap();
        String imageSrc="";
        // save has already rejected "nopath", so a photo is normally present. The server file name
        // is the local name with "android" appended, for example "photo.jpg" becomes
        // "photo.jpgandroid".
        if (!mCurrentPhotoPath.equals("nopath")){
        	   File file =  new File(mCurrentPhotoPath);
        	   imageSrc=PictureUtil.bitmapToString(mCurrentPhotoPath);
               map.put("fileName", file.getName()+"android");
        }
        map.put("desc", ""+preDesc.getText());      
        map.put("imagesrc", imageSrc);
        map.put("projectId", projectId);
        // The queryType received from the list screen is sent as type.
        map.put("type", queryType);
        map.put("os", "android");
        
        try {
            strReturn =cf.post(LoginData.getServerName()
                    + "/pad.do?method=setGoodPractice",map, LoginData.getLoginSessionId());
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from post marks the save as failed, so onPostExecute shows the failure
            // toast.
            strReturn = "failure";
        }
    }
    class SaveToserverAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {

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

            // strReturn is read instead of result, because doInBackground always returns null.
            if (!strReturn.equals("failure")) {
                Toast toast = Toast.makeText(getApplicationContext(), "保存成功,请刷新列表。", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);                
                toast.show();
                // Leaves this screen through onBackPressed. The list is not reloaded from here,
                // which is why the toast asks the user to refresh.
                PMprojectCheckGoodPracticeAdd.this.onBackPressed();
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "保存失败，请检查网络是否正常, 稍后重试..", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);                
                toast.show();
            }
            // The progress dialog is dismissed in both branches, after the toast.
            progressDialog.dismiss();
            super.onPostExecute(result);

        }
    }
}
