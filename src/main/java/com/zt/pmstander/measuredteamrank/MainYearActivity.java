/*
 * Fetches the list of years from the server, sorts each fetched batch by descending "id", and
 * shows one row per year; tapping a row highlights it and opens MainCheckItemActivity with that
 * year. loadData posts the request with the login session cookie and the base class's start and
 * limit. Its response listener appends the parsed rows and refreshes the adapter. loadData runs
 * once from init, again on every pull-to-refresh, and from the refresh menu item after the list is
 * cleared and start is reset to 0.
 */
package com.zt.pmstander.measuredteamrank;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.zt.base.OnPullToRefreshListener;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainYearActivity extends PullToRefreshListActivity {

  private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
  private ListAdapter mAdapter;
  private RequestQueue mRequestQueue;
  private HkDialogLoading alert;

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.pmstander_measuredteamrank_mainyear);
    listview = this.getListView();
    listview.setOnScrollListener(this);
    init();
  }

  private void init() {

    alert = new HkDialogLoading(this);
    mRequestQueue = Volley.newRequestQueue(this);
    mAdapter = new ListAdapter(listData, MainYearActivity.this);
    this.setListAdapter(mAdapter);
    loadData();
    // The start and limit handed to onRefresh are not used; loadData reads them from the base
    // class through getStart and getLimit.
    setOnPullToRefreshListener(new OnPullToRefreshListener() {

      @Override
      public void onRefresh(int start, int limit) {
        loadData();
      }
    });
  }

  private void loadData() {

    // The dialog is dismissed by whichever listener runs, success or error.
    alert.show();
    BaseStringRequest stringRequest = new BaseStringRequest(
      Request.Method.POST,
      LoginData.getServerName()+"/pad.do?method=getMeasureYearList",
      new Response.Listener<String>() {

        @Override
        public void onResponse(String arg0) {

          // Parses the response body into a list of maps; the comparator reads "id" from each map
          // and getView reads "year".
          List<Map<String, Object>> mList = Util.jsonToList(arg0);
          // Only the new batch is sorted before it is appended, so the ordering holds within each
          // fetched page, not across the whole list.
          Collections.sort(mList, new ComparatorYear());
          listData.addAll(mList);
          mAdapter.notifyDataSetChanged();
          alert.dismiss();
        }
      }, 
      new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError arg0) {

          alert.dismiss();
          Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
        }
      }) {

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {

          Map<String, String> headers = new HashMap<String, String>();
          headers.put("Cookie", "JSESSIONID=" + LoginData.getLoginSessionId());
          return headers;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {

          Map<String, String> params = new HashMap<String, String>();
          // Volley calls getParams when it writes the request body, so these are the paging values
          // at send time.
          params.put("start", MainYearActivity.this.getStart() + "");
          params.put("limit", MainYearActivity.this.getLimit() + "");
          return params;
        }
      };
    mRequestQueue.add(stringRequest);
  }

  class ListAdapter extends BaseAdapter {

    private Context mContext;
    private List data;

    public ListAdapter(List data, Context mContext) {

      this.data = data;
      this.mContext = mContext;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      final Map item = (Map) data.get(position);
      ViewHolder viewHolder;
      if (convertView == null) {
        convertView = View.inflate(mContext,R.layout.pmstander_measuredteamrank_mainyearitem,null);
        viewHolder = new ViewHolder();
        viewHolder.textViewMainListItem = (TextView) convertView.findViewById(R.id.textViewMainListItem);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }
      // A missing year prints as "null" in front of the fixed suffix.
      viewHolder.textViewMainListItem.setText("\t"+ item.get("year")+ "年实测实量班组排名");
      return convertView;
    }
  }
  
  class ViewHolder {

    TextView textViewMainListItem;
  }

  //点击显示背景色
  private View ov = null;
  
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {

    super.onListItemClick(l, v, position, id);
    if (ov == null) {
        v.setBackgroundColor(Color.GREEN);
        ov = v;
    } else {
        ov.setBackgroundColor(Color.WHITE);
        v.setBackgroundColor(Color.GREEN);
        ov = v;
    }

    final Map item = (Map) listData.get(position);
    Intent intent = new Intent(this,MainCheckItemActivity.class);
    // Appending "" converts whatever type the parsed year has into the String the next screen
    // reads with getStringExtra.
    intent.putExtra("year", item.get("year")+"");
    startActivity(intent);
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    getMenuInflater().inflate(R.menu.refrsh_menu, menu);
    CommonFunction commentFunction = new CommonFunction();
    try {
      // Failures here are only printed; the menu is still returned.
      commentFunction.setMenuIconVisible(menu, true);
    } catch (Exception e) {

      e.printStackTrace();
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    boolean result = true;
    switch(item.getItemId()){
    case R.id.menu_refresh:
      // Clearing and notifying first removes the old rows at once, and the highlighted row is
      // reset to white. setStart(0) makes getParams request the first page again.
      listData.clear();
      mAdapter.notifyDataSetChanged();
      if (ov != null) {
        ov.setBackgroundColor(Color.WHITE);
      }
      setStart(0);
      loadData();
      break;
    default:
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }
  
  @Override
  public void onStop() {

    super.onStop();
    mRequestQueue.cancelAll(this);
  }
  
  
  /**
   * Orders maps by their "id" value, largest first: compare returns -1 when o1's id is bigger, so
   * ids 3, 5, 4 sort to 5, 4, 3. Equal ids return 0.
   */
  static   public   final   class   ComparatorYear   implements   Comparator<Map<String, Object>>{    

    @Override
    public int   compare(Map<String, Object>   o1,   Map<String, Object>   o2)   {    
      // Each map must hold an Integer under "id"; another type throws ClassCastException here, and
      // a missing key throws NullPointerException at intValue.
      Integer m1 = (Integer) o1.get("id");
      Integer m2 = (Integer) o2.get("id");
      int flag=0;    
      if(m1.intValue()>m2.intValue())    
          flag=-1;    
      if(m1.intValue()<m2.intValue())    
          flag=1;    
      return flag;    
    }   
  }
}
