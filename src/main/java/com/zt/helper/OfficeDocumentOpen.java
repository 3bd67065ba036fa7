/*
 * Helpers for opening downloaded documents: downloadFile saves a URL's last path segment into a
 * fixed subfolder of external storage, or of the download cache directory when external storage is
 * not mounted, and skips the network when a file of that name already exists. The getFileIntent
 * variants rebuild a path in that same folder and wrap it in an ACTION_VIEW intent whose MIME type
 * comes from getOpenOfficeDocumentIntentType. isIntentAvailable checks whether an activity outside
 * one particular package can handle such an intent. Each method works out the folder again from
 * the current storage state, so a download and a later view intent point to the same file only
 * while that state is unchanged.
 */
package com.zt.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfficeDocumentOpen {

	public static String getOpenOfficeDocumentIntentType(String docTypeStr) {
		// 文件扩展名对应的 MIME 类型
		String docType = docTypeStr.toLowerCase();
		Map<String, String> map = new HashMap<String, String>();
		map.put("doc", "application/msword");
		map.put("docx", "application/msword");
		map.put("xls", "application/vnd.ms-excel");
		map.put("xlsx", "application/vnd.ms-excel");
		map.put("ppt", "application/vnd.ms-powerpoint");
		map.put("pptx", "application/vnd.ms-powerpoint");
		map.put("pdf", "application/pdf");
		map.put("txt", "text/plain");
		map.put("html", "text/html");
		map.put("chm", "application/x-chm");
		map.put("mp3", "audio/*");
		map.put("mp4", "video/*");
		map.put("jpg", "image/*");
		map.put("jpeg", "image/*");
		map.put("gif", "image/*");
		map.put("bmp", "image/*");
		map.put("png", "image/*");
		return map.get(docType);
	}

	/**
	 * Returns false when no activity resolves, or when the only matches come from the one package
	 * checked below.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		boolean result = true;
		int num = 0;
		PackageManager packageManager = context.getPackageManager();

		// 根据 Intent 对象的相关信息，得到可以响应该 Intent 的 Activity 清单
		List<ResolveInfo> apps = packageManager.queryIntentActivities(intent,
				PackageManager.GET_ACTIVITIES);

		for (int i = 0; i < apps.size(); i++) {
			ResolveInfo ri = apps.get(i);
			ActivityInfo ai = ri.activityInfo;
			if (ai.packageName.equals("com.tencent.mobileqq")) {
				// num is set to 1, not incremented, so that package subtracts one however many
				// entries it has: three matches with one from that package give 3 - 1 = 2 and
				// return true.
				num = 1;
			}
		}
		// 如果为false，说明用户的设备上暂时没有能处理该 Intent 的 Activity
		if ((apps.size() - num) <= 0) {
			result = false;
		}
		return result;
	}

	/**
	 * Targets the file named fileId + "." + fileType in the download folder, e.g. fileId "42" with
	 * fileType "pdf" gives .../42.pdf typed application/pdf. FLAG_ACTIVITY_NEW_TASK lets the
	 * intent be started from a context that is not an activity.
	 */
	public static Intent getFileIntent(String serverPathUri, String fileId,
			String fileType) {
		Intent intent = null;
		try {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String filePath = "";
			String downLoadFileSavePath = "";
			String sdpath = "";
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				sdpath = Environment.getExternalStorageDirectory() + "/";
				downLoadFileSavePath = sdpath + "FanJH" + "/";
			} else {
				sdpath = Environment.getDownloadCacheDirectory() + "/";
				downLoadFileSavePath = sdpath + "FanJH" + "/";
			}
			filePath = downLoadFileSavePath + fileId + "." + fileType;
			Uri uri = Uri.fromFile(new File(filePath));
			String intentTypeString = getOpenOfficeDocumentIntentType(fileType);
			// For an extension missing from the map the intent keeps no data or type, so it names
			// no file at all.
			if (intentTypeString != null) {
				intent.setDataAndType(uri, intentTypeString);
			}
		} catch (Exception e) {
			// Exceptions are only printed; the caller then gets the partly built intent, or null
			// if the constructor itself threw.
			e.printStackTrace();
		}
		return intent;
	}

	/**
	 * Same folder, naming and type rules as getFileIntent, taking only the id and the extension.
	 */
	public static Intent getFileIntentForHtml5(String fileId, String fileType) {
		Intent intent = null;
		try {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String filePath = "";
			String downLoadFileSavePath = "";
			String sdpath = "";
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				sdpath = Environment.getExternalStorageDirectory() + "/";
				downLoadFileSavePath = sdpath + "FanJH" + "/";
			} else {
				sdpath = Environment.getDownloadCacheDirectory() + "/";
				downLoadFileSavePath = sdpath + "FanJH" + "/";
			}
			filePath =  downLoadFileSavePath + fileId + "." + fileType;
			Uri uri = Uri.fromFile(new File(filePath));
			String intentTypeString = getOpenOfficeDocumentIntentType(fileType);
			if (intentTypeString != null) {
				intent.setDataAndType(uri, intentTypeString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return intent;
	}

	/**
	 * Here fileName is the whole file name and fileType only picks the MIME type, so fileName must
	 * already carry its extension.
	 */
	public static Intent getFileIntent1(String serverPathUri, String fileName,
			String fileType) {
		Intent intent = null;
		try {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String filePath = "";
			String downLoadFileSavePath = "";
			String sdpath = "";
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				sdpath = Environment.getExternalStorageDirectory() + "/";
				downLoadFileSavePath = sdpath + "FanJH" + "/";
			} else {
				sdpath = Environment.getDownloadCacheDirectory() + "/";
				downLoadFileSavePath = sdpath + "FanJH" + "/";
			}
			filePath =  downLoadFileSavePath
					+ fileName;
			Uri uri = Uri.fromFile(new File(filePath));
			String intentTypeString = getOpenOfficeDocumentIntentType(fileType);
			if (intentTypeString != null) {
				intent.setDataAndType(uri, intentTypeString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return intent;
	}

	public static void downloadFile(String urlStr) {
		// The saved name is everything after the last slash, e.g. a URL ending in /docs/report.doc
		// is stored as report.doc.
		String downloadFilename = urlStr.substring(urlStr.lastIndexOf("/") + 1);
		String downLoadFileSavePath = "";
		String sdpath = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			sdpath = Environment.getExternalStorageDirectory() + "/";
			downLoadFileSavePath = sdpath + "FanJH" + "/";
		} else {
			sdpath = Environment.getDownloadCacheDirectory() + "/";
			downLoadFileSavePath = sdpath + "FanJH" + "/";
		}
		File tmpDownloadedFile = new File(downLoadFileSavePath, downloadFilename);
		// An existing file of the same name counts as already downloaded, so no request is made.
		if (!tmpDownloadedFile.exists()) {// 判断该文件是否已经下载过
			File fileDir = new File(downLoadFileSavePath);
			if (!fileDir.exists()) {
				// Only the last folder level is created; if that fails, opening the output stream
				// below throws and the catch path runs.
				fileDir.mkdir();
			}
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(urlStr);
				conn = (HttpURLConnection) url
						.openConnection();
				// Blocking network I/O on the calling thread, which on Android must not be the
				// main thread.
				conn.connect();
				is = conn.getInputStream();
				File officeFile = new File(downLoadFileSavePath,
						downloadFilename);
				fos = new FileOutputStream(officeFile);
				byte[] buf = new byte[1024];
				int len = 0;
				// Copies in 1024-byte chunks until read returns -1 at end of stream, writing only
				// the len bytes actually read.
				while ((len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
				}
				fos.close();
				is.close();

			} catch (Exception e) {
				e.printStackTrace();
				// The stream is closed before the delete so the partial file is released; removing
				// it lets a later call download again instead of treating the fragment as
				// complete.
				closeQuietly(fos);
				tmpDownloadedFile.delete();
			} finally {
				// Closing an already closed stream again does no harm; the finally block also
				// disconnects in every path.
				closeQuietly(fos);
				closeQuietly(is);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	/**
	 * Close errors are printed, not thrown, and a null is ignored, so cleanup cannot mask the
	 * original outcome.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
