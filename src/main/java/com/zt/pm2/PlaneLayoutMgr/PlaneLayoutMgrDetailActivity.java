/*
 * Shows one plan record, passed in through the launching intent, as a read-only list of labelled
 * rows grouped under section headers. onCreate reads the record map from the intent, and loadData
 * turns the fixed textFieldArray1 table into row maps through stringArrayToList and createList.
 * The inner ListViewAdapter then picks a row shape from each row's field key. Photo rows load
 * their bitmap on a LoadPicThread, which hands it to a PicHandler on the main thread. Tapping an
 * attachment row runs ViewAttachmentAsyncTask, which calls downloadAttachment and then either
 * starts the viewer intent or offers to install WPS; the attachmentIntent and openDocSussces
 * fields carry that outcome from the background step to onPostExecute.
 */
package com.zt.pm2.PlaneLayoutMgr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.base.Util;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.helper.OfficeDocumentOpen;
import com.zt.data.SerializableMap;
import com.zt.pm2.completionUptoStandard.ShowPicActivity;
import com.zt.update.WpsInstall;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("RtlHardcoded")
public class PlaneLayoutMgrDetailActivity extends BaseListActivity {
	private RequestQueue mRequestQueue;
	/**
	 * Set by downloadAttachment on the background thread and started by
	 * ViewAttachmentAsyncTask.onPostExecute, so it is read only after doInBackground has finished
	 * writing it.
	 */
	Intent attachmentIntent = null;//项目附件
	/**
	 * Reset to false before each attachment task and set to true by downloadAttachment only when
	 * an app can handle the intent; doInBackground returns it as the task result.
	 */
	Boolean openDocSussces = false;
	private ListViewAdapter mAdapter;
	/**
	 * The same list object is handed to mAdapter, so loadData must refill it in place; assigning a
	 * new list here would leave the adapter showing the old rows.
	 */
	private List listData = new ArrayList();
	private String recordId = "";

	//基本信息
	private String textFieldArray1[][] = {
			{"基本信息","basicInfo"},
			{"单位","orgName"},
			{"区域/分公司","areaUnit"},
			{"项目名称","projectName"},
			{"项目经理","projectManager"},
			{"计划交底日期","planeLayoutPlanDate"},

			{"策划交底","classificationTitle1"},
			{"交底内容","disclosureContent"},
			{"交底照片","disclosurePhotoTitle"},
			{"交底照片","disclosurePhoto"},
			{"交底人","disclosurePersons"},
			{"交底日期","disclosureDate"},
			
			{"方案策划","classificationTitle2"},
			{"方案编号","schemeNum"},
			{"方案类型","schemeType"},
			{"报审联系人","linkMan"},    
			{"联系电话","linkTel"},
			{"报审日期","reportDate"},
			{"策划阶段附件","documentUpUrl"},  
			
			{"方案评审","classificationTitle3"},
			{"方案评审意见","suggestionTitle"},
			{"方案评审意见","suggestion"},
			{"部门主管意见","mgrSuggestionTitle"},
			{"部门主管意见","mgrSuggestion"},
			
			{"最终方案","classificationTitle4"},
			{"最终方案修改日期","finishDate"},
			{"最终方案阶段附件","documentUpUrl1"}
	};
	private HkDialogLoading alert;
    /**
     * Record map from the "recordMap" extra. createList reads row values from it, and getView
     * reads attachmentName and attachmentName1 from it directly.
     */
    private Map record;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		getListView().setDividerHeight(0);
		this.alert = new HkDialogLoading(PlaneLayoutMgrDetailActivity.this);

		// 实例化请求队列，用于网络连接
		mRequestQueue = Volley.newRequestQueue(this);
		// The adapter has to exist before loadData runs, because loadData calls
		// notifyDataSetChanged on it.
		mAdapter = new ListViewAdapter(this, listData);
		setListAdapter(mAdapter);

        //接收参数
		recordId = intent.getStringExtra("id");
		// The launching intent must carry a SerializableMap under "recordMap"; the cast and getMap
		// rely on it.
		SerializableMap serializableMap = (SerializableMap) intent.getExtras().get("recordMap");
		record = serializableMap.getMap();

