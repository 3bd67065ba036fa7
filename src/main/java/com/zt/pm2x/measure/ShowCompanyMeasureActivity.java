/*
 * Shows the company-level measurement scores of one project as a list, and a tap opens
 * CompanyMeasureDetailActivity for that row. onCreate asks ShowCompanyMeasurePresenter to load the
 * data. The presenter posts the result as a sticky EventBus event, which loadDataFinish receives
 * once onStart has registered the activity. The handler removes the sticky event, appends its rows
 * to the list and installs a fresh adapter.
 */
package com.zt.pm2x.measure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 项目质考完测得分率及综合得分总页面
 */
public class ShowCompanyMeasureActivity extends BaseListActivity {

    ShowCompanyMeasurePresenter presenter;
    private String projectId;
    private List list = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getListView().setDivider(getResources().getDrawable(R.color.graybac));
        getListView().setDividerHeight((int) Util.convertDpToPixel(10, this));

        presenter = new ShowCompanyMeasurePresenter(this);

        projectId = getIntent().getStringExtra("projectId");
        // A result left on the bus by an earlier screen (maybe for another project) is dropped.
        EventBus.getDefault().removeStickyEvent(ShowCompanyMeasurePresenter.LoadCompanyMeasureListEvent.class);
        // The request starts before onStart registers the activity. Posting it sticky lets a
        // response that arrives before registration still reach loadDataFinish.
        presenter.loadData(projectId);
    }

    /**
     * 接受到加载数据完成事件
     */
    @Subscribe(sticky = true)
    public void loadDataFinish(ShowCompanyMeasurePresenter.LoadCompanyMeasureListEvent event) {
        // Removing the event here stops it from being delivered again on the next onStart, which
        // would append the same rows a second time.
        EventBus.getDefault().removeStickyEvent(event);
        list.addAll(event.list);

        // A new adapter is set on each delivery instead of notifying an existing one, because no
        // adapter exists before the first result.
        setListAdapter(new MyListAdapter());
    }

    private class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView textView;
            if (convertView == null) {
                convertView = View.inflate(ShowCompanyMeasureActivity.this, R.layout.item_pm2x_company_measure, null);
                textView = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }

            Map map = (Map) getItem(position);

            String content = "项目名称："
                    + map.get("projectName")
                    + "\n" + "实测类别：" + map.get("checkName")
                    + "\n" + "实测得分：" + Util.formatNum(map.get("measureScore"))
                    + "\n" + "观感得分：" + Util.formatNum(map.get("senseScore"))
                    + "\n" + "综合得分：" + Util.formatNum(map.get("totalScore"))
                    + "\n" + "混凝土得分率：" + Util.formatNum(map.get("concretePercent"))
                    + "\n" + "砌体得分率：" + Util.formatNum(map.get("masonryPercent"))
                    + "\n" + "抹灰得分率：" + Util.formatNum(map.get("plasterPercent"))
                    ;

            textView.setText(content);

            return convertView;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Map map = (Map) list.get(position);

        Intent intent = new Intent(this, CompanyMeasureDetailActivity.class);
        // The row's id is sent as parentId and its projectId as projectId. Missing keys become the
        // text null.
        intent.putExtra("parentId", map.get("id") + "");
        intent.putExtra("projectId", map.get("projectId") + "");
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so results are delivered only while the
        // activity is started. Sticky delivery on the next registration covers anything posted in
        // between.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
