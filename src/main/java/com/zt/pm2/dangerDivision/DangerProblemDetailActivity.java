/*
 * Shows one danger-check problem record as a list of rows and lets the user start rectification or
 * record a review result. onCreate posts the record id to the server. The JSON reply becomes
 * record and sets the two permission flags, and createList turns the fixed rows of textFieldArray1
 * into maps that ListViewAdapter renders, picking each row's layout from its key and from record's
 * status and picture fields. Picture rows load their bitmaps on LoadPicThread and hand them to
 * PicHandler on the main thread. The review row opens CustomDialog, whose buttons call saveDialog,
 * which posts the result and on success closes this screen.
 */
package com.zt.pm2.dangerDivision;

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
import android.support.v4.view.ViewPager.LayoutParams;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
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

public class DangerProblemDetailActivity extends BaseListActivity {
	private ListViewAdapter mAdapter;
	
	/**
	 * The same list object is handed to the adapter in onCreate, so onResponse refills it in place
	 * and notifyDataSetChanged is enough to show the new rows.
	 */
	private List listData = new ArrayList();
	
	/**
	 * Parsed JSON of the loaded problem, read directly by getView and saveDialog. It is assigned
	 * before listData is filled, so it is non-null whenever a row is drawn.
	 */
	private Map record;
	private String id;
	
	private RequestQueue mRequestQueue;
	private ProgressDialog progressDialog;
	
	private CustomDialog dialogCustom;
	
	/**
	 * Both flags come from Boolean.parseBoolean on the reply's text, so only "true" in any letter
	 * case gives true; a missing key becomes "null" and gives false.
	 */
	private boolean canRectification;
	private boolean canReview;
	
    /**
     * Set on every create and cleared in onDestroy only while it still points to this activity, so
     * an older instance finishing does not clear a newer one.
     */
    public static DangerProblemDetailActivity instance = null;
    private HkDialogLoading alert;
    
    /**
     * Each pair is a row label and the record key or row kind, in display order. basicInfo,
     * changeTitle and secondCheckTitle draw as title bars, while checkContent, changeContent and
     * secondCheck are built in getView from several record fields rather than from their own
     * value.
     */
    private String[][] textFieldArray1 = { {"检查与整改要求", "basicInfo"},
			{"1、押金:", "deposit"}, 
			{"2、罚款:", "punishment"},
			{"3、期限:", "endDays"},
			{"检查","checkContent"},
			{"整改","changeTitle"},
			{"整改","changeContent"},
			{"复查","secondCheckTitle"},
			{"复查","secondCheck"}
			};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance= this;	
		id = this.getIntent().getStringExtra("id");
		
		this.setTitle("检查与整改详细信息");
	
		//创建适配器布局对象
		mAdapter = new ListViewAdapter(this, listData);
		
		//设置适配器布局对象
		this.setListAdapter(mAdapter);
				
		alert = new HkDialogLoading(this);

