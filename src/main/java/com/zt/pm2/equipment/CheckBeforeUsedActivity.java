/*
 * Shows one equipment record's pre-use acceptance. The record arrives as a SerializableMap under
 * the "map" extra, and the screen shows its summary text and certificate image. It then sends
 * three POST requests keyed on the record's id: one fills the problem list, and two fill the audit
 * lists, contentType 0 as a flat list and contentType 1 as a grouped list. Adding a problem first
 * asks the server for permission. A camera shot or gallery pick goes through PhotoPreviewActivity
 * with a save URL. An added problem or a confirmed photo sets hasChange, which makes finish()
 * report RESULT_OK to the caller.
 */
package com.zt.pm2.equipment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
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
import com.zt.data.SerializableMap;
import com.zt.pm2.drawingreview.PhotoPreviewActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckBeforeUsedActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private TextView textView;
    /**
     * The record map from the caller, read for id, projectId and the summary fields; after a
     * confirmed photo preview its "fourAcceptanceCertificate" entry holds a local file path
     * instead of a server path.
     */
    private Map item;
    private ListView listView,listView1,listView2;
    private HkDialogLoading alert;
    /**
     * Problem rows shared by reference with myAdapter, so addAll or clear followed by
     * notifyDataSetChanged refreshes listView.
     */
    private List listData = new ArrayList();
    private MyAdapter myAdapter;

    private NetworkImageView image;// 控件

    /**
     * Request code 0 for the add-problem screen; it differs from the photo codes 1, 2 and 3 so
     * onActivityResult can tell the results apart.
     */
    private static final int ADD_PROBLEM = 0;
    /**
     * Used as both the width and the height bound when the confirmed photo is decoded for display.
     */
    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm2_equip_checkbeforeused);
        init();
    }

    private void init(){
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;// 获取屏幕宽度

        // The launching intent must carry a SerializableMap under "map"; every request below reads
        // its id from this map.
        SerializableMap serializableMap = (SerializableMap) this.getIntent().getExtras().get("map");
        item = serializableMap.getMap();
        alert = new HkDialogLoading(this);
        textView = (TextView) findViewById(R.id.textView);
        listView = (ListView) findViewById(R.id.listView);
        listView1 = (ListView) findViewById(R.id.listView1);
        listView2 = (ListView) findViewById(R.id.listView2);
        image = (NetworkImageView) findViewById(R.id.image);
        myAdapter = new MyAdapter(this, listData);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(this);

        // String concatenation prints a missing field as "null" rather than failing.
        textView.setText("验收日期:"+item.get("checkBeforeUsedDate")+"\n验收人:"+item.get("checkBeforeUsedMan")+"\n验收结论:"+item.get("checkBeforeUsedResult"));
        // Both checks are needed because ""+null gives "null", which is not empty; with no
        // certificate the image keeps its layout visibility.
        if (item.get("fourAcceptanceCertificate") != null && !TextUtils.isEmpty(""+item.get("fourAcceptanceCertificate"))) {
            image.setVisibility(View.VISIBLE);
            image.setImageUrl(LoginData.getServerName() + item.get("fourAcceptanceCertificate"),
                    VolleySingleton.getInstance(this).getImageLoader());
        }

        // The three requests run at the same time and share one loading dialog, which each
        // response or error dismisses on its own.
        loadData();
        loadList1();
        loadList2();
    }

    /**
     * Appends to listData rather than replacing it, so a reload must clear the list first, as
     * onActivityResult does after a problem is added.
     */
    void loadData(){
        alert.show();
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
                LoginData.getServerName() + "/padPm.do?method=getEquipProblems", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listData.addAll(Util.jsonToList(response));
                myAdapter.notifyDataSetChanged();
                alert.dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the list stays as it was and only the dialog closes.
                alert.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // A null id is sent as the text "null".
                map.put("parentId",""+item.get("id"));
                return map;
            }
        };

        VolleySingleton.getInstance(CheckBeforeUsedActivity.this).addToRequestQueue(request);
    }

    /**
     * Routes taps by view id; ids not listed here do nothing.
     */
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.takePhoto:// 拍照
                showDialog();
                break;
            case R.id.newProblem:// 新增问题
                newProblem();
                break;
            case R.id.image:// 图片
                showPicture();
                break;
            default:
                break;
        }
    }

    /**
     * 对话框弹出选择
     */
    private void showDialog() {
        // The order of these labels fixes the meaning of which: 0 opens the camera, 1 opens the
        // gallery.
        final String[] items = { "拍照", "相册" };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // 拍照
                    dispatchTakePictureIntent();
                } else if (which == 1) {
                    // 相冊
                    getImageFromCamera();
                }
            }
        });
        builder.create().show();
    }
    /**
     * Caches a granted permission for the life of the activity; a refusal is not cached, so each
     * later tap asks the server again.
     */
    private boolean canAdd;
    private void newProblem(){
        // The first tap goes through checkPersion; once it returns true, later taps open the add
        // screen at once.
        if (!canAdd) {
            checkPersion();
        } else {
            gotoAdd();
        }
    }

    /**
     * Asks the server whether the user holds the equipment check permission for the record's
     * project, then either opens the add screen or shows a centered toast.
     */
    private void checkPersion(){
        alert.show();
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
                LoginData.getServerName() + "/padPm.do?method=checkPermission", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Map map = Util.getMapForJson(response);
                alert.dismiss();
                // Boolean.parseBoolean gives true only for "true" in any case; a missing "canDo"
                // becomes "null" and so false.
                canAdd = Boolean.parseBoolean(map.get("canDo")+"");
                if (canAdd) {
                    gotoAdd();
                }else {
                    Toast toast = Toast.makeText(getApplicationContext(), "您没有权限", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error canAdd stays false and no message is shown.
                alert.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("permission","pm2EquipmentCheckBefore");
                map.put("projectId",""+item.get("projectId"));
                return map;
            }
        };

        VolleySingleton.getInstance(CheckBeforeUsedActivity.this).addToRequestQueue(request);
    }

    //跳转至新增问题页面
    private void gotoAdd(){
        // The result comes back to onActivityResult as ADD_PROBLEM, where the problem list is
        // reloaded.
        Intent intent = new Intent(this, AddProblemActivity.class);
        intent.putExtra("parentId", "" + item.get("id"));
        startActivityForResult(intent, ADD_PROBLEM);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes listData directly, which matches myAdapter, whose item ids are
        // positions.
        Map map = (Map) listData.get(position);
        Intent intent = new Intent(this, ProblemActivity.class);
        intent.putExtra("id", map.get("id") + "");
        intent.putExtra("projectId",  item.get("projectId") + "");
        startActivity(intent);
    }

    /**
     * 图片
     */
    private void showPicture(){
        // isNetworkImage tells the viewer how to read photoPath: as the server-relative value when
        // true, or as the local file path stored after a confirmed preview when false.
        Intent intent = new Intent(this, PhotoCheckActivity.class);
        intent.putExtra("photoPath","" + item.get("fourAcceptanceCertificate"));
        intent.putExtra("isNetworkImage",isNetworkImage);
        startActivity(intent);
    }
    /**
     * Lists the problems, each row numbered from 1 with its description and a colored status line.
     */
    private class MyAdapter extends BaseAdapter {
        private Context mContext;
        private List mList;
        public MyAdapter(Context context, List list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map item = (Map) getItem(position);
            // A new row view is inflated on each call, and convertView is not reused.
            View view = View.inflate(mContext, R.layout.z_base_item, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView subTitle = (TextView) view.findViewById(R.id.subTitle);
            title.setText((position + 1) + "、" + item.get("descBefore"));
            // Status must be present and numeric: a missing key throws NullPointerException and
            // non-digit text throws NumberFormatException.
            int status = Integer.parseInt(item.get("status").toString());// 0待整改
            // 1待複查
            // 2整改合格
            subTitle.setText(getStatus(status));
            return view;
        }
    }

    /**
     * 获取状态内容
     * 0待整改 1待复查 2整改合格
     * @param status
     * @return
     */
    private Spanned getStatus(int status) {
        // Maps 0, 1 and 2 to a colored label; any other value leaves only the "状态:" prefix.
        String statusStr = "";
        switch (status) {
            case 0:
                statusStr = "<font color='red'>待整改</font>";
                break;
            case 1:
                statusStr = "<font color='#f39c12'>待复查</font>";
                break;
            case 2:
                statusStr = "<font color='blue'>整改合格</font>";
                break;
            default:
                break;
        }
        // Html.fromHtml turns the font color tags into styled spans for the TextView.
        return Html.fromHtml("  状态:" + statusStr);
    }

    /***************************************************拍照******************************************************/


    private String mCurrentPhotoPath = ""; // 照片路径
    static final int REQUEST_TAKE_PHOTO = 1; // 拍照请求标示
    static final int REQUEST_TAKE_GALLERY = 2; // 相册请求标示
    static final int REQUEST_PREVIEW = 3; // 预览请求标示

    /**
     * 建立一个新的图像文件，将相机或画廊在这个文件上传图片返回的照片请求。
     *
     * @return
     * @throws IOException
     */
    private File createImageFile() throws IOException {
        // Create an image file name (Local time)
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "zhongtian_" + timeStamp + ".jpg";
        File image = new File(PictureUtil.getAlbumDir(), imageFileName);
        // The path is stored before the camera starts, so the camera result, the preview and the
        // delete-on-cancel all use this file.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * 打开照相机
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Create the File where the photo should go
        File photoFile = null;
        try {
            // If the file can't be created, photoFile stays null and the camera is not launched;
            // only a stack trace is printed.
            photoFile = createImageFile();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Continue only if the File was successfully created
        // 判断是否创建好文件
        if (photoFile != null) {
            // EXTRA_OUTPUT makes the camera write the full image into the prepared file; the
            // camera's result intent is not read.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        }
    }

    /***************************************************打开手机图库******************************************************/
    /**
     * 打开相册
     */
    protected void getImageFromCamera() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_TAKE_GALLERY);
    }

    //判断选择类型,如果是网络图片true，本地图片false
    private boolean isNetworkImage = true;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Results chain: a camera or gallery result opens the preview with REQUEST_PREVIEW, and a
        // confirmed preview shows the photo here.
        if (requestCode == ADD_PROBLEM && resultCode == RESULT_OK) {
            // Clearing first is required because loadData appends; without it the old problems
            // would appear twice.
            listData.clear();
            myAdapter.notifyDataSetChanged();
            loadData();
            hasChange = true;
        } else if (requestCode == REQUEST_TAKE_PHOTO) { // 相机标示
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, PhotoPreviewActivity.class);
                SerializableMap myMap=new SerializableMap();
                Map params = new HashMap();
                params.put("parentId", item.get("id"));
                myMap.setMap(params);
                Bundle bundle=new Bundle();
                bundle.putSerializable("map", myMap);
                intent.putExtras(bundle);
                intent.putExtra("mCurrentPhotoPath", mCurrentPhotoPath);
                intent.putExtra("url", "/padPm.do?method=saveAcceptCertificate");
                // The preview gets the record id as parentId and the certificate save URL, and its
                // result returns as REQUEST_PREVIEW.
                startActivityForResult(intent, REQUEST_PREVIEW);
                // The new photo is added to the gallery after the preview is started.
                PictureUtil.galleryAddPic(this, mCurrentPhotoPath);
            } else { // 结果为failed或cancel，删除临时文件
                // A canceled or failed capture deletes the empty file made by createImageFile.
                PictureUtil.deleteTempFile(mCurrentPhotoPath);
            }
        } else if (requestCode == REQUEST_TAKE_GALLERY) { // 相册标示
            if (resultCode == RESULT_OK) {
                Uri photoUri = data.getData();
                // A pick that gives no file path keeps the earlier photo.
                String path = PictureUtil.getRealPathFromURI(this, photoUri);
                if (path == null) {
                    return;
                }
                // mCurrentPhotoPath is replaced only when a real path was resolved, so the preview
                // and the later decode both read this file.
                mCurrentPhotoPath = path;
                Intent intent = new Intent(this, PhotoPreviewActivity.class);
                SerializableMap myMap=new SerializableMap();
                Map params = new HashMap();
                params.put("parentId", item.get("id"));
                myMap.setMap(params);
                Bundle bundle=new Bundle();
                bundle.putSerializable("map", myMap);
                intent.putExtras(bundle);
                intent.putExtra("mCurrentPhotoPath", mCurrentPhotoPath);
                intent.putExtra("url", "/padPm.do?method=saveAcceptCertificate");
                startActivityForResult(intent, REQUEST_PREVIEW);
            }
        } else if (requestCode == REQUEST_PREVIEW) { // 预览标示
            if (resultCode == RESULT_OK) {
                // Decodes the photo bounded by screenWidth in both dimensions; the
                // NetworkImageView then shows this local bitmap.
                Bitmap bitmap = PictureUtil.getBitmapNotDegree(mCurrentPhotoPath, screenWidth, screenWidth);
                // From here on showPicture sends the local path with isNetworkImage false.
                isNetworkImage = false;
                item.put("fourAcceptanceCertificate",mCurrentPhotoPath);
                image.setVisibility(View.VISIBLE);
                image.setImageBitmap(bitmap);
                hasChange = true;
            }
        }
    }
    /**
     * Set when a problem was added or a certificate photo was confirmed; read only by finish().
     */
    private boolean hasChange;
    @Override
    public void finish() {
        // Without a change no result is set, so the caller gets Android's default RESULT_CANCELED.
        if (hasChange) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /**********************************************************问题审核*****************************************************************/

    void loadList1() {
        // Fetches the contentType 0 audit items and shows them as a numbered, flat list.
        alert.show();
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
                LoginData.getServerName() + "/padPm.do?method=getUsedBeforeAdudit", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<Map<String, Object>> list = Util.jsonToList(response);
                // A new adapter is built for each response instead of reusing one, so the list
                // shows exactly the latest reply.
                AuditAdapter1 adapter = new AuditAdapter1(CheckBeforeUsedActivity.this, list);
                listView1.setAdapter(adapter);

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
                Map<String, String> map = new HashMap<String, String>();
                map.put("parentId", "" + item.get("id"));
                // contentType picks which set of audit items comes back: 0 feeds listView1 and 1
                // feeds listView2.
                map.put("contentType", "0");
                return map;
            }
        };

        VolleySingleton.getInstance(CheckBeforeUsedActivity.this).addToRequestQueue(request);
    }


    /**
     * Fetches the contentType 1 audit items and shows them grouped under header rows.
     */
    void loadList2() {
        alert.show();
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
                LoginData.getServerName() + "/padPm.do?method=getUsedBeforeAdudit", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // 分组
                List list = Util.createGroupList(response, "groupName");
                AuditAdapter2 adapter = new AuditAdapter2(CheckBeforeUsedActivity.this, list);
                listView2.setAdapter(adapter);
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
                Map<String, String> map = new HashMap<String, String>();
                map.put("parentId", ""+item.get("id"));
                map.put("contentType", "1");
                return map;
            }
        };

        VolleySingleton.getInstance(CheckBeforeUsedActivity.this).addToRequestQueue(request);
    }

    /**
     * 审核管理员审核项
     *
     */
    private class AuditAdapter1 extends BaseAdapter {

        private List mList;
        private Context mContext;

        public AuditAdapter1(Context context, List list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map item = (Map) getItem(position);
            View view = View.inflate(mContext, R.layout.item_pm2_equip_audit, null);
            TextView content = (TextView) view.findViewById(R.id.content);
            RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
            content.setText((position + 1) + "、" + item.get("content"));
            // Comparing as text makes a numeric 0 and a string "0" match alike; "0" checks
            // result2, "1" checks result1, and any other value leaves both unchecked.
            if ("0".equals(item.get("result") + "")) {
                radioGroup.check(R.id.result2);
            } else if ("1".equals(item.get("result") + "")) {
                radioGroup.check(R.id.result1);
            }
            return view;
        }
    }

    /**
     * 分组审核项列表
     *
     */
    private class AuditAdapter2 extends BaseAdapter {

        private List mList;
        private Context mContext;

        public AuditAdapter2(Context context, List list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 返回布局类型，这里不能随便给，ListView会优化，所以这里是几种view,这个方法就返回几
         */
        @Override
        public int getViewTypeCount() {
            // Two types, 0 for headers and 1 for items, so ListView never hands a header view to
            // an item row or the reverse.
            return 2;
        }

        /**
         * 这个方法就是返回getView()中根据position);拿到的position对应的View
         * 的type。。这里type只能是int值。如果type相同的话返回的View可以被复用
         */
        @Override
        public int getItemViewType(int position) {
            // Example: a row {group: "A"} is type 0 and drawn as a header; a row {content: "x",
            // result: 1} is type 1.
            Map item = (Map) getItem(position);
            Object group = item.get("group");
            if (group != null) {
                return 0;
            }
            return 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows are disabled so they can't be tapped or selected.
            Map item = (Map) getItem(position);
            Object group = item.get("group");
            if (group != null) {
                return false;
            }
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map item = (Map) getItem(position);
            View view = null;
            if (getItemViewType(position) == 1) {
                view = View.inflate(mContext, R.layout.item_pm2_equip_audit, null);
                TextView content = (TextView) view.findViewById(R.id.content);
                RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
                // Item rows here are not numbered, unlike AuditAdapter1.
                content.setText(item.get("content") + "");
                if ("0".equals(item.get("result") + "")) {
                    radioGroup.check(R.id.result2);
                } else if ("1".equals(item.get("result") + "")) {
                    radioGroup.check(R.id.result1);
                }
            } else {
                view = View.inflate(mContext, R.layout.checkbeforeused_header, null);
                TextView title = (TextView) view.findViewById(R.id.title);
                // The header shows the row's "group" value, printed as "null" if it is missing.
                title.setText(item.get("group") + "");
            }
            return view;
        }
    }

}
