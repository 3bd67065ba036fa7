/*
 * Lists three fixed construction check categories, each drawn with an icon before its name, and
 * opens BasicInformationActivity for the one tapped. init reads the year passed in by the
 * launching screen, binds the adapter to listData and fills the list. onListItemClick turns the
 * tapped row green, resets the previously tapped row to white, and forwards both the year and the
 * category name. A Volley queue is created in init, its requests tagged with this activity are
 * cancelled in onStop, and it is stopped in onDestroy.
 */
package com.zt.pmstander.measuredteamrank;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zt.R;
import com.zt.base.PullToRefreshListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainCheckItemActivity extends PullToRefreshListActivity {

  private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
  private ListAdapter mAdapter;
  private RequestQueue mRequestQueue;
  private String theyear = "";
  
  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.pmstander_measuredteamrank_maincheck);
    // listview is a field of the pull-to-refresh base class; it is assigned here and given this
    // activity as its scroll listener.
    listview = this.getListView();
    listview.setOnScrollListener(this);
    init();
  }

  void init() {

    mRequestQueue = Volley.newRequestQueue(this);
    // The adapter is bound before the items are added, but it reads listData directly, so the
    // three entries are present when the list is laid out.
    mAdapter = new ListAdapter(listData,MainCheckItemActivity.this);
    this.setListAdapter(mAdapter);
    Intent intent = this.getIntent();
    // This is null if the extra is missing, and it is passed on unchanged when a row is clicked.
    theyear = intent.getStringExtra("year");
     List mList = new ArrayList<Map<String, Object>>();
     // Each name becomes a one-key map under "checkstr", the key that getView and onListItemClick
     // read.
     String[] checkstr = new String[] { "混凝土工程", "砌体工程", "抹灰工程", };
     for (int i = 0; i < checkstr.length; i++) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("checkstr",checkstr[i]);
        mList.add(map);
     }
     listData.addAll(mList);
  }
  
  private class ListAdapter extends BaseAdapter {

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
        convertView = View.inflate(mContext,R.layout.pmstander_measuredteamrank_maincheckitem,null);
        viewHolder = new ViewHolder();

        viewHolder.textViewSubListItem = (TextView) convertView.findViewById(R.id.textViewSubListItem);

        convertView.setTag(viewHolder);
      }else {
        viewHolder = (ViewHolder) convertView.getTag();
      }
      Bitmap  bit = BitmapFactory.decodeResource(getResources(),R.drawable.icon_teamrank_checkitem);
      ImageSpan imgSpan = new ImageSpan(MainCheckItemActivity.this, bit);
      SpannableString spanString = new SpannableString("icon");
      // The image span covers all four characters of the "icon" placeholder (0 to 4), so that text
      // is drawn as the image.
      spanString.setSpan(imgSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      
      // Every branch sets the icon first and then appends a tab and the name, giving e.g.
      // [icon]\t砌体工程.
      if ("混凝土工程".equals(item.get("checkstr"))) {
        viewHolder.textViewSubListItem.setText(spanString);
        viewHolder.textViewSubListItem.append("\t" + item.get("checkstr"));
      }else if ("砌体工程".equals(item.get("checkstr"))) {
        viewHolder.textViewSubListItem.setText(spanString);
        viewHolder.textViewSubListItem.append("\t" + item.get("checkstr"));
      }else {
        viewHolder.textViewSubListItem.setText(spanString);
        viewHolder.textViewSubListItem.append("\t" + item.get("checkstr"));
      }
      return convertView;
    }
  }

  private class ViewHolder {

    TextView textViewSubListItem;
  }
  
  //点击显示背景色
  private View oldv = null;
  
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {

    super.onListItemClick(l, v, position, id);
    // The first click has no previous row to reset; after that the previous row goes back to
    // white, so only one row is green.
    if (oldv == null) {
        v.setBackgroundColor(Color.GREEN);
        oldv = v;
    } else {
        oldv.setBackgroundColor(Color.WHITE);
        v.setBackgroundColor(Color.GREEN);
        oldv = v;
    }
    
    // position indexes listData directly because the adapter shows that same list in the same
    // order.
    final Map item = (Map) listData.get(position);
    
    Intent intent = new Intent(this,BasicInformationActivity.class);
    intent.putExtra("year", theyear);
    // Appending "" turns the map value into a String.
    intent.putExtra("checkItem", item.get("checkstr")+"");
    startActivity(intent);
  }
  
  @Override
  public void onStop() {

    super.onStop();
    mRequestQueue.cancelAll(this);
  }

  @Override
  public void onDestroy() {

    // Stops the queue's worker threads when the screen is destroyed.
    mRequestQueue.stop();
    super.onDestroy();
  }

}
