/*
 * Hosts a web page in a WebView and turns the page's JavaScript alert() messages into native
 * actions: clearing the cache, exiting the app, copying to the clipboard, opening other screens
 * after a fresh login, opening office attachments and taking a photo. A photo goes from camera or
 * album to a crop step, then to a multipart upload through the shared OkHttp client. The upload
 * result reaches MainActivityHandler, which shows a toast and calls the page's refresh function.
 * Calls from native code into the page go through callGoBack and callProcessPhotoRefresh.
 * onCreateView must run first, since it creates the WebView, the loading overlay and the host
 * activity reference that the callbacks use.
 */
package com.zt.angularPage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "HandlerLeak", "SetJavaScriptEnabled", "SdCardPath" })
public class CostFragment extends H5BaseFragment {

	View rootView = null;

	private WebView mWebView;
	private ProgressBar mProgressBar;

	// Turns false once a page reaches 90% and never goes back to true, so later navigations in the
	// same WebView never show the progress bar again.
	private Boolean showProgressBar = true;

	// Request codes given to startActivityForResult; onActivityResult uses them to tell the
	// camera, album and crop results apart.
	private int CAMERA_RESULT_CODE = 100;
	private int ALBUM_RESULT_CODE = 101;
	private int CROP_RESULT_CODE = 102;
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
	// File name in the external storage root that the camera writes to and that onActivityResult
	// reads back before cropping.
	private String imgName = "temp.jpg";
	// The crop step writes its output here, and saveImgFromCameraAlbum uploads the file at this
	// same path, so both steps must keep pointing at this one location.
	Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
	private MainActivity parentActivi;

	// Set from the takephoto alert and sent as the parentId form field with the uploaded photo.
	private String parentId;
	private OkHttpClient client = OKHttp3Helper.getOKHttp3Client();
	private MainActivityHandler handler = new MainActivityHandler();

	private String baseUrl = "";

