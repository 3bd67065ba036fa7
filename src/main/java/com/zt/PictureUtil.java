package com.zt;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * The picture work of the photo screens: where the camera writes, small bitmaps for previews,
 * the Base64 string the server and the viewers take, the gallery scan and the temp file.
 */
public class PictureUtil {

	/**
	 * The folder the screens create their camera files in (the app's own pictures folder, so the
	 * camera file needs no storage permission).
	 */
	public static File getAlbumDir() {
		File dir = App.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(App.getContext().getFilesDir(), Environment.DIRECTORY_PICTURES);
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * The picture at filePath, scaled down to about 480x800 for a preview.
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		return decodeScaled(filePath, 480, 800);
	}

	/**
	 * The picture at filePath, scaled down to about reqWidth x reqHeight and turned upright by
	 * its EXIF orientation, so a photo taken on its side shows the right way up.
	 */
	public static Bitmap getBitmapNotDegree(String filePath, int reqWidth, int reqHeight) {
		Bitmap bitmap = decodeScaled(filePath, reqWidth, reqHeight);
		if (bitmap == null) {
			return null;
		}
		int degree = readPictureDegree(filePath);
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * The picture at filePath, made small, as a Base64 JPEG string ("" when it can't be read).
	 */
	public static String bitmapToString(String filePath) {
		return bitmapToString(getSmallBitmap(filePath));
	}

	/**
	 * The bitmap as a Base64 JPEG string ("" for none).
	 */
	public static String bitmapToString(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Deletes the file made for a capture that was cancelled.
	 */
	public static void deleteTempFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Asks the media scanner to add the picture to the gallery.
	 */
	public static void galleryAddPic(Context context, String path) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(mediaScanIntent);
	}

	/**
	 * The file path behind a picture the gallery handed back (a content or file Uri), or null
	 * when the gallery gives none.
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		if ("file".equals(contentUri.getScheme())) {
			return contentUri.getPath();
		}
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor != null) {
			int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column >= 0 && cursor.moveToFirst()) {
				path = cursor.getString(column);
			}
			cursor.close();
		}
		return path;
	}

	private static Bitmap decodeScaled(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	private static int readPictureDegree(String filePath) {
		try {
			ExifInterface exif = new ExifInterface(filePath);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
