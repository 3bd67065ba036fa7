package com.zt.pm2.datacenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zt.R;
import com.zt.base.stickylistheaders.StickyListHeadersAdapter;

import java.util.List;
import java.util.Map;

/**
 * 数据中心汇总表的列表：每行显示title和subTitle，同一orgId的行归在一个显示orgName的分组标题下
 */
public class NormalListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private Context mContext;
    private List mList;

    public NormalListAdapter(Context context, List list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map item = (Map) getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.z_base_item_nobac, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText("" + item.get("title"));
        holder.subTitle.setText("" + item.get("subTitle"));
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        Map item = (Map) getItem(position);
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.z_base_header, null);
            holder = new HeaderViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        holder.text.setText("" + item.get("orgName"));
        return convertView;
    }

    /**
     * 分组id：orgId去掉前四位后的数字，同MeasureFragment、BenchmarkingFragment
     */
    @Override
    public long getHeaderId(int position) {
        Map item = (Map) getItem(position);
        return Long.parseLong(item.get("orgId").toString().substring(4));
    }

    private class ViewHolder {
        TextView title, subTitle;
    }

    private class HeaderViewHolder {
        TextView text;
    }
}
