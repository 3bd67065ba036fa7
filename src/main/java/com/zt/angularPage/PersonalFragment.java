/*
 * Hosts a JavaScript-enabled WebView that shows the personal page and picks its path from the
 * application base URL, with a loading overlay until progress reaches 90. The page talks to native
 * code only through JavaScript alerts: onJsAlert confirms each alert, then reads its text as a
 * command. A command can clear the cache, exit the app, copy text to the clipboard, open an Office
 * document, or fetch a login session over Volley and then start a native activity. callGoBack runs
 * the page's callGoBack function and exits through MainActivity unless the reply contains
 * "callGoBack-true". onCreateView must run first, since it sets rootView, the WebView and the
 * parent activity that the other methods use.
 */
package com.zt.angularPage;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.zt.App;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.helper.OfficeDocumentOpen;
import com.zt.main.MainActivity;
import com.zt.marketinfo.MarketInfoActivity;
import com.zt.reportManage.ReportManageJqueryMobileActivity;
import com.zt.transfUupgrading.TransfUpgradingActivity;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"InflateParams", "HandlerLeak", "SetJavaScriptEnabled"})
public class PersonalFragment extends H5BaseFragment {

	// Inflated layout; initWebView looks up the WebView in it, so it must be set before
	// initWebView runs.
	View rootView = null;

	private WebView mWebView;
	private ProgressBar mProgressBar;
	private View mLoadingView;
	// The host is cast to MainActivity, so attaching this fragment to any other activity throws
	// ClassCastException here.
	private MainActivity parentActivi;
	// Cleared once progress reaches 90, so any later progress below 90 no longer brings the bar
	// back.
	private Boolean showProgressBar = true;
	private String baseUrl = "";

	public static PersonalFragment newInstance() {
		PersonalFragment fragment = new PersonalFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_costnewpage, null);
		mProgressBar = (ProgressBar) rootView
				.findViewById(R.id.progressBarCost);
		parentActivi = (MainActivity) getActivity();

		// initWebView must come before showEmptyPage, because showEmptyPage adds the loading
		// overlay into mWebView.
		initWebView();
		showEmptyPage();
		mProgressBar.setVisibility(View.VISIBLE);

