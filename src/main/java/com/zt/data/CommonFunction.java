/*
 * Sends HTTP POST requests carrying a JSESSIONID cookie and turns failures into pop-up dialogs,
 * alongside a few device and menu helpers. sendRequest puts the parameters in the URL and post
 * sends them as a UTF-8 form body; both return the response text, or "failure" on a non-200
 * status, a caught exception or a body that marks the session as expired. Each dialog is shown
 * from its own new thread that prepares a Looper, builds the dialog on App.getContext() as a
 * system-alert window, and loops until quitLooperOnDismiss quits that Looper when the dialog
 * closes.
 */
package com.zt.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.zt.App;
import com.zt.LoginActivity;
import com.zt.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class CommonFunction {

	/**
	 * Builds the URL by adding '&' and then key=value& for each entry, encoding values as UTF-8
	 * and turning null into an empty string, and then drops the final character. Example:
	 * request_url "base" with {k: "a b"} gives "base&k=a+b&", trimmed to "base&k=a+b"; with an
	 * empty map only the first '&' is added and then removed, leaving "base".
	 */
	public String sendRequest(String request_url,
			Map<String, String> par, String sessionid) throws Exception {
		StringBuilder sb = new StringBuilder(request_url);
		sb.append('&');
		for (Entry<String, String> entry : par.entrySet()) {
			String entstr = entry.getValue();
			if (entstr == null) {
				entstr = "";
			}
			sb.append(entry.getKey()).append('=')
					.append(URLEncoder.encode(entstr, "utf-8")).append('&');
		}
		sb.deleteCharAt(sb.length() - 1);
		HttpParams httpParameters = new BasicHttpParams();
		// Connect and read timeouts are 30 seconds each, half of what post uses.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
		DefaultHttpClient hClient = new DefaultHttpClient(httpParameters);
		String retStr = "failure";
		try {
			HttpPost postMethod = new HttpPost(new URI(sb.toString()));
			// 设置cookie
			postMethod.setHeader("Cookie", "JSESSIONID=" + sessionid);
			HttpResponse response = hClient.execute(postMethod);

			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				retStr = EntityUtils.toString(entity);
				// A 13-character body whose characters 2 to 6 are "login" and whose character 10
				// is "N" marks an expired session; the length test comes first so the substrings
				// stay in range. Any other body, including that shape with another letter at 10,
				// is returned as read.
				if (retStr.length() == 13 && retStr.substring(2, 7).equals("login")) {
					// session失效
					if (retStr.substring(10, 11).equals("N")) {
						sessionTimeOut();
						retStr = "failure";
					}
				}
				
			} else {
				// 无服务器响应
				noResponse();
			}
		} catch (Exception e) {
			// Errors raised before the body is read, such as a bad URI or a timeout, show the
			// no-response dialog and leave retStr as "failure".
			noResponse();
			e.printStackTrace();
		} finally {
			// Each call builds its own client, so shutting down its connection manager here
			// releases that client's connections whether the request worked or not.
			hClient.getConnectionManager().shutdown();
		}
		return retStr;
	}

	/**
	 * 会话时间超时
	 */
	public void sessionTimeOut() {
		// Looper.prepare gives this new thread the message queue a dialog needs, and Looper.loop
		// blocks until quitLooperOnDismiss quits it, so the thread ends only after the dialog is
		// dismissed.
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				showComTimeoutDialog(App.getContext());
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 提示对话框
	 */
	public void showComTimeoutDialog(final Context context) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("提示");
		View timeoutLayoutDialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_timeout, null);
		dialog.setView(timeoutLayoutDialogView);
		dialog.setNegativeButton("关闭", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// FLAG_ACTIVITY_NEW_TASK is required because the context passed in may not be an
				// Activity; LoginActivity is started before App.getInstance().exit() is called.
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(context, LoginActivity.class);
				context.startActivity(intent);
				App.getInstance().exit();
			}
		});
		AlertDialog d = dialog.create();
		// TYPE_SYSTEM_ALERT lets the window be added without an Activity token, so the dialog can
		// show from a context that is not an Activity.
		d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// Without this listener the helper thread's Looper.loop would never return after the
		// dialog closes.
		quitLooperOnDismiss(d);
		d.show();
	}

	/**
	 * 无权限显示
	 */
	public void noPermision() {
		// Same thread-and-Looper pattern as sessionTimeOut; post calls it when the body reports
		// missing permissions.
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				showNoPermisionDialog(App.getContext());
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 无权限提示对话框
	 */
	public void showNoPermisionDialog(final Context context) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("提示");

		// Uses a plain message instead of an inflated layout, and the close button only dismisses.
		dialog.setMessage("您没有该操作的权限");
		dialog.setNegativeButton("关闭", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog d = dialog.create();
		d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		quitLooperOnDismiss(d);
		d.show();
	}

	/**
	 * 无服务器响应
	 */
	public void noResponse() {
		// Both request methods call this on a non-200 status or a caught exception.
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				showComNoresponseDialog(App.getContext());
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 服务无响应
	 */
	public void showComNoresponseDialog(final Context context) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("提示");
		View noresponseLayoutDialogView = LayoutInflater.from(context)
				.inflate(R.layout.dialog_noresponse, null);
		dialog.setView(noresponseLayoutDialogView);
		dialog.setNegativeButton("关闭", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog d = dialog.create();
		d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		quitLooperOnDismiss(d);
		d.show();
	}

	/**
	 * Quits the current thread's Looper when the dialog is dismissed, ending the threads started
	 * by sessionTimeOut, noPermision and noResponse. It does nothing on the main thread, whose
	 * Looper the platform forbids quitting, or on a thread with no Looper.
	 */
	private void quitLooperOnDismiss(AlertDialog d) {
		final Looper looper = Looper.myLooper();
		if (looper == null || looper == Looper.getMainLooper()) {
			return;
		}
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				looper.quit();
			}
		});
	}

	/**
	 * 显示菜单图标
	 */
	public void setMenuIconVisible(Menu menu, boolean show)
			throws NoSuchMethodException, ClassNotFoundException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		// Works only when menu is an instance of the internal MenuBuilder class; otherwise invoke
		// throws IllegalArgumentException, and every reflection failure passes to the caller.
		Class<?> clazz = Class.forName("com.android.internal.view.menu.MenuBuilder");
		Method m = clazz.getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
		m.setAccessible(true);
		m.invoke(menu, show);
	}

	@SuppressWarnings("unused")
	public void setActionBarMenuVisible(final Context context) {
		ViewConfiguration mconfig = ViewConfiguration.get(context);
		try {
			// Sets the private sHasPermanentMenuKey flag to false so the framework acts as if
			// there were no hardware menu key; reflection failures are only printed and leave the
			// setting unchanged.
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(mconfig, false);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 该方法用于检查手机网络是否可用
	 * 
	 * @return true可用 false不可用
	 */
	public boolean isNetworkConnected(Context context) {
		// A null context or no active network gives false; otherwise the result is isAvailable()
		// of the active network.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 提交
	 */
	public String post(String actionUrl, Map<String, Object> params,
			String sessionid) throws Exception {

		// Unlike sendRequest, parameters go in a UTF-8 form body and both timeouts are 60 seconds.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 60 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 60 * 1000);
		// 实例化DefaultHttpClient
		DefaultHttpClient hClient = new DefaultHttpClient(httpParameters);
		String retStr = "failure";
		try {
			HttpPost postMethod = new HttpPost(new URI(actionUrl));
			// 设置cookie
			postMethod.setHeader("Cookie", "JSESSIONID=" + sessionid);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			for (Entry<String, Object> entry : params.entrySet()) {
				Object value = entry.getValue();
				// A null value becomes an empty string, so every key is still sent.
				String entstr = value == null ? null : value.toString();
				if (entstr == null)
					entstr = "";
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(),
						entstr));
			}
			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse response = hClient.execute(postMethod);
			
			// 判断是否请求成功
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				retStr = EntityUtils.toString(entity);
				// Two bodies are recognised by exact length: the 13-character expired-session one,
				// as in sendRequest, and a 23-character one whose characters 2 to 4 are "msg" and
				// 8 to 20 are "nopermissions", which shows the permission dialog and returns
				// "nopermision".
				if (retStr.length() == 13) {
					if (retStr.substring(2, 7).equals("login")) {
						// session失效
						if (retStr.substring(10, 11).equals("N")) {
							sessionTimeOut();
							retStr = "failure";
						}
					}
				} else if (retStr.length() == 23) {
					if (retStr.substring(2, 5).equals("msg")) {
						if (retStr.substring(8, 21).equals("nopermissions")) {
							noPermision();
							retStr = "nopermision";
						}
					}
				}
			} else {
				// 无服务器响应
				noResponse();
			}
		} catch (ConnectTimeoutException e) {
			noResponse();
			e.printStackTrace();
		} catch (Exception e) {
			noResponse();
			e.printStackTrace();
		} finally {
			hClient.getConnectionManager().shutdown();
		}
		return retStr;
	}

}
