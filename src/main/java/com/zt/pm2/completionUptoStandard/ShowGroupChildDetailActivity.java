/*
 * Shows one child record as a list of label and value rows, fetched by a POST that sends the
 * record id taken from the launching Intent. queryFlg picks one of three field tables. createList
 * fills each row's value from the parsed server map, and ListViewAdapter builds a row view for
 * each entry. Photo rows start a LoadPicThread, which downloads with getUrlImage and hands the
 * Bitmap to a PicHandler on the main thread. The camera menu item sends the loaded record to
 * ChildRecordUpdateActivity only when the permission extra for the current stage was true.
 */
package com.zt.pm2.completionUptoStandard;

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
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("RtlHardcoded")
public class ShowGroupChildDetailActivity extends BaseListActivity {
	
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this activity, so
	 * destroying an older instance never clears a newer one's reference.
	 */
	public static ShowGroupChildDetailActivity instance=null;
	
	/**
	 * The adapter is given this same list object, so reloads must change it in place rather than
	 * replace it.
	 */
	private List listData=new ArrayList();
	
	private RequestQueue mRequestQueue;
	private ListViewAdapter mAdapter;
	private HkDialogLoading alert;
	
	/**
	 * Map parsed from the last successful response. It stays null until the first load succeeds,
	 * and it is the map passed to the update screen.
	 */
	private Map record;
	/**
	 * Each pair is a display label and the server-map key its value is read from. Arrays 2 and 3
	 * differ from this one only by one extra evaluation row before the photo rows. The last two
	 * keys are rendered specially by getView: a highlighted header row, then the image.
	 */
	private String[][] textFieldArray1 ={
			{"部位","constructionPart"},
			{"标准内容","standardNode"},
			{"条文节点","provisionNodes"},
			{"责任人","responsiblePerson"},
			{"拟达标","proposedStandard"},
			{"项目部自评","evaluationByOneself"},
			{"现场实施照片","scenePhotoOneFlg"},
			{"现场实施照片","sceneCarryoutPhotoOne"}
	};
	private String[][] textFieldArray2 ={
			{"部位","constructionPart"},
			{"标准内容","standardNode"},
			{"条文节点","provisionNodes"},
			{"责任人","responsiblePerson"},
			{"拟达标","proposedStandard"},
			{"项目部自评","evaluationByOneself"},
			{"竣工验评","evaluationByCompany"},
			{"现场实施照片","scenePhotoOneFlg"},
			{"现场实施照片","sceneCarryoutPhotoOne"}
	};
	private String[][] textFieldArray3 ={
			{"部位","constructionPart"},
			{"标准内容","standardNode"},
			{"条文节点","provisionNodes"},
			{"责任人","responsiblePerson"},
			{"拟达标","proposedStandard"},
			{"项目部自评","evaluationByOneself"},
			{"二次验评","secondByCompany"},
			{"现场实施照片","scenePhotoOneFlg"},
			{"现场实施照片","sceneCarryoutPhotoOne"}
	};
	private String recordId = "";
	private String queryFlg;
	/**
	 * Read from Intent extras, each defaulting to false when absent. Each one gates the camera
	 * action for one queryFlg stage.
	 */
	private boolean permApplyCando,permEvaluateFirstCando,permEvaluateSecondCando;
	/**
	 * True from the start of a load until either listener runs. A request cancelled in onStop
	 * therefore leaves it true, and onRestart reissues the load.
	 */
	private boolean loadPending = false;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
		Intent intent = this.getIntent();
		// Rows draw their own padding and background, so the list divider is turned off.
		getListView().setDividerHeight(0);
		alert = new HkDialogLoading(this);
		mRequestQueue= Volley.newRequestQueue(this);
		mAdapter = new ListViewAdapter(this, listData);
		setListAdapter(mAdapter);
		recordId=intent.getStringExtra("id");
		queryFlg=intent.getStringExtra("queryFlg");

