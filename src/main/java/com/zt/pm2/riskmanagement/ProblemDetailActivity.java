/*
 * Shows one inspection problem as a fixed list of rows and lets the user open the follow-up
 * screens or record a review result. onCreate reads two serialized maps from the intent extras:
 * the problem item (record) and its parent record (recordMain). It turns textFieldArray1 into row
 * maps filled from record and hands them to ListViewAdapter, whose getView picks a layout for each
 * row key and reads record and recordMain directly for the picture, rectification and review rows.
 * Pictures are fetched on a LoadPicThread and posted to a PicHandler, which sets them on the UI
 * thread. The review row opens CustomDialog, whose buttons call saveDialog; that method confirms,
 * POSTs the result through mRequestQueue, and after a successful save starts
 * RiskManagementBaseActivity and closes this screen.
 */
package com.zt.pm2.riskmanagement;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;
import com.zt.pm2.completionUptoStandard.ShowPicActivity;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProblemDetailActivity extends BaseListActivity {
	/**
	 * Static handle to the latest created instance, assigned in onCreate; nothing in this class
	 * clears it.
	 */
	public static ProblemDetailActivity instance = null;
	private ListViewAdapter mAdapter;
	/**
	 * The same list object is passed to the adapter, so loadData refills it in place rather than
	 * replacing it.
	 */
	private List listData = new ArrayList();;
	/**
	 * The problem item from the "itemMap" extra; getView and the save request read it directly, so
	 * it must be set before the list is first drawn.
	 */
	private Map record; 
	private RequestQueue mRequestQueue;
	private ProgressDialog progressDialog;
	/**
	 * The parent record from the "map" extra; it supplies the "responsibilityReport" check and is
	 * forwarded to the report upload screen.
	 */
	private Map recordMain;
	/**
	 * Kept so onStop can force the review dialog closed even after its buttons have cleared its
	 * showing flag.
	 */
	private CustomDialog dialogCustom;
	/**
	 * Each pair is {row label, key}; the key both looks up the value in record and selects the row
	 * layout in getView, and row order on screen follows this array.
	 */
	private String[][] textFieldArray1 = {
			{"检查与整改要求", "basicInfo"},
			{"1、押金:", "deposit"},
			{"2、罚款:", "punishment"},
			{"3、期限:", "endDays"},
			{"检查", "checkContent"},
			{"追责报告", "responsibilityReport"},
			{"整改", "changeTitle"},
			{"整改", "changeContent"},
			{"复查", "secondCheckTitle"},
			{"复查","secondCheck"}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		Intent intent = getIntent();
		setTitle("检查与整改详细信息");
		// The adapter must exist before loadData runs, because loadData calls notifyDataSetChanged
		// on it.
		mAdapter = new ListViewAdapter(ProblemDetailActivity.this,listData);
		setListAdapter(mAdapter);
		mRequestQueue = Volley.newRequestQueue(this);
		Bundle bundle = intent.getExtras();
		// Assumes both extras are present; a missing "itemMap" or "map" extra makes getMap fail
		// before anything is shown.
		SerializableMap serializableMap = (SerializableMap)bundle.get("itemMap");
		record = serializableMap.getMap();
		
		SerializableMap serializableMapMain = (SerializableMap)bundle.get("map");
		recordMain = serializableMapMain.getMap();
		loadData(record);
	}
	
	/**
	 * Replaces the rows in the shared listData instead of assigning a new list, so the adapter,
	 * which holds that same list, sees the change.
	 */
	void loadData(Map record) {
		List list = createList(record);
		listData.clear();
		listData.addAll(list);
		mAdapter.notifyDataSetChanged();
	};

	/**
	 * Builds one row map per textFieldArray1 entry. Because content is made by string
	 * concatenation, a key missing from the map yields the text "null", not an empty string; for
	 * example, a record without "deposit" gives fieldContent "null".
	 */
	List createList(Map map){
		List list1 = stringArrayToList(textFieldArray1);
		List out = new ArrayList();
		Iterator ite = list1.iterator();
		while (ite.hasNext()) {
			Map item1 = (Map) ite.next();
			String content = "" + map.get(item1.get("fieldLabelfield"));
			item1.put("fieldContent", content);
			out.add(item1);
		}
		return out;
	}
	
	/**
	 * Each row becomes a map with "fieldLabel" (display text) and "fieldLabelfield" (lookup key);
	 * the fieldContent entry is added later by createList.
	 */
	List stringArrayToList(String[][] rows){
		List list = new ArrayList();
		for(int i = 0;i < rows.length;i++){
			String[] arr = rows[i];
			Map item = new HashMap();
			item.put("fieldLabel", arr[0]);
			item.put("fieldLabelfield", arr[1]);
			list.add(item);
		}
		return list;
	}
	
	class ListViewAdapter extends  BaseAdapter{
		private Context mContext;
		private List data;
		
		/**
		 * Leaves data unset; this class only ever uses the two-argument constructor.
		 */
		public ListViewAdapter(Context context){
			mContext = context;
			
		}
		public ListViewAdapter(Context context,List items){
			mContext = context;
			data = items;
		}
		
		/**
		 * Appends to the same list the activity owns, so the caller still has to call
		 * notifyDataSetChanged.
		 */
		public void addData(Map item) {
			data.add(item);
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

		@SuppressLint({ "ViewHolder", "SimpleDateFormat", "RtlHardcoded" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Map item = (Map) data.get(position);
			String fieldLabel = "" + item.get("fieldLabel");
			String fieldLabelfield = "" + item.get("fieldLabelfield");
			String fieldContent = "" + item.get("fieldContent");
			
			View view = null;
			// The three title keys share one banner layout; the value text view shows the key
			// string itself.
			if ("basicInfo".equals(fieldLabelfield)||"changeTitle".equals(fieldLabelfield)
					||"secondCheckTitle".equals(fieldLabelfield)) {
				view = View.inflate(mContext,R.layout.pm2_listview_itemtitle_textfield, null);
				view.setBackgroundColor(Color.parseColor("#33B5E5"));
				TextView fieldLabelView = (TextView) view.findViewById(R.id.fieldLabeltitle);
				TextView fieldValueView = (TextView) view.findViewById(R.id.fieldTitleValue);
				fieldLabelView.setText(fieldLabel);				
				fieldValueView.setText(fieldLabelfield);
				
			}else if("checkContent".equals(fieldLabelfield)){
				LinearLayout layView = new LinearLayout(ProblemDetailActivity.this );
				layView.setOrientation(LinearLayout.VERTICAL);
				layView.setPadding(5, 5, 5, 5);
				// The problem picture name is read from record, not from fieldContent; with no
				// picture the whole row, including the problem description, is hidden.
				fieldContent = record.get("problemPicUrl") == null ? "" : "" + record.get("problemPicUrl");
				if( fieldContent == null || "".equals(fieldContent)){
					layView.setVisibility(View.GONE);
				}else{
					// Example: a name "a.jpg" becomes "../attachment/ProjectCheck/a.jpg". The
					// replace below turns that into "/attachment/ProjectCheck/a.jpg", and
					// LoadPicThread puts the server name in front.
					fieldContent = "../attachment/ProjectCheck/" + fieldContent;
					final TextView tv = new TextView(ProblemDetailActivity.this);
					tv.setText("" + record.get("problemDescribe"));
					tv.setTextSize(16);
					tv.setTextColor(getResources().getColor(R.color.black));
					tv.setPadding(5, 5, 5, 5);
					tv.setGravity(Gravity.LEFT);
					

					layView.addView(tv);
					final ImageView img = new ImageView(ProblemDetailActivity.this );
					// The handler is created here on the UI thread, so the bitmap it receives from
					// the worker thread is set on that thread.
					Handler pich = new PicHandler(img);
					final String imageProUrl =  fieldContent.replace("../", "/");
					new LoadPicThread(pich, imageProUrl ).start();
					
					img.setScaleType(ImageView.ScaleType.FIT_XY);
					Display display = getWindowManager().getDefaultDisplay();

					ViewPager.LayoutParams params =  new ViewPager.LayoutParams();
					params.width = ViewPager.LayoutParams.MATCH_PARENT;
					// The height depends on the screen width: a display 1080 px wide gives a 980
					// px tall picture, stretched by FIT_XY.
					params.height = display.getWidth() - 100;
					img.setLayoutParams(params);
					layView.addView(img);
					// Tapping opens the full-size viewer with the same relative URL that was used
					// for the thumbnail.
					img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ProblemDetailActivity.this,ShowPicActivity.class);
							intent.putExtra("id","");
							intent.putExtra("openFlg", "imgProblem");
							intent.putExtra("imageProUrl", imageProUrl);
							startActivity(intent);
						}
					});
				}
				view = layView;
			}else if("responsibilityReport".equals(fieldLabelfield)){
				// This row is always a link to the accountability report screen; inFlg "2" and
				// recordMain are passed along, and its value in record is not shown.
				view = View.inflate(mContext, R.layout.pm2_list_checkdo_item, null);
				TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
				TextView fieldContentView = (TextView) view.findViewById(R.id.fieldContent);
				textViewTitle.setVisibility(View.GONE);
				fieldContentView.setText("上传追责报告");
				fieldContentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(ProblemDetailActivity.this,ResponsibilityReportAddActivity.class);
						intent.putExtra("inFlg", "2");
						SerializableMap myMap=new SerializableMap();
						myMap.setMap(recordMain);  		
						Bundle bundle=new Bundle();  		
						bundle.putSerializable("map", myMap);
						intent.putExtras(bundle);
						startActivity(intent);						
					}
				});
			}else if("changeContent".equals(fieldLabelfield)){
				
				// An empty rectification picture name means no rectification reply has been saved
				// yet, so only the entry link is shown.
				String rectificatePicName = record.get("rectificatePicName") == null ? "" : ""+record.get("rectificatePicName");
				
				if( rectificatePicName == null || "".equals(rectificatePicName)){
					view = View.inflate(mContext, R.layout.pm2_list_checkdo_item, null);
					TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
					TextView fieldContentView = (TextView) view.findViewById(R.id.fieldContent);
					textViewTitle.setVisibility(View.GONE);
					fieldContentView.setText("进入问题整改");
					fieldContentView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Rectification is gated on recordMain having a non-empty
							// "responsibilityReport"; without one, the user gets a prompt to
							// upload the report first.
							String responsibilityReport = recordMain.get("responsibilityReport") == null ? "" : ""+recordMain.get("responsibilityReport");
							if(responsibilityReport == null || "".equals(responsibilityReport)){
								AlertDialog.Builder builder = new AlertDialog.Builder(ProblemDetailActivity.this);
								builder.setMessage("请先上传追责报告，再进行整改！");
								builder.setTitle("提示");
								builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.create().show();	
							}else{
								Intent intent = new Intent(ProblemDetailActivity.this,RectificateProblemActivity.class);
								SerializableMap myMap=new SerializableMap();
								myMap.setMap(record);  		
								Bundle bundle=new Bundle();  		
								bundle.putSerializable("map", myMap);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					});
				}else{			
					final LinearLayout layView = new LinearLayout(ProblemDetailActivity.this );
					layView.setOrientation(LinearLayout.VERTICAL);
					layView.setPadding(5, 5, 5, 5);
					// The same path construction as the problem picture: "../" is replaced with
					// "/" before the server name is prefixed.
					rectificatePicName = "../attachment/ProjectCheck/" + rectificatePicName;
					final TextView tvH = new TextView(ProblemDetailActivity.this);
					tvH.setText("责任人:" + record.get("headMan"));
					tvH.setTextSize(16);
					tvH.setTextColor(getResources().getColor(R.color.black));
					tvH.setPadding(5, 5, 5, 5);
					tvH.setGravity(Gravity.LEFT);
					layView.addView(tvH);
					
					final TextView tv = new TextView(ProblemDetailActivity.this);
					String rectificateStr = ""+record.get("rectificateReplyDesc");
					rectificateStr = rectificateStr.replaceFirst("\n", "\n 　　");
					tv.setText("整改措施:\n 　　" + rectificateStr);
					tv.setTextSize(16);
					tv.setTextColor(getResources().getColor(R.color.black));
					tv.setPadding(5, 5, 5, 5);
					tv.setGravity(Gravity.LEFT);
					layView.addView(tv);
					
					final ImageView img = new ImageView(ProblemDetailActivity.this );
					Handler pich = new PicHandler(img);
					 final String imageProUrl =  rectificatePicName.replace("../", "/");
					new LoadPicThread(pich, imageProUrl ).start();
					img.setScaleType(ImageView.ScaleType.FIT_XY);
					Display display = getWindowManager().getDefaultDisplay();
					ViewPager.LayoutParams params =  new ViewPager.LayoutParams();
					params.width = ViewPager.LayoutParams.MATCH_PARENT;
					params.height = display.getWidth() - 100;
					img.setLayoutParams(params);
					layView.addView(img);
					img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ProblemDetailActivity.this,ShowPicActivity.class);
							intent.putExtra("id","");
							intent.putExtra("openFlg", "imgProblem");
							intent.putExtra("imageProUrl", imageProUrl);
							startActivity(intent);
						}
					});
					// Status "0" appears to mean the earlier rectification was rejected; in that
					// case a link to redo it is appended below the picture, inside the same
					// vertical layout.
					String status = ""+record.get("status");
					if ("0".equals(status)) {
						view = View.inflate(mContext, R.layout.pm2_list_checkdo_item, null);
						TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
						TextView fieldContentView = (TextView) view.findViewById(R.id.fieldContent);
						textViewTitle.setVisibility(View.GONE);
						fieldContentView.setText("进入问题整改");
						fieldContentView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(ProblemDetailActivity.this,RectificateProblemActivity.class);
								SerializableMap myMap=new SerializableMap();
								myMap.setMap(record);  		
								Bundle bundle=new Bundle();  		
								bundle.putSerializable("map", myMap);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
						layView.addView(view);
					}
					
					view = layView;
				
				}
			}else if("secondCheck".equals(fieldLabelfield)){
				// The review row depends on both status and whether a rectification picture
				// exists; with no picture, "0" and "1" both give an empty white row.
				String status = ""+record.get("status");
				if ("0".equals(status)) {
					String rectificatePicName = record.get("rectificatePicName") == null ? "" : ""+record.get("rectificatePicName");			
					if( rectificatePicName == null || "".equals(rectificatePicName)){
						LinearLayout layView = new LinearLayout(ProblemDetailActivity.this);
						layView.setOrientation(LinearLayout.HORIZONTAL);
						layView.setPadding(5, 5, 5, 5);
						layView.setBackgroundColor(Color.parseColor("#FFFFFF"));
						view = layView;
					}else{				
						// Status "0" with a picture shows the stored failed review result rather
						// than an action.
						view = View.inflate(mContext, R.layout.pm2_listview_item_textfield, null);
						TextView fieldLabelView = (TextView) view.findViewById(R.id.fieldLabel);
						TextView fieldContentView = (TextView) view.findViewById(R.id.fieldContent);
						fieldLabelView.setBackgroundColor(Color.parseColor("#FFFFFF"));
						fieldContentView.setBackgroundColor(Color.parseColor("#FFFFFF"));
						fieldLabelView.setText("复查结果");				
						fieldContentView.setText(" 　　不合格");
					}
				}else if ("1".equals(status)) {	
					String rectificatePicName = record.get("rectificatePicName") == null ? "" : ""+record.get("rectificatePicName");			
					if( rectificatePicName == null || "".equals(rectificatePicName)){
						LinearLayout layView = new LinearLayout(ProblemDetailActivity.this);
						layView.setOrientation(LinearLayout.HORIZONTAL);
						layView.setPadding(5, 5, 5, 5);
						layView.setBackgroundColor(Color.parseColor("#FFFFFF"));
						view = layView;
					}else{				
						view = View.inflate(mContext, R.layout.pm2_list_checkdo_item, null);
						TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
						TextView fieldContentView = (TextView) view.findViewById(R.id.fieldContent);
						textViewTitle.setVisibility(View.GONE);	
						fieldContentView.setText("进入整改复查");	
						// Only status "1" with a picture offers the review action; the dialog's
						// buttons then drive saveDialog.
						fieldContentView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialogCustom = new CustomDialog(ProblemDetailActivity.this, R.style.customDialogStyle, R.layout.pm2_risk_copyios_dialog);
								// Touching outside cannot close the dialog, so the cancel button
								// or onStop are the ways out.
								dialogCustom.setCanceledOnTouchOutside(false);
								dialogCustom.show();
							}
						});
					}					
					
					
				}else if ("2".equals(status)) {
					// Status "2" shows a passed review result; any other status value falls
					// through to an empty row.
					view = View.inflate(mContext, R.layout.pm2_listview_item_textfield, null);
					TextView fieldLabelView = (TextView) view.findViewById(R.id.fieldLabel);
					TextView fieldContentView = (TextView) view.findViewById(R.id.fieldContent);
					fieldLabelView.setBackgroundColor(Color.parseColor("#FFFFFF"));
					fieldContentView.setBackgroundColor(Color.parseColor("#FFFFFF"));
					fieldLabelView.setText("复查结果");				
					fieldContentView.setText(" 　　合格");
				}else{
					LinearLayout layView = new LinearLayout(ProblemDetailActivity.this);
					layView.setOrientation(LinearLayout.HORIZONTAL);
					layView.setPadding(5, 5, 5, 5);
					layView.setBackgroundColor(Color.parseColor("#FFFFFF"));
					view = layView;
				}
			}else{
				view = View.inflate(mContext, R.layout.pm2_listview_item_textfield, null);
				TextView fieldLabelView = (TextView) view.findViewById(R.id.fieldLabel);
				TextView fieldContentView = (TextView) view.findViewById(R.id.fieldContent);
				fieldLabelView.setBackgroundColor(Color.parseColor("#FFFFFF"));
				fieldContentView.setBackgroundColor(Color.parseColor("#FFFFFF"));
				fieldLabelView.setText(fieldLabel);
				// Money rows: a value of exactly "0" shows blank. "0.0" does not match and would
				// be shown as an amount.
				if("deposit".equals(fieldLabelfield)||"punishment".equals(fieldLabelfield)){
					if( fieldContent == null || "0".equals(fieldContent)){						
						fieldContentView.setText("");
					}else{
						try {
							// A missing key gives "null", which makes parseDouble throw. The
							// exception is only printed, so the view keeps whatever text the
							// layout had.
							Double doubleVal = Double.parseDouble(fieldContent);
							BigDecimal bg = new BigDecimal(doubleVal);
							doubleVal = bg.setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue();
							fieldContentView.setText(""+doubleVal + " 　元");
						} catch (Exception e) {
							e.printStackTrace();
						}						
					}
				}else if("endDays".equals(fieldLabelfield)){
					// Days row: "0" shows blank; any other text, "null" included, is shown with
					// the day unit appended.
					if( fieldContent == null || "0".equals(fieldContent)){					
						fieldContentView.setText("");
					}else{							
						fieldContentView.setText(fieldContent + " 　天");
					}
				}else{
					fieldContentView.setText(fieldContent);
				}
			}			
			return view;
		}
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		ListViewAdapter listViewAdapter = (ListViewAdapter)getListAdapter();
		List list = listViewAdapter.data;
		
		Map item = (Map) list.get(position);
		String label = "" + item.get("fieldLabelfield");
		String content = "" + item.get("fieldContent");
	}

	/**
	 * Runs the blocking download off the UI thread and always posts a message, even when the
	 * bitmap is null.
	 */
	class LoadPicThread extends Thread{
		private String imageUrl;
		private Handler pic_hdl;		
		
		public LoadPicThread(Handler pic_hdl,String imageUrl) {
			super();
			this.pic_hdl = pic_hdl;
			this.imageUrl = imageUrl;
		}

		public void run() {
			// The relative image path is appended to LoginData.getServerName(), so imageUrl must
			// begin with "/".
			Bitmap img = getUrlImage(LoginData.getServerName() + imageUrl);
			Message msg = pic_hdl.obtainMessage();
			msg.what = 0;
			msg.obj = img;
			pic_hdl.sendMessage(msg);
		}
	}
	
	@SuppressLint("HandlerLeak") 
	class PicHandler extends Handler{
		private ImageView imageV;
		
		public PicHandler(ImageView imageV) {
			super();
			this.imageV = imageV;
		}

		public void handleMessage(Message msg) {  
	           Bitmap myimg = (Bitmap) msg.obj; 
	           imageV.setImageBitmap(myimg);           
	      }  
	}
    
	/**
	 * Returns null on any failure, whether a bad URL, a timeout, an HTTP error or an undecodable
	 * stream, because every exception is caught and only printed.
	 */
	public Bitmap getUrlImage(String imageUrl) {
		Bitmap img = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			URL picurl = new URL(imageUrl);
			// 获得连接
			conn = (HttpURLConnection) picurl
					.openConnection();
			conn.setConnectTimeout(6000);// 设置超时间为6秒
			conn.setDoInput(true);
			conn.setUseCaches(false);// 不缓存
			// Blocking network call; it must only run on a worker thread such as LoadPicThread.
			conn.connect();
			is = conn.getInputStream();// 获得图片的数据流
			img = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on both the success and failure paths, so the stream and connection are
			// released either way.
			Util.release(is, conn);
		}
		return img;
	}
	
	/**
	 * A dialog with an input field and three buttons: yes saves the result as "1", no saves it as
	 * "0", and cancel closes it. The layout must contain dialog_edit, yes_btn, no_btn and
	 * cancel_btn, or onCreate fails on a null button.
	 */
	private class CustomDialog extends Dialog implements android.view.View.OnClickListener {
		Context context;

		private EditText dialogEdit;
		private Button yesBtn;
		private Button noBtn;
		private Button cancelBtn;
		/**
		 * Stays 0 when the one-argument constructor is used; only the three-argument form is
		 * called in this class.
		 */
		int layoutRes;

		public CustomDialog(Context context) {
			super(context);
			this.context = context;
		}

		public CustomDialog(Context context, int resLayout) {
			super(context);
			this.context = context;
			this.layoutRes = resLayout;
		}

		public CustomDialog(Context context, int theme, int resLayout) {
			super(context, theme);
			this.context = context;
			this.layoutRes = resLayout;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The layout is inflated here, on the first show, so the button fields are null until
			// the dialog has been shown.
			setContentView(layoutRes);
			dialogEdit = (EditText) findViewById(R.id.dialog_edit);
			yesBtn = (Button) findViewById(R.id.yes_btn);
			noBtn = (Button) findViewById(R.id.no_btn);
			cancelBtn = (Button) findViewById(R.id.cancel_btn);
			yesBtn.setTextColor(0xFF1E90FF);
            noBtn.setTextColor(0xFF1E90FF);
            cancelBtn.setTextColor(0xFF1E90FF);
			yesBtn.setOnClickListener(this);
			noBtn.setOnClickListener(this);
			cancelBtn.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.yes_btn:
				// Mark the dialog as not showing so it stays open while the result is saved
				try {
					// Reflection reaches Dialog's private field through getSuperclass(), which
					// works because CustomDialog extends Dialog directly; if the lookup fails, the
					// exception is only printed.
					Field field = getClass().getSuperclass().getDeclaredField("mShowing");
			         field.setAccessible(true);
			         field.set(this, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty entry is sent as "0"; any other text is sent unchanged, with no number
				// check.
				String depositToPunishment1 = "" + dialogEdit.getText().toString();				
				if(!"".equals(depositToPunishment1) && depositToPunishment1 != null ){
					
				}else{
					depositToPunishment1 = "0";
				}			
				// Passes this dialog as parentDialog so the success handler can restore its flag
				// and close it.
				saveDialog("1", depositToPunishment1,this);
				break;
			case R.id.no_btn:
				try {
					Field field = getClass().getSuperclass().getDeclaredField("mShowing");
			         field.setAccessible(true);
			         field.set(this, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String depositToPunishment2 = "" + dialogEdit.getText().toString();			
				if(!"".equals(depositToPunishment2) && depositToPunishment2 != null ){
					
				}else{
					depositToPunishment2 = "0";
				}			
				// The same flow as yes_btn, but it records a failed review ("0").
				saveDialog("0", depositToPunishment2,this);
				break;
			case R.id.cancel_btn:
				// Restore the showing state so dismiss() actually closes the dialog
				try {
					Field field = getClass().getSuperclass().getDeclaredField("mShowing");
			         field.setAccessible(true);
			         field.set(this, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.dismiss();
				break;
			}
		}

	}
	
	/**
	 * Shows a confirmation first; only its positive button sends the POST. parentDialog is closed
	 * only after a successful save, so on failure the review dialog stays available for another
	 * try.
	 */
	void saveDialog(final String isOk, String depositToPunishment,final DialogInterface parentDialog) {
		String checkFlg = "";
		// Any isOk other than "1" is labelled as a failed result in the prompt.
		if("1".equals(isOk)){
			checkFlg = "(整改合格)";
		}else{
			checkFlg = "(整改不合格)";
		}
		AlertDialog.Builder dialogView = new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("将保存复查结果" + checkFlg + "，请确认")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The progress dialog is not cancelable, and it is dismissed in both the response
				// and the error listener.
				progressDialog = ProgressDialog.show(ProblemDetailActivity.this, "保存中...", "请稍候...", true, false);				
				// The queue made in onCreate is reused for every save.
				
				BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=setReplyDescByCompany2", 
						new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The server reply is read as JSON: "success" may be "1"/"0" or
						// "true"/"false", and "msg" carries a failure code.
						Map<String, Object> map = Util.getMapForJson(response);
						String successStr = ""+map.get("success");
						String msg = ""+map.get("msg");
						// Normalises numeric flags. A missing key becomes "null" and is treated as
						// failure; any other text is true only if Boolean.valueOf accepts it as
						// "true".
						if ("1".equals(successStr)) {
							successStr = "true";
						}else if ("0".equals(successStr)) {
							successStr = "false";
						}
						boolean success;
						if (successStr.equals("null")) {
							success = false;
						} else {
							success = Boolean.valueOf(successStr);
						}
						if (success) {

							// Even with success true, "NN" means the record could not be fetched
							// and "N" means no permission, so only other msg values count as
							// saved.
							if ("NN".equals(msg)) {
								AlertDialog.Builder builder = new AlertDialog.Builder(ProblemDetailActivity.this);
								builder.setMessage("操作失败！\n获取记录失败");
								builder.setTitle("提示");
								builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.create().show();
							}else if("N".equals(msg)){
								AlertDialog.Builder builder = new AlertDialog.Builder(ProblemDetailActivity.this);
								builder.setMessage("操作失败！\n您没有此项权限");
								builder.setTitle("提示");
								builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.create().show();
							}else {							
								AlertDialog.Builder builder = new AlertDialog.Builder(ProblemDetailActivity.this);
								builder.setMessage("保存成功！");
								builder.setTitle("提示");
								builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {	
										dialog.dismiss();	
										try {
											// The review dialog's flag was cleared by its button,
											// so it is set back to true before dismiss();
											// otherwise the dismiss call has no effect.
											Field field = parentDialog.getClass().getSuperclass().getDeclaredField("mShowing");
					                         field.setAccessible(true);
					                         field.set(parentDialog, true);
										} catch (Exception e) {
											e.printStackTrace();
										}
										parentDialog.dismiss();
										Intent intent = new Intent(ProblemDetailActivity.this,RiskManagementBaseActivity.class);
										startActivity(intent);
										finish();
										// RiskDetailActivity.instance is cleared when that screen
										// is destroyed; this screen and that one are both closed
										// so the user lands on RiskManagementBaseActivity.
										if (RiskDetailActivity.instance != null) {
											RiskDetailActivity.instance.finish();
										}
									}
								});
								 builder.create();
								// Not cancelable, so the back key cannot skip the confirm button
								// that closes the screens.
								builder.setCancelable(false);
								builder.show();
							}
						}else {
							AlertDialog.Builder builder = new AlertDialog.Builder(ProblemDetailActivity.this);
							builder.setMessage("保存失败，请检查网络是否正常, 稍后重试..");
							builder.setTitle("提示");
							builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
						// Dismissed after the alert is shown, on every path through the response.
						progressDialog.dismiss();
						
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or HTTP failures land here; the review dialog is left open so
						// the user can retry.
						progressDialog.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(ProblemDetailActivity.this);
						builder.setMessage("保存失败，请检查网络是否正常, 稍后重试..");
						builder.setTitle("提示");
						builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
						
					}
				}
					
				){
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						// The form fields sent with the POST; "content" is always empty, and a
						// missing id or parentId is sent as the text "null".
						Map<String, String> map = new HashMap<String, String>();
						map.put("content", "");
						map.put("isOk", isOk);
						map.put("id", ""+record.get("id"));	
						map.put("parentId", ""+record.get("parentId"));
						map.put("depositToPunishment", depositToPunishment);
						map.put("os", "android");
						return map;
					}
				};
				// The request runs on the activity's queue, so onStop and onDestroy control it.
				mRequestQueue.add(request);
			
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialogCreate = dialogView.create();
		// Outside touches are ignored so the user must pick confirm or cancel.
		dialogCreate.setCanceledOnTouchOutside(false);
		dialogCreate.show();
	};
	
	@Override
	public void onStop() {
		// Runs each time the screen leaves the foreground, not only when it is destroyed.
		super.onStop();
		if( mRequestQueue != null ){
			// cancelAll(this) drops pending requests whose tag is this activity, so their
			// listeners are not called.
			mRequestQueue.cancelAll(this);
		}
		if( dialogCustom != null ){
			try {
				// The flag is forced back to true before cancel(), because a yes or no press may
				// have cleared it; otherwise cancel would leave the dialog on screen.
				Field field = dialogCustom.getClass().getSuperclass().getDeclaredField("mShowing");
		         field.setAccessible(true);
		         field.set(dialogCustom, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialogCustom.cancel();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's worker threads; relies on onCreate having created the queue.
		mRequestQueue.stop();
	}
}
