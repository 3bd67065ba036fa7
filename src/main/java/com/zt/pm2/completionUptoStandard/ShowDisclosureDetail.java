/*
 * Shows one disclosure-check record as a read-only list and lets a permitted user open a photo
 * upload screen. onCreate takes the record map from the launching Intent. createList pairs each
 * label/key row of textFieldArray1 with the record's value, and ListViewAdapter turns each row
 * into a new view, hiding rows with empty values and loading image rows on a background thread.
 * loadUserPermissionData posts the record id to the server and stores permission flags;
 * disclosureCando decides whether the camera menu item opens CustomDialog, whose buttons start
 * DisclosurePicAddActivity. onStop cancels queued requests and closes the dialog.
 */
package com.zt.pm2.completionUptoStandard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

/**
 * 交底核查详情
 */
@SuppressLint("RtlHardcoded")
public class ShowDisclosureDetail extends BaseListActivity {

	/**
	 * Assigned in onCreate, so it refers to the most recently created instance of this screen.
	 */
	public static ShowDisclosureDetail instance = null;//供其它Activity直接访问当前Activity
	private ListViewAdapter  mAdapter;
	private HkDialogLoading alert;
	/**
	 * Shared with mAdapter by reference: loadData refills this same list and then notifies the
	 * adapter, so it must be changed in place rather than replaced with a new list.
	 */
	private List listData = new ArrayList();
	private RequestQueue mRequestQueue;
	/**
	 * Set only from the permission response and false until then, so a camera tap before the
	 * response arrives shows the no-permission alert.
	 */
	private boolean disclosureCando;
	private boolean firstCheckCando;
	private boolean secondCheckCando;
	/**
	 * Created anew on each permitted camera tap, replacing any earlier dialog; onStop closes only
	 * the most recent one.
	 */
	private CustomDialog dialogCustom;
	/**
	 * Map passed in through the recordMap extra; its values fill the list rows, and its id goes
	 * into the permission request and the upload intents.
	 */
	private Map record;
	
	// 数组包含数据，各数组长度要一致
    private String[][] textFieldArray1 = {
    		{"交底核查","disclosureCheckTitle"},
    		{"竣工达标验评作业指导书","instruction"},
    		{"推荐做法","recommendation"},
    		{"经验教训转换成果","lessonsResults"},
    		{"装饰实测评价体系","decorateSystem"},
    		{"实体检验试验管理","physicalTestManagement"},
    		{"样板审核制","sampleAuditSystem"},
    		{"专业流水施工","professionalWater"},
    		{"产品交接检","productInspection"},
    		{"交底评价","disclosureEvaluationTitle"},
    		{"①竣工验评责任分解","responsibeDecomposition"},
    		{"②会议室电脑、投影准备","equipmentPrepare"},
    		{"③被交底人员","passiveDisclosurePersons"},
    		{"④学习态度","learningAttitude"},
    		{"⑤互动性","interactive"},
    		{"⑥人员到位","personnelInPlace"},
    		{"⑦交底会综合评价","disclosureMeetingEvaluation"},
    		{"交底照片","disclosurePhotoTitle"},
    		{"交底照片","disclosurePhoto"},
    		{"交底签到单","disclosureSignFormTitle"},
    		{"交底签到单","disclosureSignForm"}
  	  }; 
    
