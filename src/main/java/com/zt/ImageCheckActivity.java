/*
 * A full-screen viewer for one image that arrives as a Base64 string in the "bitmapBase" intent
 * extra. The string is decoded to bytes, then to a Bitmap, and placed in a zoomable PhotoView. A
 * tap on the image, the action-bar home item and the back key each pop the activity from App's
 * stack and finish it.
 */
package com.zt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.zt.base.BaseActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageCheckActivity extends BaseActivity {
	private String bitmapBase ;
	private PhotoView photoImage;
	private PhotoViewAttacher mAttacher;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_projectcheck_list_problem_photo);
		photoImage = (PhotoView) findViewById(R.id.photoImage);
		bitmapBase = getIntent().getStringExtra("bitmapBase");
		// The extra must be present, because a null string fails here at getBytes. Base64.DEFAULT
		// accepts line breaks inside the encoded text.
		InputStream descPhotoStream = new ByteArrayInputStream(Base64.decode(bitmapBase.getBytes(),Base64.DEFAULT));
				// decodeStream returns null for bytes that are not a supported image format, which
				// leaves the view empty instead of failing.
				Bitmap descPhotoBitmap = BitmapFactory.decodeStream(descPhotoStream);
		
				photoImage.setImageBitmap(descPhotoBitmap);
				photoImage.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

					@Override
					public void onViewTap(View view, float x, float y) {
						App.getInstance().popActivity();
						ImageCheckActivity.this.finish();
					}
				});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			App.getInstance().popActivity();
			this.finish();
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			App.getInstance().popActivity();
			this.finish();
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
}
