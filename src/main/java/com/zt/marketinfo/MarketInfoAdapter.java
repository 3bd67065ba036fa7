/*
 * Feeds a ListView with market-info rows, each a Map holding keys such as title, reportDate,
 * documentType, customer, imgsrc and an Integer type. getItemViewType reads that type, and getView
 * picks one of two layouts, caching the row's views in a holder stored as the view's tag so
 * recycled rows are refilled instead of re-inflated. Rows come from the constructor or are
 * appended with addData, which does not call notifyDataSetChanged, so the caller has to.
 */
package com.zt.marketinfo;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MarketInfoAdapter extends BaseAdapter {
/**
 * List of Map rows; the two-argument constructor keeps the caller's list itself, so later changes
 * to that list show through the adapter.
 */
private List data ;
private Context mContext;
/**
 * Row kinds read from each item's type key; they run 0..2 to fit the count returned by
 * getViewTypeCount, as ListView requires of view types.
 */
public static final int NO_IMAGE = 0;
public static final int ONE_IMAGE = 1;
public static final int THREE_IMAGE = 2;
public void addData(Map item){
	data.add(item);
}
public MarketInfoAdapter(Context context){
	this.data = new ArrayList();
	mContext=context;
}
public MarketInfoAdapter(Context context,List  datas){
	this.data = datas;
	mContext=context;
}
@Override
public int getCount() {
	return data.size();
}

@Override
public Object getItem(int arg0) {
	return data.get(arg0);
}

@Override
public long getItemId(int arg0) {
	return arg0;
}

@Override
public View getView(final int position, View convertView, ViewGroup parent) {
	// Keys missing from the map become the text "null" through the +"" concatenation; reportDate
	// must hold a Date, shown as year-month-day.
	Map item = (Map) data.get(position);
	int type = getItemViewType(position);
	Date tmpDate = (Date)item.get("reportDate");
	String imgsrc = item.get("imgsrc")+"";
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	String title = item.get("title")+"";
	String subTitle = "发布日期:"+sdf.format(tmpDate);
	String documentType = (item.get("documentType")+"");
	String customer = (item.get("customer")+"");
	String subTitleType = "";
	// documentType 3 labels customer as a client name and 4 as a unit name; any other value leaves
	// that line empty.
	if(documentType.equals("3")){
		subTitleType = "客户名称:"+customer;
	}else if(documentType.equals("4")){
		subTitleType = "单位名称:"+customer;
	}
	
	
	// A null convertView means a new row: inflate the layout for this type and keep its views in a
	// holder tag; THREE_IMAGE shares the no-image layout.
	if(convertView==null){
		switch (type) {
		case NO_IMAGE:
		case THREE_IMAGE:
			ViewHolderNoImage noImage = new ViewHolderNoImage();
			convertView = View.inflate(mContext, R.layout.news_list_item_noimage, null);
			noImage.title=(TextView)convertView.findViewById(R.id.title);
			noImage.subTitle=(TextView)convertView.findViewById(R.id.subTitle);
			noImage.subTitleType=(TextView)convertView.findViewById(R.id.subTitleType);
			noImage.title.setText(title);
			noImage.subTitle.setText(subTitle);
			noImage.subTitleType.setText(subTitleType);
			convertView.setTag(noImage);
			break;
		case ONE_IMAGE:
			ViewHolderOneImage oneImage = new ViewHolderOneImage();
			convertView = View.inflate(mContext, R.layout.news_list_item_oneimage, null);
			oneImage.title=(TextView)convertView.findViewById(R.id.title);
			oneImage.subTitle=(TextView)convertView.findViewById(R.id.subTitle);
			oneImage.subTitleType=(TextView)convertView.findViewById(R.id.subTitleType);
			oneImage.img=(ImageView)convertView.findViewById(R.id.img);
			oneImage.title.setText(title);
			oneImage.subTitle.setText(subTitle);
			oneImage.subTitleType.setText(subTitleType);
			convertView.setTag(oneImage);
			// imgsrc holds Base64 image bytes decoded straight into a Bitmap; decodeStream returns
			// null for undecodable bytes, which leaves the ImageView empty.
			InputStream is = new ByteArrayInputStream(Base64 .decode(imgsrc.getBytes(), Base64.DEFAULT));
			Bitmap b = BitmapFactory.decodeStream(is);
			oneImage.img.setImageBitmap(b);
			
			break;
		}
	}
	else{
	
		// ListView only hands back a view built for the same view type, so the tag cast matches
		// the holder created above.
		switch (type) {
		case NO_IMAGE:
		case THREE_IMAGE:
			ViewHolderNoImage noImage = (ViewHolderNoImage)convertView.getTag();
			noImage.title.setText(title);
			noImage.subTitle.setText(subTitle);
			noImage.subTitleType.setText(subTitleType);
		break;
		case ONE_IMAGE:
			ViewHolderOneImage oneImage = (ViewHolderOneImage)convertView.getTag();
			oneImage.title.setText(title);
			oneImage.subTitle.setText(subTitle);
			InputStream is = new ByteArrayInputStream(Base64 .decode(imgsrc.getBytes(), Base64.DEFAULT));
			Bitmap b = BitmapFactory.decodeStream(is);
			oneImage.img.setImageBitmap(b);
			oneImage.subTitleType.setText(subTitleType);
			break;
		}

		
	}
	return convertView;
}
@Override
public int getItemViewType(int position) {
	Map item = (Map) data.get(position);
	
	// Unboxes the Integer stored under type; the value has to lie in 0..2.
	int type=(Integer) item.get("type");
	return type;
}
@Override
public int getViewTypeCount() {
	// Three kinds are declared even though NO_IMAGE and THREE_IMAGE inflate the same layout.
	return 3;
}

class ViewHolderNoImage {
	private TextView title;
	private TextView subTitle;
	private TextView subTitleType;
	

}
class ViewHolderOneImage {
	private TextView title;
	private TextView subTitle;
	private TextView subTitleType;
	private ImageView img;
}
}