		permApplyCando=intent.getBooleanExtra("permApplyCando",false);
		permEvaluateFirstCando=intent.getBooleanExtra("permEvaluateFirstCando",false);
		permEvaluateSecondCando=intent.getBooleanExtra("permEvaluateSecondCando",false);
		loadData(recordId);
	}

	/**
	 * setMenuIconVisible can throw reflection exceptions. These are only printed, and the menu is
	 * still returned.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pm2_carme_refrsh_menu, menu);

		CommonFunction commonFunction=new CommonFunction();
		try {
			commonFunction.setMenuIconVisible(menu,true);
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
	 * Returns true for both custom items. If queryFlg matches none of the three stages, the camera
	 * item does nothing but is still reported as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bReturn=false;
		switch (item.getItemId()) {
		case R.id.refresh_menu:
			bReturn=true;
			loadData(recordId);
			break;
		case R.id.menu_icon_carme:
			bReturn=true;
			// The stage decides the inFlg sent to the update screen: apply, first or second. Each
			// stage is checked against its own permission flag.
			if("projectOneself".equals(queryFlg)) {
				if(permApplyCando) {
					Intent intent = new Intent(this,ChildRecordUpdateActivity.class);
					intent.putExtra("id", recordId);
					intent.putExtra("inFlg", "apply");

					// The record map is wrapped in SerializableMap so it can travel in the Bundle.
					SerializableMap theMap = new SerializableMap();
					theMap.setMap(record);
					Bundle bundle = new Bundle();
					bundle.putSerializable("recordMap", theMap);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("您没有此项权限或该流程阶段不能进行此项操作！");
					builder.setTitle("提示");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}else if("companyFirst".equals(queryFlg)) {
				if (permEvaluateFirstCando) {
					Intent intent = new Intent(this, ChildRecordUpdateActivity.class);
					intent.putExtra("id", recordId);
					intent.putExtra("inFlg", "first");

					SerializableMap theMap = new SerializableMap();
					theMap.setMap(record);
					Bundle bundle = new Bundle();
					bundle.putSerializable("recordMap", theMap);
					intent.putExtras(bundle);

					startActivity(intent);
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("您没有此项权限或该流程阶段不能进行此项操作！");
					builder.setTitle("提示");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}else if("companySecond".equals(queryFlg)) {
				if (permEvaluateSecondCando) {
					Intent intent = new Intent(this, ChildRecordUpdateActivity.class);
					intent.putExtra("id", recordId);
					intent.putExtra("inFlg", "second");

					SerializableMap theMap = new SerializableMap();
					theMap.setMap(record);
					Bundle bundle = new Bundle();
					bundle.putSerializable("recordMap", theMap);
					intent.putExtras(bundle);

					startActivity(intent);
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("您没有此项权限或该流程阶段不能进行此项操作！");
					builder.setTitle("提示");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
			break;
		default:
			bReturn = super.onOptionsItemSelected(item);
		}
		return bReturn;
	}
	/**
	 * Cancels every request tagged with this activity in loadData, so onResponse cannot touch the
	 * list after the activity stops.
	 */
	public void onStop() {
        super.onStop();
        if(mRequestQueue!=null){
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
		if (loadPending) {
			loadData(recordId);
		}
	}
	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		// Stops the queue's dispatch threads, after the static reference has been released.
		mRequestQueue.stop();
		super.onDestroy();
	}
	/**
	 * The parameter shadows the field and is final so that getParams can read it. The loading
	 * dialog is shown here and dismissed by whichever listener runs.
	 */
	void loadData(final String recordId){
      loadPending = true;
      alert.show();

      BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()+"/padPm.do?method=getChildRecordDetail", new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
        	  // Util.getMapForJson turns the response into the map that createList reads the field
        	  // keys from.
        	  record = Util.getMapForJson(response);
        	  List list = createList(record);
        	  // The list is cleared and refilled in place because the adapter holds this exact
        	  // list. notifyDataSetChanged then redraws every row.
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
        	  Toast toast=Toast.makeText(getApplicationContext(), "获取数据出错！", Toast.LENGTH_LONG);
        	  toast.setGravity(Gravity.CENTER, 0, 0);
        	  toast.show();
          }
        }) {
              @Override
              protected Map<String, String> getParams() throws AuthFailureError {
                  Map<String, String> params = new HashMap<String, String>();
                  params.put("id",recordId);
                  return params;
              }
          };
      // This tag is what onStop's cancelAll matches against.
      stringRequest.setTag(this);
      mRequestQueue.add(stringRequest);
    }
	/**
	 * Builds the rows from the table for the current stage. If queryFlg is unknown the table stays
	 * empty, so no rows are shown. Example: for companyFirst, nine rows are produced, each with
	 * fieldContent read from map by its key.
	 */
	List createList(Map map){
		List list = new ArrayList();
		if("projectOneself".equals(queryFlg)) {
			list=stringArrayToList(textFieldArray1);
		}else if("companyFirst".equals(queryFlg)){
			list=stringArrayToList(textFieldArray2);
		}else if("companySecond".equals(queryFlg)){
			list=stringArrayToList(textFieldArray3);
		}

		List out = new ArrayList();
		Iterator ite=list.iterator();
		while(ite.hasNext()){
			Map item=(Map)ite.next();
			// The tables always supply this key, so string concatenation never produces the
			// literal null here.
			String fieldLabelfield = ""+item.get("fieldLabelfield");
			// A missing key or null value becomes an empty string, so the empty-content checks in
			// getView hide the row.
			Object fieldValue = map.get(fieldLabelfield);
			// A value whose text is exactly null is blanked as well, not only a real null.
			String fieldContent = fieldValue == null || "null".equals(""+fieldValue) ? "" : ""+fieldValue;
			item.put("fieldContent", fieldContent);
			out.add(item);
	 	}	
		return out;
	}
	/**
	 * Makes fresh mutable maps on every call. This lets createList add fieldContent without
	 * touching the shared arrays: index 0 becomes fieldLabel and index 1 becomes fieldLabelfield.
	 */
	List stringArrayToList(String[][] fields) {
		List list = new ArrayList();
		for(int i=0;i<fields.length;i++){
			String[] arr =fields[i];
			Map item = new HashMap();
			item.put("fieldLabel",arr[0]);
			item.put("fieldLabelfield",arr[1]);
			list.add(item);
			
		}
		return list;
	}
	//列表点击
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	  
	}
	/**
	 * Blocking download, called only from LoadPicThread, off the main thread. The connect timeout
	 * is 6000 ms. Any exception is printed and null is returned. The stream and connection are
	 * handed to Util.release whether or not the download succeeded.
	 */
	public Bitmap getUrlImage(String url){
	    Bitmap img = null;
	    HttpURLConnection conn = null;
	    InputStream is = null;
	    try {
	        URL picurl = new URL(url);
	        conn = (HttpURLConnection) picurl.openConnection();
	        conn.setConnectTimeout(6000);
	        conn.setDoInput(true);
	        conn.setUseCaches(false);
	        conn.connect();
	        is = conn.getInputStream();
	        img = BitmapFactory.decodeStream(is);
	    }catch(Exception e){
	    	e.printStackTrace();
	    }finally{
	    	Util.release(is, conn);
	    }
	    return img;
	}
	// 此数据适配器
	class ListViewAdapter extends BaseAdapter{
		/**
		 * The adapter works over the activity's listData. Each row is rebuilt from that row's map
		 * of fieldLabel, fieldLabelfield and fieldContent.
		 */
		private Context mContext;
		private List data;
		public ListViewAdapter(Context context){
			mContext = context;
		}
		public ListViewAdapter(Context context,List data){
			mContext = context;
			this.data = data;
		}
		
		//添加一个元素 
		public void addData(Map item){  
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
			// Rows have no ids of their own, so the position is used as the id.
			return position;
		}
        @SuppressWarnings("deprecation")
		@SuppressLint({ "ViewHolder", "SimpleDateFormat" }) @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
        	Map item = (Map)data.get(position);
        	String fieldLabel = ""+item.get("fieldLabel");
			final String fieldLabelfield = ""+item.get("fieldLabelfield");
			String fieldContent = ""+item.get("fieldContent");
				     					
		    LinearLayout layView = new LinearLayout(ShowGroupChildDetailActivity.this);
			layView.setOrientation(LinearLayout.HORIZONTAL);
			layView.setPadding(5, 5, 5, 5);

            // The header row is shown even when its content is empty. It uses larger text than the
            // other rows and a blue background.
            if("scenePhotoOneFlg".equals(fieldLabelfield)) {
				TextView tv=new TextView(ShowGroupChildDetailActivity.this);
				tv.setText(fieldLabel + ":" + fieldContent);
				tv.setTextSize(20);
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setPadding(5, 5, 5, 5);
				tv.setGravity(Gravity.LEFT);
				layView.addView(tv);

				if(!"disclosureSignFormTitle".equals(fieldLabelfield))
					layView.setBackgroundColor(Color.parseColor("#33B5E5"));

			}else if("sceneCarryoutPhotoOne".equals(fieldLabelfield)) {
				// An empty image path hides the row.
				if("".equals(fieldContent) || fieldContent==null){
					layView.setVisibility(View.GONE);

				}else{
					// The row is rebuilt with the same orientation and padding before the image is
					// added.
					layView = new LinearLayout(ShowGroupChildDetailActivity.this);
					layView.setOrientation(LinearLayout.HORIZONTAL);
					layView.setPadding(5, 5, 5, 5);

					final ImageView img = new ImageView(ShowGroupChildDetailActivity.this);
					Handler pich = new PicHandler(img);
					// Turns a relative path such as ../upload/a.jpg into /upload/a.jpg, which
					// LoadPicThread appends to the server name.
					final String imageProUrl = fieldContent.replace("../", "/");
					LoadPicThread load_img = new LoadPicThread(pich, imageProUrl);
					load_img.start();

					img.setScaleType(ImageView.ScaleType.FIT_XY);
					Display display = getWindowManager().getDefaultDisplay();
					ViewPager.LayoutParams params = new ViewPager.LayoutParams();
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					// The height follows the screen width minus 200 pixels. For example, a
					// 1080-pixel-wide display gives 880; FIT_XY stretches the image to fill that.
					params.height = display.getWidth() - 200;
					img.setLayoutParams(params);
					layView.addView(img);

					img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping opens ShowPicActivity with the same relative path and the
							// imgProblem open flag.
							Intent intent = new Intent(ShowGroupChildDetailActivity.this, ShowPicActivity.class);
							intent.putExtra("id","");
							intent.putExtra("openFlg","imgProblem");
							intent.putExtra("imageProUrl",imageProUrl);
							startActivity(intent);
						}
					});
				}


			}else if(!"".equals(fieldContent) && fieldContent!=null){
	            // The label is given layout weight 2 and the value weight 1 in the horizontal row.
	            TextView tvTitle=new TextView(ShowGroupChildDetailActivity.this);
	            tvTitle.setText(fieldLabel + ":");
	    		tvTitle.setTextSize(16);
	    		tvTitle.setTextColor(getResources().getColor(R.color.black));
	    		tvTitle.setPadding(5, 5, 5, 5);
	    		tvTitle.setGravity(Gravity.LEFT);
	    		LinearLayout.LayoutParams param= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,2);
	    		tvTitle.setLayoutParams(param);
	    		layView.addView(tvTitle);

				TextView tv=new TextView(ShowGroupChildDetailActivity.this);
				// For the proposed-standard field, ok is shown as 是 (yes) and no as 否 (no); any
				// other value is shown unchanged. The leading spaces indent the value.
				if("proposedStandard".equals(fieldLabelfield)) {
					if ("ok".equals(fieldContent)) {
						tv.setText(" 　　是");
					}else if("no".equals(fieldContent)) {
						tv.setText(" 　　否");
					}else{
						tv.setText(" 　　" + fieldContent);
					}
				}else{
					tv.setText(" 　　" + fieldContent);
				}
				tv.setTextSize(16);
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setPadding(5, 5, 5, 5);
				tv.setGravity(Gravity.LEFT);
				LinearLayout.LayoutParams paramTwo= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1);
				tv.setLayoutParams(paramTwo);
				layView.addView(tv);

	        }else{
	        	// Ordinary fields with empty content are hidden.
	        	layView.setVisibility(View.GONE);
	       }

	       return layView;
		}
		
	} 
	
	@SuppressLint("HandlerLeak") 
	class PicHandler extends Handler {
		/**
		 * Each handler is built inside getView on the main thread, so messages from LoadPicThread
		 * are handled there. A null Bitmap from a failed download is passed straight to
		 * setImageBitmap.
		 */
		private ImageView imageV;
			
		public PicHandler(ImageView img){
			this.imageV = img;
		}
		@Override
		public void handleMessage(Message msg) {
			Bitmap myimg = (Bitmap) msg.obj;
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
		public void run(){
			// The relative path is joined to the server name here. The handler ignores msg.what
			// and reads only the Bitmap in msg.obj.
			Bitmap img = getUrlImage(LoginData.getServerName() +imageUrl);
			Message msg = pic_hdl.obtainMessage();
			msg.what = 0;
			msg.obj = img;
			pic_hdl.sendMessage(msg);
		}
	}
}
