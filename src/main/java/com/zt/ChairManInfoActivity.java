/*
 * Shows a paged list of chairman notices fetched from the server. LoadDataAsyncTask runs loadData
 * in the background, which posts the current start and limit and parses the JSON array into
 * ChairManInfo items in listTmp. On the UI thread the task appends listTmp to listData and
 * refreshes ChmInfoExpandableAdapter. Loads start from onCreate, from pull-to-refresh and from the
 * refresh menu item, which first resets start to 0 and empties listData. Tapping a row opens
 * ChairManDetailActivity with that item's raw HTML content.
 */
package com.zt;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.base.OnPullToRefreshListener;
import com.zt.base.PullToRefreshListActivity;
import com.zt.data.ChairManInfo;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChairManInfoActivity extends PullToRefreshListActivity {

	/**
	 * Matches any single tag, leaving the text between tags in place.
	 */
	private static final String regEx_html = "<[^>]+>";
	/**
	 * The \s* branch also matches the empty string, which replaceAll replaces with nothing, so in
	 * effect every whitespace run is removed.
	 */
	private static final String regEx_space = "\\s*|\t|\r|\n";
	/**
	 * Removes a whole style element together with its CSS body. The match is non-greedy, so two
	 * blocks with text between them are removed separately.
	 */
	private static final String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>";
	/**
	 * Removes any element whose tag name starts with w, together with its body.
	 */
	private static final String regEx_w = "<w[^>]*?>[\\s\\S]*?<\\/w[^>]*?>";

	private ChmInfoExpandableAdapter chairManInfoAdapter;
	private List<ChairManInfo> listData = new ArrayList<ChairManInfo>();
	/**
	 * Holds only the rows of the latest load. It is filled in the background and copied into
	 * listData on the UI thread.
	 */
	private List<ChairManInfo> listTmp = new ArrayList<ChairManInfo>();
	private View listViewFooter;
	private HkDialogLoading alert;

	/**
	 * Formats reportDate for display; the background load parses with a formatter of its own.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * A network error leaves the reply as "", and new JSONArray("") then throws JSONException. A
	 * "failure" reply leaves listTmp empty. Each reportDate must be in yyyy-MM-dd form, or
	 * ParseException stops the rest of the page.
	 */
	public void loadData() throws JSONException, ParseException {
		// Cleared first, so a load that fails adds no rows left over from the previous page.
		listTmp.clear();
		
		String chairManInfoItemsReturn = "";
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
			map.put("limit", String.valueOf(getLimit()));
			map.put("start", String.valueOf(getStart()));
			map.put("os", "android");
		try {
			chairManInfoItemsReturn = cf.sendRequest(
					LoginData.getServerName() + "/pad.do?method=getChmInfoForAndroid",
					map, LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (chairManInfoItemsReturn.equals("failure")) {
			
		} else {
			JSONArray jsonArray = new JSONArray(chairManInfoItemsReturn);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String id = jsonObj.getString("id");
				String title = jsonObj.getString("title");
				String content = jsonObj.getString("content");
				String dateStr = (String) jsonObj.get("reportDate");
		        Date reportDate = new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);
				
				ChairManInfo chairManInfo = new ChairManInfo();
				chairManInfo.setId(id);
				chairManInfo.setTitle(title);
				chairManInfo.setContent(content);
				// contentT is the tag-stripped text passed back through Html.fromHtml, so entities
				// still left in it are decoded.
				chairManInfo.setContentT(Html.fromHtml(delHTMLTag(content)));
				chairManInfo.setReportDate(reportDate);
				listTmp.add(chairManInfo);

			}
		}
	}

	/**
	 * Strips w-tags, style blocks, all other tags, whitespace and &nbsp; from the given HTML.
	 */
	public static String delHTMLTag(String htmlStr) {
		// Order matters: w and style elements go first, because once their tags were stripped by
		// the general pattern their bodies would survive as plain text.
		Pattern p_w = Pattern.compile(regEx_w, Pattern.CASE_INSENSITIVE);
		String s = p_w.matcher(htmlStr).replaceAll("");
		Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
		String s1 = p_style.matcher(s).replaceAll("");
		Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
		String s2 = p_html.matcher(s1).replaceAll("");
		Pattern p_space = Pattern.compile(regEx_space, Pattern.CASE_INSENSITIVE);
		// "&nbsp;" is removed after the whitespace pass, then the result is trimmed.
		return p_space.matcher(s2).replaceAll("").replaceAll("&nbsp;", "").trim();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getListView().setOnScrollListener(this);

		// init dialog loading
		alert = new HkDialogLoading(this);

		chairManInfoAdapter = new ChmInfoExpandableAdapter(this, listData);
		setListAdapter(chairManInfoAdapter);
		
		// onRefresh ignores its start and limit arguments; loadData reads getStart and getLimit
		// itself.
		setOnPullToRefreshListener(new OnPullToRefreshListener() {
			@Override
			public void onRefresh(int start, int limit) {
				alert.show();
				LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
				loadDataAsyncTask.execute("");
			}
		});
		alert.show();
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute("");
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.chairman_menu, menu);
		CommonFunction function = new CommonFunction();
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
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			App.getInstance().popActivity();
			finish();
			break;
		// Resets to the first page and empties the list before loading, so this reload replaces
		// the rows instead of appending to them.
		case R.id.menu_chairManInfo_refresh:
			setStart(0);
			listData.clear();
			chairManInfoAdapter.notifyDataSetChanged();
			alert.show();
			LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
			loadDataAsyncTask.execute("");
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(ChairManInfoActivity.this, ChairManDetailActivity.class);
		// Passes the raw HTML content, not the stripped contentT.
		intent.putExtra("data", listData.get(position).getContent());
		startActivity(intent); 
	}

	/**
	 * 
	 * Data Adapter for chairman info
	 *
	 */
	class ChmInfoExpandableAdapter extends BaseAdapter {
		private Context mContext;
		private List<ChairManInfo> cmlist;
		/**
		 * The activity passes its own listData here, so getCount, getItem and getView all read the
		 * same rows.
		 */
		public ChmInfoExpandableAdapter(Context context, List list){
		    cmlist=list;
		    mContext=context;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return cmlist.get(position);
		}

		@Override
		public long getItemId(int position) {
		    return position;
		}



		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.list_item_chairman_info_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.tv = (TextView) convertView.findViewById(R.id.title);
                viewHolder.subtv = (TextView) convertView.findViewById(R.id.subTitle);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ChairManInfo chmInfo = listData.get(position);
            viewHolder.tv.setText(chmInfo.getTitle());
            viewHolder.subtv.setText("发布日期：" + sdf.format(chmInfo.getReportDate()));

            return convertView;
		}
		private class ViewHolder {
	        TextView tv;
	        TextView subtv;
	    }
	}
	
    /**
     * 
     * AsyncTask to load data
     *
     */
    class LoadDataAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
			try {
				loadData();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
            // Errors are only printed. onPostExecute still runs and appends whatever listTmp
            // holds, which may be empty.
            return null;
        }
 
        @Override
        protected void onPostExecute(String result) {
            alert.dismiss();
            // Appended, not replaced, so each load adds its page below the rows already shown.
            listData.addAll(listTmp);
    		chairManInfoAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }

}
