/*
 * Shows one child record as a vertical list of label and value rows, with photo rows loaded from
 * the server. onCreate reads the record id, queryFlg and three permission flags from the Intent,
 * then loadData POSTs the id and hands the parsed JSON reply to createList. createList turns the
 * field table that queryFlg selects into row maps, and ListViewAdapter draws each map as a text
 * row, a header row or an image row. Images are fetched on a LoadPicThread per row and handed back
 * to the main thread through a PicHandler. The camera menu item opens ChildRecordUpdateActivity
 * with the loaded record, but only when the permission flag matching queryFlg is set.
 */
package com.zt.pm2x.completionUptoStandard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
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
import com.zt.pm2.completionUptoStandard.ShowPicActivity;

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
 * Detail screen; the row set and the editing mode both depend on queryFlg, which the launching
 * Intent supplies.
 */
@SuppressLint("RtlHardcoded")
public class ShowGroupChildDetailActivity extends BaseListActivity {
	/**
	 * Created in onCreate, cancelled by tag in onStop and stopped in onDestroy.
	 */
	private RequestQueue mRequestQueue;
	/**
	 * Points at the live screen; onDestroy clears it only if it still refers to this object, so a
	 * newer instance is not wiped.
	 */
	public static ShowGroupChildDetailActivity instance = null;
	/**
	 * The same list object is handed to the adapter, so loads must refill it in place rather than
	 * replace the reference.
	 */
	private List listData = new ArrayList();//记录列表
	private ListViewAdapter mAdapter;//适配器对象
	private HkDialogLoading alert;
	/**
	 * Last parsed server reply, or null until the first successful load; it is also passed on to
	 * the update screen.
	 */
	private Map record;
	/**
	 * The three flags default to false when the Intent lacks them, which blocks the matching edit
	 * action.
	 */
	private boolean permApplyCando;//发起排查权限
	private boolean permEvaluateFirstCando;//公司一次验评权限
	private boolean permEvaluateSecondCando;//公司二次验评权限
	/**
	 * Expected to be "projectOneself", "companyFirst" or "companySecond"; any other value yields
	 * no rows and a camera item that does nothing.
	 */
	private String queryFlg;
	//项目部自评
	private String textFieldArray1[][] = {
			{"部位","constructionPart"},//部位
			{"标准内容","standardNode"},//标准内容
			{"条文节点","provisionNodes"},//条文节点
			{"项目部自评","evaluationByOneself"},//项目部自评
			{"现场实施照片","scenePhotoOneFlg"},//现场实施照片
			{"现场实施照片","sceneCarryoutPhotoOne"},//现场实施照片
	};
	//公司一次验评
	private String textFieldArray2[][] = {
			{"部位","constructionPart"},//部位
			{"标准内容","standardNode"},//标准内容
			{"条文节点","provisionNodes"},//条文节点
			{"项目部自评","evaluationByOneself"},//项目部自评
			{"竣工验评","evaluationByCompany"},//公司一次验评
			{"现场实施照片","scenePhotoOneFlg"},//现场实施照片
			{"现场实施照片","sceneCarryoutPhotoOne"},//现场实施照片
	};
	//公司二次验评
	private String textFieldArray3[][] = {
			{"部位","constructionPart"},//部位
			{"标准内容","standardNode"},//标准内容
			{"条文节点","provisionNodes"},//条文节点
			{"项目部自评","evaluationByOneself"},//项目部自评
			{"二次验评","secondByCompany"},//二次验评
			{"现场实施照片","scenePhotoOneFlg"},//现场实施照片
			{"现场实施照片","sceneCarryoutPhotoOne"},//现场实施照片
	};
	private String recordId = "";
	/**
	 * Set true when a request is queued and false in either callback. Volley delivers nothing for
	 * a request cancelled in onStop, so the flag stays true and onRestart reloads.
	 */
	private boolean loadPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		Intent intent = getIntent();
		this.getListView().setDividerHeight(0);
		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		// The adapter must exist before loadData runs, because the response callback calls
		// notifyDataSetChanged on it.
		mAdapter = new ListViewAdapter(this, listData);
		setListAdapter(mAdapter);

		recordId = intent.getStringExtra("id");

		this.queryFlg = intent.getStringExtra("queryFlg");
		this.permApplyCando = intent.getBooleanExtra("permApplyCando", false);
		this.permEvaluateFirstCando = intent.getBooleanExtra("permEvaluateFirstCando", false);
		this.permEvaluateSecondCando = intent.getBooleanExtra("permEvaluateSecondCando", false);

