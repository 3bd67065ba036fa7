/*
 * Loads a to-do list from the server and shows it as a numbered list whose rows turn red once
 * their report date is a day or more old. onCreate binds the adapter to the shared listData and
 * starts the first load. Each period item in the menu clears listData, sets queryduring and loads
 * again. loadData posts the period with the session cookie, appends the parsed JSON rows to
 * listData and refreshes the adapter. loadPending records whether a request is still outstanding,
 * so onRestart can repeat one that onStop cancelled.
 */
package com.zt.pm2.TodoInfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.zt.base.BaseStringRequest;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class TodoInfoBaseActivity extends PullToRefreshListActivity
{
	private HkDialogLoading alert;
	private RequestQueue mRequestQueue;
	private ListAdapter mAdapter;
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	/**
	 * Period sent as the queryduring parameter; empty on the first load, then "all", "week" or
	 * "month" as chosen from the menu.
	 */
	private String queryduring = "";
	/**
	 * True from the moment loadData starts until its response or error arrives, so a request
	 * cancelled by onStop leaves it true.
	 */
	private boolean loadPending = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pm2_todoinfo_classifyquery_projectlist);
		listview = getListView();
		listview.setOnScrollListener(this);
		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		mAdapter = new ListAdapter(listData, this);
		setListAdapter(mAdapter);
		
		loadData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();

		// The factory sees each view the inflater creates; only the two internal menu item view
		// classes are built here so their text can be restyled, and returning null lets every
		// other name inflate normally.
		getLayoutInflater().setFactory(new LayoutInflater.Factory()
		{
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs)
			{
				if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")
						|| name.equalsIgnoreCase("com.android.internal.view.menu.ActionMenuItemView"))
				{
					try
					{
						LayoutInflater li = getLayoutInflater();
						// The names are fully qualified, so no prefix is passed; a failure is
						// printed and falls through to null, which gives the default item view.
						View view = li.createView(name, null, attrs);
						if (view instanceof TextView)
						{
							((TextView) view).setTextColor(0xFF0000FF);
							((TextView) view).setTextSize(16);
						}
						return view;
					}
					catch (InflateException e)
					{
						e.printStackTrace();
					}
					catch (ClassNotFoundException e)
					{
						e.printStackTrace();
					}
				}
				return null;
			}
		});

		inflater.inflate(R.menu.pm2_todoinfo_menu, menu);
		// A failure to show icons is only printed, so the menu is still built and returned.
		CommonFunction cm = new CommonFunction();
		try
		{
			cm.setMenuIconVisible(menu, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret = true;
		switch (item.getItemId())
		{
		case R.id.menu_news_refresh:
			// Each period choice starts over: the old rows are dropped before the reload, since
			// loadData only appends.
			listData.clear();
			queryduring = "all";
			setStart(0);
			loadData();
			break;
		case R.id.menu_week:
			listData.clear();
			queryduring = "week";
			setStart(0);
			loadData();
			break;
		case R.id.menu_mouth:
			listData.clear();
			queryduring = "month";
			setStart(0);
			loadData();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Cancels the requests tagged with this activity in loadData, so no callback touches the
		// dialog or list after the activity stops.
		mRequestQueue.cancelAll(this);
		alert.dismiss();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only a load cut short by onStop is repeated; a finished or failed one has already reset
		// the flag.
		if (loadPending)
		{
			loadData();
		}
	}

	void loadData()
	{
		// Refreshing first makes a just-cleared list show as empty while the dialog waits for the
		// new rows.
		mAdapter.notifyDataSetChanged();
		loadPending = true;
		alert.show();
		
		BaseStringRequest strReq = new BaseStringRequest(Request.Method.POST, LoginData.getServerName()
				+ "/padPm.do?method=getTodoInfo", new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				List<Map<String, Object>> listDatatmp = Util.jsonToList(response);
				
				// Rows are appended, not replaced, so callers that want a fresh list clear
				// listData beforehand.
				listData.addAll(listDatatmp);
				mAdapter.notifyDataSetChanged();
				loadPending = false;
				
				alert.dismiss();
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// Errors reset the flag too, so onRestart does not retry a request that has
				// already failed.
				loadPending = false;
				alert.dismiss();
				Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG);

				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		})
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put("Cookie", "JSESSIONID=" + LoginData.getLoginSessionId());
				return params;
			}

			@Override
			protected Map<String, String> getParams()
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put("queryduring", queryduring);
				return params;
			}
		};

		// The tag ties this request to the cancelAll call in onStop.
		strReq.setTag(this);
		mRequestQueue.add(strReq);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
	}
	
	class ListAdapter extends BaseAdapter
	{
		/**
		 * Holds the same list object as listData, so rows added there appear once
		 * notifyDataSetChanged is called.
		 */
		private List data;
		private Context mContext;

		public ListAdapter(List data, Context mContext)
		{
			this.data = data;
			this.mContext = mContext;
		}

		@Override
		public int getCount()
		{
			return data.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0)
		{
			// The position doubles as the id, since the rows carry no id of their own here.
			return arg0;
		}

		@Override
		@SuppressLint("SimpleDateFormat")
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder vh;
			Map<String, Object> item = (Map<String, Object>) data.get(position);
			
			if (convertView == null)
			{
				convertView = View.inflate(mContext, R.layout.pm2_branchpredictionrisk_classifyquery_projectlist_item, null);

				vh = new ViewHolder();

				vh.textViewMainListItem = (TextView) convertView.findViewById(R.id.textViewMainListItem);
				vh.textViewNoteItem = (TextView) convertView.findViewById(R.id.textViewNoteItem);
				vh.imgDetailItem = (ImageView) convertView.findViewById(R.id.imgDetailItem);

				// The detail icon is hidden once per inflated row; recycled rows keep it hidden.
				vh.imgDetailItem.setVisibility(View.GONE);

				convertView.setTag(vh);
			}
			else
			{
				vh = (ViewHolder) convertView.getTag();
			}
			
			// Stays 0 when the date is absent, unreadable or cannot be subtracted, so such rows
			// are drawn blue.
			long days = 0;
			// Concatenating with "" turns a null value into the text null, so the explicit null
			// test is what keeps absent dates out.
			if(!"".equals(item.get("reportDate")+"") && item.get("reportDate")!=null)
			{
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date dat = null; 
				try 
				{
					dat = format.parse(item.get("reportDate")+"");
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				} 
				Date times = new Date();
				try
				{
					// Whole days from midnight of the report date to now, rounded down. At 10:00,
					// a row dated the day before gives 34 hours, so 1 and red; a row dated today
					// gives 10 hours, so 0 and blue. If parsing failed, dat is null and the
					// resulting throw is caught, leaving 0.
					days = (times.getTime() - dat.getTime()) / (24 * 60 * 60 * 1000);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}																
			}
			
			// Items reported a day or more ago are shown in red
			if ((int)days >= 1)
			{				
				vh.textViewMainListItem.setTextColor(0xFFFF0000);
				vh.textViewNoteItem.setTextColor(0xFFFF0000);
			}
			else
			{
				// Both branches set colours because a recycled row may still carry red from an
				// earlier item.
				vh.textViewMainListItem.setTextColor(0xFF0000FF);
				vh.textViewNoteItem.setTextColor(0xFF0000FF);
			}					
				
			
			// Numbering is 1-based from the adapter position, so position 0 reads as 1.
			vh.textViewMainListItem.setText((position + 1) + "、" + item.get("projectName"));
			
			String dateStr = "" + item.get("reportDate");
			String noteStr = " \u3000" + "<B>类别</B>:"
					+ item.get("moduleName") + " \u3000" + "\u3000" + "<B>日期</B>:"
					+dateStr+ "<br>";
			vh.textViewNoteItem.setText(Html.fromHtml(noteStr));	
			
			return convertView;
		}
	}

	/**
	 * Kept in each row's tag so getView can reuse the child views of a recycled row without
	 * looking them up again.
	 */
	class ViewHolder
	{
		TextView textViewMainListItem;
		TextView textViewNoteItem;
		ImageView imgDetailItem;
	}
}
