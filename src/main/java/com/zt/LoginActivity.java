/*
 * Logs the user in and hands over to the main screen. onCreate fills the user and server fields
 * from the "login" preferences. login checks and saves them, then posts the form through the
 * shared OkHttp client. The answer arrives on a worker thread, and showAnswer moves it to the UI
 * thread. There a non-empty sessionId fills LoginData and App's base URL before MainActivity
 * starts and this screen finishes.
 */
package com.zt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zt.angularPage.OKHttp3Helper;
import com.zt.base.Util;
import com.zt.data.LoginData;
import com.zt.main.MainActivity;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 登录：用户名、密码和服务器地址（保存在本机的设置）
 */
public class LoginActivity extends Activity {

	private EditText editTextUserId;
	private EditText editTextPassword;
	private EditText editTextServer;
	private HkDialogLoading alert;
	private SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		// Registered here because this class extends Activity, not BaseActivity, so App.exit() can
		// still end it.
		App.getInstance().addActivity(this);
		alert = new HkDialogLoading(this);
		settings = getSharedPreferences("login", MODE_PRIVATE);
		editTextUserId = (EditText) findViewById(R.id.editTextUserId);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);
		editTextServer = (EditText) findViewById(R.id.editTextServer);
		editTextUserId.setText(settings.getString("userId", ""));
		editTextServer.setText(settings.getString("serverName", ""));
		Button buttonLogin = (Button) findViewById(R.id.buttonLogin);
		buttonLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		final String userId = editTextUserId.getText().toString().trim();
		final String password = editTextPassword.getText().toString();
		String server = editTextServer.getText().toString().trim();
		if (userId.length() == 0 || password.length() == 0 || server.length() == 0) {
			Toast.makeText(this, "请输入用户名、密码和服务器地址", Toast.LENGTH_SHORT).show();
			return;
		}
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		final String serverName = server;
		// Saved before the request, so the fields come back next time even if the login fails; the
		// password is not stored in the preferences.
		settings.edit().putString("userId", userId).putString("serverName", serverName).commit();
		alert.show();
		Request request;
		try {
			// OkHttp's url() throws IllegalArgumentException for a string it can't parse as an
			// http or https URL, so that case ends here with no request sent.
			request = new Request.Builder()
					.url(serverName + "/orghr.do?method=userLoginForAPP")
					.post(new FormBody.Builder().add("userId", userId).add("password", password).build())
					.build();
		} catch (IllegalArgumentException e) {
			alert.dismiss();
			Toast.makeText(this, "服务器地址无效，请以 http:// 或 https:// 开头", Toast.LENGTH_SHORT).show();
			return;
		}
		OKHttp3Helper.getOKHttp3Client().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				showAnswer(null, serverName, userId, password);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// A non-2xx status counts as no answer, the same as a network failure. Closing the
				// response frees its connection.
				String body = response.isSuccessful() ? response.body().string() : null;
				response.close();
				showAnswer(body, serverName, userId, password);
			}
		});
	}

	private void showAnswer(final String body, final String serverName, final String userId,
			final String password) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alert.dismiss();
				if (body == null) {
					Toast.makeText(LoginActivity.this, "服务器无响应，请检查服务器地址", Toast.LENGTH_SHORT).show();
					return;
				}
				Map<String, Object> answer = Util.getMapForJson(body);
				// A null map, or a missing or empty sessionId, is shown as a wrong user name or
				// password.
				Object sessionId = answer == null ? null : answer.get("sessionId");
				if (sessionId == null || sessionId.toString().length() == 0) {
					Toast.makeText(LoginActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
					return;
				}
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				LoginData.setServerName(serverName);
				// The same address goes to LoginData's server name and base URL and to App. Other
				// screens build their request and page addresses from these.
				LoginData.setBaseUrl(serverName);
				LoginData.setUserId(userId);
				LoginData.setPassword(password);
				if (answer.get("userName") != null) {
					LoginData.setUserName(answer.get("userName").toString());
				}
				LoginData.setLoginSessionId(sessionId.toString());
				LoginData.setDisplayWidth(metrics.widthPixels);
				LoginData.setDisplayHeight(metrics.heightPixels);
				App.getInstance().setBaseUrl(serverName);
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				finish();
			}
		});
	}
}