	/**
	 * Taken from the id extra; the list rows and all requests read the id from record instead.
	 */
	private String recordId ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		
		Intent intent = this.getIntent();
		getListView().setDividerHeight(0);
		// The adapter is bound to listData before loadData fills it, so the notifyDataSetChanged
		// call in loadData updates the list already on screen.
		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		mAdapter = new ListViewAdapter(this, listData);
		setListAdapter(mAdapter);
		recordId = intent.getStringExtra("id");
		// The launching Intent must carry a SerializableMap under recordMap; without extras or
		// without that entry, this line or the next throws.
		SerializableMap serializableMap = (SerializableMap) intent.getExtras().get("recordMap");
		record = serializableMap.getMap();
		// record must be set before loadUserPermissionData, because its request parameters read
		// record.get("id").
		this.loadData(recordId,record);
		this.loadUserPermissionData();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The shared upload menu is inflated but its save item is hidden, leaving the camera item
		// as the action this screen handles.
		getMenuInflater().inflate(R.menu.pm2_uploadpic_menu, menu);
		menu.findItem(R.id.menu_top_save).setVisible(false);
		CommonFunction common = new CommonFunction();
		try {
			// Any exception from setMenuIconVisible is only printed, and the menu is still
			// returned to the framework.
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			case R.id.menu_icon_carme: 
				// disclosureCando is still false if the permission response has not arrived or the
				// request failed, so those cases also show the alert.
				if(disclosureCando == true){
					// The layout must contain yes_btn, no_btn and cancel_btn, because
					// CustomDialog.onCreate looks all three up and uses them.
					dialogCustom = new CustomDialog(this, R.style.customDialogStyle, R.layout.pm2_completion_copyios_dialog);
					dialogCustom.setCanceledOnTouchOutside(false);
					dialogCustom.show();
				}else{
					AlertDialog.Builder dlg = new AlertDialog.Builder(this);
					dlg.setMessage("您没有此项权限！");
					dlg.setTitle("提示");
					dlg.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					dlg.create().show();
				}
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}

