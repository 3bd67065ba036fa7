/*
 * Shows one inspection problem record, passed in through the Intent, as a read-only list, and lets
 * a reviewer submit a second-check verdict. onCreate reads the record map and the inFlg mode
 * ("first" or "second"), and createList turns the matching label/key table into row maps that
 * ListViewAdapter renders as titles, text or a photo. The photo is fetched on a LoadPicThread and
 * handed to a PicHandler on the UI thread. In "second" mode, with secondCheckCando set, the edit
 * menu opens a review dialog whose spinner selection and description go to
 * updatePredictionriskRecord3, which posts them with Volley and closes the screen on success.
 */
package com.zt.pm2.completionUptoStandard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint({"RtlHardcoded", "InflateParams"})
public class ShowProblemActivity extends BaseListActivity {

	private HkDialogLoading alert;
	private RequestQueue mRequestQueue;
	private ListViewAdapter mAdapter;
	private EditText changeDescribe;
	// Parallel arrays: the spinner shows name1, and OnItemSelectedListenerImpl1 takes the code at
	// the same index from value1, so position 2 ("不合格") yields "no"; index 0 is the blank, meaning
	// no choice.
	private String[] name1 = { "","合格", "不合格"};
	private String[] value1 = { "","ok", "no"}; 
	// Holds the code chosen in the review dialog; the positive button only submits when it is
	// non-empty.
	private String checkResult ="";
	private Map record;
	private List listData = new ArrayList();
	// Each row is {label, record key}; rows whose key ends in "Title" render only their label as a
	// heading, and the others render the record's value under that key.
	private String[][] textFieldArray1 = { 
			{ "问题照片", "problemTitle" }, 
			{ "问题照片", "problemPhoto" },
			{ "问题描述", "problemDescribeTitle" }, 
			{ "问题描述", "problemDescribe" } };
	// Second-check layout: the first-check rows plus the reform description and the check result.
	private String[][] textFieldArray2 = { 
			{ "问题照片", "problemTitle" }, 
			{ "问题照片", "problemPhoto" },
			{ "问题描述", "problemDescribeTitle" }, 
			{ "问题描述", "problemDescribe" },
			{ "改进描述", "reformPhotoDescribTitle" }, 
			{ "改进描述", "reformPhotoDescrib" },
			{ "复核结论", "checkResult" } };
	private String recordId = "";
	private String inFlg = "";
	private boolean secondCheckCando = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		// Rows draw their own padding and headings, so the list divider is hidden.
		getListView().setDividerHeight(0);
		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		mAdapter = new ListViewAdapter(this, listData);
		setListAdapter(mAdapter);
		
		recordId = intent.getStringExtra("id");
		inFlg = intent.getStringExtra("inFlg");
		secondCheckCando = intent.getBooleanExtra("secondCheckCando", false);
		// The record arrives as a SerializableMap extra; a missing "itemMap" extra fails here.
		SerializableMap serializableMap = (SerializableMap) intent.getExtras().get("itemMap");
		record = serializableMap.getMap();

		if("first".equals(inFlg)){
			setTitle("第一次过程检查");
		}else if("second".equals(inFlg)){
			setTitle("第二次过程检查");
		}
		