		App application = (App) getActivity().getApplication();
		baseUrl = application.getBaseUrl();
		// A base URL containing this marker loads the "/Pad/" path; any other base URL loads
		// "/PadIP/". Both use the same hash route.
		if (baseUrl.contains("zjzhongtian")) {
			mWebView.loadUrl(baseUrl + "/Pad/#/personal-2021");
		} else {
			mWebView.loadUrl(baseUrl + "/PadIP/#/personal-2021");
		}
		return rootView;
	}

	private void initWebView() {

		mWebView = (WebView) rootView.findViewById(R.id.webViewCost);
		WebSettings webSettings = mWebView.getSettings();
		// 设置 webview 缓存模式
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		// 支持js代码
		webSettings.setJavaScriptEnabled(true);
		// 支持通过JS打开新窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 提高渲染的优先级
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// 加载图片
		webSettings.setLoadsImagesAutomatically(true);

		// 是否支持缩放
		webSettings.setSupportZoom(true);
		// 将图片调整到合适webview大小
		webSettings.setUseWideViewPort(true);

		// 启用内置缩放，但不显示缩放按钮
		webSettings.setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);

		mWebView.requestFocus();
		// 设置滚动条不显示
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		// Loading the URL in the same view and returning true keeps every link navigation inside
		// this WebView.
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

		});

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// At 90 or above, both the bar and the overlay are hidden. Below 90, progress is
				// shown only while showProgressBar is still true.
				if (newProgress >= 90) {
					mProgressBar.setVisibility(View.GONE);
					mLoadingView.setVisibility(View.GONE);
					showProgressBar = false;
				} else {
					if (showProgressBar) {
						mProgressBar.setProgress(newProgress);
						mProgressBar.setVisibility(View.VISIBLE);
					}
				}

			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {

				// Confirming first lets the page's alert call return at once, and returning true
				// below means no native dialog is shown.
				result.confirm();

				if (message.equalsIgnoreCase("clearCache")) {
					mWebView.clearCache(true);
				}

				// Any reply other than "callGoBack-true", such as "callGoBack-false", exits the
				// app. This is how the callGoBack reply arrives below SDK 18.
				if (message.contains("callGoBack-")) {
					if (!message.contains("callGoBack-true")) {
						Log.e(">>>>>>>>>>>>>>>>>>>1", "提示退出");
						parentActivi.exitSystemForApp();
					}
				}

				if (message.contains("!")) {
					// A limit of -1 keeps trailing empty strings, so "ClipboardContent!" gives
					// ["ClipboardContent", ""] and msg[1] exists whenever the message contains
					// "!".
					String[] msg = message.split("!", -1);
					// Only the text between the first and second "!" is copied, so
					// "ClipboardContent!a!b" copies "a". Returning here skips every other command.
					if (msg[0].equals("ClipboardContent")) {
						Log.i("ClipboardContent", msg[1]);
						ClipboardManager cm = (ClipboardManager) parentActivi
								.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData mClipData = ClipData.newPlainText("Label",
								msg[1] + "");
						cm.setPrimaryClip(mClipData);
						return true;
					}

					// Navigation commands are matched on the second field, e.g.
					// "x!transformation". Each posts userLoginForAPP for the current user and
					// stores the sessionId from the JSON reply before starting its activity. A
					// reply that is not JSON or has no sessionId returns without navigating, and
					// the error listener is null.
					if (msg[1].equals("transformation")) {
						BaseStringRequest request = new BaseStringRequest(
								Method.POST,
								LoginData.getServerName()
										+ "/orghr.do?method=userLoginForAPP&userId="
										+ LoginData.getUserId(),
								new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										JSONObject jsonObj = null;
										String sessionId = "";
										try {
											jsonObj = new JSONObject(response);
										} catch (JSONException e) {
											e.printStackTrace();
											return;
										}
										try {
											sessionId = jsonObj
													.getString("sessionId");
										} catch (JSONException e) {
											e.printStackTrace();
											return;
										}

										LoginData.setLoginSessionId(sessionId);

										Intent intent = new Intent(
												getContext(),
												TransfUpgradingActivity.class);
										startActivity(intent);

									}
								}, null);

						Context context = getContext();
						VolleySingleton.getInstance(context).addToRequestQueue(
								request);

					}

					// Same login request as above, but it opens MarketInfoActivity.
					if (msg[1].equals("marketinfo")) {
						BaseStringRequest request = new BaseStringRequest(
								Method.POST,
								LoginData.getServerName()
										+ "/orghr.do?method=userLoginForAPP&userId="
										+ LoginData.getUserId(),
								new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										JSONObject jsonObj = null;
										String sessionId = "";
										try {
											jsonObj = new JSONObject(response);
										} catch (JSONException e) {
											e.printStackTrace();
											return;
										}
										try {
											sessionId = jsonObj
													.getString("sessionId");
										} catch (JSONException e) {
											e.printStackTrace();
											return;
										}

										LoginData.setLoginSessionId(sessionId);

										Intent intent = new Intent(
												getContext(),
												MarketInfoActivity.class);
										startActivity(intent);

									}
								}, null);

						Context context = getContext();
						VolleySingleton.getInstance(context).addToRequestQueue(
								request);
					}

					// Same login request again, opening ReportManageJqueryMobileActivity.
					if (msg[1].equals("report")) {
						BaseStringRequest request = new BaseStringRequest(
								Method.POST,
								LoginData.getServerName()
										+ "/orghr.do?method=userLoginForAPP&userId="
										+ LoginData.getUserId(),
								new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										JSONObject jsonObj = null;
										String sessionId = "";
										try {
											jsonObj = new JSONObject(response);
										} catch (JSONException e) {
											e.printStackTrace();
											return;
										}
										try {
											sessionId = jsonObj
													.getString("sessionId");
										} catch (JSONException e) {
											e.printStackTrace();
											return;
										}

										LoginData.setLoginSessionId(sessionId);

										Intent intent = new Intent(
												getContext(),
												ReportManageJqueryMobileActivity.class);
										startActivity(intent);

									}
								}, null);

						Context context = getContext();
						VolleySingleton.getInstance(context).addToRequestQueue(
								request);
					}

					if (msg[0].equals("openOffice")) {

						String fileUrl = msg[1];
						int dot, line, len;
						try {
							dot = fileUrl.lastIndexOf(".");
							line = fileUrl.lastIndexOf("/");
							len = fileUrl.length();
							String docType = fileUrl.substring(dot + 1, len);
							String fileId = fileUrl.substring(line + 1, dot);
							Log.i("type doc", fileUrl);
							Log.i("type", fileId + "." + docType);

							// A null intent means no intent could be built for this docType.
							// Otherwise the URL, the intent and handler_office go to
							// startOfficeDownload.
							attachmentIntent = OfficeDocumentOpen
									.getFileIntentForHtml5(fileId, docType);
							if (attachmentIntent != null) {
								startOfficeDownload(fileUrl, attachmentIntent, handler_office);
							} else {
								Toast.makeText(getActivity(), "无法打开该文档，请安装WPS软件",
										Toast.LENGTH_LONG).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "无法打开该文档，请安装WPS软件",
									Toast.LENGTH_LONG).show();
						}

					}

				}

				if (message.contains("takephoto")) {

				}

				return true;
			}

		});

	}

	// The overlay is inflated only once and inserted as child 0 of the WebView, filling it;
	// onProgressChanged hides it rather than removing it.
	private void showEmptyPage() {
		if (mLoadingView == null) {
			mLoadingView = View.inflate(getContext(), R.layout.loading_page,
					null);
		}

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mWebView.addView(mLoadingView, 0, layoutParams);
	}

	@SuppressLint("NewApi")
	@Override
	public void callGoBack() {
		// Below SDK 18, the result is routed through alert(callGoBack()), so onJsAlert handles the
		// reply. Otherwise the reply reaches onReceiveValue as a JSON-encoded string, which is why
		// contains is used instead of equals.
		if (Build.VERSION.SDK_INT < 18) {
			Log.e(">>>>go < 18", "javascript:callGoBack()");
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:alert(callGoBack())");
					Log.e(">>>>>>>>>>>>>>>>>>>", "javascript:callGoBack()");
				}
			});
		} else {
			Log.e(">>>>go >= 18", "javascript:callGoBack()");
			mWebView.evaluateJavascript("javascript:callGoBack()",
					new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {
							Log.e(">>>>>>>>>>>>>>>>>>>", "javascript:callGoBack():value:" + value);

							if (!value.contains("callGoBack-true")) {
								Log.e(">>>>>>>>>>>>>>>>>>>2", "提示退出");
								parentActivi.exitSystemForApp();
							}
						}
					});
		}
	}

	@Override
	public WebView getFragmentWebView() {
		return mWebView;
	}

	// Set by the openOffice command and null until then.
	private Intent attachmentIntent = null;
	// The Handler is bound to the looper of the thread that constructs the fragment. It only logs
	// the bundle's "value" and starts msg.obj as an Intent. Any failure, including no app able to
	// handle it, shows the same toast.
	private Handler handler_office = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);

			try {

				getActivity().startActivity((Intent) msg.obj);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "无法打开该文档，请安装WPS软件",
						Toast.LENGTH_LONG).show();
			}

		}
	};

}