		return ret;
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		if (mRequestQueue != null) {
			// Cancels queued requests tagged with this activity, so listeners for this screen are
			// not run after it stops.
			mRequestQueue.cancelAll(this);
		}
		if (dialogCustom != null) {
			try {
				// 通过反射将mShowing置为true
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
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 加载数据
	 * @param dId
	 * @param rec
	 */
	void loadData(String dId,Map rec) {
		
		// Builds fresh row maps and copies them into listData rather than reassigning it, keeping
		// the adapter's reference to the list valid.
		List data = createList(rec);
		listData.clear();
		listData.addAll(data);
		mAdapter.notifyDataSetChanged();
	}

	List createList(Map rec) {

		// New maps are made from textFieldArray1 on each call, so adding fieldContent never alters
		// the array; rows keep the array's order, title rows included.
		List fieldArray1List = stringArrayToList(textFieldArray1);

		List myData = new ArrayList();


		Map map1;
		String fieldContent = "";
		for (Iterator iterator = fieldArray1List.iterator(); iterator.hasNext();) {
			map1 = (Map) iterator.next();
			// A key missing from the record gives "", so the row is hidden like an empty value.
			// Only an empty string value hides a row in getView.
			Object value = rec.get(map1.get("fieldLabelfield"));
			// Non-string values become text by concatenation, e.g. a Boolean true becomes "true"
			// and the number 3 becomes "3".
			fieldContent = value == null ? "" : value + "";
			map1.put("fieldContent", fieldContent);
			myData.add(map1);
		}

		return myData;
	}

	/**
	 * 将二维数组转成Map列表
	 * @param arr
	 * @return
	 */
	List stringArrayToList(String[][] arr) {
		List fieldArrayList = new ArrayList();

		Map map;
		// Each inner array needs at least two entries: tmp[0] becomes the shown label and tmp[1]
		// the record key, e.g. {"交底照片","disclosurePhoto"} gives fieldLabel 交底照片 and
		// fieldLabelfield disclosurePhoto.
		for (int i=0; i<arr.length; i++) {
			String[] tmp = arr[i];
			map = new HashMap();
			map.put("fieldLabel", tmp[0]);          // 标签名称
			map.put("fieldLabelfield", tmp[1]);     // 标签field
			fieldArrayList.add(map);
		}
		return fieldArrayList;
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * 获取网络图片
	 * @param url 图片网络地址
	 * @return Bitmap 返回位图
	 */
	public Bitmap getUrlImage(String url) {  
	      // Performs a blocking HTTP request, so it is called from LoadPicThread rather than the
	      // UI thread; a bad URL, timeout or undecodable body yields null.
	      Bitmap img = null;  
	      HttpURLConnection conn = null;
	      InputStream is = null;
	      try {  
	              URL picurl = new URL(url);  
	              // 获得连接  
	              conn = (HttpURLConnection) picurl.openConnection();  
	              // Limits only the connection attempt to 6000 ms; reading uses the connection's
	              // default read timeout.
	              conn.setConnectTimeout(6000);//设置超时  
	              conn.setDoInput(true);  
	              conn.setUseCaches(false);//不缓存  
	              conn.connect();  
	              is = conn.getInputStream();//获得图片的数据流  
	              img = BitmapFactory.decodeStream(is);  
	      } catch (Exception e) {  
	              e.printStackTrace();  
	      } finally {
	              // Runs on success and on failure alike; either argument may still be null if the
	              // URL or connection step threw.
	              Util.release(is, conn);
	      }  
	      return img;//返回位图信息  
	}
	
	/**
	 * Downloads one image off the UI thread and posts the Bitmap, possibly null, to its handler as
	 * a message with what set to 0.
	 */
	class LoadPicThread extends Thread {

		  private Handler pic_hdl;
		  private String  imageUrl;
		  
		  public LoadPicThread(Handler hdl,String url) { 

		   pic_hdl = hdl;
		   imageUrl = url;  

		  } 

		  @Override
		  public void run() {
			  // imageUrl is a server-relative path, so a path such as /x.jpg is appended directly
			  // to the server name.
			  Bitmap imgbit = getUrlImage(LoginData.getServerName() + imageUrl);
			  Message msg = pic_hdl.obtainMessage();
			  msg.what = 0;
			  msg.obj = imgbit;
			  pic_hdl.sendMessage(msg);
	    }
	}
	
	@SuppressLint("HandlerLeak")
	class PicHandler extends Handler {
		  private ImageView imageV;
		  public PicHandler(ImageView imgV) {
		   imageV = imgV;
		  }

		  @Override
		  public void handleMessage(Message msg) {
			  Bitmap myimg = (Bitmap) msg.obj;
			  imageV.setImageBitmap(myimg );
		  }
	}
	
	/**
	 * Holds the very list object it is given, so changes made by loadData appear after
	 * notifyDataSetChanged.
	 */
	class ListViewAdapter extends BaseAdapter {
		
		public ListViewAdapter(Context c) {
			mContext = c;
		}
		
		public ListViewAdapter(Context c, List listData) {
			mContext = c;
			data = listData;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// convertView is not reused: each call builds a new LinearLayout, so an image row that
			// is bound again starts another download.
			Map rec = (Map) data.get(position);
			
			String fieldLabel = rec.get("fieldLabel") + "";
			String fieldLabelfield = rec.get("fieldLabelfield")+ "";
			String fieldContent= rec.get("fieldContent") + "";
			LinearLayout layView =  new LinearLayout(ShowDisclosureDetail.this);
			layView.setOrientation(LinearLayout.HORIZONTAL);
			layView.setPadding(5, 5, 5, 5);

			// The four title keys become section headers at text size 20, and all but the
			// sign-form title get a blue background; these rows show even when the record has no
			// value for them.
			if("disclosureCheckTitle".equals(fieldLabelfield)||
					"disclosureEvaluationTitle".equals(fieldLabelfield)||
					"disclosurePhotoTitle".equals(fieldLabelfield)||
					"disclosureSignFormTitle".equals(fieldLabelfield)){
				TextView tv = new TextView(ShowDisclosureDetail.this);
				
				tv.setText(fieldLabel+":");
				tv.setTextSize(20);
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setPadding(5, 5, 5, 5);
				tv.setGravity(Gravity.LEFT);
				layView.addView(tv);
				if(!"disclosureSignFormTitle".equals(fieldLabelfield)){
					layView.setBackgroundColor(Color.parseColor("#33B5E5"));
				}
				
			}else if("disclosurePhoto".equals(fieldLabelfield)){
				// A photo row with an empty value collapses to GONE; otherwise each "../" in the
				// stored path becomes "/", e.g. "../up/p.jpg" becomes "/up/p.jpg", before the
				// server name is prepended.
				if(!"".equals(fieldContent)&&fieldContent!=null){
					layView =  new LinearLayout(ShowDisclosureDetail.this);
					layView.setOrientation(LinearLayout.HORIZONTAL);
					layView.setPadding(5, 5, 5, 5);
					ImageView img_problem = new ImageView(ShowDisclosureDetail.this);
					Handler pich = new PicHandler(img_problem) ;
					final String imageProUrl =  fieldContent.replace("../", "/");
					new LoadPicThread(pich,imageProUrl).start();
					img_problem.setScaleType(ImageView.ScaleType.FIT_XY);
					Display display = ShowDisclosureDetail.this.getWindowManager().getDefaultDisplay(); 
					ViewPager.LayoutParams params = new ViewPager.LayoutParams(); 
					params.width = ViewPager.LayoutParams.MATCH_PARENT; 
					// Height follows the display width minus 200 pixels, e.g. a width of 1080
					// gives an image 880 pixels tall, stretched to fit by FIT_XY.
					params.height = display.getWidth()-200; 
					img_problem.setLayoutParams(params);
					layView.addView(img_problem);
					//跳转进入大图（例提交的图片查看）
					img_problem.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// ShowPicActivity receives an empty id, the openFlg imgProblem and the
							// same relative path used for the thumbnail.
							Intent intent = new Intent(ShowDisclosureDetail.this, ShowPicActivity.class); 
					    	intent.putExtra("id","");
							intent.putExtra("openFlg", "imgProblem");
						    intent.putExtra("imageProUrl",imageProUrl);
						    startActivity(intent);
						}
					});
				}else{
					layView.setVisibility(View.GONE);
				}
				
			}else if("disclosureSignForm".equals(fieldLabelfield)){
				// The sign-form row uses the same image handling as the photo row, driven by its
				// own value.
				if(!"".equals(fieldContent)&&fieldContent!=null){
					layView =  new LinearLayout(ShowDisclosureDetail.this);
					layView.setOrientation(LinearLayout.HORIZONTAL);
					layView.setPadding(5, 5, 5, 5);
					ImageView img_problem = new ImageView(ShowDisclosureDetail.this);
					Handler pich = new PicHandler(img_problem) ;
					final String imageProUrl =  fieldContent.replace("../", "/");
					new LoadPicThread(pich,imageProUrl).start();
					img_problem.setScaleType(ImageView.ScaleType.FIT_XY);
					Display display = ShowDisclosureDetail.this.getWindowManager().getDefaultDisplay(); 
					ViewPager.LayoutParams params = new ViewPager.LayoutParams(); 
					params.width = ViewPager.LayoutParams.MATCH_PARENT; 
					params.height = display.getWidth()-200; 
					img_problem.setLayoutParams(params);
					layView.addView(img_problem);
					//跳转进入大图（例提交的图片查看）
					img_problem.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ShowDisclosureDetail.this, ShowPicActivity.class); 
					    	intent.putExtra("id","");
							intent.putExtra("openFlg", "imgProblem");
						    intent.putExtra("imageProUrl",imageProUrl);
						    startActivity(intent);
						}
					});
				}else{
					layView.setVisibility(View.GONE);
				}
			}else{
				// Plain rows: an empty value hides the row; otherwise label and value sit side by
				// side, weighted 2 to 1 for passiveDisclosurePersons and 1 to 2 for every other
				// key.
				if(!"".equals(fieldContent)&&fieldContent!=null){
					TextView tvTitle = new TextView(ShowDisclosureDetail.this);
					tvTitle.setText(fieldLabel+":");
					tvTitle.setTextSize(16);
					tvTitle.setTextColor(getResources().getColor(R.color.black));
					tvTitle.setPadding(5, 5, 5, 5);
					tvTitle.setGravity(Gravity.LEFT);
					if("passiveDisclosurePersons".equals(fieldLabelfield)){
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f);
						tvTitle.setLayoutParams(param);
					}else{
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
						tvTitle.setLayoutParams(param);
					}
					
					layView.addView(tvTitle);
					
					TextView tv = new TextView(ShowDisclosureDetail.this);
					// The value text is prefixed with a normal space and full-width spaces to
					// indent it from the label.
					tv.setText(" 　　"+fieldContent);
					tv.setTextSize(16);
					tv.setTextColor(getResources().getColor(R.color.black));
					tv.setPadding(5, 5, 5, 5);
					tv.setGravity(Gravity.LEFT);
					if("passiveDisclosurePersons".equals(fieldLabelfield)){
						LinearLayout.LayoutParams paramTwo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
						tv.setLayoutParams(paramTwo);
					}else{
						LinearLayout.LayoutParams paramTwo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f);
						tv.setLayoutParams(paramTwo);
					}
					layView.addView(tv);
				}else{
					layView.setVisibility(View.GONE);
				}
			
			}
			
			return layView;
		}

		Context mContext;
		private List data;
	}
	
	
	/**
	 * 加载用户竣工达标权限
	 */
	void loadUserPermissionData(){

		// The loading dialog stays up until either the success or the error listener dismisses it.
		alert.show();

		final String url = LoginData.getServerName() +"/padPm.do?method=getUserCompletionUptoPermission";
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST, url, new Response.Listener<String>() {


			@Override
			public void onResponse(String response) {
				Map res = Util.getMapForJson(response);
				// Each flag is true only when its value prints as "true", ignoring case; a missing
				// key prints as "null", which parses as false.
				disclosureCando = Boolean.parseBoolean(res.get("disclosureCando") + "");
				firstCheckCando = Boolean.parseBoolean(res.get("firstCheckCando") + "");
				secondCheckCando = Boolean.parseBoolean(res.get("secondCheckCando") + "");
				alert.dismiss();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// On failure the flags keep their earlier values, false unless a previous response
				// set them, and only a toast is shown.
				alert.dismiss();
				Toast toast = Toast.makeText(getApplicationContext(), "获取数据出错！", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

		})

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> m = new HashMap<String, String>();
                // The record's id, as the other callers of this method send it.
                m.put("id",""+record.get("id"));
                return m;
            }
        };
		
		 mRequestQueue.add(request);
	}
	
	

	/**
	 * Three-button chooser: yes and no both open DisclosurePicAddActivity for the outer record,
	 * with different photoType values, while cancel only closes it.
	 */
	private class CustomDialog extends Dialog implements android.view.View.OnClickListener {
		Context context;
		int layoutRes;// 布局文件

		// 是按钮
		private Button yesBtn;
		// 否按钮
		private Button noBtn;
		// 取消按钮
		private Button cancelBtn;
		
		

		public CustomDialog(Context mContext, int layoutResID) {
			super(mContext);
			context = mContext;
			layoutRes = layoutResID;
		}

		public CustomDialog(Context mContext) {
			super(mContext);
			context = mContext;
		}

		public CustomDialog(Context mContext, int theme, int layoutResID) {
			super(mContext, theme);
			context = mContext;
			layoutRes = layoutResID;
		}
		
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			//加载dialog布局
			setContentView(layoutRes);
			
			//获取控件
			yesBtn = (Button) findViewById(R.id.yes_btn);
			// Each of the three ids must exist in layoutRes; a missing one leaves its field null
			// and the calls below throw.
			noBtn = (Button) findViewById(R.id.no_btn);
			cancelBtn = (Button) findViewById(R.id.cancel_btn);

			//文字颜色设定
			yesBtn.setTextColor(0xFF1E90FF);
			noBtn.setTextColor(0xFF1E90FF);
			cancelBtn.setTextColor(0xFF1E90FF);

			//按钮设定监听
			yesBtn.setOnClickListener(this);
			noBtn.setOnClickListener(this);
			cancelBtn.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// Both photo buttons start the upload screen before dismissing, passing photoType "1"
			// for yes and "2" for no.
			case R.id.yes_btn:
				try {
					// 通过反射将mShowing置为true
					Field field = getClass().getSuperclass().getDeclaredField("mShowing");  
	                field.setAccessible(true);  
	                field.set(this, true); 
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Intent intent = new Intent(ShowDisclosureDetail.this,DisclosurePicAddActivity.class);//指定要跳转的Activity
				intent.putExtra("photoType", "1");
				// Concatenation sends the text "null" when the record has no id entry.
				intent.putExtra("id",record.get("id")+"");
				startActivity(intent);
				this.dismiss();
				break;
				
			case R.id.no_btn:
				try {
					// 通过反射将mShowing置为true
					Field field = getClass().getSuperclass().getDeclaredField("mShowing");  
	                field.setAccessible(true);  
	                field.set(this, true); 
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Intent intent1 = new Intent(ShowDisclosureDetail.this,DisclosurePicAddActivity.class);//指定要跳转的Activity
				intent1.putExtra("photoType", "2");
				intent1.putExtra("id",record.get("id")+"");
				startActivity(intent1);
				this.dismiss();
				break;
				
			case R.id.cancel_btn:
				try {
				// 通过反射将mShowing置为true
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
}
