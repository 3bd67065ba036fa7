/*
 * Shows one labor record, received from the list screen as a SerializableMap, as a table of labels
 * and values. createList turns each label/key pair in textFieldArray1 into a row map and copies
 * the record's value for that key into fieldContent; loadData then swaps these rows into listData,
 * which ListViewAdapter renders. No network request fills the table: the request queue is only
 * created here and cancelled in onStop. PicHandler, LoadPicThread and getUrlImage together
 * download a server image on a background thread and pass the Bitmap to a Handler that sets it on
 * an ImageView.
 */
package com.zt.pm2.completionUptoStandard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.base.Util;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: LaborRecordDetailActivity 
 * @Description: 劳务记录明细画面
 *
 */
public class LaborRecordDetailActivity extends BaseListActivity {
	private HkDialogLoading alert;
	private  RequestQueue mRequestQueue;
	private List listData = new ArrayList();
	private ListViewAdapter mAdapter ;
	/**
	 * Row map from the list screen; its keys are looked up through the second column of
	 * textFieldArray1.
	 */
	private Map record; //当前记录内容
	/**
	 * Each entry is {label shown, record key}; rows appear on screen in this array's order.
	 */
	private String[][] textFieldArray1 = {
        //检查明细文字输入项目数据
        { "施工工种",	"constructType"},
        { "单价",	"unitPrice"},
        { "施工班组", 	"constructTeam"}, 
        { "联系电话", 	"phoneNumber"}, 
        { "质量等级", 	"qualityLevel"}
    };
	@SuppressWarnings("unused")
	private String recordId = "";   //当前打开明细页面的记录id
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
       
        // A divider height of 0 makes the rows built in getView sit flush against each other.
        getListView().setDividerHeight(0);
        
        alert = new HkDialogLoading(this);
        mRequestQueue = Volley.newRequestQueue(this);
        // The adapter holds listData itself, so loadData must fill that list in place.
        mAdapter = new ListViewAdapter(this,listData);        
        setListAdapter(mAdapter);