		//加载本地数据源
		loadData(recordId, record);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.refrsh_menu, menu);
		//menu actionbar item隐藏
		menu.findItem(R.id.menu_refresh).setVisible(false);
		CommonFunction cf = new CommonFunction();
		// 显示ActionItem的Icon
		try {
			// setMenuIconVisible can throw several reflection exceptions; each one is only
			// printed, and the menu is still returned below.
			cf.setMenuIconVisible(menu, true);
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
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flg;
		int id = item.getItemId();
		switch (id) {
		// The refresh item is hidden in onCreateOptionsMenu, so this case only consumes the event
		// and does nothing else.
		case R.id.menu_refresh:
			flg = true;
			break;
			
		default:
			flg = super.onOptionsItemSelected(item);
			break;
		}
		return flg;
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mRequestQueue != null) {
			// Cancels the Volley requests tagged with this activity so none of them complete after
			// the screen has stopped.
			mRequestQueue.cancelAll(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * Rebuilds every row from the record map and swaps the rows into the list the adapter shares,
	 * then asks the list view to redraw.
	 */
	void loadData(String recordId, Map record) {

		List list = createList(record);

		listData.clear();
		listData.addAll(list);
		mAdapter.notifyDataSetChanged();


	}

	/**
	 * 创建列表数据 根据传入选择Map对象，生成对象列表
	 *
	 * @param record
	 *            选择后的Map对象
	 * @return
	 */
	List createList(Map record) {
		// A fresh list of maps is built on each call, so writing fieldContent into item1 never
		// alters textFieldArray1.
		List arrayS = stringArrayToList(textFieldArray1);
		List out = new ArrayList();

		Iterator ite = arrayS.iterator();
		while (ite.hasNext()) {
			Map item1 = (Map) ite.next();

			// Appending "" turns a missing key into the text "null", never into a Java null, so
			// the checks below also test for the text "null". Title rows look up marker keys such
			// as "basicInfo", which the record normally lacks.
			String content = record.get(item1.get("fieldLabelfield"))+"";
			item1.put("fieldContent", content);
			out.add(item1);
		}
		return out;
	}

	/**
	 * 将String[][]转成List[Map]对象
	 *
	 * @param str
	 * @return
	 */
	List stringArrayToList(String str[][]) {
		// Each pair becomes a map with "fieldLabel" from column 0 and "fieldLabelfield" from
		// column 1; getView and onListItemClick read these same two keys.
		List list = new ArrayList();
		for (int i = 0; i < str.length; i++) {
			String arr[] = str[i];
			Map item = new HashMap();
			item.put("fieldLabel", arr[0]);
			item.put("fieldLabelfield", arr[1]);
			list.add(item);
		}
		return list;
	}

	@SuppressLint("ResourceAsColor")
	class ListViewAdapter extends BaseAdapter {

		private Context mContext;
		private List data;


		public ListViewAdapter(Context context){
			mContext = context;
		}

		public ListViewAdapter(Context context, List items) {
			this.mContext = context;
			this.data = items;
		}

		/**
		 * Adds a row without notifying the list; a caller must call notifyDataSetChanged
		 * afterwards for it to appear.
		 */
		public void addData(Map item){
			this.data.add(item);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "SimpleDateFormat" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View pm2ListItem=null;
			Map item = (Map) data.get(position);


			String fieldLabel = item.get("fieldLabel")+"";
			String fieldLabelfield = item.get("fieldLabelfield")+"";
			String fieldContent = item.get("fieldContent")+"";

			// Header rows: the value view is given the marker key itself, not record content, and
			// the label carries the section title.
			if("basicInfo".equals(fieldLabelfield)||
					"classificationTitle1".equals(fieldLabelfield)||
					"classificationTitle2".equals(fieldLabelfield)||
					"classificationTitle3".equals(fieldLabelfield)||
					"classificationTitle4".equals(fieldLabelfield)
					){
				pm2ListItem = View.inflate(mContext, R.layout.pm2_listview_itemtitle_textfield, null);
				pm2ListItem.setBackgroundColor(Color.parseColor("#33B5E5"));
				TextView fieldLabelView = (TextView) pm2ListItem.findViewById(R.id.fieldLabeltitle);
				TextView fieldValueView = (TextView) pm2ListItem.findViewById(R.id.fieldTitleValue);
				fieldLabelView.setText(fieldLabel);
				fieldValueView.setText(fieldLabelfield);
			}else if("suggestion".equals(fieldLabelfield)||
					"mgrSuggestion".equals(fieldLabelfield)
					){
				// Review comment rows show only the value text across the full row; their label
				// comes from the caption row that precedes each one in textFieldArray1.
				LinearLayout layView = new LinearLayout(PlaneLayoutMgrDetailActivity
						.this);
				layView.setOrientation(LinearLayout.HORIZONTAL);
				layView.setPadding(5, 5, 5, 5);
				layView.setBackgroundColor(Color.parseColor("#FFFFFF"));

				TextView tv = new TextView(PlaneLayoutMgrDetailActivity.this);
				tv.setText(fieldContent);
				tv.setTextSize(16);
				tv.setTextColor(PlaneLayoutMgrDetailActivity.this.getResources()
						.getColor(R.color.black));
				tv.setGravity(Gravity.FILL_VERTICAL);
				tv.setBackgroundColor(Color.parseColor("#FFFFFF"));
				LinearLayout.LayoutParams paramTwo = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT, 1f);
				tv.setLayoutParams(paramTwo);
				layView.addView(tv);

				pm2ListItem = layView;
			}
			else if("documentUpUrl".equals(fieldLabelfield)||
					"documentUpUrl1".equals(fieldLabelfield)
					){
				// Attachment rows display the attachment name taken from record, not the URL held
				// in fieldContent; the URL is used only when the row is tapped.
				pm2ListItem = View.inflate(mContext, R.layout.pm2_listview_item_textfield_img, null);
				TextView fieldLabelView = (TextView) pm2ListItem.findViewById(R.id.fieldLabel);
				TextView fieldContentView = (TextView) pm2ListItem.findViewById(R.id.fieldContent);
				fieldLabelView.setText(fieldLabel);
				if("documentUpUrl".equals(fieldLabelfield)){
					fieldContentView.setText(record.get("attachmentName")+"");
				}else if("documentUpUrl1".equals(fieldLabelfield)){
					fieldContentView.setText(record.get("attachmentName1")+"");
					// For the final-stage attachment row only, the label height is set to 80
					// pixels.
					ViewGroup.LayoutParams fieldNormalLay = fieldLabelView.getLayoutParams();
					fieldNormalLay.height = 80;
					fieldLabelView.setLayoutParams(fieldNormalLay);
				}else {
					fieldContentView.setText(fieldContent);
				}
			}else if("disclosurePhotoTitle".equals(fieldLabelfield)||
					"suggestionTitle".equals(fieldLabelfield)||
					"mgrSuggestionTitle".equals(fieldLabelfield)
						){
				// Caption rows show just the label followed by a colon; whatever the record holds
				// under these keys is not displayed.
				LinearLayout layView = new LinearLayout(PlaneLayoutMgrDetailActivity
						.this);
				layView.setOrientation(LinearLayout.HORIZONTAL);
				layView.setPadding(5, 5, 5, 5);
				layView.setBackgroundColor(Color.parseColor("#FFFFFF"));

				TextView tv = new TextView(PlaneLayoutMgrDetailActivity.this);
				tv.setText(fieldLabel + ":");
				tv.setTextSize(16);
				tv.setTextColor(PlaneLayoutMgrDetailActivity.this.getResources()
						.getColor(R.color.black));
				tv.setPadding(5, 5, 5, 5);//设置的是要显示的文本
				tv.setGravity(Gravity.LEFT);
				tv.setBackgroundColor(Color.parseColor("#FFFFFF"));

				LinearLayout.LayoutParams paramTwo = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT, 1f);
				tv.setLayoutParams(paramTwo);
				layView.addView(tv);

				pm2ListItem = layView;
			}else if("disclosureContent".equals(fieldLabelfield)){
				LinearLayout layView = new LinearLayout(PlaneLayoutMgrDetailActivity
						.this);
				layView.setOrientation(LinearLayout.HORIZONTAL);
				layView.setPadding(5, 5, 5, 5);
				layView.setBackgroundColor(Color.parseColor("#FFFFFF"));

				TextView tv = new TextView(PlaneLayoutMgrDetailActivity.this);
				tv.setText(fieldLabel + ":");
				tv.setTextSize(16);
				tv.setTextColor(PlaneLayoutMgrDetailActivity.this.getResources()
						.getColor(R.color.black));
                tv.setPadding(5, 5, 5, 5);//设置的是要显示的文本
				tv.setGravity(Gravity.LEFT);
				tv.setBackgroundColor(Color.parseColor("#FFFFFF"));


				// Label and value share the row through weights 2 and 1 with fill-parent widths.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT, 2f);
				tv.setLayoutParams(param);
				layView.addView(tv);

				TextView tvTwo = new TextView(PlaneLayoutMgrDetailActivity.this);
				tvTwo.setText(fieldContent);
				tvTwo.setTextSize(16);
				tvTwo.setTextColor(PlaneLayoutMgrDetailActivity.this.getResources()
						.getColor(R.color.black));
				tvTwo.setGravity(Gravity.FILL_VERTICAL);
				tvTwo.setBackgroundColor(Color.parseColor("#FFFFFF"));
				LinearLayout.LayoutParams paramTwo = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT, 1f);
				tvTwo.setLayoutParams(paramTwo);
				layView.addView(tvTwo);

				pm2ListItem = layView;
			}else if("disclosurePhoto".equals(fieldLabelfield)){

				LinearLayout layView = new LinearLayout(PlaneLayoutMgrDetailActivity
						.this);
				layView.setOrientation(LinearLayout.HORIZONTAL);
				layView.setPadding(5, 5, 5, 5);
				layView.setBackgroundColor(Color.parseColor("#FFFFFF"));

				//图片加载
				if(!"".equals(fieldContent)&&fieldContent!=null&&!"null".equals(fieldContent)){
					ImageView img = new ImageView(PlaneLayoutMgrDetailActivity.this);
					//消息处理
					Handler pich = new PicHandler(img);
					//图片url
					final String imageProUrl = fieldContent.replace("../", "/");
					//启动线程加载图片并通过Handler显示
					new LoadPicThread(pich,imageProUrl).start();//开启进程
					//设置图片填满屏幕
					img.setScaleType(ScaleType.FIT_XY);
					WindowManager wm = getWindowManager();
					Display display = wm.getDefaultDisplay();
					ViewPager.LayoutParams params = new ViewPager.LayoutParams();
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					// The height is the display width minus 200 pixels; on a 1080-pixel-wide
					// display, for example, the image is 880 pixels high.
					params.height = display.getWidth() - 200;
					img.setLayoutParams(params);
					img.setBackgroundColor(Color.parseColor("#FFFFFF"));
					//添加数据
					layView.addView(img);
					img.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// 跳转去图片显示页面
							Intent intent = new Intent(
									PlaneLayoutMgrDetailActivity.this,
									ShowPicActivity.class);
							// ShowPicActivity receives the relative path without the server
							// prefix, together with the "imgProblem" flag.
							intent.putExtra("id", "");
							intent.putExtra("openFlg", "imgProblem");
							intent.putExtra("imageProUrl",
									imageProUrl);
							PlaneLayoutMgrDetailActivity.this.startActivity(intent);
						}
					});
				}else{
					layView.setVisibility(View.GONE);
				}
				pm2ListItem = layView;
			}
			else{
				// Plain rows show the label beside the record value, which reads "null" when the
				// record lacks the key.
				pm2ListItem = View.inflate(mContext, R.layout.pm2_listview_item_textfield, null);
				TextView fieldLabelView = (TextView) pm2ListItem.findViewById(R.id.fieldLabel);
				TextView fieldContentView = (TextView) pm2ListItem.findViewById(R.id.fieldContent);
				fieldLabelView.setBackgroundColor(Color.parseColor("#FFFFFF"));
				fieldContentView.setBackgroundColor(Color.parseColor("#FFFFFF"));
				fieldLabelView.setText(fieldLabel);
				fieldContentView.setText(fieldContent);
			}

			return pm2ListItem;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Map listObject = null;

		// position indexes the same data list that getView rendered, so the tapped row's map is
		// read straight from the adapter.
		ListViewAdapter la = (ListViewAdapter) getListAdapter();
		List data = la.data;
		listObject = (Map) data.get(position);

		String fieldLabelfield = listObject.get("fieldLabelfield") + "";
		String fieldContent = listObject.get("fieldContent") + "";

		//打开附件
		if ("documentUpUrl".equals(fieldLabelfield)||"documentUpUrl1".equals(fieldLabelfield)) {
			// The value was built with +"", so a missing URL arrives as the text "null".
			if (fieldContent == null||"".equals(fieldContent)||"null".equals(fieldContent)) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"附件为空！", Toast.LENGTH_LONG);
				// 设置toast显示的位置
				toast.setGravity(Gravity.CENTER, 0, 0);
				// 显示该toast
				toast.show();
			} else {
				// Resetting the flag keeps a true result from an earlier tap from launching that
				// earlier intent again.
				openDocSussces = false;
				ViewAttachmentAsyncTask attachmentAsyncTask = new ViewAttachmentAsyncTask();
				attachmentAsyncTask.execute(fieldContent);
			}
		}

	}

	class ViewAttachmentAsyncTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(java.lang.String... params) {

			String value = params[0];
			try {
				downloadAttachment(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If downloadAttachment throws, openDocSussces keeps the false set before execute, so
			// the user gets the install prompt instead of the viewer.
			return openDocSussces;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread: on success it starts the intent prepared by
			// downloadAttachment, otherwise it shows a toast and calls WpsInstall.installWpsApp.
			if(result){
				startActivity(attachmentIntent);
			}else{
				Toast.makeText(PlaneLayoutMgrDetailActivity.this, "无法打开该文档，可能是智能设备不支持，或未安装相关工具，" +
						"请安装WPS等APP.", Toast.LENGTH_LONG).show();

				WpsInstall installWps = new WpsInstall(PlaneLayoutMgrDetailActivity.this);
				installWps.installWpsApp();
			}
			super.onPostExecute(result);
		}
	}
	@SuppressLint("HandlerLeak")
	class PicHandler extends Handler{
		private ImageView imageV;
		public PicHandler(ImageView img){
			this.imageV = img;
		}
		@Override
		public void handleMessage(Message msg) {
			Bitmap myimg = (Bitmap)msg.obj;
			imageV.setImageBitmap(myimg);
		}
	}
	/**
	 * Fetches one image off the main thread and posts the bitmap to its handler; PicHandler does
	 * not check the what value of 0.
	 */
	class LoadPicThread extends Thread{
		private Handler pic_hdl;
		private String imageUrl;
		public LoadPicThread(Handler pic_hdl,String imageUrl){
			this.pic_hdl = pic_hdl;
			this.imageUrl = imageUrl;
		}
		@Override
		public void run() {
			Bitmap img = getUrlImage(LoginData.getServerName()+imageUrl);//读入图片
			Message msg = pic_hdl.obtainMessage();//获得消息实体
			msg.what = 0;//设置该消息的标识
			msg.obj =img;//向消息中传递图片数据
			pic_hdl.sendMessage(msg);//发送消息
		}

	}
	/**
	 * 根据图片URL地址获取图片
	 * @param url
	 * @return Bitamp对象
	 */
	public Bitmap getUrlImage(String url){
		// Returns null when connecting or reading fails, since every exception is caught, and also
		// when BitmapFactory cannot decode the bytes. Util.release runs in finally on both paths.
		Bitmap img = null;//保存图片信息
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			URL picurl = new URL(url);
			conn = (HttpURLConnection) picurl.openConnection();//获得连接
			// Connect timeout of 6000 ms, that is six seconds.
			conn.setConnectTimeout(6000);//设置超时的时间
			conn.setDoInput(true);
			conn.setUseCaches(false);//关闭缓存
			conn.connect();//连接网络
			is = conn.getInputStream();//获取输入流
			img = BitmapFactory.decodeStream(is);//读取图片
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Util.release(is, conn);
		}
		return img;
	}
	/**
	 * Runs on the AsyncTask's background thread. An empty value leaves both name and type empty,
	 * and both are still passed to getFileIntent.
	 */
	void downloadAttachment(String value) throws Exception {
		//根据下载得到的附件名，截取附件名与附件类型
		String fileName="";
		String fileType="";
		if(!"".equals(value)){
			// The value is split at its last dot. For example, "plan.v2.docx" gives name
			// "plan.v2" and type "docx". A value without a dot makes substring throw, which
			// doInBackground catches, so the result is false.
			int dot=value.lastIndexOf('.');
			fileName=value.substring(0,dot);
			fileType=value.substring(dot+1);
		}

		//根据附件类型匹配intent
		attachmentIntent =  OfficeDocumentOpen.getFileIntent(LoginData
				.getServerName(),fileName,fileType);


		// openDocSussces becomes true only when an intent was returned and isIntentAvailable
		// reports an app that can handle it; otherwise the file is not downloaded.
		if(attachmentIntent != null) {
			if (OfficeDocumentOpen.isIntentAvailable(
					PlaneLayoutMgrDetailActivity.this, attachmentIntent)) {//查看有没有第三方app支持
				//下载附件
				OfficeDocumentOpen.downloadFile(LoginData
						.getServerName() + "/attachment/PlaneLayout/" + fileName + "." + fileType);
				openDocSussces = true;
			}
		}
	}

}
