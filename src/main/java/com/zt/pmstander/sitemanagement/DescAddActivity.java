/*
 * Runs a form for adding a site-management photo record to a project and then attaching photos to
 * it. init reads the project, category and building data from the launching intent. It then either
 * fixes the building from that data or fetches the project's building names from the server.
 * saveToServer posts the category, building, building type and description; on success it keeps
 * the returned record id in descId, hides the form pickers and builds the photo grid and its
 * add-photo popup. Each photo, from the camera or the image picker, is uploaded by svaePhoto
 * against descId and appended to the grid.
 */
package com.zt.pmstander.sitemanagement;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.App;
import com.zt.HkDialogLoading;
import com.zt.PictureUtil;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.NoScrollGridView;
import com.zt.base.PhotoCheckActivity;
import com.zt.base.Util;
import com.zt.data.LoginData;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class DescAddActivity extends BaseActivity {

  private TextView buildingName, buildingType, photoType;
  private EditText desc;
  private NoScrollGridView images;
  private SimpleAdapter simpleAdapter;
  private Button saveBtn, sureBtn;
  private HkDialogLoading alert;
  private View parentView;
  private RequestQueue mRequestQueue;
  /**
   * projectId, projectName, parentId, parentName and buildingNameStr come from the intent extras;
   * descId stays null until saveToServer succeeds, and every photo upload sends it as its parent.
   */
  private String projectId, projectName, parentId, descId, buildingNameStr, parentName;
  /**
   * Category list from the intent: each element is a Map whose "type" value is shown in the picker
   * and whose "id" value becomes parentId.
   */
  private List parentList;
  /**
   * Stays null until loadBuilding parses a response, and showBuilding does nothing while it is
   * null.
   */
  private String[] buildingNameArr;
  /**
   * Grid rows keyed by "itemImage", "doAdd" and, for uploaded photos, "photoPath"; once
   * initGridView has run, the last row is the add tile with doAdd true.
   */
  private ArrayList<HashMap<String, Object>> imageItem;
  /**
   * Add-tile bitmap, reused for every new add tile appended after an upload.
   */
  private Bitmap bmp;
  /**
   * The two request codes let onActivityResult tell a camera capture from an image pick.
   */
  private static final int REQUEST_TAKE_PHOTO = 0;
  private static final int REQUEST_TAKE_GALLERY = 1;
  /**
   * While the path equals "nopath", svaePhoto sends an empty imagesrc and no fileName.
   */
  private String mCurrentPhotoPath = "nopath";
  /**
   * Sent to the server as is, so it stays "" when no building type was chosen or the category has
   * none.
   */
  private String buildingTypeId = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // The inflated root is kept because the photo popup is later shown anchored to it.
    parentView =
        getLayoutInflater().inflate(R.layout.pmstander_site_desc_add, null);
    setContentView(parentView);
    init();
  }

  void init() {

    alert = new HkDialogLoading(this);
    mRequestQueue = Volley.newRequestQueue(this);
    projectId = getIntent().getStringExtra("projectId");
    projectName = getIntent().getStringExtra("projectName");
    parentId = getIntent().getStringExtra("parentId");
    parentName = getIntent().getStringExtra("parentName");
    buildingNameStr = getIntent().getStringExtra("buildingName");
    parentList = (List) getIntent().getSerializableExtra("list");

    setTitle(projectName);

    photoType = (TextView) findViewById(R.id.photoType);
    buildingName = (TextView) findViewById(R.id.buildingName);
    buildingType = (TextView) findViewById(R.id.buildingType);
    desc = (EditText) findViewById(R.id.desc);
    saveBtn = (Button) findViewById(R.id.save);
    sureBtn = (Button) findViewById(R.id.sure);
    images = (NoScrollGridView) findViewById(R.id.images);

    // A parentId from the caller means the category is already chosen, so only its name is shown.
    if (parentId != null) {
      photoType.setText(parentName);
    }
    // A building name from the caller fixes the building, and the type id comes from the category
    // name: the first, second and third fixed labels give "10", "20" and "30", and any other name
    // leaves "". Without a building name, the names are fetched for the picker instead.
    if (buildingNameStr != null) {
      buildingName.setVisibility(View.VISIBLE);
      buildingName.setText(buildingNameStr);

      if (parentName.equals("全景照片")) {
        buildingTypeId = "10";
      } else if (parentName.equals("各施工分项照片")) {
        buildingTypeId = "20";
      } else if (parentName.equals("各临边洞口照片")) {
        buildingTypeId = "30";
      }

    } else {
      loadBuilding();
    }
  }

  /**
   * Routes taps by view id. The sure button pops this activity from App's stack and returns
   * RESULT_OK, the same exit as home and back.
   */
  public void onClick(View v) {

    int id = v.getId();
    switch (id) {
      case R.id.save:
        saveToServer();
        break;
      case R.id.sure:
        App.getInstance().popActivity();
        setResult(RESULT_OK);
        finish();
        break;
      case R.id.buildingName:
        showBuilding();
        break;
      case R.id.photoType:
        showPhotoType();
        break;
      case R.id.buildingType:
        showBuildPhotoType();
        break;
    }
  }

  /**
   * Picker labels are the "type" values in list order, so `which` indexes both the label and the
   * matching "id". Choosing the building-related category shows the building fields; any other
   * choice hides and clears them and resets buildingTypeId, so saveToServer then sends an empty
   * building name and type id.
   */
  void showPhotoType() {

    if (parentList == null) {
      return;
    }

    final String[] typeName = new String[parentList.size()];
    for (int i = 0; i < parentList.size(); i++) {
      typeName[i] = ((Map) parentList.get(i)).get("type").toString();
    }

    new AlertDialog.Builder(this).setTitle("请选择")
        .setIcon(android.R.drawable.ic_dialog_info).setItems(typeName,
        new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int which) {
            photoType.setText(typeName[which]);
            parentId = ((Map) parentList.get(which)).get("id").toString();
            if (typeName[which].equals("楼号相关")) {
              buildingName.setVisibility(View.VISIBLE);
              buildingType.setVisibility(View.VISIBLE);
            } else {
              buildingName.setVisibility(View.GONE);
              buildingType.setVisibility(View.GONE);
              buildingName.setText("");
              buildingType.setText("");
              buildingTypeId = "";
            }
            dialog.dismiss();
          }
        }).setNegativeButton("取消", null).show();
  }

  void showBuildPhotoType() {

    // Row 0 holds labels and row 1 the ids at the same index: picking index 1 shows the second
    // label and sets buildingTypeId to "20".
    final String[][] arr =
        {{"全景照片", "各施工分项照片", "各临边洞口照片"}, {"10", "20", "30"}};

    new AlertDialog.Builder(this).setTitle("请选择")
        .setIcon(android.R.drawable.ic_dialog_info).setItems(arr[0],
        new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int which) {
            buildingType.setText(arr[0][which]);
            buildingTypeId = arr[1][which];
            dialog.dismiss();
          }
        }).setNegativeButton("取消", null).show();
  }

  /**
   * Only the label text changes; saveToServer reads the building name back from that label.
   */
  void showBuilding() {

    if (buildingNameArr == null) {
      return;
    }

    new AlertDialog.Builder(this).setTitle("请选择")
        .setIcon(android.R.drawable.ic_dialog_info).setItems(buildingNameArr,
        new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int which) {
            buildingName.setText(buildingNameArr[which]);
            dialog.dismiss();
          }
        }).setNegativeButton("取消", null).show();
  }

  /**
   * Posts projectId and expects a JSON array of objects, each with a "buildingName" string, kept
   * in response order. The loading dialog is dismissed on both the success and the error path.
   */
  void loadBuilding() {

    alert.show();
    BaseStringRequest stringRequest =
        new BaseStringRequest(Request.Method.POST, LoginData.getServerName()
            + "/pad.do?method=getBuildingNameForSite",
            new Response.Listener<String>() {

              public void onResponse(String response) {

                try {
                  JSONArray jsonArray = new JSONArray(response);
                  buildingNameArr = new String[jsonArray.length()];
                  for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = (JSONObject) jsonArray.get(i);
                    String buildingName = obj.getString("buildingName");
                    buildingNameArr[i] = buildingName;
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                }
                alert.dismiss();
              }
            }, new Response.ErrorListener() {

          public void onErrorResponse(VolleyError error) {

            alert.dismiss();
          }
        }) {

          protected Map<String, String> getParams() throws AuthFailureError {

            Map<String, String> map = new HashMap<String, String>();
            map.put("projectId", projectId);
            return map;
          }
        };

    mRequestQueue.add(stringRequest);
  }

  /**
   * Volley calls getParams when it sends the request, so the values are read from the fields at
   * that moment. On success the order matters: descId must be set before any photo upload, and
   * initPop creates the popup that the grid's add tile opens.
   */
  void saveToServer() {

    alert.show();
    BaseStringRequest stringRequest =
        new BaseStringRequest(Request.Method.POST, LoginData.getServerName()
            + "/pad.do?method=setSiteManagement",
            new Response.Listener<String>() {

              public void onResponse(String response) {

                alert.dismiss();
                Map map = Util.getMapForJson(response);
                // Success is read from the "success" value's text, so only "true" in any letter
                // case counts.
                boolean success =
                    Boolean.parseBoolean(map.get("success").toString());
                if (success) {
                  Toast toast = Toast.makeText(DescAddActivity.this, "保存成功，请继续添加照片", Toast.LENGTH_SHORT);
                  toast.setGravity(Gravity.CENTER, 0, 0);
                  toast.show();
                  descId = map.get("id").toString();
                  clearDesc();
                  initGridView();
                  initPop();

                } else {
                  Toast toast = Toast.makeText(DescAddActivity.this, "保存失败", Toast.LENGTH_SHORT);
                  toast.setGravity(Gravity.CENTER, 0, 0);
                  toast.show();
                }
              }
            }, new Response.ErrorListener() {

          public void onErrorResponse(VolleyError error) {

            alert.dismiss();
            Toast toast = Toast.makeText(DescAddActivity.this, "网络出错，保存失败", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
          }
        }) {

          protected Map<String, String> getParams() throws AuthFailureError {

            Map<String, String> map = new HashMap<String, String>();
            map.put("parentId", parentId);
            // Appending "" turns the label's CharSequence into a String.
            map.put("buildingName", buildingName.getText() + "");
            map.put("buildingTypeId", buildingTypeId);
            map.put("remarks", desc.getText() + "");

            return map;
          }
        };

    mRequestQueue.add(stringRequest);
  }

  /**
   * Once the record exists, the category, building and type pickers and the save button are hidden
   * and the sure button shown, so the record is not posted again from this screen.
   */
  void clearDesc() {

    photoType.setVisibility(View.GONE);
    buildingName.setVisibility(View.GONE);
    buildingType.setVisibility(View.GONE);
    saveBtn.setVisibility(View.GONE);
    sureBtn.setVisibility(View.VISIBLE);
  }

  /**
   * The grid starts with a single add tile.
   */
  void initGridView() {
    bmp =
        BitmapFactory.decodeResource(this.getResources(),
            R.drawable.ic_addpicture);
    imageItem = new ArrayList<HashMap<String, Object>>();
    HashMap<String, Object> map = new HashMap<String, Object>();
    map.put("itemImage", bmp);
    map.put("doAdd", true);
    imageItem.add(map);

    simpleAdapter =
        new SimpleAdapter(this, imageItem,
            R.layout.item_pm_site_image_add,
            new String[]{"itemImage"}, new int[]{R.id.image});
    // SimpleAdapter cannot bind a Bitmap to an ImageView by itself, so the binder sets it directly
    // and returns true; returning false leaves other values to the default binding.
    simpleAdapter.setViewBinder(new ViewBinder() {

      @Override
      public boolean setViewValue(View view, Object data,
                                  String textRepresentation) {

        if ((view instanceof ImageView) && (data instanceof Bitmap)) {
          ImageView imageview = (ImageView) view;
          Bitmap bmp = (Bitmap) data;
          imageview.setImageBitmap(bmp);
          return true;
        }
        return false;
      }
    });
    images.setAdapter(simpleAdapter);
    images.setOnItemClickListener(new OnItemClickListener() {

      // 设置事件
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // The add tile slides the popup up from the bottom of the screen; any other tile opens its
        // stored file path in the photo viewer.
        Map item = imageItem.get(position);
        boolean doAdd = Boolean.parseBoolean(item.get("doAdd").toString());
        if (doAdd) {
          ll_popup.startAnimation(AnimationUtils.loadAnimation(
              DescAddActivity.this, R.anim.up));
          pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        } else {
          String photoPath = item.get("photoPath").toString();
          photoClick(photoPath);
        }
      }
    });
  }

  private PopupWindow pop = null;
  private LinearLayout ll_popup;

  /**
   * Builds a full-screen popup whose backdrop and cancel button only dismiss it. bt1 starts a
   * camera capture and bt2 opens the image picker, and every path clears the slide-up animation
   * started by the grid.
   */
  void initPop() {

    View view =
        getLayoutInflater().inflate(R.layout.item_popupwindows_photo, null);
    pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT);
    pop.setFocusable(true);
    pop.setOutsideTouchable(true);
    ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
    RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
    Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
    Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_camera);
    Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
    parent.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        pop.dismiss();
        ll_popup.clearAnimation();
      }
    });
    bt1.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {

        takePhoto();
        pop.dismiss();
        ll_popup.clearAnimation();
      }
    });
    bt2.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        getImageFromCamera();
        pop.dismiss();
        ll_popup.clearAnimation();
      }
    });
    bt3.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        pop.dismiss();
        ll_popup.clearAnimation();
      }
    });
  }

  /**
   * The viewer gets the file path under the "photoPath" extra.
   */
  void photoClick(String photoPath) {

    Intent itent = new Intent();
    itent.putExtra("photoPath", photoPath);
    itent.setClass(this, PhotoCheckActivity.class);
    startActivity(itent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // For a camera result, only RESULT_OK uploads; any other result deletes the file that
    // createImageFile named. galleryAddPic runs with mCurrentPhotoPath in both cases.
    if (requestCode == REQUEST_TAKE_PHOTO) {

      if (resultCode == RESULT_OK) {

        svaePhoto();

      } else {

        PictureUtil.deleteTempFile(mCurrentPhotoPath);
      }
      PictureUtil.galleryAddPic(this, mCurrentPhotoPath);
    } else if (requestCode == REQUEST_TAKE_GALLERY) {

      if (resultCode == RESULT_OK) {

        Uri uri = data.getData();
        // The picked image's path replaces mCurrentPhotoPath, and svaePhoto then uploads from it.
        // A pick that gives no file path uploads nothing and keeps the earlier path.
        String path = getRealPathFromURI(uri);
        if (path == null) {
          return;
        }
        mCurrentPhotoPath = path;
        svaePhoto();
      }
    }
  }

  /**
   * Uploads the photo at mCurrentPhotoPath under descId. On success the last row, the add tile,
   * becomes the photo's thumbnail with its path, and a fresh add tile is appended: [add] becomes
   * [photo, add], then [photo, photo, add].
   */
  void svaePhoto() {

    alert.show();
    BaseStringRequest stringRequest =
        new BaseStringRequest(Request.Method.POST, LoginData.getServerName()
            + "/pad.do?method=setSitePhoto",
            new Response.Listener<String>() {

              public void onResponse(String response) {

                alert.dismiss();
                Map item = Util.getMapForJson(response);
                boolean success =
                    Boolean.parseBoolean("" + item.get("success"));
                if (success) {
                  Toast toast =
                      Toast.makeText(getApplicationContext(), "保存照片成功",
                          Toast.LENGTH_LONG);
                  toast.setGravity(Gravity.CENTER, 0, 0);
                  toast.show();

                  Bitmap bitmap = PictureUtil.getSmallBitmap(mCurrentPhotoPath);
                  HashMap<String, Object> mapOld =
                      imageItem.get(imageItem.size() - 1);
                  mapOld.put("itemImage", bitmap);
                  mapOld.put("doAdd", false);
                  mapOld.put("photoPath", mCurrentPhotoPath);
                  HashMap<String, Object> map = new HashMap<String, Object>();
                  map.put("itemImage", bmp);
                  map.put("doAdd", true);
                  imageItem.add(map);
                  simpleAdapter.notifyDataSetChanged();

                } else {
                  Toast toast =
                      Toast.makeText(getApplicationContext(), "保存照片失败",
                          Toast.LENGTH_LONG);
                  toast.setGravity(Gravity.CENTER, 0, 0);
                  toast.show();

                }
              }
            }, new Response.ErrorListener() {

          public void onErrorResponse(VolleyError error) {

            Toast toast =
                Toast.makeText(getApplicationContext(), "网络错误",
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            alert.dismiss();
          }
        }) {

          // The image is encoded by PictureUtil.bitmapToString from the path current at send time,
          // and the file name gets an "android_" prefix: a file named x.jpg is sent as
          // "android_x.jpg".
          protected Map<String, String> getParams() throws AuthFailureError {

            String imageSrc = "";
            Map<String, String> map = new HashMap<String, String>();
            if (!mCurrentPhotoPath.equals("nopath")) {

              File f = new File(mCurrentPhotoPath);
              imageSrc = PictureUtil.bitmapToString(mCurrentPhotoPath);
              map.put("fileName", "android_" + f.getName());
            }
            map.put("parentId", descId);
            map.put("imagesrc", imageSrc);
            return map;
          }
        };

    mRequestQueue.add(stringRequest);
  }

  public String getRealPathFromURI(Uri contentUri) {

    // Reads the file path column of the first row the content resolver returns for the picked
    // image, or null when it returns no row.
    String[] proj = {MediaStore.Images.Media.DATA};
    Cursor cursor =
        getContentResolver().query(contentUri, proj, null, null, null);
    if (cursor == null) {
      return null;
    }
    try {
      int column_index =
          cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      String path = cursor.moveToFirst() ? cursor.getString(column_index) : null;
      return path;
    } finally {
      cursor.close();
    }
  }

  /**
   * createImageFile stores the target path in mCurrentPhotoPath before the camera starts, so
   * onActivityResult knows which file to upload or delete. If creating the file throws, the error
   * is only logged and no camera is launched.
   */
  private void takePhoto() {

    Intent takePictureIntent =
        new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    try {
      takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
          Uri.fromFile(createImageFile()));
      startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
    } catch (IOException e) {
      e.printStackTrace();
    }

  }

  protected void getImageFromCamera() {

    Intent getImageByCamera = new Intent(Intent.ACTION_PICK);
    getImageByCamera.setType("image/*");
    startActivityForResult(getImageByCamera, REQUEST_TAKE_GALLERY);

  }

  @SuppressLint("SimpleDateFormat")
  private File createImageFile() throws IOException {

    // Create an image file name
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
    String timeStamp = format.format(new Date());
    String imageFileName = "acme_" + timeStamp + ".jpg";

    File image = new File(PictureUtil.getAlbumDir(), imageFileName);

    mCurrentPhotoPath = image.getAbsolutePath();

    return image;
  }

  @Override
  public void onStop() {

    super.onStop();
    // cancelAll(this) drops queued or running requests whose tag is this activity, so their
    // listeners do not run after the screen stops.
    mRequestQueue.cancelAll(this);
  }

  /**
   * The home button leaves like the sure button: pop from App, RESULT_OK, finish.
   */
  public boolean onOptionsItemSelected(MenuItem item) {

    if (item.getItemId() == android.R.id.home) {

      App.getInstance().popActivity();
      setResult(RESULT_OK);
      finish();
      return true;
    } else {

      return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Back is consumed here and leaves the same way; every other key goes to the default handling.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    if (keyCode == KeyEvent.KEYCODE_BACK) {

      App.getInstance().popActivity();
      setResult(RESULT_OK);
      finish();
      return true;
    } else {

      return super.onKeyDown(keyCode, event);
    }
  }
}
