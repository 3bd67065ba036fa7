/*
 * Shows one summary record, received from the group list screen, as a single detailed list row,
 * and lets the user open the linked project list for that record's sub-organisation. onCreate
 * unpacks the SerializableMap passed under recordMap. loadData then puts that one map into mList,
 * which the adapter shares, so the list holds exactly one row after creation. The adapter binds
 * fixed Chinese labels and the map's count values into a recycled ViewHolder layout. Each of the
 * three image views starts LinkDangerProjectListActivity with an openFlg naming the tapped image
 * and the record's subOrgId.
 */
package com.zt.pm2.groupPMProjectDangerPartial;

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

/**
 * 专项项目组级详情
 */
public class DangerPartialProjectGroupDetailActivity extends PullToRefreshListActivity {
    private DetailListProjectAdapter mAdapter;
    /**
     * Backing list shared by reference with the adapter. After loadData it holds only the received
     * record.
     */
    private List mList = new ArrayList();
    /**
     * Record map taken from the launching intent.
     */
    private Map record;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm2_infonotice_branchpredictionrisk_project_list_layout);
        Intent intent = getIntent();
        getListView().setOnScrollListener(this);
        getListView().setDividerHeight(0);
        mAdapter = new DetailListProjectAdapter(this, mList);
        setListAdapter(mAdapter);
        // Requires the starting intent to carry extras with a SerializableMap under recordMap, as
        // the group list screen puts there. Without extras, getExtras returns null and this line
        // throws.
        SerializableMap map = (SerializableMap) intent.getExtras().get("recordMap");
        record = map.getMap();
        this.loadData(record);
    }
    void loadData(Map<String, Object> map){
        mList.clear();
        // The record is wrapped in a one-element list so the list-based adapter can show it.
        // Clearing first keeps a repeated call from stacking copies.
        List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
        children.add(map);
        mList.addAll(children);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Row taps do nothing here, and super is not called.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pm2_org_refrsh_menu, menu);
        menu.findItem(R.id.refresh_menu).setVisible(false);
        menu.findItem(R.id.menu_org).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both ids are consumed with no action and return true; any other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.menu_org:
                break;
            case R.id.refresh_menu:
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private class DetailListProjectAdapter extends BaseAdapter {

        private Context mContext;
        private List mList;

        public DetailListProjectAdapter(Context context, List List) {
            mContext = context;
            mList = List;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            Object object = mList.get(position);
            return (Map) object;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Declared final so that the click listeners created below can capture this row's map.
            final Map map = (Map) getItem(position);
            ViewHolder viewHolder;
            // ViewHolder pattern: findViewById runs only when a new view is inflated, and a
            // recycled view brings its holder back through its tag.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.pm2_dangerpartial_groupdetail_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.textViewMainListItem);
                viewHolder.fieldLabel0 = (TextView) convertView.findViewById(R.id.fieldLabel0);
                viewHolder.fieldContent0 = (TextView) convertView.findViewById(R.id.fieldContent0);
                viewHolder.fieldLabel1 = (TextView) convertView.findViewById(R.id.fieldLabel1);
                viewHolder.fieldContent1 = (TextView) convertView.findViewById(R.id.fieldContent1);
                viewHolder.fieldLabel2 = (TextView) convertView.findViewById(R.id.fieldLabel2);
                viewHolder.fieldContent2 = (TextView) convertView.findViewById(R.id.fieldContent2);
                viewHolder.textViewMiddleItem = (TextView) convertView.findViewById(R.id.textViewMiddleItem);
                viewHolder.fieldLabel3 = (TextView) convertView.findViewById(R.id.fieldLabel3);
                viewHolder.fieldContent3 = (TextView) convertView.findViewById(R.id.fieldContent3);
                viewHolder.fieldLabel4 = (TextView) convertView.findViewById(R.id.fieldLabel4);
                viewHolder.fieldContent4 = (TextView) convertView.findViewById(R.id.fieldContent4);
                viewHolder.fieldLabel5 = (TextView) convertView.findViewById(R.id.fieldLabel5);
                viewHolder.fieldContent5 = (TextView) convertView.findViewById(R.id.fieldContent5);
                viewHolder.fieldLabel6 = (TextView) convertView.findViewById(R.id.fieldLabel6);
                viewHolder.fieldContent6 = (TextView) convertView.findViewById(R.id.fieldContent6);
                viewHolder.fieldLabel7 = (TextView) convertView.findViewById(R.id.fieldLabel7);
                viewHolder.fieldContent7 = (TextView) convertView.findViewById(R.id.fieldContent7);
                viewHolder.fieldLabel8 = (TextView) convertView.findViewById(R.id.fieldLabel8);
                viewHolder.fieldContent8 = (TextView) convertView.findViewById(R.id.fieldContent8);
                viewHolder.fieldLabel9 = (TextView) convertView.findViewById(R.id.fieldLabel9);
                viewHolder.fieldContent9 = (TextView) convertView.findViewById(R.id.fieldContent9);
                viewHolder.imgItem0 = (ImageView) convertView.findViewById(R.id.imgItem0);
                viewHolder.imgItem1 = (ImageView) convertView.findViewById(R.id.imgItem1);
                viewHolder.imgItem2 = (ImageView) convertView.findViewById(R.id.imgItem2);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Labels are fixed text; only the values come from the map. Each value is prefixed
            // with a space and two ideographic spaces, so a noArgumentCount of 3 shows as that
            // indent followed by 3. A missing key shows as the text "null" through string
            // concatenation.
            viewHolder.title.setText("区域/分公司:"+map.get("subOrgName"));
            viewHolder.fieldLabel0.setText("尚需论证分项个数");
            viewHolder.fieldContent0.setText(" \u3000\u3000" + map.get("noArgumentCount"));
            viewHolder.fieldLabel1.setText("已论证并实施分项个数");
            viewHolder.fieldContent1.setText(" \u3000\u3000" + map.get("yesArgumentCount"));
            viewHolder.fieldLabel2.setText("分项工程完成");
            viewHolder.fieldContent2.setText(" \u3000\u3000" + map.get("yesCompletedCount"));
            // Middle heading between the first three counts above and the seven per-category
            // counts that follow.
            viewHolder.textViewMiddleItem.setText("超过一定规模的危险性较大分部分项工程统计");
            viewHolder.fieldLabel3.setText("深基坑工程");
            viewHolder.fieldContent3.setText(" \u3000\u3000" + map.get("deepProjectCount"));
            viewHolder.fieldLabel4.setText("土方开挖工程");
            viewHolder.fieldContent4.setText(" \u3000\u3000" + map.get("earthworkProjectCount"));
            viewHolder.fieldLabel5.setText("模板工程及支撑体系");
            viewHolder.fieldContent5.setText(" \u3000\u3000" + map.get("templateProjectCount"));
            viewHolder.fieldLabel6.setText("起重吊装及安装拆卸工程");
            viewHolder.fieldContent6.setText(" \u3000\u3000" + map.get("jackupProjectCount"));
            viewHolder.fieldLabel7.setText("脚手架工程");
            viewHolder.fieldContent7.setText(" \u3000\u3000" + map.get("scaffoldProjectCount"));
            viewHolder.fieldLabel8.setText("拆除爆破工程");
            viewHolder.fieldContent8.setText(" \u3000\u3000" + map.get("blastingProjectCount"));
            viewHolder.fieldLabel9.setText("其它");
            viewHolder.fieldContent9.setText(" \u3000\u3000" + map.get("otherCount"));
            // For one specific orgId value, all three image links are hidden, so that record
            // offers no navigation to the project list.
            String orgId = map.get("orgId") + "";
            if ("ZTJS999".equals(orgId)){
                viewHolder.imgItem0.setVisibility(View.GONE);
                viewHolder.imgItem1.setVisibility(View.GONE);
                viewHolder.imgItem2.setVisibility(View.GONE);
            }
            // Listeners are attached on every bind, not only at inflation, so a recycled view
            // always opens the list for the map it currently shows. LinkDangerProjectListActivity
            // turns openFlg into a projectStatus parameter; imgItem0 gives 1.
            viewHolder.imgItem0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DangerPartialProjectGroupDetailActivity.this, LinkDangerProjectListActivity.class);
                    intent.putExtra("openFlg", "imgItem0");
                    intent.putExtra("subOrgId", ""+map.get("subOrgId"));
                    startActivity(intent);
                }
            });
            // imgItem1 leads to projectStatus 2 downstream. subOrgId is passed as text, so a
            // missing key arrives as "null".
            viewHolder.imgItem1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DangerPartialProjectGroupDetailActivity.this, LinkDangerProjectListActivity.class);
                    intent.putExtra("openFlg", "imgItem1");
                    intent.putExtra("subOrgId", ""+map.get("subOrgId"));
                    startActivity(intent);
                }
            });
            // imgItem2 leads to projectStatus 3 downstream.
            viewHolder.imgItem2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DangerPartialProjectGroupDetailActivity.this, LinkDangerProjectListActivity.class);
                    intent.putExtra("openFlg", "imgItem2");
                    intent.putExtra("subOrgId", ""+map.get("subOrgId"));
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Caches the row's views so that recycling skips the lookups. The label and content pairs
         * 0 to 9 match the fieldLabel and fieldContent ids of the detail item layout.
         */
        class ViewHolder {
            TextView title;
            TextView fieldLabel0;
            TextView fieldContent0;
            TextView fieldLabel1;
            TextView fieldContent1;
            TextView fieldLabel2;
            TextView fieldContent2;
            TextView textViewMiddleItem;
            TextView fieldLabel3;
            TextView fieldContent3;
            TextView fieldLabel4;
            TextView fieldContent4;
            TextView fieldLabel5;
            TextView fieldContent5;
            TextView fieldLabel6;
            TextView fieldContent6;
            TextView fieldLabel7;
            TextView fieldContent7;
            TextView fieldLabel8;
            TextView fieldContent8;
            TextView fieldLabel9;
            TextView fieldContent9;
            ImageView imgItem0;
            ImageView imgItem1;
            ImageView imgItem2;

        }
    }


}