		mRequestQueue = Volley.newRequestQueue(this);
    	// loadData runs last because its callbacks use mAdapter and alert, both created above.
    	loadData(id);
	}
	
	void loadData(final String recId) {
    	// Shown here and dismissed in both the success and the error callback.
    	alert.show();
    	BaseStringRequest request = new BaseStringRequest(Method.POST, LoginData.getServerName()+"/padPm.do?method=getPMProjectCheckListProblemDetailByIdForDangerPartial",
			new Listener<String>() {					
				@Override
				public void onResponse(String response) {
					// Volley delivers this on the main thread, so the list and adapter can be
					// changed directly here.
					record = Util.getMapForJson(response);
					canRectification = Boolean.parseBoolean(record.get("canRectification") + "");
					canReview = Boolean.parseBoolean(record.get("canReview") + "");
					List list = createList(record);
					listData.clear();
					listData.addAll(list);
					mAdapter.notifyDataSetChanged();
					alert.dismiss();
				}
			}, new ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					alert.dismiss();
					Toast toast = Toast.makeText(getApplicationContext(), "获取数据出错！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();				
			    }
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					// The server looks the problem up by the id taken from the launching intent.
					map.put("id", recId);
					return map;
				}
			};
		// Tagging with the activity lets onDestroy cancel this request with cancelAll(this).
		request.setTag(this);
		mRequestQueue.add(request);
	}
	
	/**
	 * Builds fresh row maps on each call and sets fieldContent to the text form of the record
	 * value under the row's key. A missing key yields the text "null", because concatenating null
	 * with "" gives "null". Example: a record holding deposit 200 gives the deposit row
	 * fieldContent "200".
	 */
	List createList(Map map) {
		List list = stringArrayToList(textFieldArray1);
		List out = new ArrayList();
		Iterator ite = list.iterator();
		while (ite.hasNext()) {
			Map item = (Map) ite.next();
			String fieldContent = "" + map.get(item.get("fieldLabelfield"));
			item.put("fieldContent", fieldContent);
			out.add(item);
		}
		return out;
	}
	
	/**
	 * Each inner array needs at least two entries: the first becomes fieldLabel and the second
	 * fieldLabelfield. Every row gets its own new map, so createList can add fieldContent without
	 * touching the array.
	 */
	List stringArrayToList(String[][] array) {
		List list = new ArrayList();
		for (int i=0; i<array.length; i++) {
			String[] arr = array[i];
			Map item = new HashMap();
			item.put("fieldLabel", arr[0]);
			item.put("fieldLabelfield", arr[1]);
			list.add(item);
		}
		return list;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		ListViewAdapter la = (ListViewAdapter) this.getListAdapter();
		List list = la.data;
		Map item = (Map) list.get(position);
		String labelField = "" + item.get("fieldLabelfield");
		String fieldContent = "" + item.get("fieldContent");
	}
	
	/**
	  * 取得网络图片
	  */
	public Bitmap getUrlImage(String url) {
		// Blocks the calling thread; in this class it is called from LoadPicThread. It returns
		// null when the URL is malformed, the connection fails or takes longer than 6000 ms to
		// connect, or the stream is not a decodable image.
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
		    is = conn.getInputStream();//获得图片的数据流
		    img= BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream and connection are handed to Util.release in every case, including after
			// an exception or when is is still null.
			Util.release(is, conn);
		}
		return img;
	}
	
	/**
	 * Downloads one picture off the main thread. The path is relative and gets the server name
	 * prefixed, e.g. "/attachment/ProjectCheck/a.jpg" becomes the server name followed by that
	 * path.
	 */
	class LoadPicThread extends Thread {
		private Handler pic_hdl;
		private String imageUrl;
		
		public LoadPicThread(Handler pic_hdl, String imageUrl) {
			this.pic_hdl = pic_hdl;
			this.imageUrl = imageUrl;
		}
		
		public void run() {
			Bitmap img = getUrlImage(LoginData.getServerName() + imageUrl);
			Message msg = pic_hdl.obtainMessage();
			msg.what = 0;						
			msg.obj = img;
			// The bitmap can be null after a failed download; PicHandler passes it on as is, which
			// leaves the ImageView empty.
			pic_hdl.sendMessage(msg);
		}
	}

	/**
	 * Created inside getView on the main thread, so the no-argument Handler constructor binds it
	 * to the main looper and handleMessage may touch the ImageView. Each handler serves exactly
	 * one ImageView.
	 */
	@SuppressLint("HandlerLeak") class PicHandler extends Handler {
		private ImageView imageV;
		public PicHandler(ImageView img) {
			this.imageV = img;
		}
		@Override
		public void handleMessage(Message msg) {
	   		Bitmap myimg = (Bitmap) msg.obj;
	   		imageV.setImageBitmap(myimg);		    		
		}
	}
	
	@SuppressLint("ResourceAsColor") class ListViewAdapter extends BaseAdapter {
		private Context mContext;
		private List data;

		/**
		 * This constructor leaves data null, so getCount, getItem and addData need the
		 * two-argument constructor.
		 */
		public ListViewAdapter(Context context) {
			mContext = context;
		}
		
		public ListViewAdapter(Context context, List items) {
			mContext = context;
			data = items;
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
			// The position doubles as the id, since rows carry no id of their own.
			return position;
		}
		
		@SuppressLint({ "ViewHolder", "SimpleDateFormat", "RtlHardcoded" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused: each call builds new views, and each call for a picture
			// row starts another download thread.
			View view = null;
			Map item = (Map) data.get(position);
			String fieldLabel = "" + item.get("fieldLabel");
			String fieldLabelfield = "" + item.get("fieldLabelfield");
			String fieldContent = "" + item.get("fieldContent");
			// Header rows show the label and the key text on a blue bar.
			if ("basicInfo".equals(fieldLabelfield) || "changeTitle".equals(fieldLabelfield)||"secondCheckTitle".equals(fieldLabelfield)) {
				view = View.inflate(mContext, R.layout.pm2_listview_itemtitle_textfield, null); 
				view.setBackgroundColor(Color.parseColor("#33B5E5")); 
				TextView fieldLabelView = (TextView) view.findViewById(R.id.fieldLabeltitle);
				TextView fieldValueView = (TextView) view.findViewById(R.id.fieldTitleValue);
				fieldLabelView.setText(fieldLabel);
				fieldValueView.setText(fieldLabelfield);
			}else if("checkContent".equals(fieldLabelfield)){//检查内容全部做成一个ITEM
				LinearLayout layView = new LinearLayout(DangerProblemDetailActivity.this);  
		        layView.setOrientation(LinearLayout.VERTICAL);
		        layView.setPadding(5, 5, 5, 5);
				// The content comes from problemPicUrl, not from the row's own fieldContent.
				// Without a picture the whole block, description included, is hidden.
				fieldContent = ""+ record.get("problemPicUrl");	
		        if ("".equals(fieldContent) || fieldContent == null || record.get("problemPicUrl") == null) {
		        	layView.setVisibility(View.GONE);
		        }else{
		        	// Example: "a.jpg" becomes "../attachment/ProjectCheck/a.jpg", and the replace
		        	// below turns it into "/attachment/ProjectCheck/a.jpg" for LoadPicThread.
		        	fieldContent = "../attachment/ProjectCheck/"+ fieldContent;
		        	TextView tv=new TextView(DangerProblemDetailActivity.this);
		        	tv.setText(""+ record.get("problemDescribe"));
		        	tv.setTextSize(16);
		        	tv.setTextColor(getResources().getColor(R.color.black)); 
		        	tv.setPadding(5, 5, 5, 5);
		        	tv.setGravity(Gravity.LEFT);  
		        	layView.addView(tv);
		        	
		        	ImageView img = new ImageView(DangerProblemDetailActivity.this);
					Handler pich = new PicHandler(img);
					final String imageProUrl = fieldContent.replace("../", "/");
					new LoadPicThread(pich, imageProUrl).start();
					img.setScaleType(ScaleType.FIT_XY);
					// The height follows the screen width: a 720-pixel-wide display gives a
					// 620-pixel-tall image, which FIT_XY stretches to the full width and that
					// height.
					Display display = getWindowManager().getDefaultDisplay();
					LayoutParams params = new LayoutParams();
					params.width = LayoutParams.FILL_PARENT;
					params.height = display.getWidth() - 100;
					img.setLayoutParams(params);
					layView.addView(img);
					// 显示图片
					img.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) { 
							// Hands the same relative path to ShowPicActivity with openFlg
							// "imgProblem" and an empty id.
							Intent intent = new Intent(DangerProblemDetailActivity.this, ShowPicActivity.class);
							intent.putExtra("id", "");
							intent.putExtra("openFlg", "imgProblem");
							intent.putExtra("imageProUrl", imageProUrl);
							DangerProblemDetailActivity.this.startActivity(intent);						
						}					
					});
		        } 
				view = layView;
			}else if("changeContent".equals(fieldLabelfield)){//整改内容全部做成一个ITEM
				// Without a rectification picture the row is only the "进入问题整改" entry, which opens
				// DangerRectificateProblemActivity with the whole record when canRectification is
				// true and otherwise shows a permission-denied alert.
				fieldContent = ""+ record.get("rectificatePicName");	
		        if ("".equals(fieldContent) || fieldContent == null || record.get("rectificatePicName") == null) {
		        	view = View.inflate(mContext, R.layout.pm2_list_checkdo_item, null);
					TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
					TextView fieldContentView = (TextView) view.findViewById(R.id.fieldContent);
					textViewTitle.setVisibility(View.GONE);
					fieldContentView.setText("进入问题整改");
					fieldContentView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							if(canRectification){
								Intent intent = new Intent(DangerProblemDetailActivity.this, DangerRectificateProblemActivity.class);
								SerializableMap myMap=new SerializableMap();  
								// The record travels to the next screen wrapped in a
								// SerializableMap inside a Bundle, under "map".
								myMap.setMap(record);
								Bundle bundle=new Bundle();   
								bundle.putSerializable("map", myMap);  
								intent.putExtras(bundle);  
								startActivity(intent);
							}else{
								AlertDialog.Builder builder = new AlertDialog.Builder(DangerProblemDetailActivity.this);
								builder.setMessage("您没有此项权限！");
								builder.setTitle("提示");
								builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.create().show();
							}
						}
					});
		        }else{
		        	LinearLayout layView = new LinearLayout(DangerProblemDetailActivity.this);  
			        layView.setOrientation(LinearLayout.VERTICAL);
			        layView.setPadding(5, 5, 5, 5);
			        fieldContent = "../attachment/ProjectCheck/"+ fieldContent;
		        	TextView tv=new TextView(DangerProblemDetailActivity.this);
		        	String str = ""+ record.get("rectificateReplyDesc");
		        	str = str.replaceFirst("\n", "\n 　　");//替换第一个换行
		        	tv.setText("整改措施:\n 　　"+str);
		        	tv.setTextSize(16);
		        	tv.setTextColor(getResources().getColor(R.color.black)); 
		        	tv.setPadding(5, 5, 5, 5);
		        	tv.setGravity(Gravity.LEFT);  
		        	layView.addView(tv);
		        	
		        	ImageView img = new ImageView(DangerProblemDetailActivity.this);
					Handler pich = new PicHandler(img);
					final String imageProUrl = fieldContent.replace("../", "/");
					new LoadPicThread(pich, imageProUrl).start();
					img.setScaleType(ScaleType.FIT_XY);
					Display display = getWindowManager().getDefaultDisplay();
					LayoutParams params = new LayoutParams();
					params.width = LayoutParams.FILL_PARENT;
					params.height = display.getWidth() - 100;
					img.setLayoutParams(params);
					layView.addView(img);
					// 显示图片
					img.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) { 
							Intent intent = new Intent(DangerProblemDetailActivity.this, ShowPicActivity.class);
							intent.putExtra("id", "");
							intent.putExtra("openFlg", "imgProblem");
							intent.putExtra("imageProUrl", imageProUrl);
							DangerProblemDetailActivity.this.startActivity(intent);						
						}					
					});
					//显示"进入问题整改"
					String status = ""+ record.get("status");
					// With a picture present, status "0" also appends the same rectification entry
					// below the reply and picture.
					if("0".equals(status)){
						view = View.inflate(mContext, R.layout.pm2_list_checkdo_item, null);
						TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
						TextView fieldContentView = (TextView) view.findViewById(R.id.fieldContent);
						textViewTitle.setVisibility(View.GONE);
						fieldContentView.setText("进入问题整改");
						fieldContentView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								if(canRectification){
									Intent intent = new Intent(DangerProblemDetailActivity.this, DangerRectificateProblemActivity.class);
									SerializableMap myMap=new SerializableMap();  
									myMap.setMap(record);
									Bundle bundle=new Bundle();   
									bundle.putSerializable("map", myMap);  
									intent.putExtras(bundle);  
									startActivity(intent);
								}else{
									AlertDialog.Builder builder = new AlertDialog.Builder(DangerProblemDetailActivity.this);
									builder.setMessage("您没有此项权限！");
									builder.setTitle("提示");
									builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									builder.create().show();
								}
							}
						});						
						// The inflated entry goes inside layView, and layView, not the entry row,
						// is returned.
						layView.addView(view);
					}
			        view = layView;
		        }
			}else if("secondCheck".equals(fieldLabelfield)){
				// Status "2" shows a passed review result whatever the picture fields hold. Under
				// "0" or "1" the row depends on rectificatePicName: with it, "0" shows a failed
				// result and "1" the review entry; without it, or under any other status, an empty
				// white strip is shown.
				String status = ""+ record.get("status");
				if("0".equals(status)){
					fieldContent = ""+ record.get("rectificatePicName");	
			        if ("".equals(fieldContent) || fieldContent == null || record.get("rectificatePicName") == null) {
			        	LinearLayout layView = new LinearLayout(DangerProblemDetailActivity.this);  
				        layView.setOrientation(LinearLayout.HORIZONTAL);
				        layView.setPadding(5, 5, 5, 5);
				        layView.setBackgroundColor(Color.parseColor("#FFFFFF"));
				        view = layView;
			        }else{
			        	view = View.inflate(mContext, R.layout.pm2_listview_item_textfield, null);
						TextView fieldLabelView = (TextView) view.findViewById(R.id.fieldLabel);
						TextView fieldContentView = (TextView) view.findViewById(R.id.fieldContent);
						fieldLabelView.setBackgroundColor(Color.parseColor("#FFFFFF"));
						fieldContentView.setBackgroundColor(Color.parseColor("#FFFFFF"));
						fieldLabelView.setText("复查结果");
						fieldContentView.setText(" 　　不合格");
			        }					
				}else if("1".equals(status)){
					fieldContent = ""+ record.get("rectificatePicName");	
			        if ("".equals(fieldContent) || fieldContent == null || record.get("rectificatePicName") == null) {
			        	LinearLayout layView = new LinearLayout(DangerProblemDetailActivity.this);  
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
						fieldContentView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								if(canReview){
									// Kept in dialogCustom so that onStop can close it.
									dialogCustom = new CustomDialog(DangerProblemDetailActivity.this, R.style.customDialogStyle, R.layout.pm2_risk_copyios_dialog);
									dialogCustom.setCanceledOnTouchOutside(false);
									dialogCustom.show();
								}else{
									AlertDialog.Builder builder = new AlertDialog.Builder(DangerProblemDetailActivity.this);
									builder.setMessage("您没有此项权限！");
									builder.setTitle("提示");
									builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									builder.create().show();
								}
								
							}
						});
			        }
				}else if("2".equals(status)){
					view = View.inflate(mContext, R.layout.pm2_listview_item_textfield, null);
					TextView fieldLabelView = (TextView) view.findViewById(R.id.fieldLabel);
					TextView fieldContentView = (TextView) view.findViewById(R.id.fieldContent);
					fieldLabelView.setBackgroundColor(Color.parseColor("#FFFFFF"));
					fieldContentView.setBackgroundColor(Color.parseColor("#FFFFFF"));
					fieldLabelView.setText("复查结果");
					fieldContentView.setText(" 　　合格");
				}else{
					LinearLayout layView = new LinearLayout(DangerProblemDetailActivity.this);  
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
				if("deposit".equals(fieldLabelfield) || "punishment".equals(fieldLabelfield)){
					if ("0".equals(fieldContent) || fieldContent == null) {
						fieldContentView.setText("");
					}else{
						try {
							double fieldContent_D = Double.parseDouble(fieldContent);
							// BigDecimal(double) takes the exact binary value of the double, and
							// the rounding works on that value.
							BigDecimal bg = new BigDecimal(fieldContent_D);  
							fieldContent_D = bg.setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue();
							fieldContentView.setText(fieldContent_D+" 　元"); 
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else if("endDays".equals(fieldLabelfield)){
					if ("0".equals(fieldContent) || fieldContent == null) {
						fieldContentView.setText("");
					}else{
						fieldContentView.setText(fieldContent+" 　天");
					}
				}else {
					fieldContentView.setText(fieldContent);
				}
			}
			return view;
		}
	}

	//确认并保存合格/不合格复查结果
	void saveDialog(final String isOk, final String depositToPunishment, final DialogInterface parentDialog) {
    	// isOk "1" labels the confirmation as a passed rectification and any other value as a
    	// failed one. The request is only sent after the user confirms. parentDialog is the review
    	// dialog, whose mShowing its button handler has just set to false.
    	String checkFlg = "";
    	if("1".equals(isOk)){
    		checkFlg = "(整改合格)";
    	}else{
    		checkFlg = "(整改不合格)";
    	}
    	AlertDialog.Builder dialogView = new AlertDialog.Builder(this)
		.setTitle("提示").setMessage("将保存复查结果"+checkFlg+"，请确认").setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The progress dialog cannot be cancelled (the last argument is false) and is
				// dismissed in both callbacks.
				progressDialog = ProgressDialog.show(DangerProblemDetailActivity.this, "保存中...", "请稍候...", true, false);
				BaseStringRequest request = new BaseStringRequest(Method.POST, LoginData.getServerName()+"/padPm.do?method=setReplyDescByCompanyForPartial",
						new Listener<String>() {					
							@Override
							public void onResponse(String response) {
					    		Map<String, Object> map = Util.getMapForJson(response);
					    		String successStr = "" + map.get("success");
					    		String msg = "" + map.get("msg");//N:没有此项权限    NN:获取记录失败
					    		// Normalizes the flag: "1" and "0" map to true and false, a
					    		// missing key ("null") gives false, and any other text goes
					    		// through Boolean.valueOf, so only "true" in any letter case
					    		// counts.
					    		if("1".equals(successStr)) successStr = "true";
					    		if("0".equals(successStr)) successStr = "false";
					    		boolean success = false;
					    		if (successStr.equals("null")) success = false;
					    		else success = Boolean.valueOf(successStr);
					    		if (success) {
					    			// Even when success is true, msg "NN" or "N" is reported as a
					    			// failure. Only other msg values count as saved.
					    			if("NN".equals(msg)){
					    				AlertDialog.Builder builder = new AlertDialog.Builder(DangerProblemDetailActivity.this);
										builder.setMessage("操作失败！\n获取记录失败");
										builder.setTitle("提示");
										builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
										builder.create().show();
					    			}else if("N".equals(msg)){
					    				AlertDialog.Builder builder = new AlertDialog.Builder(DangerProblemDetailActivity.this);
										builder.setMessage("操作失败！\n您没有此项权限");
										builder.setTitle("提示");
										builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
										builder.create().show();
					    			}else{
					    				AlertDialog.Builder builder = new AlertDialog.Builder(DangerProblemDetailActivity.this);
										builder.setMessage("保存成功！");
										builder.setTitle("提示");
										builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												try {
										            // Setting mShowing back to true lets the following
										            // dismiss really close the review dialog, since its
										            // button handler had set it to false.
										            Field field = parentDialog.getClass().getSuperclass().getDeclaredField("mShowing");
										            field.setAccessible(true);
										            field.set(parentDialog, true);
								        		} catch (Exception e) {
								        			e.printStackTrace();
								        		}
								        		parentDialog.dismiss();
								        		// Returns to DangerDivisionBaseActivity and finishes
								        		// this screen.
								        		Intent intent = new Intent(DangerProblemDetailActivity.this, DangerDivisionBaseActivity.class);
												startActivity(intent);
												DangerProblemDetailActivity.this.finish();
												// This also closes the screen that opened this one,
												// through its static instance while it is alive,
												// before returning to the division list.
												if (DangerDetailActivity.instance != null) {
													DangerDetailActivity.instance.finish();
												}
											}
										});
										builder.create();
										// Not cancellable, so the only way out is the button that
										// runs the closing steps above.
										builder.setCancelable(false);
										builder.show();
					    			}
					    		} else {
					    			AlertDialog.Builder builder = new AlertDialog.Builder(DangerProblemDetailActivity.this);
									builder.setMessage("保存失败，请检查网络是否正常, 稍后重试..");
									builder.setTitle("提示");
									builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									builder.create().show();
					    		}	
					    		// Dismissed after the result dialog has been built, on both
					    		// branches.
					    		progressDialog.dismiss();
					    	}
						}, new ErrorListener() {
							public void onErrorResponse(VolleyError error) {
								progressDialog.dismiss();
								AlertDialog.Builder builder = new AlertDialog.Builder(DangerProblemDetailActivity.this);
								builder.setMessage("保存失败，请检查网络是否正常, 稍后重试..");
								builder.setTitle("提示");
								builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.create().show();						    
						    }
						}) {
							protected Map<String, String> getParams() throws AuthFailureError {
								Map<String, String> map = new HashMap<String, String>();
								map.put("content", "");
								map.put("isOk", isOk);
								// id and parentId come from the loaded record. content is always
								// empty, and depositToPunishment is the text from the review
								// dialog's edit field.
								map.put("id", ""+ record.get("id"));
								map.put("parentId", ""+ record.get("parentId"));
								map.put("depositToPunishment", depositToPunishment);
								map.put("os", "android");
								return map;
							}
						};
				request.setTag(DangerProblemDetailActivity.this);
				mRequestQueue.add(request);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		// Touching outside does not close the confirmation. Its cancel button closes only the
		// confirmation and leaves the review dialog on screen.
		AlertDialog dialogCreate = dialogView.create();
		dialogCreate.setCanceledOnTouchOutside(false);
		dialogCreate.show();
	}
	
	/**
	 * 合格/不合格等按钮弹出框
	 */
	private class CustomDialog extends Dialog implements android.view.View.OnClickListener {
		/**
		 * The layout must contain dialog_edit, yes_btn, no_btn and cancel_btn, because onCreate
		 * looks them up and sets text colors and listeners on the buttons without null checks.
		 */
		int layoutRes;// 布局文件
		Context context;
		private EditText  dialogEdit;
		private Button yesBtn;
		private Button noBtn;
		private Button cancelBtn;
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
			setContentView(layoutRes);
			dialogEdit = (EditText) findViewById(R.id.dialog_edit);
			yesBtn = (Button) findViewById(R.id.yes_btn);//合格
			noBtn = (Button) findViewById(R.id.no_btn);//不合格
			cancelBtn = (Button) findViewById(R.id.cancel_btn);//取消
			yesBtn.setTextColor(0xFF1E90FF);
			noBtn.setTextColor(0xFF1E90FF);
			cancelBtn.setTextColor(0xFF1E90FF);
			yesBtn.setOnClickListener(this);
			noBtn.setOnClickListener(this);
			cancelBtn.setOnClickListener(this);
		}

		// 点击监听
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.yes_btn:
	            try {
	        		// getSuperclass reaches Dialog, where mShowing is declared. getDeclaredField
	        		// does not see inherited fields, so a lookup on CustomDialog itself would
	        		// throw and end in the catch.
	        		Field field = this.getClass().getSuperclass().getDeclaredField("mShowing");
	        		field.setAccessible(true);
	        		field.set(this,false);//通过反射将mShowing设为false，使dismiss不生效，对话框保持显示
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        	// An empty field is sent as "0"; other input, e.g. "300", is sent as typed.
	        	String depositToPunishment1 = dialogEdit.getText().toString()+"";
	    		if("".equals(depositToPunishment1)||depositToPunishment1 == null){
	    			depositToPunishment1 = "0";
	    		}
	    		saveDialog("1",depositToPunishment1,this);
	    		break;
			// Same steps as the pass button, but with isOk "0", which saveDialog reports as a
			// failed rectification.
			case R.id.no_btn:
				try {
	        		Field field = this.getClass().getSuperclass().getDeclaredField("mShowing");
	        		field.setAccessible(true);
	        		field.set(this,false);
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        	String depositToPunishment2 = dialogEdit.getText().toString()+"";
	    		if("".equals(depositToPunishment2)||depositToPunishment2 == null){
	    			depositToPunishment2 = "0";
	    		}
	    		saveDialog("0",depositToPunishment2,this);
	    		break;
			case R.id.cancel_btn:
				try {
	        		Field field = this.getClass().getSuperclass().getDeclaredField("mShowing");
	        		field.setAccessible(true);
	        		// Restoring true before dismiss makes the dismiss take effect, even after an
	        		// earlier pass or fail click had set it to false.
	        		field.set(this,true);
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	    		dismiss();
				break;
			default:
				break;
			}
		}
	}

	public void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		// Volley cancels the requests tagged with this activity, so their responses are not
		// delivered once the screen is gone. They still arrive while it is only stopped.
		mRequestQueue.cancelAll(this);
		// After the tagged requests are cancelled, stop halts the queue's dispatchers.
		mRequestQueue.stop();
		super.onDestroy();
	}

	public void onStop () {
		super.onStop();
		// Forces mShowing to true before cancel, so the review dialog closes when the screen stops
		// even if a pass or fail click had set it to false. Nothing reopens it when the screen
		// returns; only the review entry shows it again.
		if(dialogCustom!=null){
			try {
	    		Field field = dialogCustom.getClass().getSuperclass().getDeclaredField("mShowing");
	    		field.setAccessible(true);
	    		field.set(dialogCustom,true);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	dialogCustom.cancel();
		}				
	}
}
