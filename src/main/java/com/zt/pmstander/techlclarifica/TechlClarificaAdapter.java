/*
 * Renders a list of maps as two row kinds: headers for rows whose group value is present, and
 * detail rows showing a clarification with its review state, the people responsible, a report date
 * and a status icon. getItemViewType picks the kind, getViewTypeCount declares two so recycled
 * views stay matched to their layout, and getView inflates or reuses a holder for that kind.
 * changeLight maps a one-letter status code to an icon.
 */
package com.zt.pmstander.techlclarifica;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zt.R;

import java.util.List;
import java.util.Map;

public class TechlClarificaAdapter extends BaseAdapter{
	private List data;
	private Context mContext;

	public TechlClarificaAdapter(List data, Context mContext) {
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
	public int getItemViewType(int position) {
		Map item = (Map) data.get(position);
		// A missing group becomes the text "null", which makes a detail row. Any other value, even
		// an empty one, makes a header.
		String group = "" + item.get("group");
		if(group!=null&&!group.equals("null")){
			return 0;
		}else{
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		// The ListView recycles views per type, so a convertView passed to getView always has the
		// holder of the same kind.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 

		Map item = (Map) data.get(position);
		// A missing "lightStytle" becomes "null", which changeLight hides like any unknown code.
		String light = "" + item.get("lightStytle");
		// Used only as the header text.
		String group = "" + item.get("group");
		int type = this.getItemViewType(position);

		switch (type) {
		case 0:
			ViewHolderHeader viewHolderHeader;
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.z_list_item_header1, null);
				viewHolderHeader = new ViewHolderHeader();
				viewHolderHeader.text = (TextView) convertView
						.findViewById(R.id.header);
				convertView.setTag(viewHolderHeader);
			} else {
				viewHolderHeader = (ViewHolderHeader) convertView.getTag();
			}
			viewHolderHeader.text.setText(group);
			break;
		case 1:
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.z_base_item2, null);
				viewHolder = new ViewHolder();
				viewHolder.light = (ImageView) convertView
						.findViewById(R.id.light);
				viewHolder.textViewMainListItem = (TextView) convertView
						.findViewById(R.id.textViewMainListItem);
				viewHolder.textViewSubListItem = (TextView) convertView
						.findViewById(R.id.textViewSubListItem);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Codes a to g pick the icon. Any other code hides it, also on a recycled view.
			this.changeLight(viewHolder.light, light);

			viewHolder.textViewMainListItem.setText(item
					.get("technicalClarific")
					+ "");
			
			// Missing fields show as the text "null".
			viewHolder.textViewSubListItem.setText("审核状态:"
					+ item.get("checkState")
					+ "    技术负责人:"
					+ item.get("respTechnology")
					+ "    技术管理人:"
					+ item.get("pcontrolManager")
					+ "    上报日期:"
					+ item.get("createFillDate"));
			break;
		}
		return convertView;
	}

	void changeLight(ImageView lightImg, String lightInt) {
		if(lightInt.equals("a")){
			lightImg.setVisibility(View.VISIBLE);
			lightImg.setImageDrawable(this.mContext.getResources().getDrawable(
					R.drawable.icon_light_green));
		}else if (lightInt.equals("b")) {
			lightImg.setVisibility(View.VISIBLE);
			lightImg.setImageDrawable(this.mContext.getResources().getDrawable(
					R.drawable.icon_light_yellow));
		}else if (lightInt.equals("c")) {
			lightImg.setVisibility(View.VISIBLE);
			lightImg.setImageDrawable(this.mContext.getResources().getDrawable(
					R.drawable.icon_light_yellow_ok));
		}else if (lightInt.equals("d")) {
			lightImg.setVisibility(View.VISIBLE);
			lightImg.setImageDrawable(this.mContext.getResources().getDrawable(
					R.drawable.icon_light_red));
		}else if (lightInt.equals("e")) {
			lightImg.setVisibility(View.VISIBLE);
			lightImg.setImageDrawable(this.mContext.getResources().getDrawable(
					R.drawable.icon_light_red_ok));
		}else if (lightInt.equals("f")) {
			// Code f hides the icon just as an unknown code does.
			lightImg.setVisibility(View.GONE);
		}else if (lightInt.equals("g")) {
			lightImg.setVisibility(View.VISIBLE);
			lightImg.setImageDrawable(this.mContext.getResources().getDrawable(
					R.drawable.icon_light_warn));
		}else{
			lightImg.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the views of a detail row so that findViewById runs only when the row is inflated.
	 */
	private class ViewHolder {
		ImageView light;
		TextView textViewMainListItem;
		TextView textViewSubListItem;
	}

	/**
	 * Holds the title view of a header row.
	 */
	private class ViewHolderHeader {
		TextView text;
	}
}
