/*
 * Shows a paged list of either received or sent messages, loaded from one of two server endpoints.
 * onCreate sets up the list, footer and buttons and starts the first LoadDataAsyncTask. Scrolling
 * to the footer while idle moves start forward by limit and starts another task. Each task fills
 * listTmp on a background thread while holding listTmp's lock, copies it, and appends the copy to
 * listData on the UI thread unless loadGeneration has changed. messageType picks the endpoint and
 * also decides how ListViewAdapter casts each row, so it must always match the rows held in
 * listData.
 */
package com.zt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.MessageReceiverOut;
import com.zt.data.MessageReceivers;

import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements AbsListView.OnScrollListener{
	/**
	 * listTmp holds one page filled on the background thread. The task copies it into its own list
	 * there, and that copy goes into listData, the adapter's backing list, only in onPostExecute on
	 * the UI thread.
	 */
	private List listData = new ArrayList(); 
	/**
	 * listTmp is also the lock that doInBackground holds, so two tasks never fill it at the same
	 * time.
	 */
	private List listTmp = new ArrayList(); 
	/**
	 * Counts resets. Each task captures this value when it is constructed, and resetData and the
	 * refresh menu item increment it. A task whose captured value no longer matches drops its
	 * page.
	 */
	private int loadGeneration = 0;
	private ListViewAdapter mListViewAdapter;
	/**
	 * A loading hint below the last row. It is shown while touch-scrolling or fetching and hidden
	 * again in onPostExecute.
	 */
	private View listViewFooter;
	private HkDialogLoading alert;
	private ListView mLisView;
	
	/**
	 * Paging offset and page size sent to the server. Each scroll-triggered load adds limit to
	 * start, so start goes 0, 20, 40.
	 */
	private int start = 0;
	private int limit = 20;
	private String docType = "";
	private String keyword = "";
	/**
	 * One past the last visible position, counting the footer. onScroll sets it and
	 * onScrollStateChanged compares it.
	 */
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	
	/**
	 * Either "recive" or "send". The spelling must match the checks in doInBackground, getView and
	 * both button listeners.
	 */
	private String messageType = "recive";
	private Button reciveBtn;
	private Button sendBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_main_layout_activity);
		setProgressBarIndeterminateVisibility(false);
		alert = new HkDialogLoading(MessageActivity.this);
		// Stays up until the first task's onPostExecute dismisses it.
		alert.show();
		
		reciveBtn = (Button) this.findViewById(R.id.message_recive_btn);
		sendBtn = (Button) this.findViewById(R.id.message_send_btn);
		mLisView = (ListView) findViewById(R.id.message_listView);
		
		listViewFooter = LayoutInflater.from(MessageActivity.this).inflate(R.layout.pull_refresh, null);
		// The footer is added before setAdapter, which older ListView versions require. Passing
		// false keeps the footer from being clickable.
		mLisView.addFooterView(listViewFooter, null, false);
		listViewFooter.setVisibility(View.GONE);
		mListViewAdapter = new ListViewAdapter(MessageActivity.this,listData);
		mLisView.setAdapter(mListViewAdapter);

		mLisView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override 
			public void onItemClick(AdapterView<?> adv, View view, int position, long id) { 
				// Reads id, subtitle and title back from the row views that getView filled, and
				// passes them as the extras MessageDetailsActivity reads.
				TextView tvId = (TextView)view.findViewById(R.id.textViewListItemId);
				TextView tv=(TextView)view.findViewById(R.id.textViewMainListItem);
				TextView stv=(TextView)view.findViewById(R.id.textViewSubListItem);
				String ids=(String)tvId.getText();
				String sub = (String)stv.getText();
				String item = (String)tv.getText();
				Intent intent = new Intent();
	    		intent.putExtra("id",ids);
	    		intent.putExtra("sub",sub);
	    		intent.putExtra("item",item);
	    		intent.setClass(MessageActivity.this,MessageDetailsActivity.class);
	  			MessageActivity.this.startActivity(intent);
			} 
		}); 

		mLisView.setOnScrollListener(this);
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		// The first page loads with start 0, limit 20 and type "recive".
		loadDataAsyncTask.execute(new String[]{messageType});

		reciveBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The reload runs only when the list is not already showing received messages, so
				// tapping the active button again does nothing.
				if(messageType.equals("send") || !messageType.equals("recive")){
					resetData(reciveBtn,sendBtn,"recive");
				}
			}
        });

		sendBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The reload runs only when the list is not already showing sent messages.
				if(messageType.equals("recive") || !messageType.equals("send")){
					resetData(sendBtn,reciveBtn,"send");
				}
			}
        });
	}

	/**
	 * Highlights select, greys unselect and restarts paging from offset 0. listData is emptied and
	 * notified before messageType changes, and a page still loading for the old type is dropped, so
	 * getView never casts a row of one type as the other.
	 */
	public void resetData(Button select, Button unselect,String mtype){
		unselect.setBackgroundResource(R.drawable.x_button_normal);
		unselect.setTextColor(Color.parseColor("#33B5E5"));
		select.setBackgroundResource(R.drawable.x_button_select);
		select.setTextColor(Color.parseColor("#FFFFFF"));
		listData.clear();
		listTmp.clear();
		start = 0;		
		limit = 20;	
		mListViewAdapter.notifyDataSetChanged();
		// The counter is bumped after clearing and before the new task is built. Earlier tasks
		// then discard their pages, and the new task captures the new value.
		loadGeneration++;
			
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		messageType = mtype;
			
		// The task gets its type from this argument, which is read after messageType is updated.
		// The type is not taken from construction time.
		loadDataAsyncTask.execute(new String[]{messageType});
		alert.show();
	}
		
	//加载收到的数据
	public void loadReciveData(int start,int limit,String keyword)throws Exception {
		listTmp.clear();
		CommonFunction cf = new CommonFunction();
		Map<String,String> map = new HashMap<String, String>();
		map.put("start", Integer.toString(start));
		map.put("limit", Integer.toString(limit));
		String filesItemsReturn = cf.sendRequest(LoginData.getServerName()+"/pad.do?method=getReceiveMessagebyLoginUser",map,LoginData.getLoginSessionId());
		if(!filesItemsReturn.equals("failure")){
			JSONArray jsonArray=new JSONArray(filesItemsReturn);
			for(int i=0;i<jsonArray.length();i++)
			{				
				JSONObject jsonObj=(JSONObject)jsonArray.get(i);
				String id = jsonObj.getString("id");
				String title = jsonObj.getString("title");
				String senderName = jsonObj.getString("senderName");
				String sendTimeStr=(String)jsonObj.get("sendTime");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// parse reads from the start of the string and ignores anything after the day, so
				// any time-of-day part is dropped.
				Date sendTime = sdf.parse(sendTimeStr);     
				MessageReceiverOut messageReceiverOut = new MessageReceiverOut();
				messageReceiverOut.setId(id);
				messageReceiverOut.setTitle(title);
				messageReceiverOut.setSenderName(senderName);
				messageReceiverOut.setSendTime(sendTime);
				listTmp.add(messageReceiverOut);
			}
		}
	}
	//加载发送的数据
	public void loadSendData(int start,int limit,String keyword)throws Exception {
		listTmp.clear();
		CommonFunction cf = new CommonFunction();
		Map<String,String> map = new HashMap<String, String>();
		map.put("start", Integer.toString(start));
		map.put("limit", Integer.toString(limit));
		String filesItemsReturn =  cf.sendRequest(LoginData.getServerName()+"/pad.do?method=getHasSendedMessageByLoginUser",map,LoginData.getLoginSessionId());
		if(!filesItemsReturn.equals("failure")){
			JSONArray jsonArray = new JSONArray(filesItemsReturn);
			for(int i = 0;i<jsonArray.length();i++){				
				JSONObject jsonObj=(JSONObject)jsonArray.get(i);
				String id = jsonObj.getString("id");
				String title = jsonObj.getString("title");
				String receiverName = jsonObj.getString("receiverName");
				String receiveTimeStr=(String)jsonObj.get("receiveTime");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date receiveTime = sdf.parse(receiveTimeStr);     
				MessageReceivers messageReceivers = new MessageReceivers();
				messageReceivers.setId(id);
				messageReceivers.setTitle(title);
				messageReceivers.setReceiverName(receiverName);
				messageReceivers.setReceiveTime(receiveTime);

				listTmp.add(messageReceivers);
			}			
		}
	}

	/**
	 * arg[0] picks the endpoint. Any exception is only logged, and onPostExecute still appends
	 * this task's copy of listTmp, unless the message type changed since the task started.
	 */
	class LoadDataAsyncTask extends AsyncTask<String, Integer, String> {
		private final int generation = loadGeneration;
		private final List rows = new ArrayList();
		@Override
		protected String doInBackground(String... arg) {
			try {
				// The lock is held across both the fill and the copy, so rows receives exactly the
				// page this task loaded and never one written by another task in between. start
				// and limit are read when this runs, not when the task was created.
				synchronized (listTmp) {
					if(arg[0].equals("recive"))
						loadReciveData(start,limit,keyword);
					else
						loadSendData(start,limit,keyword);
					// Reached only if loading threw nothing. After any exception rows stays empty,
					// and onPostExecute handles it like an empty page.
					rows.addAll(listTmp);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			// This task started before a reset or refresh. The newer task is left to dismiss the
			// dialog and fill the list.
			if(generation != loadGeneration){
				return;
			}
			//取消进度提示框
			alert.dismiss();
			listViewFooter.setVisibility(View.GONE);
			// A page that brought no rows is asked for again by the next scroll.
			if (rows.isEmpty() && start >= limit) {
				start = start - limit;
			}
			listData.addAll(rows);		
			mListViewAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount counts only data rows, while ListView positions also include the footer. With
		// 20 rows the footer sits at position 20, so reaching the end means visibleLastIndex is
		// 21.
		int itemsLastIndex = mListViewAdapter.getCount(); //数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1;             //加上底部的loadMoreView项
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
			// start is advanced before the task is created, so its background step requests the
			// next offset.
			start = start + limit;
			listViewFooter.setVisibility(View.VISIBLE);
			alert.show();
			LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
			loadDataAsyncTask.execute(new String[]{messageType});
		}
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
			// Only a completed load hides the footer again.
			listViewFooter.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Holds the same list object as listData. Clearing or appending there and then calling
	 * notifyDataSetChanged is what updates the view.
	 */
	public class ListViewAdapter extends BaseAdapter {
        private Context mContext;
        private List data;

        public ListViewAdapter(Context context) {
            mContext = context;
        }
        public ListViewAdapter(Context context,List items) {
        	mContext = context;
            data = items;
        }
        public void addData(String strData) {
        	data.add(strData);
        }

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		/**
		 * The id is the position, not the message id. The message id travels in the
		 * textViewListItemId view.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new view on every call and does not use convertView. With three or more rows,
		 * the first row uses the top layout, the last uses the bottom layout and the rest use the
		 * middle layout. With two rows they get top and bottom, and a single row gets middle.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View layout = null;
			if(data.size()>1){
				if(position==0){
					layout = View.inflate(mContext,R.layout.list_item_top_layout, null);
				}else if(position==data.size()-1){
					layout = View.inflate(mContext,R.layout.list_item_bottom_layout, null);
				}else{
					layout = View.inflate(mContext,R.layout.list_item_middle_layout, null);
				}
			}else{
				layout = View.inflate(mContext,R.layout.list_item_middle_layout, null);
			}
			
			TextView tv=(TextView)layout.findViewById(R.id.textViewMainListItem);
			TextView stv=(TextView)layout.findViewById(R.id.textViewSubListItem);
			TextView tvid=(TextView)layout.findViewById(R.id.textViewListItemId);
			Date tmpDate;
			String sendMan = "";
			
			// The cast follows the current messageType, so every element of data must be of the
			// matching class.
			if(messageType.equals("recive")){
				MessageReceiverOut messageReceiverOut = (MessageReceiverOut)data.get(position);
				tv.setText(messageReceiverOut.getTitle());
				tv.setTextColor(Color.BLACK);
				tv.setTextSize(18);
				tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				tmpDate = messageReceiverOut.getSendTime();          
				sendMan = messageReceiverOut.getSenderName();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// The labels read "sender:" and "send date:", and the date is formatted with the
				// same yyyy-MM-dd pattern used for parsing.
				stv.setText("发件人:" + sendMan + "    发送日期:" + sdf.format(tmpDate));
				tvid.setText(messageReceiverOut.getId());
			}else{
				MessageReceivers messageReceivers = (MessageReceivers)data.get(position);
				tv.setText(messageReceivers.getTitle());
				tv.setTextColor(Color.BLACK);
				tv.setTextSize(18);
				tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				tmpDate = messageReceivers.getReceiveTime();          
				sendMan = messageReceivers.getReceiverName();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// The sent list labels the receiver as "recipient:" but keeps the "send date:"
				// label, and shows receiveTime.
				stv.setText("收件人:" + sendMan + "    发送日期:" + sdf.format(tmpDate));
				tvid.setText(messageReceivers.getId());
			}
			return layout;
		}
    }
	
	//添加刷新按钮
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.chairman_menu, menu);
		// Every exception setMenuIconVisible declares is only printed, so the menu is still
		// inflated and returned.
		CommonFunction function=new CommonFunction();
		try {
			function.setMenuIconVisible(menu, true);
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
		boolean returnflag = false;
		switch (item.getItemId()) {
			// Repeats the reset in resetData but keeps the current messageType and button colours,
			// reloading the same list from offset 0.
			case R.id.menu_chairManInfo_refresh:
				listData.clear();
				listTmp.clear();
				start = 0;		
				limit = 20;	
				mListViewAdapter.notifyDataSetChanged();
				loadGeneration++;
				
				LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
				loadDataAsyncTask.execute(new String[]{messageType});
				alert.show();
				returnflag = true;
				break;
			default:
				returnflag = super.onOptionsItemSelected(item);
				break;
		}
		return returnflag;
	}
}
