package com.zt.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.zt.App;
import com.zt.PictureUtil;
import com.zt.R;
import com.zt.data.LoginData;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shows one picture full screen, zoomable: "photoPath" is an absolute address (fetched as it
 * is), a path on the server (loaded from LoginData's server) when "isNetworkImage" is true, or
 * else a local file (a photo just taken or picked). A tap, home or back closes it.
 */
public class PhotoCheckActivity extends BaseActivity {

	private PhotoView photoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_check_activity);
		photoView = (PhotoView) findViewById(R.id.photoView);
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				close();
			}
		});

		String photoPath = getIntent().getStringExtra("photoPath");
		DisplayMetrics screen = getResources().getDisplayMetrics();
		boolean absolute = photoPath != null && photoPath.matches("https?://.*");
		if (absolute || getIntent().getBooleanExtra("isNetworkImage", false)) {
			VolleySingleton.getInstance(this).addToRequestQueue(new ImageRequest(absolute ? photoPath : LoginData.getServerName() + photoPath,
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							photoView.setImageBitmap(response);
						}
					}, screen.widthPixels, screen.heightPixels, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(PhotoCheckActivity.this, "图片加载失败", Toast.LENGTH_SHORT).show();
						}
					}));
		} else {
			Bitmap bitmap = PictureUtil.getBitmapNotDegree(photoPath, screen.widthPixels, screen.heightPixels);
			if (bitmap != null) {
				photoView.setImageBitmap(bitmap);
			} else {
				Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
			}
		}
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
}