		// 获取参数
		Bundle mbb = intent.getExtras();//得到传过来的bundle
		recordId = intent.getStringExtra("id");
		// Requires the starting intent to carry extras with a SerializableMap under "recordMap",
		// as the list screen's onListItemClick puts there.
		SerializableMap serMap = (SerializableMap) mbb.get("recordMap");
		record = serMap.getMap();
        // The rows are built from record alone; recordId is passed in but not read by loadData.
        loadData(recordId, record);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refrsh_menu, menu);
		//隐藏刷新按钮
		MenuItem queryAction = menu.findItem(R.id.menu_refresh);
		// The refresh item is hidden, and onOptionsItemSelected consumes it without action.
		queryAction.setVisible(false);
		CommonFunction common = new CommonFunction();
		// Each reflective exception from setMenuIconVisible is printed, and the menu still
		// appears.
		try {
			common.setMenuIconVisible(menu, true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}
 
	 
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public void onStop(){
	    super.onStop();
	    if(null != mRequestQueue){
	    	// Cancel pending requests
	    	mRequestQueue.cancelAll(this);
	    }
	}
		
	@Override
	protected void onResume() {
		super.onResume();
	}
		
	
	/**
	 * Rebuilds the rows from record, replaces listData in place, then notifies the adapter.
	 */
	void loadData(String recordId,Map record) {	//载入列表内容数据
		List list = createList(record);
		listData.clear();
		listData.addAll(list);
	    mAdapter.notifyDataSetChanged();
	}
	
	List createList(Map record) {    //从查询记录数据生成列表项目
		
		// A fresh row list is made on each call, so adding fieldContent below never touches
		// textFieldArray1.
		List list = this.stringArrayToList(textFieldArray1);
		List out = new ArrayList();
		Iterator ite = list.iterator();
		while(ite.hasNext()) {
			Map item = (Map)ite.next();
			// A missing key or null value becomes an empty string, so fieldContent is never null.
			// For example, unitPrice 12.5 becomes "12.5".
			Object value = record.get(item.get("fieldLabelfield"));
			String fieldval = value == null ? "" : "" + value;
			item.put("fieldContent", fieldval);
		    out.add(item);			
		}
		return out;		
	}
	
	   
	/**
	 * Index 0 becomes fieldLabel and index 1 becomes fieldLabelfield; for example {"施工班组",
	 * "constructTeam"} yields a map with fieldLabel 施工班组 and fieldLabelfield constructTeam.
	 */
	List stringArrayToList(String[][] textFieldArray) {
		List list = new ArrayList();
		for(int i=0;i <textFieldArray.length;i++) {
			String[] arr = textFieldArray[i];
			Map item = new HashMap();
			item.put("fieldLabel",arr[0]);   //index0: 字段标题
			item.put("fieldLabelfield",arr[1]);  //index1: 字段对应数据记录字段,
			list.add(item);
		}
		return list;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Renders the row maps from createList, reading the list it was constructed with.
	 */
	class ListViewAdapter extends BaseAdapter{ 		
		  
		private List data; 
		private Context mContext;
		
		public ListViewAdapter(Context context){
			mContext = context;
		}
		
		public ListViewAdapter(Context context,List items){
			mContext = context;
			data = items;
		}
      
	      public void addData(Map item){
	    	  data.add(item);
	      }
	      
	      public int getCount() {   
	         
	          return data.size();  
	      } 
	  
	      public Object getItem(int arg0) { 
	          return data.get(arg0);  
	      }   
	  
	      public long getItemId(int arg0) {
	          return arg0;  
	      }  
	  
	      /**
	       * Builds a new row on every call and does not reuse convertView: a horizontal
	       * LinearLayout holding the label with a colon and, when present, the value.
	       */
	      @SuppressLint({ "ViewHolder", "SimpleDateFormat" })
		@Override  	      
	      public View getView(int position, View convertView, ViewGroup parent) {   
	    	  Map map = (Map)data.get(position);
		      String fieldLabel = "" + map.get("fieldLabel");
		      String fieldValue = "" + map.get("fieldLabelfield");
		      String fieldContent = "" + map.get("fieldContent");
	    	  View rowView = null;	    	  

		      LinearLayout layView = new LinearLayout(LaborRecordDetailActivity.this);
		      layView.setOrientation(LinearLayout.HORIZONTAL);
		      layView.setPadding(5, 5, 5, 5);
		      
		      // ---------------项目字段名
		      TextView tvTitle  = new TextView(LaborRecordDetailActivity.this);
		      tvTitle.setText(fieldLabel + ":");
		      tvTitle.setTextSize(16);
		      tvTitle.setTextColor(getResources().getColor(R.color.black));
		      tvTitle.setPadding(5,5,5,5);
		      tvTitle.setGravity(Gravity.LEFT);
		      // The title takes weight 2.0 and the value weight 1.0 when the row's width is shared
		      // between them.
		      LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f);
		      tvTitle.setLayoutParams(param);
		      layView.addView(tvTitle);
		      
		      // -------------- 字段值
		      if(!"".equals(fieldContent) && null != fieldContent){
		    	  TextView tv  = new TextView(LaborRecordDetailActivity.this);
			      // A plain space and full-width spaces indent the value text.
			      tv.setText(" 　　" + fieldContent);
			      tv.setTextSize(16);
			      tv.setTextColor(getResources().getColor(R.color.black));
			      tv.setPadding(5,5,5,5);
			      tv.setGravity(Gravity.LEFT);
			      LinearLayout.LayoutParams paramTwo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			      tv.setLayoutParams(paramTwo);
			      layView.addView(tv);
		      }		      
		      rowView = layView;
		      return rowView;  
	      }       
	}
	
	@SuppressLint("HandlerLeak")
	class PicHandler extends Handler{
		private ImageView imageV;
		
		public PicHandler(ImageView img){
			imageV = img;
		}
		
		@Override
		public void handleMessage(Message msg) {
			Bitmap myimg = (Bitmap)msg.obj;
			imageV.setImageBitmap(myimg);
		}
	}
	
	class LoadPicThread extends Thread{
		private Handler pic_hdl;
		private String imageUrl;
		
		public LoadPicThread(Handler pic_hdl,String imageUrl){
			this.pic_hdl = pic_hdl;
			this.imageUrl = imageUrl;
		}
		
		@Override
		public void run() {
			  // The server name is prefixed, so imageUrl is a path on the server; the message is
			  // sent even when getUrlImage returns null.
			  Bitmap img = getUrlImage(LoginData.getServerName()+imageUrl);
			  Message msg = pic_hdl.obtainMessage();
			  msg.what = 0;
			  msg.obj = img;
			  pic_hdl.sendMessage(msg);
		}
	}
	
	/**
	 * Blocking network I/O, so it has to run off the main thread as LoadPicThread does. Returns
	 * the decoded bitmap, or null when any exception (printed) occurs or decodeStream cannot
	 * decode the data.
	 */
	public Bitmap getUrlImage(String url){
		
		Bitmap img = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try{
			URL picurl = new URL(url);
			// 获得连接
			conn = (HttpURLConnection)picurl.openConnection();
			// Only connecting has a 6000 ms limit; no read timeout is set.
			conn.setConnectTimeout(6000);//设置超时
			conn.setDoInput(true);
			conn.setUseCaches(false);//不缓存
			conn.connect();
			is = conn.getInputStream();//获得图片的数据流
			img = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
            e.printStackTrace();
		} finally {
			// Releases the stream and connection whether or not decoding succeeded.
			Util.release(is, conn);
		}
		return img; 
	}

}
