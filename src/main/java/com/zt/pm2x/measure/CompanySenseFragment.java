/*
 * Shows one measurement record as a header of project details, a list of check items split by
 * title rows, and a footer photo that can be replaced. Data arrives as EventBus events after the
 * presenter is asked for the record and its items; `loadInfo` fills the header and the
 * `infoId`/`projectId` fields, and `loadData` fills the shared item list. Tapping the header or an
 * item opens an editor, and `onActivityResult` merges what comes back into `infoMap` or into that
 * list entry. A photo from the camera or a picked image goes to a preview screen together with the
 * upload URL and `infoId`; when the preview returns OK, the local file is decoded and shown.
 */
package com.zt.pm2x.measure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zt.PictureUtil;
import com.zt.R;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CompanySenseFragment extends Fragment {
    String parentId;
    int measureType;
    boolean canAdd;

    View headerView,footView;
    TextView info;
    ListView listView;
    NetworkImageView photo;
    MyListAdapter adapter;
    /**
     * These start empty and are set by the info event, so an editor opened or a photo sent before
     * that event gets empty strings.
     */
    String infoId = "", projectId = "", projectName = "";
    /**
     * The adapter is given this same list object, so `loadData` and the result handler change it
     * in place; assigning a new list here would leave the adapter showing the old one.
     */
    List list = new ArrayList();

    /**
     * The info and item editors use the literal request codes 1 and 2; these three codes are kept
     * distinct from those.
     */
    static final int REQUEST_TAKE_PHOTO = 3;
    static final int REQUEST_TAKE_GALLERY = 4;
    static final int REQUEST_PREVIEW= 5;
    /**
     * Set by `createImageFile` for the camera or by the gallery branch, then read when the preview
     * starts and again when the returned bitmap is decoded.
     */
    private String mCurrentPhotoPath = "";
    CompanyMeasurePresenter presenter;
    ImageLoader imageLoader;
    Map infoMap;
    /**
     * Null until the info event or an accepted preview, and `showPicture` does nothing while it is
     * null.
     */
    String photoPath;
    /**
     * Tells the viewer whether `photoPath` is a server-relative path (true) or a local file
     * (false, after a preview is accepted).
     */
    boolean isNetworkImage = true;
    private int screenWidth;

    /**
     * The values go into the argument bundle so `onCreate` can read them back; a fragment made
     * another way has no arguments, and `onCreate` would then fail.
     */
    public static CompanySenseFragment newInstant(String parentId, int measureType, boolean canAdd) {
        CompanySenseFragment fragment = new CompanySenseFragment();
        Bundle args = new Bundle();
        args.putString("parentId", parentId);
        args.putInt("measureType", measureType);
        args.putBoolean("canAdd",canAdd);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentId = getArguments().getString("parentId");
        measureType = getArguments().getInt("measureType");
        canAdd = getArguments().getBoolean("canAdd");
        presenter = new CompanyMeasurePresenter(getContext());

        imageLoader = VolleySingleton.getInstance(getContext()).getImageLoader();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pm2x_measure_company, null);
        headerView = inflater.inflate(R.layout.header_pm2x_company_measure, null, false);
        // The header layout is shared, so its dividers and title are hidden for this screen.
        headerView.findViewById(R.id.div1).setVisibility(View.GONE);
        headerView.findViewById(R.id.div).setVisibility(View.GONE);
        headerView.findViewById(R.id.measureTitle).setVisibility(View.GONE);
        footView = inflater.inflate(R.layout.foot_pm2x_company_measure, null, false);

        info = (TextView) headerView.findViewById(R.id.textView);
        listView = (ListView) view.findViewById(R.id.listView);
        // The header and footer shift ListView positions by one: for 3 items the header is 0, the
        // items are 1 to 3 and the footer is 4.
        listView.addHeaderView(headerView);
        listView.addFooterView(footView);
        adapter = new MyListAdapter(list);
        listView.setAdapter(adapter);

        // Both results come back as events, handled by `loadInfo` and `loadData` below.
        presenter.loadInfo(parentId, measureType);
        presenter.getSenseData(parentId);
        photo = (NetworkImageView) footView.findViewById(R.id.photo);

        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // This width is later used for both bounds when the chosen photo is decoded.
        screenWidth = metric.widthPixels;

        if(!canAdd){
            headerView.findViewById(R.id.imageView).setVisibility(View.GONE);
        }

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(canAdd){
                    Intent intent = new Intent();
                    intent.putExtra("projectId", projectId);
                    intent.putExtra("projectName", projectName);
                    intent.putExtra("measureType", measureType + "");
                    intent.putExtra("id", infoId);
                    // Before the info event `infoMap` is null, so the editor then gets only the id
                    // fields and no map.
                    if (infoMap != null) {
                        SerializableMap myMap = new SerializableMap();
                        myMap.setMap(infoMap);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("map", myMap);
                        intent.putExtras(bundle);
                    }
                    intent.setClass(getContext(), UpdateCompanyMeasureInfoActivity.class);
                    startActivityForResult(intent,1);
                }
            }
        });

        if(!canAdd){
            footView.findViewById(R.id.takePhoto).setVisibility(View.GONE);
        }

        footView.findViewById(R.id.takePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicture();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long lid) {
                if(canAdd){
                    // Skips the footer, whose position is `list.size() + 1`; title rows are not
                    // clickable because `isEnabled` is false for them.
                    if (position != list.size() + 1)
                    {
                        Intent intent = new Intent();
                        // Converts the ListView position into a list index, for example position 2
                        // becomes item 1.
                        Map item = (Map) list.get(position - 1);
                        intent.putExtra("projectId", projectId);
                        intent.putExtra("projectName", projectName);
                        intent.putExtra("measureType", measureType + "");
                        // The index goes out as a string and comes back in the result, where the
                        // result handler uses it to find the entry to update.
                        intent.putExtra("position", (position - 1) + "");
                        intent.putExtra("id", item.get("id") + "");

                        SerializableMap myMap = new SerializableMap();
                        myMap.setMap(item);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("map", myMap);
                        intent.putExtras(bundle);
                        intent.setClass(getContext(), UpdateCompanySenseActivity.class);
                        startActivityForResult(intent,2);
                    }
                }
            }
        });
        return view;
    }

    private void showDialog() {
        // Choice 0 starts the camera and choice 1 opens the image picker.
        String[] items = new String[]{"拍照", "相册"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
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

    private void showPicture() {
        if (photoPath != null) {
            Intent intent = new Intent(getContext(), PhotoCheckActivity.class);
            intent.putExtra("photoPath", photoPath);
            intent.putExtra("isNetworkImage", isNetworkImage);
            startActivity(intent);
        }
    }

    private void dispatchTakePictureIntent() {
        // `createImageFile` records the target path before the camera starts, and the camera
        // writes to it through `EXTRA_OUTPUT`; if the path fails, the stack trace is printed and
        // no camera opens.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        try {
            photoFile = createImageFile();

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(photoFile));
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void getImageFromCamera() {
        Intent getImage = new Intent(Intent.ACTION_PICK);
        getImage.setType("image/*");
        startActivityForResult(getImage, REQUEST_TAKE_GALLERY);
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "sitecam_" + timeStamp + ".jpg";

        File image = new File(PictureUtil.getAlbumDir(), imageFileName);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The header text is rebuilt from the returned map alone, while `infoMap` keeps the merged
        // keys for the next edit.
        if(requestCode==1 && resultCode==Activity.RESULT_OK){
            SerializableMap serializableMap = (SerializableMap) data.getExtras().get("map");
            Map<String,Object> item = serializableMap.getMap();
            if (infoMap == null) {
                infoMap = new HashMap();
            }
            infoMap.putAll(item);
            matchInfo(item);
        }else if(requestCode==2 && resultCode==Activity.RESULT_OK){
            // The editor returns the list index it was given, and only the score and missing flag
            // of that entry are replaced in place.
            int position = Integer.parseInt(data.getStringExtra("position"));
            Map itemOld = (Map) list.get(position);
            itemOld.put("senseScore",data.getStringExtra("value"));
            itemOld.put("missItem",data.getStringExtra("missItem"));
            adapter.notifyDataSetChanged();//通知listview显示数据改变
        }

        // The photo codes differ from 1 and 2, so at most one branch of this second chain runs for
        // a given result.
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(getContext(), PhotoPreviewActivity.class);
                SerializableMap myMap = new SerializableMap();
                Map<String, Object> params = new HashMap();
                params.put("measureType", measureType);
                params.put("parentId", infoId);
                myMap.setMap(params);
                Bundle bundle = new Bundle();
                bundle.putSerializable("map", myMap);
                intent.putExtras(bundle);
                intent.putExtra("mCurrentPhotoPath", mCurrentPhotoPath);
                intent.putExtra("url", "/padPm2X.do?method=setMeasurePic");
                startActivityForResult(intent, REQUEST_PREVIEW);
                // The photo is added to the gallery after the preview has been started.
                PictureUtil.galleryAddPic(getContext(),mCurrentPhotoPath);
            } else {
                // A cancelled or failed capture passes the reserved path to `deleteTempFile`.
                PictureUtil.deleteTempFile(mCurrentPhotoPath);
            }
        } else if (requestCode == REQUEST_TAKE_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                // A picked image has no file of its own, so its resolved path replaces
                // mCurrentPhotoPath for the preview and the later bitmap decode. A pick that gives
                // no file path keeps the earlier photo.
                String path = PictureUtil.getRealPathFromURI(getContext(), uri);
                if (path == null) {
                    return;
                }
                mCurrentPhotoPath = path;
                Intent intent = new Intent(getContext(), PhotoPreviewActivity.class);
                SerializableMap myMap = new SerializableMap();
                Map<String, Object> params = new HashMap();
                params.put("measureType", measureType);
                params.put("parentId", infoId);
                myMap.setMap(params);
                Bundle bundle = new Bundle();
                bundle.putSerializable("map", myMap);
                intent.putExtras(bundle);
                intent.putExtra("mCurrentPhotoPath", mCurrentPhotoPath);
                intent.putExtra("url", "/padPm2X.do?method=setMeasurePic");
                startActivityForResult(intent, REQUEST_PREVIEW);
            }
        }else if(requestCode==REQUEST_PREVIEW && resultCode==Activity.RESULT_OK){
            // Decodes whatever `mCurrentPhotoPath` holds, bounded by the screen width in both
            // directions, so it shows the latest captured or picked image.
            Bitmap bitmap = PictureUtil.getBitmapNotDegree(mCurrentPhotoPath, screenWidth,screenWidth);
            // From now on `showPicture` opens the local file and not the server copy.
            isNetworkImage = false;
            photoPath = mCurrentPhotoPath;
            photo.setVisibility(View.VISIBLE);
            photo.setImageBitmap(bitmap);
        }
    }

    @Subscribe
    public void loadInfo(CompanyMeasurePresenter.CompanyMeaureInfoMapEvent event){
        // Events for another measure type are ignored.
        if(event.measureType==measureType){
            infoMap = event.map;
            // Appending "" turns a missing value into the text "null", so a missing id gives
            // `infoId` "null".
            infoId = infoMap.get("id") + "";
            projectId = infoMap.get("projectId") + "";
            projectName = infoMap.get("projectName") + "";
            matchInfo(infoMap);

            // photoPath is set to a server-relative path whether or not an image exists. The image
            // view is only shown when the name is neither missing, null nor empty.
            photoPath = "/attachment/ActualMeasureX/"+infoMap.get("senseImgName");
            if (!"null".equals(infoMap.get("senseImgName") + "") && !TextUtils.isEmpty(infoMap.get("senseImgName") + "")) {
                photo.setVisibility(View.VISIBLE);
                // The view gets the full URL with the server name, while `photoPath` keeps only
                // the relative part for `PhotoCheckActivity`.
                photo.setImageUrl(LoginData.getServerName() + "/attachment/ActualMeasureX/" +infoMap.get("senseImgName"), imageLoader);
            }
        }
    }

    private void matchInfo(Map map) {
        // A key missing from the map shows as "null" in the header.
        String text = "项目名称：" + map.get("projectName")
                + "\n楼号：" + map.get("buildingName")
                + "\n楼层：" + map.get("buildingNo")
                + "\n木工班：" + map.get("woodTeam")
                + "\n混凝土班：" + map.get("tilerTeam")
                + "\n实测人员：" + map.get("measureMan")
                + "\n陪同人员：" + map.get("accompanied")
                + "\n实测日期：" + map.get("measureDate");
        info.setText(text);
    }

    @Subscribe
    public void loadData(CompanyMeasurePresenter.CompanySenseDataListEvent event) {
        list.clear();
        list.addAll(event.list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rows with no `senseType` are title rows (type 0) and are disabled; other rows show the check
     * content, standard, score and missing flag.
     */
    private class MyListAdapter extends BaseAdapter {
        private List list;

        public MyListAdapter(List messageList) {
            this.list = messageList;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Declaring two view types makes the ListView recycle each row only into a row of the
            // same type, so the TextView kept in the tag fits the layout.
            Map item = (Map) list.get(position);
            return (item.get("senseType") == null) ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) != 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            TextView textView = null;
            if (convertView == null) {
                if (type == 0) {
                    convertView = View.inflate(getContext(), R.layout.header_pm2x_measure_title, null);
                    textView = (TextView) convertView.findViewById(R.id.textView);
                    convertView.setTag(textView);
                } else {
                    convertView = View.inflate(getContext(), R.layout.item_pm2x_company_measure, null);
                    textView = (TextView) convertView.findViewById(R.id.textView);

                    // `canAdd` comes from the arguments and does not change, so hiding the icon
                    // only when the row is inflated is enough.
                    if(!canAdd){
                        convertView.findViewById(R.id.imageView).setVisibility(View.GONE);
                    }

                    convertView.setTag(textView);
                }
            } else {
                textView = (TextView) convertView.getTag();
            }

            Map item = (Map) getItem(position);
            String text = "";
            if (type == 0) {
                text = item.get("title") + "";
            } else {
                boolean missItem = false;
                // The item counts as missing only when its value's text is exactly "true"; then
                // the score is shown as "--".
                if (item.get("missItem") != null && item.get("missItem").toString().equals("true")) {
                    missItem = true;
                }
                if (missItem) {
                    text = "检查内容：" + item.get("senseContent")
                            + "\n检查标准：" + item.get("senseStandard")
                            + "\n得分：" + "--"
                            + "\n是否缺项：" + Util.formatBoolean(item.get("missItem"));
                } else {
                    text = "检查内容：" + item.get("senseContent")
                            + "\n检查标准：" + item.get("senseStandard")
                            + "\n得分：" + item.get("senseScore")
                            + "\n是否缺项：" + Util.formatBoolean(item.get("missItem"));
                }
            }
            textView.setText(text);

            return convertView;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between `onStart` and `onStop`, so results posted while the
        // fragment is stopped are not applied.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
