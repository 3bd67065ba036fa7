/*
 * Picks a photo from the camera or the gallery and returns its file path. For the camera,
 * takePhoto first builds a timestamped path in the album folder, keeps it in mCurrentPhotoPath and
 * asks the camera to write there; onSaveInstanceState and onCreate carry that path across a
 * rebuild. onActivityResult adds a taken photo to the gallery and returns it, deletes the file on
 * cancel, and turns a gallery pick into a file path.
 */
package com.zt.pm2.branchPredictionrisk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.zt.App;
import com.zt.PictureUtil;
import com.zt.R;
import com.zt.base.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lets the user take a picture with the camera or pick one from the gallery, and hands its file
 * path back in the "photo_path" extra with RESULT_OK. 取消 (or back) returns RESULT_CANCELED.
 */
public class SelectPicActivity extends BaseActivity {

	/**
	 * Request codes that onActivityResult uses to tell the camera result from the gallery result.
	 */
	static final int REQUEST_TAKE_PHOTO = 0;
	static final int REQUEST_TAKE_GALLERY = 1;

	/** The file the camera writes to, made before the camera starts. */
	private String mCurrentPhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target path if the system rebuilt this activity while the camera app
		// was in front; without it the result would arrive with a null path.
		if (savedInstanceState != null) {
			mCurrentPhotoPath = savedInstanceState.getString("current_photo_path");
		}
		setContentView(R.layout.select_pic_activity);
		findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		findViewById(R.id.btn_pick_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent getAlbum = new Intent(Intent.ACTION_PICK);
				getAlbum.setType("image/*");
				startActivityForResult(getAlbum, REQUEST_TAKE_GALLERY);
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

	private void takePhoto() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Stops before building a path when no app takes the capture intent, so mCurrentPhotoPath
		// is left unchanged.
		if (takePictureIntent.resolveActivity(getPackageManager()) == null) {
			Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
			return;
		}
		// The pattern has second resolution; new File only forms the path, and the file itself
		// comes from the camera writing to it.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File image = new File(PictureUtil.getAlbumDir(), "pic_" + timeStamp + ".jpg");
		mCurrentPhotoPath = image.getAbsolutePath();
		// A file Uri tells the camera where to write, so the result is read from the kept path
		// rather than from the returned intent.
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
		startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("current_photo_path", mCurrentPhotoPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {
				PictureUtil.galleryAddPic(this, mCurrentPhotoPath);
				returnPhoto(mCurrentPhotoPath);
			} else {
				// Any camera result but RESULT_OK discards the file at the prepared path.
				PictureUtil.deleteTempFile(mCurrentPhotoPath);
			}
		} else if (requestCode == REQUEST_TAKE_GALLERY && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			// A null path shows a toast and leaves this screen open; a cancelled pick or missing
			// data does nothing at all.
			String path = PictureUtil.getRealPathFromURI(this, data.getData());
			if (path == null) {
				Toast.makeText(this, "无法读取该图片", Toast.LENGTH_SHORT).show();
			} else {
				returnPhoto(path);
			}
		}
	}

	private void returnPhoto(String path) {
		Intent intent = new Intent();
		intent.putExtra("photo_path", path);
		setResult(RESULT_OK, intent);
		close();
	}

	private void close() {
		// Both results and 取消 go through here, so popping from the App stack and finishing happen
		// together.
		App.getInstance().popActivity();
		finish();
	}
}
