/*
 * Shows one measure type as a header with its record info, a list of check items and a footer
 * photo. The presenter loads the info and the item list, and the results return as EventBus events
 * filtered by measureType; the fragment receives them only while registered between onStart and
 * onStop. Edits happen in other activities opened with startActivityForResult: code 1 for the
 * header info and code 2 for one list item, and their results are merged back into infoMap or the
 * matching list entry. The photo flow runs from capture (3) or gallery pick (4) to a preview
 * screen (5) and then shows the local image, with mCurrentPhotoPath shared across those steps.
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

public class CompanyMeasureFragment extends Fragment {

    String parentId;
    /**
     * These three stay empty until an info event arrives; they are passed to the edit screens, and
     * infoId is also the parentId sent with a photo upload.
     */
    String infoId = "";
    String projectId = "";
    String projectName = "";
    int measureType;
    boolean canAdd;
    CompanyMeasurePresenter presenter;
    ImageLoader imageLoader;
    MyListAdapter adapter ;
    /**
     * Null until an info event or a header edit result sets it, so the header click adds the map
     * extra only once one exists.
     */
    Map infoMap;
    /**
     * The same list object is handed to MyListAdapter, so clearing or changing it and then calling
     * notifyDataSetChanged refreshes the rows.
     */
    List list = new ArrayList();

    TextView info;
    ListView listView;
    View headerView;
    View footView;
    NetworkImageView photo;
    /**
     * Values go into the arguments bundle so that a fragment recreated by the system gets them
     * again in onCreate.
     */
    public static CompanyMeasureFragment newInstant(String parentId,int measureType,boolean canAdd) {
        CompanyMeasureFragment fragment = new CompanyMeasureFragment();
        Bundle bundle = new Bundle();
        bundle.putString("parentId", parentId);
        bundle.putInt("measureType", measureType);
        bundle.putBoolean("canAdd",canAdd);
        fragment.setArguments(bundle);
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
        adapter = new MyListAdapter(list);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pm2x_measure_company, null);
        headerView = inflater.inflate(R.layout.header_pm2x_company_measure, null, false);
        footView = inflater.inflate(R.layout.foot_pm2x_company_measure,null,false);
        info = (TextView) headerView.findViewById(R.id.textView);
        listView = (ListView) view.findViewById(R.id.listView);
        // The header sits at ListView position 0, items at 1 to n and the footer at n+1; item
        // clicks below rely on this shift.
        listView.addHeaderView(headerView);
        listView.addFooterView(footView);
        listView.setAdapter(adapter);
        // Both calls return their results through events handled by loadInfo and loadData.
        presenter.loadInfo(parentId, measureType);
        presenter.getMeasureData(parentId,measureType);
        photo = (NetworkImageView) footView.findViewById(R.id.photo);

        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // screenWidth is later used as both the width and the height bound when decoding the
        // previewed photo.
        screenWidth = metric.widthPixels;

        // Only the edit icon is hidden; the click listener below checks canAdd again, because the
        // header itself stays clickable.
        if(!canAdd){
            headerView.findViewById(R.id.imageView).setVisibility(View.GONE);
        }

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(canAdd) {
                    Intent intent = new Intent();
                    intent.putExtra("projectId", projectId);
                    intent.putExtra("projectName", projectName);
                    intent.putExtra("measureType", measureType + "");
                    intent.putExtra("id", infoId);
                    if (infoMap != null) {
                        SerializableMap myMap = new SerializableMap();
                        myMap.setMap(infoMap);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("map", myMap);
                        intent.putExtras(bundle);
                    }
                    intent.setClass(getContext(), UpdateCompanyMeasureInfoActivity.class);
                    // The result comes back to onActivityResult under request code 1.
                    startActivityForResult(intent, 1);
                }
            }
        });

        if(!canAdd){
            // The footer button is hidden rather than left without a listener, so without edit
            // rights it cannot be pressed.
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
                if(canAdd) {
                    // With 3 items the footer is at position 4, which equals list.size()+1 and is
                    // skipped; a click at position 2 opens list entry 1.
                    if (position != list.size() + 1) {
                        Intent intent = new Intent();
                        Map item = (Map) list.get(position - 1);
                        intent.putExtra("projectId", projectId);
                        intent.putExtra("projectName", projectName);
                        intent.putExtra("measureType", measureType + "");
                        // The list index travels as text and returns in the result map, where
                        // request code 2 uses it to find the entry to update.
                        intent.putExtra("position", (position - 1) + "");
                        intent.putExtra("id", item.get("id") + "");
                        SerializableMap myMap = new SerializableMap();
                        myMap.setMap(item);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("map", myMap);
                        intent.putExtras(bundle);
                        intent.setClass(getContext(), UpdateCompanyMeasureActivity.class);
                        startActivityForResult(intent, 2);
                    }
                }
            }
        });


        return view;
    }

    private void showDialog() {
        String[] items = new String[]{"拍照","相册"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 opens the camera; index 1 calls getImageFromCamera, which starts an
                // ACTION_PICK image chooser.
                if(which == 0){
                    dispatchTakePictureIntent();
                }else if(which == 1){
                    getImageFromCamera();

                }
            }
        });
        builder.create().show();
    }

    String photoPath;
    private void showPicture(){
        // photoPath stays null until loadInfo finds a server image or a preview succeeds;
        // isNetworkImage tells the viewer whether the path is server-relative or a local file.
        if(photoPath != null){
            Intent intent = new Intent(getContext(), PhotoCheckActivity.class);
            intent.putExtra("photoPath",photoPath);
            intent.putExtra("isNetworkImage",isNetworkImage);
            startActivity(intent);
        }
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // createImageFile sets mCurrentPhotoPath before the camera starts, so the result
            // handler knows which file to use; on IOException no camera is launched.
            File file = createImageFile();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(takePictureIntent,REQUEST_TAKE_PHOTO);
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    static final int REQUEST_TAKE_PHOTO = 3;
    static final int REQUEST_TAKE_GALLERY = 4;
    private int screenWidth;

    protected void getImageFromCamera() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_TAKE_GALLERY);
    }

    private String mCurrentPhotoPath = "";
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "examplecorp_" + timeStamp + ".jpg";
        // The name has a timestamp to the second, so two captures within the same second map to
        // the same file.
        File image = new File(PictureUtil.getAlbumDir(), imageFileName);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    static final int REQUEST_PREVIEW = 5;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Keys in the result overwrite those in infoMap, but the header text is built from the
        // result map alone, so keys it lacks show as "null".
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            SerializableMap serializableMap=(SerializableMap)data.getExtras().get("map");
            Map map = serializableMap.getMap();
            if (infoMap == null) {
                infoMap = new HashMap();
            }
            infoMap.putAll(map);
            matchInfo(map);
        }else if(requestCode == 2 && resultCode == Activity.RESULT_OK){
            SerializableMap serializableMap=(SerializableMap)data.getExtras().get("map");
            Map map = serializableMap.getMap();
            // The five fields are stored as text, so a field missing from the result becomes
            // "null" in the row.
            int position  = Integer.parseInt(""+map.get("position"));
            Map bean = (Map) list.get(position);
            bean.put("measurePercent",""+map.get("measurePercent"));
            bean.put("measureScore",""+map.get("measureScore"));
            bean.put("measurePoint",""+map.get("measurePoint"));
            bean.put("qualifiedPoint",""+map.get("qualifiedPoint"));
            bean.put("missItem",""+map.get("missItem"));
            adapter.notifyDataSetChanged();
        }
        // Separate from the chain above; the photo codes 3, 4 and 5 are tested on their own.
        if(requestCode == REQUEST_TAKE_PHOTO){
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(getContext(),PhotoPreviewActivity.class);
                SerializableMap serializableMap = new SerializableMap();
                Map map = new HashMap();
                map.put("measureType",measureType);
                map.put("parentId",infoId);
                serializableMap.setMap(map);
                Bundle bundle = new Bundle();
                bundle.putSerializable("map",serializableMap);
                intent.putExtras(bundle);
                intent.putExtra("mCurrentPhotoPath", mCurrentPhotoPath);
                intent.putExtra("url", "/padPm2X.do?method=setMeasurePic");
                startActivityForResult(intent, REQUEST_PREVIEW);
                // The captured file is added to the gallery after the preview starts; a cancelled
                // capture deletes the empty target file instead.
                PictureUtil.galleryAddPic(getContext(), mCurrentPhotoPath);
            } else {
                PictureUtil.deleteTempFile(mCurrentPhotoPath);
            }
        }else if (requestCode == REQUEST_TAKE_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                // A picked image replaces mCurrentPhotoPath, so a later preview result shows this
                // file. A pick that gives no file path keeps the earlier photo.
                String path = PictureUtil.getRealPathFromURI(getContext(),uri);
                if (path == null) {
                    return;
                }
                mCurrentPhotoPath = path;
                Intent intent = new Intent(getContext(),PhotoPreviewActivity.class);
                SerializableMap serializableMap = new SerializableMap();
                Map map = new HashMap();
                map.put("measureType",measureType);
                map.put("parentId",infoId);
                serializableMap.setMap(map);
                Bundle bundle = new Bundle();
                bundle.putSerializable("map",serializableMap);
                intent.putExtras(bundle);
                intent.putExtra("mCurrentPhotoPath", mCurrentPhotoPath);
                intent.putExtra("url", "/padPm2X.do?method=setMeasurePic");
                startActivityForResult(intent, REQUEST_PREVIEW);
            }
        }else if(requestCode == REQUEST_PREVIEW){
            if(resultCode == Activity.RESULT_OK){
                // The local file is decoded within screenWidth by screenWidth; marking it local
                // makes showPicture open it as a file, not a server path.
                Bitmap bitmap = PictureUtil.getBitmapNotDegree(mCurrentPhotoPath,screenWidth,screenWidth);
                isNetworkImage = false;
                photoPath = mCurrentPhotoPath;
                photo.setVisibility(View.VISIBLE);
                photo.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Starts true, which fits the server-relative path loadInfo sets; a preview result switches it
     * to false.
     */
    boolean isNetworkImage = true;

    /**
     * Any key missing from the map prints as the text "null" in the header.
     */
    private void matchInfo(Map map){
        String text = "项目名称："+map.get("projectName")+"\n"+
                "楼号："+map.get("buildingName")+"\n"+
                "楼层："+map.get("buildingNo")+"\n"+
                "木工班："+map.get("woodTeam")+"\n"+
                "混凝土班："+map.get("tilerTeam")+"\n"+
                "实测人员："+map.get("measureMan")+"\n"+
                "陪同人员："+map.get("accompanied")+"\n"+
                "实测日期："+map.get("measureDate");
        info.setText(text);
    }

    @Subscribe
    public void loadInfo(CompanyMeasurePresenter.CompanyMeaureInfoMapEvent event){
        // All tab fragments receive the same events, so each keeps only the one for its own
        // measure type.
        if(event.measureType == measureType) {
            infoMap = event.map;
            // Concatenation turns a missing value into "null" rather than throwing.
            infoId = infoMap.get("id") + "";
            projectId = "" + infoMap.get("projectId");
            projectName = "" + infoMap.get("projectName");
            matchInfo(infoMap);

            // The path is relative to the server. The path is set and the image view shown only
            // when the image name is neither missing, null nor empty.
            if(!"null".equals(""+infoMap.get("measureImgName")) && !TextUtils.isEmpty(""+infoMap.get("measureImgName"))) {
                photoPath = "/attachment/ActualMeasureX/"+infoMap.get("measureImgName");
                photo.setVisibility(View.VISIBLE);
                photo.setImageUrl(LoginData.getServerName()+"/attachment/ActualMeasureX/" + infoMap.get("measureImgName"), imageLoader);
            }

        }
    }

    @Subscribe
    public void loadData(CompanyMeasurePresenter.CompanyMeaureDataListEvent event){
        if(event.measureType == measureType) {
            // The list is refilled in place, keeping the reference the adapter holds.
            list.clear();
            list.addAll(event.list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits event delivery to the time the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private class MyListAdapter extends BaseAdapter{
        private List list;
        public MyListAdapter(List list) {
            this.list = list;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // Views are recycled with the TextView kept in the tag; the edit icon is hidden only
            // at inflation, which holds because canAdd never changes.
            if(convertView == null){
                convertView = View.inflate(getContext(), R.layout.item_pm2x_company_measure,null);
                textView = (TextView) convertView.findViewById(R.id.textView);
                if(!canAdd){
                    convertView.findViewById(R.id.imageView).setVisibility(View.GONE);
                }
                convertView.setTag(textView);
            }else{
                textView = (TextView) convertView.getTag();
            }
            Map item = (Map) getItem(position);
            boolean missItem = false;
            // The item counts as missing only when the value's text is exactly "true"; null or any
            // other text means not missing.
            if(item.get("missItem")!=null && item.get("missItem").toString().equals("true")){
                missItem = true;
            }
            String text;
            if(!missItem) {
                // The adapter position excludes the header, so the first item is numbered "1、".
                text = (position + 1) + "、" +
                        "\n检查内容：" + item.get("measureContent") +
                        "\n权重系数：" + item.get("weightCoef") +
                        "\n检查标准：" + item.get("measureStandard") +
                        "\n实测点数：" + item.get("measurePoint") +
                        "\n合格点数：" + item.get("qualifiedPoint") +
                        "\n合  格  率：" + Util.formatNum(item.get("measurePercent")) +
                        "\n是否缺项：" + Util.formatBoolean(item.get("missItem"));
            }else{
                // For a missing item the point counts and the rate show "--" instead of the stored
                // values.
                text = (position + 1) + "、" +
                        "\n检查内容：" + item.get("measureContent") +
                        "\n权重系数：" + item.get("weightCoef") +
                        "\n检查标准：" + item.get("measureStandard") +
                        "\n实测点数：" + "--" +
                        "\n合格点数：" + "--" +
                        "\n合  格  率：" + "--" +
                        "\n是否缺项：" + Util.formatBoolean(item.get("missItem"));
            }

            textView.setText(text);
            return convertView;
        }
    }

}