	private Intent attachmentIntent = null;// 文件intent
	// Receives the message that startOfficeDownload sends once the download ends; msg.obj is the
	// viewer intent, and if starting it throws, a toast says the document cannot be opened.
	private Handler handler_office = new Handler() {
		@Override
		public void handleMessage(Message msg) { // 处理接收到的各个Message对象
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			try {
				getActivity().startActivity((Intent) msg.obj);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "无法打开该文档，请安装WPS软件", Toast.LENGTH_LONG).show();
			}
		}
	};

	public static CostFragment newInstance() {
		CostFragment fragment = new CostFragment();

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_costnewpage, null);

		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBarCost);
		// The cast assumes the host is MainActivity; the alert callbacks use it to exit the app
		// and to reach the clipboard service.
		parentActivi = (MainActivity) getActivity();
		initWebView();

		// The overlay must exist before loading starts, because onProgressChanged hides
		// mLoadingView without a null check.
		showEmptyPage();
		mProgressBar.setVisibility(View.VISIBLE);
		App application = (App) getActivity().getApplication();
		baseUrl = application.getBaseUrl();

		// The page path depends on the host: base URLs that contain this marker load /Pad/, all
		// others load /PadIP/, and both open the marketmain2021 route.
		if (baseUrl.contains("zjzhongtian")) {
			mWebView.loadUrl(baseUrl + "/Pad/#/marketmain2021");
		} else {
			mWebView.loadUrl(baseUrl + "/PadIP/#/marketmain2021");
		}

		return rootView;
	}

	private void initWebView() {

		mWebView = (WebView) rootView.findViewById(R.id.webViewCost);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setLoadsImagesAutomatically(true);

		// 设置可以支持缩放
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		// 启用内置缩放
		webSettings.setBuiltInZoomControls(true);
		// 隐藏原生的缩放控件
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.requestFocus();
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link stays inside this WebView; returning true keeps the system from
				// handing the URL to another app.
				view.loadUrl(url); // 在当前的webview中跳转到新的url
				return true;
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// Reaching 90% counts as loaded, so both the progress bar and the loading overlay
				// are hidden.
				if (newProgress >= 90) {
					mProgressBar.setVisibility(View.GONE); // 加载完网页进度条消失
					mLoadingView.setVisibility(View.GONE);
					showProgressBar = false;
				} else {
					// 开始加载网页时显示进度条
					if (showProgressBar) {
						mProgressBar.setProgress(newProgress); // 设置进度值
						mProgressBar.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {

				// Confirming at once makes the page's alert() return without a native dialog, and
				// the true returned at the end tells the WebView the alert was handled, so alerts
				// serve purely as a message channel.
				result.confirm();

				if (message.equalsIgnoreCase("clearCache")) {
					mWebView.clearCache(true);
				}

				// 提示退出
				if (message.contains("callGoBack-") && !message.contains("callGoBack-true")) {
					Log.e(">>>>>>>>>>>>>>>>>>>1", "提示退出");
					parentActivi.exitSystemForApp();
				}

				if (message.contains("!")) {
					// Parts are separated by '!'; the limit of -1 keeps trailing empty parts, so
					// msg always has at least two entries here. A command is either name!value
					// (command in msg[0]) or prefix!command (command in msg[1]).
					String[] msg = message.split("!", -1); // 截取的数组
					if (msg[0].equals("ClipboardContent")) { // 复制内容到剪贴板
						Log.i("ClipboardContent", msg[1]);
						ClipboardManager cm = (ClipboardManager) parentActivi
								.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData mClipData = ClipData.newPlainText("Label", "" + msg[1]);
						cm.setPrimaryClip(mClipData);
						// Returning here skips the remaining checks, including takephoto.
						return true;
					}
					// This branch and the next two follow one pattern: POST the login call for the
					// current user, store the sessionId from the JSON reply in LoginData, then
					// open the target screen. If the reply is not JSON or lacks sessionId, nothing
					// opens, and with no error listener a network failure ends silently.
					if (msg[1].equals("transformation")) {
						BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST,
								LoginData.getServerName()
								+ "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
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
											if (jsonObj != null) {
												sessionId = jsonObj.getString("sessionId");
											}
										} catch (JSONException e) {
											e.printStackTrace();
											return;
										}
										LoginData.setLoginSessionId(sessionId);
										Intent intent = new Intent(getContext(), TransfUpgradingActivity.class);
										startActivity(intent);

									}
								}, null);
						VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
					}

					// 市场信息
					if (msg[1].equals("marketinfo")) {
						BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST,
								LoginData.getServerName()
								+ "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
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
											if (jsonObj != null) {
												sessionId = jsonObj.getString("sessionId");
											}
										} catch (JSONException e) {
											e.printStackTrace();
											return;
										}
										LoginData.setLoginSessionId(sessionId);
										Intent intent = new Intent(getContext(), MarketInfoActivity.class);
										startActivity(intent);

									}
								}, null);

						VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
					}
					// 报表管理
					if (msg[1].equals("report")) {
						BaseStringRequest request = new BaseStringRequest(com.android.volley.Request.Method.POST,
								LoginData.getServerName()
								+ "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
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
											if (jsonObj != null) {
												sessionId = jsonObj.getString("sessionId");
											}
										} catch (JSONException e) {
											e.printStackTrace();
											return;
										}
										LoginData.setLoginSessionId(sessionId);
										Intent intent = new Intent(getContext(),
												ReportManageJqueryMobileActivity.class);
										startActivity(intent);

									}
								}, null);

						VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
					}

					// 打开附件
					if (msg[0].equals("openOffice")) {
						String fileUrl = msg[1]; // 点击附件的url
						String docType, fileId;
						try { // 获得附件的intent，并在后台下载附件
							int lastDotIndex = fileUrl.lastIndexOf(".");
							int lastSlashIndex = fileUrl.lastIndexOf("/");
							int len = fileUrl.length();
							docType = fileUrl.substring(lastDotIndex + 1, len); // 附件的文件类型，例如xls
							fileId = fileUrl.substring(lastSlashIndex + 1, lastDotIndex); // 附件Id
							Log.i("type doc", fileUrl);
							Log.i("type", fileId + "." + docType);
							// A null intent ends with the toast; otherwise the file downloads in
							// the background and handler_office opens it.
							attachmentIntent = OfficeDocumentOpen.getFileIntentForHtml5(fileId, docType);
							if (attachmentIntent != null) {
								startOfficeDownload(fileUrl, attachmentIntent, handler_office);
							} else { // 文档无法打开
								Toast.makeText(getActivity(), "无法打开该文档，请安装WPS软件", Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "无法打开该文档，请安装WPS软件", Toast.LENGTH_LONG).show();
						}
					}
				}

				// Checked on every alert, after the '!' block; the text between the first and
				// second '!' becomes parentId for the later upload.
				if (message.contains("takephoto")) {
					// 调用选取或拍摄照片
					String[] temp = message.split("!", -1);
					parentId = temp[1];

					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle("选择图片获取方式");
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					// The positive button is labelled cancel and only closes the dialog; the
					// negative button starts the camera and the neutral button the album.
					builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.setNegativeButton("拍照", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 调用相机拍摄
							Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// 指定调用相机拍照后的照片存储的路径
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Environment.getExternalStorageDirectory(), imgName)));
							// The camera saves the full image as imgName in the external storage
							// root, which is where onActivityResult looks for it.
							startActivityForResult(cameraIntent, CAMERA_RESULT_CODE);

						}
					});

					builder.setNeutralButton("相册", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							Intent albumIntent = new Intent(Intent.ACTION_PICK);
							// 启动手机相册
							albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(albumIntent, ALBUM_RESULT_CODE);

						}
					});

					Dialog alertDialog = builder.create();
					alertDialog.show();

				}
				return true;
			}
		});
	}

	private View mLoadingView;

	// Inflates the loading overlay once and reuses it afterwards. Removing it from any earlier
	// parent first avoids the exception addView throws for a view that already has a parent. The
	// overlay goes in at index 0 of the WebView and fills it.
	private void showEmptyPage() {
		if (mLoadingView == null) {

			mLoadingView = View.inflate(getContext(), R.layout.loading_page, null);
		}
		if (mLoadingView.getParent() != null) {
			((ViewGroup) mLoadingView.getParent()).removeView(mLoadingView);
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mWebView.addView(mLoadingView, 0, layoutParams);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Chains the photo steps: a successful camera shot or an album pick goes to cropPic, and
		// the crop result goes to the upload. Album and crop results are not checked for
		// RESULT_OK, but both steps do nothing when data is null.
		if (requestCode == CAMERA_RESULT_CODE && resultCode == Activity.RESULT_OK) {
			// Both branches build the same file, imgName in the external storage root, where the
			// camera intent was told to write.
			if (Build.VERSION.SDK_INT >= 23) {
				File tempFile = new File(
						Environment.getExternalStorageDirectory().getPath() + "/" + imgName);
				cropPic(Uri.fromFile(tempFile));
			} else {
				File tempFile = new File(Environment.getExternalStorageDirectory(), imgName);
				cropPic(Uri.fromFile(tempFile));
			}
		}

		if (requestCode == ALBUM_RESULT_CODE) {
			if (data != null) {
				cropPic(data.getData());
			}
		}

		if (requestCode == CROP_RESULT_CODE) {
			saveImgFromCameraAlbum(data);
		}
	}

	// Starts the crop activity on the given image and tells it to write a JPEG to imageUri rather
	// than return the bitmap in the intent. Read permission on the source URI is granted on API 23
	// and up. A null URI does nothing.
	private void cropPic(Uri data) {

		if (data != null) {

			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setDataAndType(data, "image/*");

			cropIntent.putExtra("crop", "true");

			if (Build.VERSION.SDK_INT >= 23) {
				cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}

			cropIntent.putExtra("return-data", false);
			// 指定剪切路径
			cropIntent.putExtra("output", imageUri);
			cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			cropIntent.putExtra("noFaceDetection", true); // 关闭人脸检测
			startActivityForResult(cropIntent, CROP_RESULT_CODE);

		}

	}

	// Uploads the cropped file at imageUri as a multipart form with the fields file and parentId
	// to the base URL's setProcessPhoto endpoint. Nothing is sent when data is null or the file is
	// missing. The call is asynchronous, and its outcome reaches handler as what 3 (HTTP success)
	// or 4 (network failure or an unsuccessful status).
	void saveImgFromCameraAlbum(Intent data) {

		if (data != null) {
			data.getExtras();
			App application = (App) getActivity().getApplication();
			String url = application.getBaseUrl() + "/pad.do?method=setProcessPhoto";
			File file = new File(imageUri.getPath());

			if (file.exists()) {
				RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);

				RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
						.addFormDataPart("file", file.getName(), fileBody).addFormDataPart("parentId", parentId).build();

				Request request = new Request.Builder().url(url).post(requestBody).build();

				client.newCall(request).enqueue(new okhttp3.Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(4);

					}

					@Override
					public void onResponse(Call call, okhttp3.Response response) throws IOException {
						final int what = response.isSuccessful() ? 3 : 4;
						// The body is never read, so the response is closed at once to free the
						// connection.
						response.close();
						// OkHttp runs this callback off the main thread; handler is bound to the
						// looper of the thread that created the fragment, so the toast and the
						// JavaScript refresh run there.
						new Thread() {
							public void run() {
								Message msg = new Message();
								Bundle bundle = new Bundle();
								msg.what = what;
								msg.setData(bundle);
								handler.sendMessage(msg);
							}
						}.start();
					}
				});
			}
		}
	}

	// Turns upload outcomes into UI: 3 reports success and asks the page to refresh its photos, 4
	// reports failure, and any other code is ignored.
	private class MainActivityHandler extends Handler {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				Toast.makeText(getActivity(), "图片上传成功，请刷新", Toast.LENGTH_LONG).show();
				callProcessPhotoRefresh();
				break;
			case 4:
				Toast.makeText(getActivity(), "图片上传失败", Toast.LENGTH_LONG).show();
				break;
			}
		}

	}

	@Override
	@SuppressLint("NewApi")
	public void callGoBack() {

		// Asks the page to handle a back action. Below API 18 the call is wrapped in alert() so
		// the answer comes back through onJsAlert. Otherwise evaluateJavascript returns the result
		// directly, and any value without callGoBack-true exits the app; contains still matches
		// when the value arrives JSON-quoted.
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
			mWebView.evaluateJavascript("javascript:callGoBack()", new ValueCallback<String>() {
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

	/**
	 * 调用照片上传后刷新
	 */
	@SuppressLint("NewApi")
	private void callProcessPhotoRefresh() {
		// Unlike callGoBack, the result is only logged on both paths; the older path posts to the
		// WebView's thread before loading the javascript: URL.
		if (Build.VERSION.SDK_INT < 18) {
			Log.e(">>>>go < 18", "javascript:callProcessPhotoRefresh()");
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:callProcessPhotoRefresh()");
					Log.e(">>>>>>>>>>>>>>>>>>>", "javascript:callProcessPhotoRefresh()");
				}
			});
		} else {
			Log.e(">>>>go >= 18", "javascript:callProcessPhotoRefresh()");
			mWebView.evaluateJavascript("javascript:callProcessPhotoRefresh()", new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String value) {
					Log.e(">>>>>>>>>>>>>>>>>>>", "javascript:callProcessPhotoRefresh():value:" + value);
				}
			});
		}
	}

	// Gives the WebView to callers that only know this fragment as an H5BaseFragment.
	@Override
	public WebView getFragmentWebView() {
		return this.mWebView;
	}
}