		// recordId is passed along but loadData builds the rows from record alone.
		loadData(recordId, record);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pm2_edit_top_menu, menu);
		// Together these branches leave the edit item visible only when inFlg is "second".
		if("first".equals(inFlg)){
			menu.findItem(R.id.menu_top_menuedit).setVisible(false);
		}else if(!"second".equals(inFlg)){
			menu.findItem(R.id.menu_top_menuedit).setVisible(false);
		}
		// Icon visibility is set by CommonFunction through reflection; any reflective failure is
		// only printed, and the menu is still returned.
		CommonFunction cf = new CommonFunction();
		try {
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
		boolean retValue = true;

		switch (item.getItemId()) {
		case R.id.menu_top_menuedit:
			if(secondCheckCando){
				// Reset before each dialog so a verdict from an earlier dialog is not resubmitted.
				checkResult = "";
				AlertDialog.Builder builder = new AlertDialog.Builder(ShowProblemActivity.this);
				builder.setTitle("复核");
				LayoutInflater inflater = LayoutInflater.from(ShowProblemActivity.this);
				View keywordDialogView = inflater.inflate(
						R.layout.pm2_completion_problem_check_dialog, null);
				builder.setView(keywordDialogView);
				
				 Spinner spinnerOk = (Spinner)keywordDialogView.findViewById(R.id.spinnerCheck);
				 ArrayAdapter<CharSequence> adapter=new ArrayAdapter<CharSequence>(ShowProblemActivity.this, android.R.layout.simple_spinner_dropdown_item, name1);
				 spinnerOk.setAdapter(adapter);
				 spinnerOk.setOnItemSelectedListener(new OnItemSelectedListenerImpl1());
				 
				changeDescribe = (EditText)keywordDialogView.findViewById(R.id.directorOpinion);
				changeDescribe.setText("" + record.get("reformPhotoDescrib"));
				
				// Maps the stored code back to its spinner label so adapter.getPosition can
				// preselect the saved verdict, e.g. "ok" becomes "合格" at position 1.
				String rrr = "" + record.get("checkResult");
				if ("ok".equals(rrr)) {
					rrr = "合格";
				} else if ("no".equals(rrr)) {
					rrr = "不合格";
				} 
			 
				 spinnerOk.setSelection(adapter.getPosition(rrr));
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Setting Dialog's private mShowing to true lets the dismiss below
								// close the dialog; in the else branch setting it to false turns
								// the button's automatic dismiss into a no-op, so the dialog stays
								// open until a verdict is chosen.
								if (!"".equals(checkResult) && checkResult != null) {
									// 此处设置执行关闭对话框
									try {
										 Field field = dialog.getClass().getSuperclass()
										  .getDeclaredField("mShowing");
										 field.setAccessible(true);
									//设置mShowing值，欺骗android系统
										  field.set(dialog, true); 
									} catch (Exception e) {
										 e.printStackTrace();
									}
									updatePredictionriskRecord3();
									dialog.dismiss();
								} else {
									try {
										 Field field =
										  dialog.getClass().getSuperclass()
										   .getDeclaredField("mShowing"); 
										 field.setAccessible(true); //设置mShowing值，欺骗android系统
										 field.set(dialog, false); 
									} catch (Exception e) {
										 e.printStackTrace();
									}
									Toast toast = Toast.makeText(
											ShowProblemActivity.this,
											"复核结论不能为空！",
											Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}

							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// mShowing is forced back to true in case an earlier positive
								// click set it to false; otherwise the dialog could not be closed.
								try { 
									Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
									// 设置mShowing值，欺骗android系统
									field.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
								dialog.dismiss();
							}
						});

				AlertDialog actDialog = builder.create();
				// Outside touches are ignored so the dialog only closes through its two buttons.
				actDialog.setCanceledOnTouchOutside(false);
				actDialog.show();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ShowProblemActivity.this);
				builder.setMessage("您没有此项权限！");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
		}
		return retValue;
	}

	@Override
	public void onStop() {
		super.onStop();

		// Cancels queued requests tagged with this activity so their callbacks do not run after
		// the screen stops.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	void loadData(String recordId, Map record) {
		List tmpList = createList(record);
		// listData is the same list the adapter holds, so it is cleared and refilled in place
		// rather than replaced.
		listData.clear();
		listData.addAll(tmpList);
		mAdapter.notifyDataSetChanged();
	}
	
	// If inFlg is neither "first" nor "second", sourceList stays empty and the screen shows no
	// rows.
	List createList(Map bbb) {
		 List retList = new ArrayList();
		 List sourceList = new ArrayList();
		 
		if("first".equals(inFlg)){
			sourceList = stringArrayToList(textFieldArray1);
		}else if("second".equals(inFlg)){
			sourceList = stringArrayToList(textFieldArray2);
		}
		
		List<Map> sourceList1 = sourceList;

		for (Iterator ite = sourceList1.iterator(); ite.hasNext();) {
			Map rowData = (Map) ite.next();
			String aaa = (String) rowData.get("fieldLabelfield");
			// A key missing from the record gives the text "null" through string concatenation;
			// title rows never show their content, so their absent keys have no effect.
			String ccc = "" + bbb.get(aaa);
			rowData.put("fieldContent", ccc);
			retList.add(rowData);
		}

		return retList;
	}

	// String[][] 转化为 List
	List stringArrayToList(String[][] textArray) {
		// Each row becomes a map with "fieldLabel" and "fieldLabelfield"; createList later adds
		// "fieldContent".
		List retList = new ArrayList();

		for (int ii = 0; ii < textArray.length; ii++) {
			String[] rowData = textArray[ii];

			Map item = new HashMap();
			item.put("fieldLabel", rowData[0]);
			item.put("fieldLabelfield", rowData[1]);

			retList.add(item);
		}

		return retList;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	// 图像读取
	public Bitmap getUrlImage(String url) {
		// Called on a LoadPicThread, never the UI thread, since it blocks on the network.
		Bitmap img = null;
		HttpURLConnection conn = null;
		InputStream is = null;

		try {
			URL picurl = new URL(url);
			conn = (HttpURLConnection) picurl.openConnection();
			// Connect timeout in milliseconds (6 seconds); no read timeout is set.
			conn.setConnectTimeout(6000);// 设置超时
			conn.setDoInput(true);
			conn.setUseCaches(false);// 不缓存
			conn.connect();
			is = conn.getInputStream();// 获得图片的数据流
			// decodeStream returns null for data it cannot decode, and any exception also leaves
			// img null, so callers receive null on failure.
			img = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Util.release runs on both success and failure paths; is may already have been closed
			// above.
			Util.release(is, conn);
		}

		return img;
	}

	// ListView 适配器
	class ListViewAdapter extends BaseAdapter {
		private Context mContext;

		/**
		 * Shares the activity's listData, so loadData's changes appear after notifyDataSetChanged.
		 */
		private List data;

		public ListViewAdapter(Context context) {
			mContext = context;
		}

		public ListViewAdapter(Context context, List aa) {
			mContext = context;
			data = aa;
		}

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

		@SuppressLint({ "ViewHolder", "SimpleDateFormat" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh LinearLayout is built for every call and convertView is not reused, so each
			// call for the photo row starts another download thread.
			Map rowData = (Map) data.get(position);
			
			String fieldLabel = "" + rowData.get("fieldLabel");
			final String fieldLabelfield = "" + rowData.get("fieldLabelfield");
			String fieldContent = "" + rowData.get("fieldContent");
			 LinearLayout layView =new LinearLayout(ShowProblemActivity.this);
			 layView.setOrientation(LinearLayout.HORIZONTAL);//根据水平轴方向排列布局的子View
		 	  layView.setPadding(5,5,5,5);
			// Heading rows: only the label plus ":" is shown in a larger font.
			if("problemTitle".equals(fieldLabelfield) || "problemDescribeTitle".equals(fieldLabelfield) || "reformPhotoDescribTitle".equals(fieldLabelfield)){
				 
				TextView tvTitle = new TextView(ShowProblemActivity.this);
				tvTitle.setText(fieldLabel + ":");
				tvTitle.setTextSize(20);
				tvTitle.setTextColor(getResources().getColor(R.color.black));
				tvTitle.setPadding(5, 5, 5, 5);
				tvTitle.setGravity(Gravity.LEFT);
				layView.addView(tvTitle);
				
			 }else if("problemPhoto".equals(fieldLabelfield)){
				 // The view is rebuilt here with the same settings as above before the image is
				 // added.
				 if(!"".equals(fieldContent) && fieldContent != null){
					 layView =new LinearLayout(ShowProblemActivity.this);
					 layView.setOrientation(LinearLayout.HORIZONTAL);//根据水平轴方向排列布局的子View
				 	
				 	layView.setPadding(5,5,5,5);
					 ImageView img=new ImageView(ShowProblemActivity.this);
					  // The handler is created on the UI thread that runs getView, so
					  // handleMessage sets the bitmap on that thread.
					  Handler pich = new PicHandler(img);
					  
					  // Relative paths are normalised before the server name is prefixed in
					  // LoadPicThread, e.g. "../upload/a.jpg" becomes "/upload/a.jpg".
					  final String imageProUrl = fieldContent.replace("../", "/");
					  
					  Thread t = new LoadPicThread(pich, imageProUrl);
					  t.start(); 
					  img.setScaleType(ImageView.ScaleType.FIT_XY);
					
					  Display display = getWindowManager().getDefaultDisplay();
					  ViewPager.LayoutParams params=new ViewPager.LayoutParams();
					  params.width =android.view.ViewGroup.LayoutParams.MATCH_PARENT; 
					  // The height follows the screen width: on a display 1080 pixels wide the
					  // image is 880 pixels high, stretched by FIT_XY.
					  params.height =display.getWidth() - 200; 
					
					 img.setLayoutParams(params);
					 layView.addView(img);
					 // Tapping opens ShowPicActivity with the same relative URL and an empty id.
					 img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ShowProblemActivity.this, ShowPicActivity.class);

							intent.putExtra("id", "");
							intent.putExtra("openFlg", "imgProblem");
							intent.putExtra("imageProUrl", imageProUrl); 
							startActivity(intent);
						}
					 });
				 }else{
					 // An empty photo value hides the row instead of showing an empty image.
					 layView.setVisibility(LinearLayout.GONE);
				 }
			 }else{
				 if(!"".equals(fieldContent) && fieldContent != null){
					  // The verdict row shows its own heading; any value other than "ok" is
					  // displayed as "不合格".
					  if("checkResult".equals(fieldLabelfield)){
							TextView tvTitle = new TextView(ShowProblemActivity.this);
							tvTitle.setText("复核结论:");
							tvTitle.setTextSize(20);
							tvTitle.setTextColor(getResources().getColor(R.color.black));
							tvTitle.setPadding(5, 5, 5, 5);
							tvTitle.setGravity(Gravity.LEFT);
							layView.addView(tvTitle);
							TextView tv = new TextView(ShowProblemActivity.this);
							if("ok".equals(fieldContent)){
								tv.setText(" 　　合格");
							}else{
								tv.setText(" 　　不合格");
							}
							tv.setTextSize(16);
							tv.setTextColor(getResources().getColor(R.color.black));
							tv.setPadding(5, 5, 5, 5);
							tv.setGravity(Gravity.LEFT);
							layView.addView(tv);
					  }else{
						  	TextView tv = new TextView(ShowProblemActivity.this);
							tv.setText(" 　　" + fieldContent);
							tv.setTextSize(16);
							tv.setTextColor(getResources().getColor(R.color.black));
							tv.setPadding(5, 5, 5, 5);
							tv.setGravity(Gravity.LEFT);
							layView.addView(tv);
					  }
				 }else{
					 // Rows with empty content are hidden, so a second-check record without a
					 // verdict shows no result row.
					 layView.setVisibility(LinearLayout.GONE);
				 }
			 }

			return layView;
		}
	}
  
	private class OnItemSelectedListenerImpl1 implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// The position also indexes value1, because the adapter was built from name1 in the
			// same order.
			String name = parent.getItemAtPosition(position).toString();
			// Choosing the blank entry at position 0 sets checkResult back to "".
			if(!"".equals(name) && name != null ){
				checkResult = value1[position];
			} else {
				checkResult = "";
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	/**
	*读取图片的Handler操作UI显示 
	*/
	@SuppressLint("HandlerLeak")
	class PicHandler extends Handler{
		/**
		 * The ImageView receives the downloaded bitmap; a null bitmap leaves it without an image.
		 */
		private ImageView imageV;
		public PicHandler(ImageView img){
			this.imageV=img;
		}
		@Override
		public void handleMessage(Message msg) {
			Bitmap myimg=(Bitmap) msg.obj;
			imageV.setImageBitmap(myimg);
		}
	}
	/**
			* 读取图片线程,并且将数据交与picHandler处理
			*/
	class LoadPicThread extends Thread{
		/**
		 * Handler that posts the result back to the UI thread for display.
		 */
		private Handler pic_hdl;
		private String imageUrl;
		public LoadPicThread(Handler pic_hdl,String imageUrl){
		    this.pic_hdl=pic_hdl;
		    this.imageUrl=imageUrl;
		}
		@Override
		public void run(){
			// imageUrl is relative, so the configured server name supplies the scheme and host.
			Bitmap img = getUrlImage(LoginData.getServerName() + imageUrl);
			Message msg = pic_hdl.obtainMessage();
		    msg.what=0; //一般用不到
		    msg.obj = img;
	     	pic_hdl.sendMessage(msg);
		 }
    }
	// Each save replaces alert with a new instance and reuses the queue created in onCreate.
	void updatePredictionriskRecord3() {
		// The new dialog is shown before the request is queued, and both response paths dismiss
		// it.
		alert = new HkDialogLoading(this);

		alert.show();

		String url = LoginData.getServerName() + "/padPm.do?method=secondUpdateProblemRecordStore";
		BaseStringRequest requ = new BaseStringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The server may report success as a boolean or as 1/0; both forms are
						// normalised to "true"/"false" below.
						Map<String, Object> retMap = Util.getMapForJson(response);
						String ssx = "" + retMap.get("success");
						 if("1".equals(ssx)){
							 ssx = "true";
						 }else if("0".equals(ssx)){
							 ssx = "false";
						 }
						// A missing key yields "null" and counts as failure; Boolean.valueOf
						// treats anything but "true" (any case) as false, so {"success":1}
						// succeeds and {"success":"yes"} fails.
						Boolean success = ssx.equals("null") ? false : Boolean
								.valueOf(ssx);
						if (success) {
							Toast toast = Toast.makeText(
									getApplicationContext(),
									"保存成功", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							// On success the activity leaves the screen, so the caller sees the
							// update on return.
							onBackPressed();
							finish();
						} else {
							Toast toast = Toast.makeText(
									getApplicationContext(), "网络出错或无此项操作权限",
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast toast = Toast.makeText(
								getApplicationContext(), "网络出错或无此项操作权限",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
					// record must contain "id"; a missing id throws here when the request is
					// built.
					params.put("id", record.get("id").toString());
					// describeContent is sent only when non-empty, and then the server receives
					// the edited reform description.
					String describeContent = changeDescribe.getText().toString() + "";
					if(!"" .equals(describeContent) && describeContent != null){
						params.put("describeContent", describeContent);
					}
					// Always sent; the positive button only reaches this request when checkResult
					// is non-empty.
					params.put("checkResult", checkResult);

				return params;
			}
		};
		 
		mRequestQueue.add(requ);
	}
}
