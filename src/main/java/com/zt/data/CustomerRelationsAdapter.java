/*
 * Feeds a list of CustomerInformationAddImg items to a list view, one row per item showing its
 * name, its id and an image decoded from a Base64 string. getView inflates a new row on every call
 * instead of reusing convertView, and an item's position doubles as its id.
 */
package com.zt.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zt.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

public class CustomerRelationsAdapter extends BaseAdapter {

	private List<CustomerInformationAddImg> listData;
	private Context mContext;

	public CustomerRelationsAdapter(Context context,
			List<CustomerInformationAddImg> list) {
		mContext = context;
		listData = list;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
	        return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.customer_list_item, null);
		TextView tv = (TextView) view.findViewById(R.id.customerMainListItem);
		TextView tvid = (TextView) view.findViewById(R.id.customerListItemId);
		ImageView iv = (ImageView) view.findViewById(R.id.customerMainImg);
		CustomerInformationAddImg ip = listData.get(position);
		tv.setText(ip.getName());
		String imgurl = ip.getImgurl();
		// Rows whose imgurl is empty keep the layout's own image.
		if(imgurl != ""){
			if(!imgurl.equals("")){
				// data URL: the Base64 payload follows the first comma
				String imageDataBytes = imgurl.substring(imgurl.indexOf(",")+1);
				// Without a comma, indexOf returns -1 and the +1 makes the whole string the
				// payload. If the decoded bytes are not an image, decodeStream returns null and
				// the view is cleared.
				InputStream stream = new ByteArrayInputStream(Base64.decode(imageDataBytes.getBytes(), Base64.DEFAULT));
				Bitmap bitmap = BitmapFactory.decodeStream(stream);
				iv.setImageBitmap(bitmap);
			}
		}
		tvid.setText(ip.getId());
		return view;
	}

}
