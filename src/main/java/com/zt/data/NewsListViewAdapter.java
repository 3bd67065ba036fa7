/*
 * Feeds a list of News items to an Android list widget and draws each row with one of two layouts,
 * chosen from the item's own type. getItemViewType reads that type. getView then inflates a layout
 * and caches its child views in a holder stored in the row's tag; a recycled row gets its views
 * back from that tag. ONE_IMAGE rows also decode a Base64 picture into a Bitmap. Every row shows
 * its report date as yyyy-MM-dd and a top marker when its sort number is above zero.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsListViewAdapter extends BaseAdapter {  
	/**
	 * These three values are what getItemViewType returns. They must lie between 0 and
	 * getViewTypeCount() minus 1, which is why they run 0, 1, 2.
	 */
	public static final int NO_IMAGE = 0;
    public static final int ONE_IMAGE = 1;
    public static final int THREE_IMAGE = 2;
    private Context mContext;

    /**
     * Raw list whose elements are cast to News on every read, so any other element type fails with
     * ClassCastException.
     */
    private List data;

    /**
     * Keeps the caller's own list, not a copy, so items the caller adds or removes show up here as
     * well.
     */
    public NewsListViewAdapter(Context context, List data) {

        this.data = data;
        mContext = context;

    }
    
    /**
     * Callers need to call notifyDataSetChanged afterwards for the list widget to show the new
     * row.
     */
    public void addData(News news){
    	data.add(news);
    }

    public NewsListViewAdapter(Context c) {
        mContext = c;
        data = new ArrayList();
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	News news = (News)data.get(position);
    	ViewHolderNoImage holderNoImage = null;
        ViewHolderOneImage holderOneImage = null;

        int type = getItemViewType(position);
        
        Date tmpDate = news.getReportDate();
        String imgsrc = news.getImagesrc();
        // A new formatter is built for each row. Every item needs a non-null report date, since it
        // is formatted for all types.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String title = news.getTitle();
        String subTitle = sdf.format(tmpDate);
        String subTitleType = news.getDocumentType();
        long sortNum = news.getSortNum();
        news.getImageSrcList();
        // With no recycled view, inflate the layout for this type and store a new holder as its
        // tag. A recycled view already carries a holder of the matching kind, because rows are
        // recycled only within the same view type.
        if (convertView == null) {
            switch (type) {
                case THREE_IMAGE:
                case NO_IMAGE:
                	holderNoImage = new ViewHolderNoImage();
                    convertView = View.inflate(mContext, R.layout.news_list_item_noimage, null);
                    holderNoImage.title = (TextView) convertView.findViewById(R.id.title);
                    holderNoImage.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
                    holderNoImage.subTitleType = (TextView) convertView.findViewById(R.id.subTitleType);
                    holderNoImage.topView = (TextView) convertView.findViewById(R.id.top);
                    convertView.setTag(holderNoImage);
                    break;
                case ONE_IMAGE:
                	holderOneImage = new ViewHolderOneImage();
                    convertView = View.inflate(mContext, R.layout.news_list_item_oneimage, null);
                    holderOneImage.title = (TextView) convertView.findViewById(R.id.title);
                    holderOneImage.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
                    holderOneImage.subTitleType = (TextView) convertView.findViewById(R.id.subTitleType);
                    holderOneImage.img = (ImageView) convertView.findViewById(R.id.img);
                    holderOneImage.topView = (TextView) convertView.findViewById(R.id.top);
                    convertView.setTag(holderOneImage);
                    break;
            }
        } else {
            switch (type) {
                case THREE_IMAGE:
                case NO_IMAGE:
                	holderNoImage = (ViewHolderNoImage) convertView.getTag();
                    break;
                case ONE_IMAGE:
                	holderOneImage = (ViewHolderOneImage) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case THREE_IMAGE:
            case NO_IMAGE:
            	holderNoImage.title.setText(title);
            	holderNoImage.subTitle.setText(subTitle);
            	holderNoImage.subTitleType.setText(subTitleType);
            	// A sort number above zero shows the top marker, and zero or below hides it with
            	// GONE so it takes no space; for example, sortNum 3 shows it and 0 hides it.
            	if (sortNum > 0) 
            		holderNoImage.topView.setVisibility(View.VISIBLE);
            	else
            		holderNoImage.topView.setVisibility(View.GONE);
                break;
            case ONE_IMAGE:
            	holderOneImage.title.setText(title);
            	holderOneImage.subTitle.setText(subTitle);
            	// imgsrc is read as Base64 text, decoded to bytes and then to a Bitmap.
            	// BitmapFactory returns null for bytes it cannot read, which leaves the image view
            	// empty.
            	InputStream input = new ByteArrayInputStream(Base64.decode(imgsrc.getBytes(),Base64.DEFAULT));
            	Bitmap bitmap = BitmapFactory.decodeStream(input);
            	holderOneImage.img.setImageBitmap(bitmap);
            	holderOneImage.subTitleType.setText(subTitleType);
            	if (sortNum > 0) 
            		holderOneImage.topView.setVisibility(View.VISIBLE);
            	else
            		holderOneImage.topView.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }

    //返回条目的显示类型
    @Override
    public int getItemViewType(int position) {
    	News news = (News)data.get(position);
    	int type = news.getType();
         return type;
    }

    class ViewHolderNoImage {
        private TextView title;
        private TextView subTitle;
        private TextView subTitleType;
        private TextView topView;

    }

    class ViewHolderOneImage {
        private TextView title;
        private TextView subTitle;
        private ImageView img;
        private TextView subTitleType;
        private TextView topView;
    }

}
