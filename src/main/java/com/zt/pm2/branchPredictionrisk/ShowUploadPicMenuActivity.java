/*
 * Shows one photo in a zoomable PhotoView, decoded from a Base64 string in the intent. An openFlg
 * of imgReform picks the after-rectification photo and its title; any other value, or none, picks
 * the problem photo.
 */
package com.zt.pm2.branchPredictionrisk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;

import com.zt.base.BaseActivity;

import uk.co.senab.photoview.PhotoView;

/**
 * 查看问题照片或整改后照片：照片以Base64字符串传入，可缩放查看
 */
public class ShowUploadPicMenuActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String imgStr;
		if ("imgReform".equals(intent.getStringExtra("openFlg"))) {
			setTitle("整改后照片");
			imgStr = intent.getStringExtra("imgReformStr");
		} else {
			setTitle("问题照片");
			imgStr = intent.getStringExtra("imgProblemStr");
		}
		PhotoView photoView = new PhotoView(this);
		// Null or empty text leaves the view blank, and decodeByteArray returns null for bytes
		// that are not an image, which also leaves it blank.
		if (imgStr != null && !"".equals(imgStr)) {
			byte[] bytes = Base64.decode(imgStr, Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			photoView.setImageBitmap(bitmap);
		}
		setContentView(photoView);
	}
}
