/*
 * Shows a paged list of problem records for the parent id passed in the intent. Each row shows a
 * problem photo and a reform photo decoded from Base64 strings in the record JSON, plus a
 * description and a review result. onCreate and the refresh menu start LoadDataAsyncTask at offset
 * 0, and an idle scroll that reaches the list end moves start forward and loads the next page.
 * loadData parses each page into listTmp, and LoadDataAsyncTask then appends it to listData, which
 * the adapter reads directly. Deleting and saving a review run through their own tasks, which
 * share strReturn and the del* and refeshRecord fields. Bitmaps decoded for rows are tracked so
 * onDestroy can recycle them.
 */
package com.zt.pm2.branchPredictionrisk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.App;
import com.zt.base.Util;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicListActivity extends BaseActivity implements OnScrollListener {
	
	/**
	 * Holds the empty-list message; it is hidden as soon as a load leaves listData non-empty.
	 */
	private TextView emptyTextView;

	private ListView listPicsView;
	private View listViewFooter;
	/**
	 * Loading dialog shown before each page request; LoadDataAsyncTask.onPostExecute dismisses it,
	 * whether or not the request worked.
	 */
	private HkDialogLoading alert;
	/**
	 * Created by the delete and save confirmation buttons, and dismissed in the matching task's
	 * onPostExecute after the result dialog is shown.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * The adapter keeps this very list, so rows appended here appear after notifyDataSetChanged.
	 * listTmp holds only the page most recently parsed by loadData.
	 */
	private List listData = new ArrayList();
	private List listTmp = new ArrayList();
	
	/**
	 * Row offset of the next page request; together with limit it selects rows start to
	 * start+limit-1.
	 */
	private int start = 0;
	private int limit = 12;
	
	/**
	 * Filled from the intent extra "id" and sent as parentId with every page request.
	 */
	private String parentId = "";
	
	private PicListViewAdapter picsAdapter;
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	
	/**
	 * Last reply from the delete or save request. Those tasks treat only the exact string
	 * "failure" as an error; any other value counts as success.
	 */
	private String strReturn = "";
	/**
	 * Record whose review result openDialog compares against, and which the save task updates
	 * after a successful save.
	 */
	private BranchProblemRecord refeshRecord;
	/**
	 * Forwarded to ShowUploadPicMenuActivity with every photo tap.
	 */
	private String userFlg;
	private String acceptanceResult;
	
	/**
	 * Builder of the review dialog; both of its buttons set it back to null.
	 */
	private AlertDialog.Builder dialogNewKeyword = null;
	
	/**
	 * Value chosen in the review spinner: "ok", "no" or "" for no choice.
	 */
	private String theCheckResult;
	/**
	 * Labels shown in the spinner, paired by index with the values in the next array. getView maps
	 * "ok" and "no" back to these same labels.
	 */
	private String[] resultNameArray = {"", "合格", "不合格"};
	private String[] resultValArray = {"", "ok", "no"};
	
	/**
	 * State of the pending deletion. DelToserverAsyncTask is started with no real arguments, so it
	 * reads the row view, id, list and position from these fields, and they must be set before it
	 * runs.
	 */
	private Animation delAnimation;
	private String delId;
	private List delData;
	private View delView;
	private int delPosition;
	
	/**
	 * Soft references let the collector free row bitmaps early while still letting onDestroy recycle
	 * any that survive.
	 */
	private List<SoftReference<Bitmap>> finishRecycleBitmap = new ArrayList<SoftReference<Bitmap>>();

	@SuppressLint("InflateParams")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, or they return null.
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.pm2_piclist_activity);
        
        // Extras missing from the intent come back as null.
        Intent intent = getIntent();
		parentId = intent.getStringExtra("id");
		userFlg = intent.getStringExtra("userFlg");
		
		acceptanceResult = intent.getStringExtra("acceptanceResult");
		
		alert = new HkDialogLoading(PicListActivity.this) ;
		
        listPicsView = (ListView) findViewById(R.id.listViewPic);
		emptyTextView = (TextView) findViewById(R.id.listEmpty);
		
		// The footer is added before setAdapter, which older ListView versions require. Passing
		// false makes it unselectable, and it stays GONE until a scroll shows it.
		listViewFooter = LayoutInflater.from(this).inflate(
				R.layout.pull_refresh, null);
		listPicsView.addFooterView(listViewFooter, null, false);
		
		listViewFooter.setVisibility(View.GONE);
		
		// The adapter wraps listData itself rather than a copy, so later appends only need
		// notifyDataSetChanged.
		picsAdapter = new PicListViewAdapter(PicListActivity.this, listData);
		listPicsView.setAdapter(picsAdapter);

		// First page: start is still 0, so rows 0 to 11 are requested.
		alert.show();
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute("");
		listPicsView.setOnScrollListener(this);
	}
	
	@SuppressLint("SimpleDateFormat")
	private void loadData(int start, int limit, String parentId) throws Exception {
		listTmp.clear();

		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		map.put("start", ((Integer) start).toString());
		map.put("limit", ((Integer) limit).toString());
		map.put("parentId", parentId);
		map.put("os", "android");
		String picsItemsReturn = cf.sendRequest(
				LoginData.getServerName() + "/padPm.do?method=getProblemRecordStoreList", map,
				LoginData.getLoginSessionId());
		
		// The request helper signals failure with the literal string "failure"; this is treated as
		// a page with no rows, not as an error.
		if(picsItemsReturn.equals("failure")){
			return;
		}
		
		JSONArray jsonArray = new JSONArray(picsItemsReturn);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObj = (JSONObject) jsonArray.get(i);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			BranchProblemRecord pics = new BranchProblemRecord();
			pics.setId(jsonObj.getString("id"));
			pics.setParentId(jsonObj.getString("parentId"));
			pics.setProblemPhoto(jsonObj.getString("problemPhoto"));
			
			String problemPhotoName =  jsonObj.getString("problemPhotoName");
			
			// An empty photo name is stored as "".
			if(problemPhotoName!=null && !"".equals(problemPhotoName)){
				pics.setProblemPhotoName(jsonObj.getString("problemPhotoName"));
			}else{
				pics.setProblemPhotoName("");
			}
			
			pics.setProblemDescribe(jsonObj.getString("problemDescribe"));
			pics.setLimitNumberDays(jsonObj.getString("limitNumberDays"));
			pics.setReformPhotoDescrib(jsonObj.getString("reformPhotoDescrib"));
			pics.setReformPhoto(jsonObj.getString("reformPhoto"));
			
			String reformPhotoName = jsonObj.getString("reformPhotoName");
			if(reformPhotoName!=null && !"".equals(reformPhotoName)){
				pics.setReformPhotoName(jsonObj.getString("reformPhotoName"));
			}else{
				pics.setReformPhotoName("");
			}
			
			// The date is set only when non-empty; an empty string leaves the record's date unset
			// instead of failing the parse.
			String reformDate = (String) jsonObj.get("reformDate");
			if (!"".equals(reformDate)) {
				pics.setReformDate((sdf.parse(reformDate)));
			}
			pics.setReformUserId(jsonObj.getString("reformUserId"));
			pics.setReformUserName(jsonObj.getString("reformUserName"));
			pics.setReformFlg(jsonObj.getString("reformFlg"));
			pics.setCheckResult(jsonObj.getString("checkResult"));
			String createDate = (String) jsonObj.get("createDate");
			if (!"".equals(createDate)) {
				pics.setCreateDate((sdf.parse(createDate)));
			}
			pics.setCreateUserId(jsonObj.getString("createUserId"));
			pics.setCreateUserName(jsonObj.getString("createUserName"));
			pics.setModelFlg(jsonObj.getString("modelFlg"));
			// These two strings carry the Base64 image data that getView decodes for the row
			// thumbnails.
			pics.setProblemImgStr(jsonObj.getString("problemImgStr"));
			pics.setReformImgStr(jsonObj.getString("reformImgStr"));
			listTmp.add(pics);
		}
	}
	
	 @Override  
	 public boolean onCreateOptionsMenu(Menu menu) {  
	        MenuInflater inflater = getMenuInflater();  
	        inflater.inflate(R.menu.pm2_addrefrsh_menu, menu);
	        menu.findItem(R.id.add_menu).setVisible( false);
	        menu.findItem(R.id.tophelp_menu).setVisible(false);
	        
	        CommonFunction function = new CommonFunction();
	        // If setMenuIconVisible throws, the error is printed and the menu is still shown, just
	        // without icons.
	        try {
	        	function.setMenuIconVisible(menu, true);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	        
	        return super.onCreateOptionsMenu(menu);
	    }  
	 
	 /**
	  * Back pops this activity from the App stack before finishing. Returning true stops the
	  * default back handling from running as well.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		  boolean handled = false;
		  if( keyCode == KeyEvent.KEYCODE_BACK) {  
			  App.getInstance().popActivity();
			  this.finish();
			  handled = true;
	      } else {
	    	  handled = super.onKeyDown( keyCode, event);
	      }
		  return handled;
	 }
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {  
		boolean handled = true;
		    switch (item.getItemId()) {  
		    case android.R.id.home:
		    	// The home button follows the same pop-then-finish path as the back key.
		    	App.getInstance().popActivity();
		        finish();
		        break;
	        case R.id.tophelp_menu:
	        	// Help dialog describing the row gestures: tap a photo, long-press the
	        	// description, tap the review result, tap the arrow icon.
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			builder.setMessage("点击相应图片进行查看或上传；\n"
    					+ "长按问题描述部分可进行删除；\n"
    					+ "点击复核结论进行复核；\n"
    					+ "点击列表箭头图标可进行整改方式及描述查看");
				builder.setTitle("帮助提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								
							}
						});
				builder.create().show();
	        	
	            break;
	        case R.id.add_menu:
	        	Intent intent = new Intent(PicListActivity.this,
	        			AddUploadPicMenuActivity.class);
				// The new-record screen gets this list's parentId.
				intent.putExtra("parentId", parentId);
	    		startActivity(intent); // 跳转到目标界面
	            break;
	        case R.id.refresh_menu:
	        	
	        	// Clearing and notifying before the reload keeps stale rows off screen while the
	        	// first page is fetched again. Resetting visibleLastIndex and start makes the
	        	// request begin at row 0.
	        	listData.clear();
	        	picsAdapter.notifyDataSetChanged();
	        	visibleLastIndex = 0;
	        	start = 0;
	        	
	        	alert.show();
	        	LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
	        	loadDataAsyncTask.execute("");
	        	break;
        	default:
        		handled = super.onOptionsItemSelected(item);
		    } 
		    return handled;
	}
	
	/**
	 * Records the index just past the last visible position. For example, with first visible item
	 * 8 and 5 items visible, visibleLastIndex is 13.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// getAdapter returns the ListView's wrapping adapter, so the footer counts as well: 12
		// rows plus the footer give 13.
		int itemsLastIndex = view.getAdapter().getCount(); // 数据集最后一项的索引

		// A page loads only when scrolling stops with the footer position in view. With 12 rows
		// and the footer, visibleLastIndex 13 equals the count of 13, and rows 12 to 23 are
		// requested.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == itemsLastIndex) {
			
			// The offset moves forward before the request is sent, so pages go 0, 12, 24. The
			// refresh menu sets it back to 0, and a page that brings no rows steps it back.
			start += limit;
			
			// execute returns without waiting, so the footer is shown and hidden again within this
			// call, before the page arrives.
			listViewFooter.setVisibility(View.VISIBLE);
			
			alert.show();
			
			LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
			loadDataAsyncTask.execute("");
			
			listViewFooter.setVisibility(View.GONE);
		}
		
		// The footer becomes visible while the user drags the list.
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			listViewFooter.setVisibility(View.VISIBLE);
		}
	}
	
	public void onDestroy() {
		super.onDestroy();
		// Every bitmap decoded for the rows is recycled when the activity is destroyed, as the rows
		// still show them while it is only stopped. References the collector has already cleared,
		// and bitmaps already recycled, are skipped.
		if (finishRecycleBitmap != null && finishRecycleBitmap.size() > 0) {
			Iterator<SoftReference<Bitmap>> it = finishRecycleBitmap.iterator();
			while (it.hasNext()) {
				SoftReference<Bitmap> recyBitmap = it.next();
				if (recyBitmap != null && recyBitmap.get() != null
						&& !recyBitmap.get().isRecycled()) {
					recyBitmap.get().recycle();
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	
	}
	
	@SuppressLint("HandlerLeak")
	class PicHandler extends Handler {
		private ImageView imageV;

		public PicHandler(ImageView img) {
			imageV = img;
		}

		public void handleMessage(Message msg) {
			Bitmap myimg = (Bitmap) msg.obj;
			imageV.setImageBitmap(myimg);
		}
	}
	
	/**
	 * Downloads one image off the main thread and posts the bitmap, which may be null, to the
	 * given handler as message 0.
	 */
	class LoadPicThread extends Thread {
		private Handler pic_hdl;
		private String imageUrl;

		public LoadPicThread(Handler pic_hdl, String imageUrl) {

			this.pic_hdl = pic_hdl;
			this.imageUrl = imageUrl;

		}

		public void run() {
			// imageUrl is a path relative to the server, so the server name is prepended.
			Bitmap img = getUrlImage(LoginData.getServerName()
					+ imageUrl);

			Message msg = pic_hdl.obtainMessage();
			msg.what = 0;
			msg.obj = img;
			pic_hdl.sendMessage(msg);
		}
	}
	
	/**
	 * Returns null when the URL is malformed, the connection fails or times out (6000 ms to
	 * connect), or the stream is not a decodable image. The stream and connection are released in
	 * every case.
	 */
	public Bitmap getUrlImage(String url) {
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
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Util.release(is, conn);
		}
		return img;
	}
	
	/**
	 * Posts the delete request for the record id; the view and position take no part in the
	 * request. strReturn is assigned only when post returns, so after an exception it keeps its
	 * previous value.
	 */
	public void loadData(View v, String id, int position) throws JSONException,
			ParseException {
		CommonFunction cf = new CommonFunction();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("os", "android");

		try {
			strReturn = cf.post(LoginData.getServerName()
					+ "/padPm.do?method=deleteProblemRecord", map,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a single-field update: flgChange names the field (checkResult) and text carries the
	 * new value, "ok" or "no".
	 */
	public void saveCheckData(String id, String theCheckResult) throws JSONException,
	ParseException {
		CommonFunction cf = new CommonFunction();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("text", theCheckResult);
		map.put("flgChange", "checkResult");
		map.put("os", "android");
		
		try {
			strReturn = cf.post(LoginData.getServerName()
					+ "/padPm.do?method=updateProblemRecordStore", map,
					LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs the delete request in the background using the del* fields. It then reports the result
	 * and removes the row only after the user confirms the success dialog.
	 */
	class DelToserverAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				// Any exception other than these two is caught inside loadData itself.
				loadData(delView, delId, delPosition);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}		
		
		/**
		 * Plays delAnimation on the row and removes the item from delData only when the animation
		 * ends, so the row stays visible until the animation has finished.
		 */
		void deleteItem(View view, final int position){
			view.startAnimation(delAnimation); // 设置动画
			
			delAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) { // 动画结束时开始删除
					delData.remove(position);
					picsAdapter.notifyDataSetChanged();
				}
			});
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			// Success means any reply other than "failure".
			if(!strReturn.equals("failure")){
				AlertDialog.Builder builder = new AlertDialog.Builder(PicListActivity.this);
				builder.setMessage("删除成功");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The row is removed only after the success dialog is dismissed,
								// not when the reply arrives.
								deleteItem(delView, delPosition);
							}
						});
				builder.create().show();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(PicListActivity.this);
				builder.setMessage("删除失败，请检查网络是否正常, 稍后重试..");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();							}
						});
				builder.create().show();
			}
		
			progressDialog.dismiss();
		
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Loads the page selected by start and limit in the background. A JSON error or any other
	 * exception returns "failure", which shows a toast. A ParseException returns null, so no toast
	 * appears and the records parsed before the bad date are still appended.
	 */
	class LoadDataAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				loadData(start, limit, parentId);
			} catch (JSONException e) {
				e.printStackTrace();
				return "failure";
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				return "failure";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The loading dialog is dismissed before the result is checked, so it closes on
			// failure too.
			alert.dismiss();
			if ("failure".equals(result)) {
				Toast.makeText(PicListActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
			// A page that brought no rows is asked for again by the next scroll.
			if (listTmp.isEmpty() && start >= limit) {
				start -= limit;
			}

			// Appends the page's records to the adapter's list; listTmp is reused and cleared by
			// the next loadData call.
			listData.addAll(listTmp);
			
			// Once any row exists the empty message is hidden. With no rows at all, the footer is
			// hidden instead.
			if (!listData.isEmpty()) {
				emptyTextView.setVisibility(View.INVISIBLE);
			} else {
				listViewFooter.setVisibility(View.INVISIBLE);
			}
			
			picsAdapter.notifyDataSetChanged();
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Builds one row per BranchProblemRecord from the list it was given. Tap handlers on each row
	 * open the photo viewer or show the reform details.
	 */
	private class PicListViewAdapter extends BaseAdapter {

		private View view;
		private Context mContext;
		private List data;
		private Animation animation;

		public PicListViewAdapter(Context context, List items) {
			this.data = items;
			mContext = context;
			animation = AnimationUtils.loadAnimation(context,
					R.anim.push_out); // 载入动画, 第二个参数为动画资源
		}
		
		/**
		 * Appends without notifying; the caller must call notifyDataSetChanged for the row to
		 * appear.
		 */
		public void addData(BranchProblemRecord record) {
			data.add(record);
		}

		public PicListViewAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		/**
		 * The row position serves as the id, so ids change when earlier rows are removed.
		 */
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final BranchProblemRecord bpr = (BranchProblemRecord) data.get(position);
			final String id = bpr.getId();
			
			final String imgProblem = bpr.getProblemPhoto();
			final String imgProblemStr = bpr.getProblemImgStr();
			final String imgDescribe = bpr.getProblemDescribe();
			final String imgReform = bpr.getReformPhoto();
			final String imgReformStr = bpr.getReformImgStr();
			String checkResult = bpr.getCheckResult();
			
			ViewHolderTwoImage twoImage = new ViewHolderTwoImage();
			
			View view = LayoutInflater.from(PicListActivity.this).inflate(
							R.layout.pm2_list_item_twoimage, null);
			
			twoImage.problemPhoto = (ImageView) view.findViewById(R.id.list_problemPhoto);
        	twoImage.problemDescribe = (TextView) view.findViewById(R.id.list_problemDescribe);
        	twoImage.reformPhoto = (ImageView) view.findViewById(R.id.list_reformPhoto);
        	twoImage.checkRecult = (TextView) view.findViewById(R.id.checkResultText);
			twoImage.detailImg = (ImageView) view.findViewById(R.id.btnImg);
				
			view.setTag(twoImage);
				
			// A thumbnail is decoded only when a photo path is set. Flag 0 is Base64.DEFAULT.
			// inSampleSize 4 keeps every fourth pixel in each direction, so a 2000x1600 image
			// decodes to 500x400. If the data is not an image, decodeStream returns null and the
			// view stays empty.
			if(!"".equals(imgProblem)&&imgProblem!=null){
				InputStream stream = new ByteArrayInputStream(Base64.decode(imgProblemStr.getBytes(), 0));
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
				twoImage.problemPhoto.setImageBitmap(bitmap);
				SoftReference<Bitmap> recyBitmap = new SoftReference<Bitmap>(bitmap);
				finishRecycleBitmap.add(recyBitmap);
			}
			
			// The description is trimmed and placed under a fixed label.
			twoImage.problemDescribe.setText("问题描述：\n" + imgDescribe.trim());
			
			if(!"".equals(imgReform)&&imgReform!=null){
				InputStream stream = new ByteArrayInputStream(Base64.decode(imgReformStr.getBytes(), 0));
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
				twoImage.reformPhoto.setImageBitmap(bitmap);
				SoftReference<Bitmap> recyBitmap = new SoftReference<Bitmap>(bitmap);
				finishRecycleBitmap.add(recyBitmap);
			}
			
			// Tapping opens the viewer with openFlg "imgProblem" and passes the Base64 string in
			// the intent. With no image string, a centered toast is shown instead.
			twoImage.problemPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(imgProblemStr!=null && !"".equals(imgProblemStr)){
						Intent intent = new Intent(PicListActivity.this, ShowUploadPicMenuActivity.class);
					
						intent.putExtra("id", id);
						intent.putExtra("userFlg", userFlg);
						intent.putExtra("openFlg", "imgProblem");
						intent.putExtra("imgProblemStr", imgProblemStr);
					
						startActivity(intent); // 跳转到目标界面
					}else{
						Toast toast = Toast
				        	       .makeText(PicListActivity.this, "暂未上传图片", Toast.LENGTH_LONG);
				           toast.setGravity(Gravity.CENTER, 0, 0);
				           toast.show();
					}
				}
			});
			
			// All three branches build the same intent with openFlg "imgReform", so the viewer
			// opens the same way whatever userFlg and acceptanceResult are.
			twoImage.reformPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(imgReformStr!=null && !"".equals(imgReformStr)){
						if("rectificationMan".equals(userFlg)){
							
							if("oncepass".equals(acceptanceResult)||
									"repeatedlypass".equals(acceptanceResult)){
								Intent intent = new Intent(PicListActivity.this, ShowUploadPicMenuActivity.class);
								
								intent.putExtra("id", id);
								intent.putExtra("userFlg", userFlg);
								intent.putExtra("openFlg", "imgReform");
								intent.putExtra("imgReformStr", imgReformStr);
								
								startActivity(intent); // 跳转到目标界面
							}else{
								Intent intent = new Intent(PicListActivity.this, ShowUploadPicMenuActivity.class);
								
								intent.putExtra("id", id);
								intent.putExtra("userFlg", userFlg);
								intent.putExtra("openFlg", "imgReform");
								intent.putExtra("imgReformStr", imgReformStr);
								
								startActivity(intent); // 跳转到目标界面
							}
							
						}else{
							Intent intent = new Intent(PicListActivity.this, ShowUploadPicMenuActivity.class);
							
							intent.putExtra("id", id);
							intent.putExtra("userFlg", userFlg);
							intent.putExtra("openFlg", "imgReform");
							intent.putExtra("imgReformStr", imgReformStr);
							
							startActivity(intent); // 跳转到目标界面
						}
					}else{
						Toast toast = Toast
				        	       .makeText(PicListActivity.this, "暂未上传图片", Toast.LENGTH_LONG);
				           toast.setGravity(Gravity.CENTER, 0, 0);
				           toast.show();
					}
				}
			});
			
			// Only "ok" and "no" map to a result label; any other value, null included, shows the
			// pending label.
			if("ok".equals(checkResult)){
				twoImage.checkRecult.setText("复核结论：\n合格");
			}else if("no".equals(checkResult)){
				twoImage.checkRecult.setText("复核结论：\n不合格");
			}else{
				twoImage.checkRecult.setText("复核结论：\n待复核");
			}
			
			twoImage.problemDescribe.setClickable(true);
			
			// Tapping the description shows the reform details. The deadline text appears only
			// when limitNumberDays is non-empty, so "5" gives 限期5天.
			twoImage.problemDescribe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder showDetail = new AlertDialog.Builder(PicListActivity.this);
					showDetail.setTitle("整改说明");
					String strLimit = "";
					if(!"".equals(bpr.getLimitNumberDays())&&  bpr.getLimitNumberDays()!=null){
						strLimit = "限期" + bpr.getLimitNumberDays() +"天";
					}
					showDetail.setMessage("\t整改方式：\t" + strLimit +
								"\n\t整改情况描述：\t" + bpr.getReformPhotoDescrib());
					showDetail.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					showDetail.create().show();
				}
			});
			
			// Tapping the review result opens the same reform-details dialog rather than the
			// review dialog.
			twoImage.checkRecult.setClickable(true);
			
			twoImage.checkRecult.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					AlertDialog.Builder showDetail = new AlertDialog.Builder(PicListActivity.this);
					showDetail.setTitle("整改说明");
					
					String strLimit = "";
					if(!"".equals(bpr.getLimitNumberDays())&&  bpr.getLimitNumberDays()!=null){
						strLimit = "限期" + bpr.getLimitNumberDays() +"天";
					}
					
					showDetail.setMessage("\t整改方式：\t" + strLimit + 
							"\n\t整改情况描述：\t" + bpr.getReformPhotoDescrib());
					showDetail.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					showDetail.create().show();
				}
			});
			
			// The arrow icon shows the same details dialog too.
			twoImage.detailImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					AlertDialog.Builder showDetail = new AlertDialog.Builder(PicListActivity.this);
					showDetail.setTitle("整改说明");
					
					String strLimit = "";
					if(!"".equals(bpr.getLimitNumberDays())&&  bpr.getLimitNumberDays()!=null){
						strLimit = "限期" + bpr.getLimitNumberDays() +"天";
					}
					
					showDetail.setMessage("\t整改方式：\t" + strLimit + 
							"\n\t整改情况描述：\t" + bpr.getReformPhotoDescrib());
					showDetail.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					showDetail.create().show();
				}
			});

			return view;
		}
		
		@SuppressLint("InflateParams")
		 void openDialog(final String id) {
			theCheckResult = "";
			dialogNewKeyword = new AlertDialog.Builder(PicListActivity.this);
			dialogNewKeyword.setTitle("复核结论");
			View keywordDialogView = LayoutInflater.from(( PicListActivity.this)).inflate(R.layout.pm2_problempic_check_dialog,null);
			dialogNewKeyword.setView(keywordDialogView);
			
			Spinner spResult = (Spinner)keywordDialogView.findViewById(R.id.checkResultSpinner);
			//将可选内容与ArrayAdapter连接起来
			ArrayAdapter adapterInstitution = new ArrayAdapter(PicListActivity.this,android.R.layout.simple_spinner_dropdown_item,resultNameArray);
			//将adapter添加到spinner中
			spResult.setAdapter(adapterInstitution);
			//添加事件Spinner事件监听
			spResult.setOnItemSelectedListener(new OnItemSelectedListenerImplResult());

			dialogNewKeyword.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        	
			        	// Saves only when a value was picked and it differs from refeshRecord's
			        	// current result. For example, if the current result is "ok" and 合格 is
			        	// picked again, no request is sent.
			        	if(theCheckResult!=null && !"".equals(theCheckResult)
			        			&& !theCheckResult.equals(refeshRecord.getCheckResult())){
			        		progressDialog = ProgressDialog.show(PicListActivity.this, "保存中...", "请稍候...", true,
								false);
			        	
			        		SaveCheckResultToserverAsyncTask saveToserverAsyncTask = new SaveCheckResultToserverAsyncTask();
			        		// The id and the chosen value travel as task arguments, read there as
			        		// params[0] and params[1].
			        		saveToserverAsyncTask.execute(id, theCheckResult);
			        	}
			        	
			         	dialog.dismiss();
			         	dialogNewKeyword = null;
			        }
			});
			
			dialogNewKeyword.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        	dialog.dismiss();
			        	dialogNewKeyword = null;
			        }
			    });
			dialogNewKeyword.create().show();
	    }
		
		/**
		 * Asks for confirmation, then shows a progress dialog and starts the delete task. The task
		 * takes its row, id and position from the del* fields, not from these parameters.
		 */
		void delRecord(final View v, final String id, final int position){
			new AlertDialog.Builder(PicListActivity.this)
			   .setTitle("提示")
			   .setMessage("确定要删除吗？")
			   .setIcon(android.R.drawable.ic_delete)
			   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				      @Override  
				      public void onClick(DialogInterface dialog, int which) {
				    	   progressDialog = ProgressDialog.show(PicListActivity.this, "删除中...", "请稍候...", true,
							false);
			
				    	   DelToserverAsyncTask delToserverAsyncTask = new DelToserverAsyncTask();
				    	   delToserverAsyncTask.execute("");
			          }
			      }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			          @Override
			          public void onClick(DialogInterface dialog, int which) {
			        	  dialog.dismiss();
			          }
			}).show();
		}
		
		/**
		 * Holds the row's views and is stored as the row tag.
		 */
		class ViewHolderTwoImage {
			private ImageView problemPhoto;
			private TextView problemDescribe;
			private ImageView reformPhoto;
			private TextView checkRecult;
			private ImageView detailImg;
		}
	}
	
	private class OnItemSelectedListenerImplResult implements AdapterView.OnItemSelectedListener{
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
              
        	String name = parent.getItemAtPosition(position).toString();

        	if(name!=null && !"".equals(name)){
        		// The spinner position indexes resultValArray, so resultNameArray and
        		// resultValArray must stay the same length and order. Position 0 has an empty name
        		// and clears theCheckResult.
        		theCheckResult = resultValArray[position];
        	}else{
        		theCheckResult = "";
        	}
        }
       
        /**
         * Leaves theCheckResult as it was.
         */
        public void onNothingSelected(AdapterView<?> parent) {
        		
        }
	}
	
	/**
	 * Saves a review result in the background and reports the outcome. On success, the new value
	 * is written into refeshRecord and the list is redrawn, with no reload from the server.
	 */
	class SaveCheckResultToserverAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				// A RuntimeException, including a missing params entry, is not caught here.
				saveCheckData(params[0], params[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}		

		@Override
		protected void onPostExecute(String result) {
			
			if(!strReturn.equals("failure")){
				AlertDialog.Builder builder = new AlertDialog.Builder(PicListActivity.this);
				builder.setMessage("保存成功");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								
								//刷新记录
								refeshRecord.setCheckResult(theCheckResult);
								
								picsAdapter.notifyDataSetChanged();
							}
						});
				builder.create().show();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(PicListActivity.this);
				builder.setMessage("保存失败，请检查网络是否正常, 稍后重试..");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();							}
						});
				builder.create().show();
			}
		
			progressDialog.dismiss();
		
			super.onPostExecute(result);
		}
	}
}
