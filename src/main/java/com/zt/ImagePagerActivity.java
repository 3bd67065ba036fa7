/*
 * Shows a swipeable, zoomable gallery of network pictures with an "n/total" indicator. onCreate
 * reads the URL array and the start index and gives the pager an adapter over urls. A page-change
 * listener keeps the indicator in step with the page shown. The adapter makes one PhotoView per
 * page and asks Volley for its bitmap, sized to the screen. Tap, back and home all go through
 * close, which takes the screen off App's list before finishing.
 */
package com.zt;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.zt.base.BaseActivity;
import com.zt.base.VolleySingleton;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pages through the pictures whose full URLs come in the "images" extra (String[]), starting at
 * "image_index" (0 when absent); each picture zooms, and a tap, home or back closes the screen.
 */
public class ImagePagerActivity extends BaseActivity {

	private String[] urls;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager_activity);
		urls = getIntent().getStringArrayExtra("images");
		// A missing extra becomes an empty array, so getCount and the indicator see zero pages
		// rather than null.
		if (urls == null) {
			urls = new String[0];
		}
		int index = getIntent().getIntExtra("image_index", 0);

		indicator = (TextView) findViewById(R.id.indicator);
		HackyViewPager pager = (HackyViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// setCurrentItem clamps the index to the pages there are, so index 7 with 3 URLs shows
		// page 3. It reports only a change of page, so staying on page 0 would leave the indicator
		// unset without the call below.
		pager.setCurrentItem(index);
		showIndicator(pager.getCurrentItem());
	}

	private void showIndicator(int position) {
		// position counts from 0, so the second of 5 pages reads 2/5; with no pictures the text is
		// empty.
		indicator.setText(urls.length == 0 ? "" : (position + 1) + "/" + urls.length);
	}

	private void close() {
		App.getInstance().popActivity();
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			close();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its PhotoView itself, as instantiateItem returns it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final PhotoView photoView = new PhotoView(ImagePagerActivity.this);
			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					close();
				}
			});
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			DisplayMetrics screen = getResources().getDisplayMetrics();
			// The bitmap is decoded no larger than the screen, in RGB_565 with no alpha, to save
			// memory. Volley runs the callback later on the main thread, which fills the view.
			VolleySingleton.getInstance(ImagePagerActivity.this).addToRequestQueue(new ImageRequest(urls[position],
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							photoView.setImageBitmap(response);
						}
					}, screen.widthPixels, screen.heightPixels, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(ImagePagerActivity.this, "图片加载失败", Toast.LENGTH_SHORT).show();
						}
					}));
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
