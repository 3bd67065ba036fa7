/*
 * Shows one pass-rate statistics record, taken from the launching Intent, as the single row of a
 * pull-to-refresh list. onCreate unpacks the map and wraps it in a one-element list that it shares
 * with the inner adapter. getView fills a title and seven label/value pairs from that map. The
 * row's three icons open LinkCompletionProjectListActivity with the record's org, area-unit and
 * year, and each icon passes its own openFlg. The options menu hides its refresh and org items,
 * and tapping the row does nothing.
 */
package com.zt.pm2.completionUptoStandard.groupStatistical;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.R;
import com.zt.base.PullToRefreshListActivity;
import com.zt.data.SerializableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProjectPassRateSingleDetailActivity extends PullToRefreshListActivity {

    /**
     * Backing list that mAdapter holds by reference, not as a copy. loadData changes it in place,
     * so the adapter sees the new contents, and it never holds more than one record.
     */
    private List mList = new ArrayList();
    private ListProjectAdapter mAdapter;
    /**
     * The record passed in through the Intent. getView reads every count and rate from this map.
     * That gives the right values because loadData puts this same map into mList, so for the only
     * row it is the same object as item.
     */
    private Map record;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化界面
        setContentView(R.layout.pm2_infonotice_branchpredictionrisk_project_list_layout);
        Intent i = getIntent();

        getListView().setOnScrollListener(this);
        getListView().setDividerHeight(0);
        // The adapter must be created and attached before loadData runs, because loadData calls
        // notifyDataSetChanged on mAdapter.
        mAdapter = new ListProjectAdapter(this, mList);
        setListAdapter(mAdapter);

        // Precondition: the Intent must carry extras with a SerializableMap under recordMap. With
        // no extras, getExtras() returns null and the get call throws. A value of another type
        // fails the cast, so the screen never gets to loadData.
        SerializableMap myMap = (SerializableMap) i.getExtras().get("recordMap");
        record = myMap.getMap();
        loadData(record);
    }

    /*
         * 加载列表
         */
    void loadData(Map<String, Object> item){

        // Clearing first stops a repeated call from adding a second row. Afterwards the list holds
        // exactly item, so getCount returns 1.
        mList.clear();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(item);
        mList.addAll(list);
        // Makes the ListView query getCount and getView again so the new row is drawn.
        mAdapter.notifyDataSetChanged();
    }

    private class ListProjectAdapter extends BaseAdapter {
        private List mList;
        private Context mContext;

        public ListProjectAdapter(Context context, List mList) {
            this.mContext = context;
            this.mList = mList;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the stored map itself. A list entry that is not a Map throws
            // ClassCastException here.
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) mList.get(position);
            return map;
        }

        @Override
        public long getItemId(int position) {
            // The row's position is used as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            @SuppressWarnings("unchecked")
            final Map<String, Object> item = (Map<String, Object>) getItem(position);

            ViewHolder viewHolder;
            // Views are looked up once per inflated row and kept as the row's tag. A recycled
            // convertView reuses them instead of calling findViewById again.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.pm2_statistical_detail_projectpassrate, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.textViewMainListItem);
                viewHolder.fieldLabel0 = (TextView) convertView.findViewById(R.id.fieldLabel0);
                viewHolder.fieldContent0 = (TextView) convertView.findViewById(R.id.fieldContent0);
                viewHolder.fieldLabel1 = (TextView) convertView.findViewById(R.id.fieldLabel1);
                viewHolder.fieldContent1 = (TextView) convertView.findViewById(R.id.fieldContent1);
                viewHolder.fieldLabel2 = (TextView) convertView.findViewById(R.id.fieldLabel2);
                viewHolder.fieldContent2 = (TextView) convertView.findViewById(R.id.fieldContent2);
                viewHolder.fieldLabel3 = (TextView) convertView.findViewById(R.id.fieldLabel3);
                viewHolder.fieldContent3 = (TextView) convertView.findViewById(R.id.fieldContent3);
                viewHolder.fieldLabel4 = (TextView) convertView.findViewById(R.id.fieldLabel4);
                viewHolder.fieldContent4 = (TextView) convertView.findViewById(R.id.fieldContent4);
                viewHolder.fieldLabel5 = (TextView) convertView.findViewById(R.id.fieldLabel5);
                viewHolder.fieldContent5 = (TextView) convertView.findViewById(R.id.fieldContent5);
                viewHolder.fieldLabel6 = (TextView) convertView.findViewById(R.id.fieldLabel6);
                viewHolder.fieldContent6 = (TextView) convertView.findViewById(R.id.fieldContent6);

                viewHolder.imgItem0 = (ImageView) convertView.findViewById(R.id.imgItem0);
                viewHolder.imgItem1 = (ImageView) convertView.findViewById(R.id.imgItem1);
                viewHolder.imgItem3 = (ImageView) convertView.findViewById(R.id.imgItem3);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // "" + value turns a missing key into the text null. Such a row fails the total test,
            // goes to the else branch and shows 单位:null.
            String areaUnit = "" + item.get("areaUnit");
            if("合计".equals(areaUnit)) {
                // 合计行的标题特殊处理
                String orgId = "" + item.get("orgId");
                if("yearTotalRecordFlg".equals(orgId)) {
                    viewHolder.title.setText("(" + item.get("checkYear") + "年)合计:");
                } else {
                    viewHolder.title.setText("(" + item.get("orgName") + ")合计:");
                }
            } else {
                viewHolder.title.setText("单位:" + item.get("areaUnit"));
            }

            // The seven pairs below use fixed labels. Each value comes from record and is prefixed
            // with the same run of ASCII and ideographic spaces.
            viewHolder.fieldLabel0.setText("年度验评项目个数");
            viewHolder.fieldContent0.setText(" 　　" + record.get("checkProjectNum"));

            viewHolder.fieldLabel1.setText("通过项目个数");
            viewHolder.fieldContent1.setText(" 　　" + record.get("passProjectNum"));

            viewHolder.fieldLabel2.setText("项目验评通过率");
            // Field 2 packs three rates into one text block with \n between them, so it shows
            // three lines: overall, first-pass and re-check.
            String proPassRate = "总体通过率: 　　" + record.get("totalPassRateShow") + "\n" +
                "一次通过率: 　　" + record.get("firstPassRateShow") + "\n" +
                "复评通过率: 　　" + record.get("secondPassRateShow");
            viewHolder.fieldContent2.setText(proPassRate);

            viewHolder.fieldLabel3.setText("未通过项目个数");
            viewHolder.fieldContent3.setText(" 　　" + record.get("noPassProjectNum"));

            viewHolder.fieldLabel4.setText("未通过率");
            viewHolder.fieldContent4.setText(" 　　" + record.get("noPassRateShow"));

            viewHolder.fieldLabel5.setText("二次验评进行中项目个数");
            viewHolder.fieldContent5.setText(" 　　" + record.get("secondCheckingNum"));

            viewHolder.fieldLabel6.setText("平均达标率(不含验评中项目)");
            viewHolder.fieldContent6.setText(" 　　" + record.get("averagePassRateShow"));

            // The drill-down icons are hidden for the year-total row and for rows whose areaUnitId
            // is the empty string. A missing areaUnitId becomes the text null, which is not empty,
            // so its icons stay visible.
            String orgId = "" + item.get("orgId");
            String areaUnitId = "" + item.get("areaUnitId");
            if("yearTotalRecordFlg".equals(orgId) || "".equals(areaUnitId)) {
                viewHolder.imgItem0.setVisibility(View.GONE);
                viewHolder.imgItem1.setVisibility(View.GONE);
                viewHolder.imgItem3.setVisibility(View.GONE);
            }

            // Listeners are set on every getView call, which replaces the ones from the row's
            // earlier binding, and each listener captures this row's item. The three handlers
            // differ only in openFlg (imgItem0, imgItem1 or imgItem3). orgId, areaUnitId and
            // checkYear are always passed as strings, with missing values passed as null.
            viewHolder.imgItem0.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent i = new Intent(ProjectPassRateSingleDetailActivity.this, LinkCompletionProjectListActivity.class);
                    i.putExtra("openFlg", "imgItem0");
                    i.putExtra("orgId", "" + item.get("orgId"));
                    i.putExtra("areaUnitId", "" + item.get("areaUnitId"));
                    i.putExtra("checkYear", "" + item.get("checkYear"));
                    ProjectPassRateSingleDetailActivity.this.startActivity(i);
                }
            });

            viewHolder.imgItem1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent i = new Intent(ProjectPassRateSingleDetailActivity.this, LinkCompletionProjectListActivity.class);
                    i.putExtra("openFlg", "imgItem1");
                    i.putExtra("orgId", "" + item.get("orgId"));
                    i.putExtra("areaUnitId", "" + item.get("areaUnitId"));
                    i.putExtra("checkYear", "" + item.get("checkYear"));
                    ProjectPassRateSingleDetailActivity.this.startActivity(i);
                }
            });

            viewHolder.imgItem3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent i = new Intent(ProjectPassRateSingleDetailActivity.this, LinkCompletionProjectListActivity.class);
                    i.putExtra("openFlg", "imgItem3");
                    i.putExtra("orgId", "" + item.get("orgId"));
                    i.putExtra("areaUnitId", "" + item.get("areaUnitId"));
                    i.putExtra("checkYear", "" + item.get("checkYear"));
                    ProjectPassRateSingleDetailActivity.this.startActivity(i);
                }
            });
            return convertView;
        }

        /**
         * Views found once when a row is inflated: the title, seven label/content pairs and three
         * icons.
         */
        class ViewHolder {
            TextView title;
            TextView fieldLabel0;
            TextView fieldContent0;
            TextView fieldLabel1;
            TextView fieldContent1;
            TextView fieldLabel2;
            TextView fieldContent2;
            TextView fieldLabel3;
            TextView fieldContent3;
            TextView fieldLabel4;
            TextView fieldContent4;
            TextView fieldLabel5;
            TextView fieldContent5;
            TextView fieldLabel6;
            TextView fieldContent6;

            ImageView imgItem0;
            ImageView imgItem1;
            ImageView imgItem3;
        }
    }

    /**
     * Tapping the row does nothing. The icons' listeners are the only way to navigate from here.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu must contain refresh_menu and menu_org. Otherwise findItem returns
        // null and setVisible throws.
        getMenuInflater().inflate(R.menu.pm2_org_refrsh_menu, menu);
        // 不需要刷新按钮
        MenuItem item = menu.findItem(R.id.refresh_menu);
        item.setVisible(false);
        // 不需要组织切换按钮
        item = menu.findItem(R.id.menu_org);
        item.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The two hidden ids are consumed with no action and return true. Every other item goes to
        // the superclass.
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.menu_org:
                break;

            case R.id.refresh_menu:
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }
}
