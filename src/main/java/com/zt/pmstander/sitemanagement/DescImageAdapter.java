package com.zt.pmstander.sitemanagement;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zt.R;

import java.util.List;
import java.util.Map;

/**
 * The photo grid of DescActivity: each photo is loaded from its photoUrl, and a tap opens it
 * through DescActivity.photoClick.
 */
public class DescImageAdapter extends BaseAdapter {
	private Context mContext;
	private List data;
	private ImageLoader imageLoader;

	public DescImageAdapter(Context context, List data, RequestQueue requestQueue) {
		this.mContext = context;
		this.data = data;
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
		imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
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
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_pm_grid_image, null);
		}
		final String photoUrl = ((Map) data.get(position)).get("photoUrl") + "";
		NetworkImageView image = (NetworkImageView) convertView.findViewById(R.id.image);
		image.setImageUrl(photoUrl, imageLoader);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DescActivity) mContext).photoClick(photoUrl);
			}
		});
		return convertView;
	}
}