		loadData(recordId);
	}

	/**
	 * Inflates the refresh and camera items; a failing reflective icon call is only printed, and
	 * the menu still appears.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.pm2_carme_refrsh_menu, menu);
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

	/**
	 * Refresh reloads the record. The camera item maps queryFlg to an inFlg of apply, first or
	 * second, each guarded by its own permission flag; otherwise a notice dialog is shown.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean status = true;
		switch (item.getItemId()) {
		case R.id.refresh_menu:
			loadData(recordId);
			break;
		case R.id.menu_icon_carme:
			if("projectOneself".equals(queryFlg)){
				if(this.permApplyCando){
					Intent intent = new Intent(this, ChildRecordUpdateActivity.class);
					intent.putExtra("id", recordId);
					intent.putExtra("inFlg", "apply");//发起排查

					// The record Map is wrapped so it can travel in the Bundle as a Serializable;
					// it is null if no load has succeeded yet.
					SerializableMap theMap = new SerializableMap();
					theMap.setMap(record);
					Bundle bundle = new Bundle();
					bundle.putSerializable("recordMap", theMap);
					intent.putExtras(bundle);
					this.startActivity(intent);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("您没有此项权限或该流程阶段不能进行此项操作！");
					builder.setTitle("提示");
					builder.setPositiveButton("确认", 
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(android.content.DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			} else if("companyFirst".equals(queryFlg)){
				if(this.permEvaluateFirstCando){
					Intent intent = new Intent(this, ChildRecordUpdateActivity.class);
					intent.putExtra("id", recordId);
					intent.putExtra("inFlg", "first");//公司一次验评

					SerializableMap theMap = new SerializableMap();
					theMap.setMap(record);
					Bundle bundle = new Bundle();
					bundle.putSerializable("recordMap", theMap);
					intent.putExtras(bundle);
					this.startActivity(intent);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("您没有此项权限或该流程阶段不能进行此项操作！");
					builder.setTitle("提示");
					builder.setPositiveButton("确认", 
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(android.content.DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			} else if("companySecond".equals(queryFlg)){
				if(this.permEvaluateSecondCando){
					Intent intent = new Intent(this, ChildRecordUpdateActivity.class);
					intent.putExtra("id", recordId);
					intent.putExtra("inFlg", "second");//公司二次验评			

					SerializableMap theMap = new SerializableMap();
					theMap.setMap(record);
					Bundle bundle = new Bundle();
					bundle.putSerializable("recordMap", theMap);
					intent.putExtras(bundle);
					this.startActivity(intent);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("您没有此项权限或该流程阶段不能进行此项操作！");
					builder.setTitle("提示");
					builder.setPositiveButton("确认", 
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(android.content.DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}
			break;
		default:
			status = super.onOptionsItemSelected(item);
		}
		return status;
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mRequestQueue != null) {
			// Matches the tag set in loadData, so only this screen's requests are dropped.
			mRequestQueue.cancelAll(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads only when the last request never reached a callback.
		if (loadPending) {
			loadData(recordId);
		}
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		// Stopping the queue ends its dispatcher threads; any further loadData call would queue
		// work that never runs.
		mRequestQueue.stop();
		super.onDestroy();
	}

	/**
	 * Shows the loading dialog and POSTs the id. On success it rebuilds the rows from the reply.
	 * On error it keeps the old rows and shows a centered toast. Both paths dismiss the dialog and
	 * clear loadPending.
	 */
	void loadData(final String recordId) {
		loadPending = true;
		alert.show();
		BaseStringRequest personRequest = new BaseStringRequest(Method.POST,
				LoginData.getServerName()+"/padPm2X.do?method=getChildRecordDetailX", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Replaces the stored record even if parsing yields fewer fields, so
						// fields missing from the reply show as empty rows.
						record = Util.getMapForJson(response);//获取查询的数据

						List list = createList(record);
						// Clear then addAll on the shared list, so the adapter sees the new rows
						// without being rebuilt.
						listData.clear();
						listData.addAll(list);

						mAdapter.notifyDataSetChanged();
						loadPending = false;
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadPending = false;
						alert.dismiss();
						Toast t = Toast.makeText(getApplicationContext(), "获取数据出错！", Toast.LENGTH_LONG);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					}
				}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> data = new HashMap<String, String>();
				// The request carries only the record id; the server picks the fields.
				data.put("id", recordId);
				return data;
			}
		};
		// The tag lets onStop cancel exactly these requests.
		personRequest.setTag(this);
		mRequestQueue.add(personRequest);
	}

	/**
	 * Builds display rows for dInfo. For example, with queryFlg "companyFirst" it builds seven
	 * rows, and a reply lacking evaluationByCompany gives that row an empty fieldContent, so
	 * getView hides it. An unknown queryFlg leaves fieldName3 empty and returns an empty list.
	 */
	List createList(Map dInfo) {
		List fieldName3 = new ArrayList();//存放字段名数组
		List fieldContent3 = new ArrayList();//字段内容
		if("projectOneself".equals(this.queryFlg)){
			fieldName3 = this.stringArrayToList(textFieldArray1);
		} else if("companyFirst".equals(this.queryFlg)){
			fieldName3 = this.stringArrayToList(textFieldArray2);
		} else if("companySecond".equals(this.queryFlg)){
			fieldName3 = this.stringArrayToList(textFieldArray3);
		}

		Iterator ite = fieldName3.iterator();
		while(ite.hasNext()){
			// Each map comes fresh from stringArrayToList, so adding fieldContent never touches
			// the field tables.
			Map itemMap = (Map)ite.next();
			// The lookup key is the database field name, not the label. A key that is missing or
			// null becomes an empty string, so the empty-content checks in getView hide that row.
			Object fieldValue = dInfo.get(itemMap.get("fieldLabelfield"));
			// A value that prints as the text "null" is blanked too. Every other value is stored
			// as its string form.
			String fieldCont = fieldValue == null || "null".equals(""+fieldValue) ? "" : ""+fieldValue;
			itemMap.put("fieldContent", fieldCont);
			fieldContent3.add(itemMap);
		}
		return fieldContent3;
	}

	//把字段数组转成集合
	List stringArrayToList(String[][] stringAttay) {
		// Each inner array is read at index 0 for the shown label and index 1 for the reply key,
		// so each needs at least two entries.
		List list = new ArrayList();
		for (int i = 0; i < stringAttay.length; i++) {
			String[] obArray = stringAttay[i];
			Map obMap = new HashMap();
			obMap.put("fieldLabel", obArray[0]);//显示标题名称（实际显示）
			obMap.put("fieldLabelfield", obArray[1]);//显示标题字段名（数据库字段名）
			list.add(obMap);
		}
		return list;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Reads the shared row list; every row map carries fieldLabel, fieldLabelfield and
	 * fieldContent strings.
	 */
	class ListViewAdapter extends BaseAdapter {
		private Context mContext;
		private List data;

		public ListViewAdapter(Context context) {
			this.mContext = context;
		}

		public ListViewAdapter(Context context, List data) {
			this.mContext = context;
			this.data = data;
		}

		public void addData(Map item) {
			data.add(item);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "SimpleDateFormat" })
		public View getView(int position, View hkView, ViewGroup parent) {
			// Builds a new row on every call and ignores the recycled view, so each scroll rebinds
			// from scratch and restarts any image download.
			Map map = (Map) data.get(position);

			String fieldLabel = ""+map.get("fieldLabel");
			String fieldLabelfield = ""+map.get("fieldLabelfield");
			String fieldContent = ""+map.get("fieldContent");

			LinearLayout layView = new LinearLayout(ShowGroupChildDetailActivity.this);
			layView.setOrientation(LinearLayout.HORIZONTAL);
			layView.setPadding(5, 5, 5, 5);

			// 记录标题
			if("scenePhotoOneFlg".equals(fieldLabelfield)){
				// The scenePhotoOneFlg row acts as a blue section header. It is shown even when
				// empty, as the label, a colon and the content.
				TextView tv = new TextView(ShowGroupChildDetailActivity.this);
				tv.setText(fieldLabel+":"+fieldContent);
				tv.setTextSize(20);
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setPadding(5, 5, 5, 5);
				tv.setGravity(Gravity.LEFT);
				layView.addView(tv);
				if (!"disclosureSignFormTitle".equals(fieldLabelfield)) {
					layView.setBackgroundColor(Color.parseColor("#33B5E5"));
				}
			} else if("sceneCarryoutPhotoOne".equals(fieldLabelfield)){
				if(!"".equals(fieldContent) && fieldContent != null){
					layView = new LinearLayout(ShowGroupChildDetailActivity.this);
					layView.setOrientation(LinearLayout.HORIZONTAL);
					layView.setPadding(5, 5, 5, 5);

					ImageView img = new ImageView( ShowGroupChildDetailActivity.this);
					Handler pich = new PicHandler(img);
					// Every "../" becomes "/", so a reply path such as "../upload/a.jpg" turns
					// into "/upload/a.jpg". LoadPicThread then prefixes it with the server name.
					final String imageProUrl = fieldContent.replace("../", "/") ;
					// Starts a network thread per bound image row; the result arrives later
					// through PicHandler.
					LoadPicThread lpt = new LoadPicThread(pich, imageProUrl);
					lpt.start();
					img.setScaleType(ImageView.ScaleType.FIT_XY);
					Display display = getWindowManager().getDefaultDisplay();
					ViewPager.LayoutParams layp = new ViewPager.LayoutParams();
					layp.width = LinearLayout.LayoutParams.MATCH_PARENT;//宽度充满
					// Height follows the screen width; a 1080-pixel-wide display gives an
					// 880-pixel-tall image.
					layp.height = display.getWidth()-200;//高度
					img.setLayoutParams(layp);
					layView.addView(img);
					
					img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the full picture screen with the same server-relative path,
							// not the prefixed URL.
							Intent intent = new Intent(ShowGroupChildDetailActivity.this, ShowPicActivity.class);
							intent.putExtra("id", "");
							intent.putExtra("openFlg", "imgProblem");
							intent.putExtra("imageProUrl", imageProUrl);
							startActivity(intent);
						}
					});
				} else {
					// A photo row with no path collapses rather than showing an empty frame.
					layView.setVisibility(View.GONE);
				}
			} else {
				// Ordinary rows show the label and value side by side and collapse when the value
				// is empty.
				if(!"".equals(fieldContent) && fieldContent != null){
					TextView tvTitle = new TextView(ShowGroupChildDetailActivity.this);
					tvTitle.setText(fieldLabel+":");
					tvTitle.setTextSize(16);
					tvTitle.setTextColor(getResources().getColor(R.color.black));
					tvTitle.setPadding(5, 5, 5, 5);
					tvTitle.setGravity(Gravity.LEFT);
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,2.0F); 
					tvTitle.setLayoutParams(param);
					layView.addView(tvTitle);

					TextView tv = new TextView(ShowGroupChildDetailActivity.this);
					if("proposedStandard".equals(fieldLabelfield)){
						// For proposedStandard, "ok" and "no" show as yes and no; any other value
						// is shown as is.
						if("ok".equals(fieldContent)){
							tv.setText(" 　　是");
						}else if("no".equals(fieldContent)){
							tv.setText(" 　　否");
						}else {
							tv.setText(" 　　"+fieldContent);
						}
					}else {
						tv.setText(" 　　"+fieldContent);
					}
					tv.setTextSize(16);
					tv.setTextColor(getResources().getColor(R.color.black));
					tv.setPadding(5, 5, 5, 5);
					tv.setGravity(Gravity.LEFT);
					LinearLayout.LayoutParams paramTwo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1.0F); 
					tv.setLayoutParams(paramTwo);
					layView.addView(tv);
				} else {
					layView.setVisibility(View.GONE);
				}
			}

			return layView;
		}
	}

	/**
	 * Built on the main thread inside getView, so handleMessage runs there and may touch the
	 * ImageView. A null bitmap from a failed download clears the image.
	 */
	@SuppressLint("HandlerLeak")
	class PicHandler extends Handler {
		private ImageView imageV;

		public PicHandler(ImageView imgv) {
			this.imageV = imgv;
		}

		@Override
		public void handleMessage(Message msg) {
			Bitmap myimg = (Bitmap) msg.obj;
			imageV.setImageBitmap(myimg);
		}
	}

	/**
	 * Downloads on its own thread because Android forbids network access on the main thread; it
	 * always posts exactly one message.
	 */
	class LoadPicThread extends Thread {
		private Handler pic_hdl;
		private String imageUrl;

		public LoadPicThread(Handler pic_hdl, String imageUrl) {
			this.pic_hdl = pic_hdl;
			this.imageUrl = imageUrl;
		}

		public void run() {
			// The path from getView already starts with "/" after the "../" rewrite.
			Bitmap img = getUrlImage(LoginData.getServerName()+imageUrl);
			Message msg = pic_hdl.obtainMessage();
			msg.what = 0;
			msg.obj = img;
			pic_hdl.sendMessage(msg);
		}
	}

	/**
	 * Blocking download with a 6-second connect timeout. Any exception is printed and null is
	 * returned, and the stream and connection are passed to Util.release in every case.
	 */
	public Bitmap getUrlImage(String url) {
		Bitmap img = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			URL picurl = new URL(url);
			// 获得连接
			conn = (HttpURLConnection) picurl.openConnection();
			conn.setConnectTimeout(6000);//设置超时
			conn.setDoInput(true);
			conn.setUseCaches(false);//不缓存
			conn.connect();
			is = conn.getInputStream();
			// BitmapFactory returns null when the bytes cannot be decoded, and that null flows on
			// to PicHandler.
			img = BitmapFactory.decodeStream(is);//创建图片
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Util.release(is, conn);
		}
		return img;
	}
}
