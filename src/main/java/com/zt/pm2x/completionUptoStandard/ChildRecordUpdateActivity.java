/*
 * Shows and edits one sub-item of a completion evaluation, then posts the changes to the server as
 * a multipart form. onCreate reads the record id, the stage flag inFlg and the record map from the
 * launching intent. It hides layout rows according to the stage and preselects five spinners from
 * the stored values. Each spinner listener copies the code for the chosen entry into a string
 * field, and the photo picker result sets picPath. save() reads those fields, asks for
 * confirmation and uploads them with OkHttp. The network callbacks report back through mHandler,
 * which dismisses the progress dialog and shows the outcome on the UI thread.
 */
package com.zt.pm2x.completionUptoStandard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.zt.PictureUtil;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.Util;
import com.zt.base.okhttp.RequestProgressBody;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.pm2.branchPredictionrisk.SelectPicActivity;
import com.zt.data.SerializableMap;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import uk.co.senab.photoview.PhotoView;

/**
 * 修改子项信息
 */
@SuppressLint("InflateParams")
public class ChildRecordUpdateActivity extends BaseActivity implements
		NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener, NumberPicker.Formatter {
	// 照相程序返回标识
	public static final int TO_SELECT_PHOTO = 0;

	// // 界面选择组件
	private Spinner spinnerCheckOK, spinnerCompany1,spinnerCompany2,
					spinnerProject,spinnerCheckYes;
	// 图片显示组件
	private PhotoView imagePhotoView;
	//文字框模型
	private EditText editTextOne;
	

	// 进度条组件
	private ProgressDialog progressDialog;

	// 要填报数据的id
	private String id;
	// 填报record
	private Map record;
	// 下拉1
	private String[] name1 = { "", "是", "否" };
	/**
	 * Codes sent to the server, matched to name1 by index, so position 1 ("是") submits "ok" and
	 * position 0 submits an empty code.
	 */
	private String[] value1 = { "", "ok", "no" };
	// 下拉2
	private String[] name2 = { "", "A", "B", "C" };
	/**
	 * Display names and codes are identical here, so a stored code can be looked up directly in
	 * the adapter.
	 */
	private String[] value2 = { "", "A", "B", "C" };
	// 下拉3
	private String[] name3 = { "", "A", "B", "C" };
	/**
	 * Same A/B/C scale as value2, read by the company first-review spinner.
	 */
	private String[] value3 = { "", "A", "B", "C" };
	// 下拉4
	private String[] name4 = { "", "A", "B", "C" };
	/**
	 * Same A/B/C scale, read by the company recheck spinner.
	 */
	private String[] value4 = { "", "A", "B", "C" };
	// 下拉5
	private String[] name5 = { "", "是", "否" };
	/**
	 * Yes/no codes for the second-check flag, mapped the same way as value1.
	 */
	private String[] value5 = { "", "ok", "no" };

	// input区分
	private String inFlg;
	// 拟定标准
	private String proposedStandard = "";
	// 项目自评
	private String evaluationByOneself = "";
	// 项目初评
	private String evaluationByCompany = "";
	// 公司复核
	private String secondByCompany = "";
	// 二次验评是否通过
	private String secondCheckFlg = "";	

	// 相片路径
	private String picPath = null;
	// 返回的msg
	private String responseMsg = "";

	/**
	 * 处理信息
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Message codes come from the upload callbacks: 502 means a parsed successful response, 1
		// is upload progress, 2 is a network failure, and any other code (3 for a non-2xx status)
		// falls to the last branch. Every branch except 1 dismisses progressDialog, which the
		// confirm button creates before the request is queued.
		@Override
		public void handleMessage(android.os.Message msg) {
			// 判断是否为成功的情况
			if (msg.what == 502) {
				progressDialog.dismiss();
				// responseMsg is written by onResponse before it sends 502, so it already holds
				// the server's "msg" value here; "N" means the user lacks permission for this
				// item.
				if ("N".equals(responseMsg)) {
					new AlertDialog.Builder(ChildRecordUpdateActivity.this)
							.setMessage("您没有此项权限！")
							.setTitle("提示")
							.setPositiveButton(
									"确认",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ChildRecordUpdateActivity.this);
					builder.setMessage("保存成功！\n请手动刷新查看")
							.setTitle("提示")
							.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											// 画面关闭公共设置
											dialog.dismiss();
											// Leaves the screen once the user acknowledges
											// success; the caller must refresh on its own, as the
											// message says.
											onBackPressed();
											finish();
										}
									}).create();
					// Without this the dialog could be dismissed by the back key, and the screen
					// would stay open after a successful save.
					builder.setCancelable(false);
					builder.show();
				}
				// 提示进度
			} else if (msg.what == 1) {
				int progress = msg.arg1;
				
				// 发生错误
			} else if (msg.what == 2) {
				// 关闭progressDialog
				progressDialog.dismiss();
				// 弹出信息
				new AlertDialog.Builder(ChildRecordUpdateActivity.this)
						.setMessage("保存失败，请检查网络是否正常, 稍后重试..")
						.setTitle("提示")
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
				// 其他错误
			} else {
				// 关闭progressDialog
				progressDialog.dismiss();
				// 弹出信息
				new AlertDialog.Builder(ChildRecordUpdateActivity.this)
						.setMessage("保存失败，请检查网络是否正常, 稍后重试..")
						.setTitle("提示")
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();

			}

		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 页面布局
		setContentView(R.layout.pm2x_completion_problempic_mainlayout);
		// 预加载进度条
		setProgressBarIndeterminateVisibility(false);

		// 获得要修改的id
		Intent intent = getIntent();
		// The record id and stage flag arrive as string extras; inFlg decides both which rows are
		// visible here and which fields save() sends.
		id = intent.getStringExtra("id");
		inFlg = intent.getStringExtra("inFlg");
		// 取得record
		Bundle bundle = intent.getExtras();
		// The caller must put a SerializableMap under "recordMap"; its map supplies the values
		// shown as the starting state.
		SerializableMap serializableMap = (SerializableMap) bundle
				.get("recordMap");
		record = serializableMap.getMap();
		
		// 判断画面种类
		if("apply".equals(inFlg)){
			// The "apply" stage keeps only row lay0 and gives it the last-item background, since
			// it is now the final visible row. Stage "first" hides only lay2, and "second" keeps
			// lay0 and lay2. Any other flag leaves every row visible.
			setTitle("项目自评");	
			RelativeLayout lay0 = (RelativeLayout) findViewById(R.id.lay0);
			lay0.setBackgroundResource(R.drawable.pm2_preference_last_item);
			RelativeLayout lay1 = (RelativeLayout) findViewById(R.id.lay1);
			RelativeLayout lay2 = (RelativeLayout) findViewById(R.id.lay2);
			RelativeLayout lay3 = (RelativeLayout) findViewById(R.id.lay3);
			lay1.setVisibility(View.GONE);
			lay2.setVisibility(View.GONE);
			lay3.setVisibility(View.GONE);
		}else if("first".equals(inFlg)){
			setTitle("竣工验评");	
			RelativeLayout lay2 = (RelativeLayout) findViewById(R.id.lay2);
			lay2.setVisibility(View.GONE);
		}else if("second".equals(inFlg)){
			setTitle("二次验评");
			RelativeLayout lay2 = (RelativeLayout) findViewById(R.id.lay2);
			lay2.setBackgroundResource(R.drawable.pm2_preference_last_item);
			RelativeLayout lay1 = (RelativeLayout) findViewById(R.id.lay1);
			RelativeLayout lay3 = (RelativeLayout) findViewById(R.id.lay3);
			lay1.setVisibility(View.GONE);
			lay3.setVisibility(View.GONE);
		}

		// 图像显示
		imagePhotoView = (PhotoView) findViewById(R.id.showImgView);
		this.editTextOne = (EditText) findViewById(R.id.editTextOne);
		this.spinnerCheckOK = (Spinner) findViewById(R.id.spinnerCheckOK);
		this.spinnerProject = (Spinner) findViewById(R.id.spinnerProject);
		this.spinnerCompany1 = (Spinner) findViewById(R.id.spinnerCompany1);
		this.spinnerCompany2 = (Spinner) findViewById(R.id.spinnerCompany2);
		this.spinnerCheckYes = (Spinner) findViewById(R.id.spinnerCheckYes);

		// //////////////初始化下拉///////////////////
		// Initialize Spinner
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_dropdown_item, name1);
		// Each spinner gets its own adapter and listener; the listener writes into a separate
		// field that save() reads.
		spinnerCheckOK.setAdapter(adapter);
		spinnerCheckOK
				.setOnItemSelectedListener(new OnItemSelectedListenerImpl1());
		
		ArrayAdapter<CharSequence> adapter2 = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_dropdown_item, name2);
		spinnerProject.setAdapter(adapter2);
		spinnerProject
				.setOnItemSelectedListener(new OnItemSelectedListenerImpl2());
		ArrayAdapter<CharSequence> adapter3 = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_dropdown_item, name3);
		spinnerCompany1.setAdapter(adapter3);
		spinnerCompany1
				.setOnItemSelectedListener(new OnItemSelectedListenerImpl3());
		ArrayAdapter<CharSequence> adapter4 = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_dropdown_item, name4);
		spinnerCompany2.setAdapter(adapter4);
		spinnerCompany2
				.setOnItemSelectedListener(new OnItemSelectedListenerImpl4());
		ArrayAdapter<CharSequence> adapter5 = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_dropdown_item, name5);
		spinnerCheckYes.setAdapter(adapter5);
		spinnerCheckYes
				.setOnItemSelectedListener(new OnItemSelectedListenerImpl5());

		// ////////////////原内容显示//////////////////
		editTextOne.setText(record.get("responsiblePerson") + "");
		String back1 = record.get("proposedStandard") + "";
		// The adapter holds display names, not codes, so a stored "ok" is turned back into "是"
		// before the lookup; getPosition then returns 1 for it.
		if("ok".equals(back1)){
			back1 = "是";
		}else if("no".equals(back1)){
			back1 = "否";
		}
		spinnerCheckOK.setSelection(adapter.getPosition(back1));
		// A/B/C names equal their codes, so the stored value is looked up unchanged, for example
		// "B" gives position 2.
		spinnerProject.setSelection(adapter2.getPosition(record.get("evaluationByOneself")+ ""));
		spinnerCompany1.setSelection(adapter3.getPosition(record.get("evaluationByCompany")+ ""));
		spinnerCompany2.setSelection(adapter4.getPosition(record.get("secondByCompany")+ ""));
		String back2 = record.get("secondCheckFlg") + "";
		if("ok".equals(back2)){
			back2 = "是";
		}else if("no".equals(back2)){
			back2 = "否";
		}
		// Preselecting a position makes the spinner report that selection to its listener, so an
		// untouched spinner still submits the stored code.
		spinnerCheckYes.setSelection(adapter5.getPosition(back2));
	}

	/**
	 * Renders NumberPicker values as plain decimal text, for example 7 becomes "7".
	 */
	@Override
	public String format(int value) {
		String tmpStr = String.valueOf(value);
		return tmpStr;
	}

	@Override
	public void onScrollStateChange(NumberPicker view, int scrollState) {

	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

	}

	/**
	 * Only a successful result for TO_SELECT_PHOTO is handled. The path from the "photo_path"
	 * extra is kept in picPath for upload, and only a scaled-down bitmap is shown so the preview
	 * uses less memory.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 照相的图像取得
		if (resultCode == RESULT_OK && requestCode == TO_SELECT_PHOTO) {
			// 获取文件路径
			picPath = data.getStringExtra("photo_path");

			// 获得缩小的图像
			Bitmap bitmap = PictureUtil.getSmallBitmap(picPath);

			// 显示该bitmap
			imagePhotoView.setImageBitmap(bitmap);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.pm2_uploadpic_menu, menu);
		// Forces the menu icons to appear; any exception is printed and ignored, so the menu still
		// inflates without icons.
		CommonFunction commonFuc = new CommonFunction();
		try {
			commonFuc.setMenuIconVisible(menu, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		Intent itemIntent = null;
		// The camera item starts the picker with TO_SELECT_PHOTO, which onActivityResult checks;
		// the save item builds and confirms the upload.
		switch (item.getItemId()) {
		// 摄像
		case R.id.menu_icon_carme:
			// 启动图片选取Activity
			itemIntent = new Intent(this, SelectPicActivity.class);
			startActivityForResult(itemIntent, TO_SELECT_PHOTO);
			break;
		case R.id.menu_top_save:
			save();
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}


	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * 提交数据
	 */
	void save() {

		// / 参数定义
		Map<String, Object> map = new HashMap<String, Object>();

		// 记录ID
		map.put("id", id);
		// 责任人
		map.put("responsiblePerson",
				"" + this.editTextOne.getText().toString());
		// 拟定标准
		map.put("proposedStandard", proposedStandard);
		// 按环节区分
		if("apply".equals(inFlg)){
			// changeFlg tells the server which stage is saving, and each stage sends a different
			// set of fields. "apply" sends only the self-evaluation, "first" adds the company
			// first review and the second-check flag, and "second" adds the company recheck. Any
			// other inFlg sends neither changeFlg nor any evaluation field.
			map.put("changeFlg", "projectOneself");
			// 项目自评
			map.put("evaluationByOneself", evaluationByOneself);	
		}else if("first".equals(inFlg)){
			map.put("changeFlg", "companyFirst");
			// 项目自评
			map.put("evaluationByOneself", evaluationByOneself);
			// 公司初评
			map.put("evaluationByCompany", evaluationByCompany);
			// 二次验评是否
			map.put("secondCheckFlg", secondCheckFlg);
		}else if("second".equals(inFlg)){
			map.put("changeFlg", "companySecond");
			// 项目自评
			map.put("evaluationByOneself", evaluationByOneself);
			// 二次公司复核
			map.put("secondByCompany", secondByCompany);
		}
		// OS
		map.put("os", "android");


		// 模式对话框
		// 提示保存
		// /////////////////////////////////////
		// Get dialog
		// /////////////////////////////////////
		AlertDialog.Builder dialogView = new AlertDialog.Builder(this)
				.setTitle("提示").setMessage("检查记录将提交保存，请确认")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					// Nothing is sent until the user confirms. The progress dialog is shown first,
					// non-cancelable, because every result path through mHandler dismisses it.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 进度条显示
						progressDialog = ProgressDialog.show(
								ChildRecordUpdateActivity.this, "保存中...",
								"请稍候...", true, false);

						// 进度监听(线程)
						RequestProgressBody.ProgressListener progressListener = new RequestProgressBody.ProgressListener() {
							@Override
							public void update(long bytesRead,
									long contentLength, boolean done) {
								// Runs on the upload thread, so the percentage is posted to
								// mHandler rather than touching views; for example, 512 of 2048
								// bytes gives arg1 = 25.
								Message meggaMessage = Message.obtain();
								meggaMessage.what = 1;
								meggaMessage.arg1 = (int) (100 * bytesRead / contentLength);

								mHandler.sendMessage(meggaMessage);
							}
						};

						// 构造请求主体
						MultipartBody.Builder requestBuilder = new MultipartBody.Builder();
						// FORM type sends a multipart/form-data body; each map entry becomes a
						// text part through its toString().
						requestBuilder.setType(MultipartBody.FORM);
						// 增加字段
						if (map != null) {
							for (Map.Entry<String, Object> entry : map
									.entrySet()) {
								requestBuilder.addFormDataPart(
										entry.getKey(),
										entry.getValue().toString());
							}
						}
						// 附加图片
						if (null != picPath && !"".equals(picPath)) {
							// The image is attached only when a photo was picked. It is always
							// named android.png with type image/png, whatever the picked file's
							// real format.
							requestBuilder.addFormDataPart(
									"attachment",
									"android.png",
									RequestBody
											.create(MediaType
													.parse("image/png"),
													new File(picPath)));
						}
						// 请求主题
						RequestBody requestBody = requestBuilder.build();

						// 构造请求对象
						Request request = new Request.Builder()
								.addHeader(
										"Cookie",
										"JSESSIONID="
												+ LoginData.getLoginSessionId())
								.url(LoginData.getServerName()
										+ "/padPm2X.do?method=updateTestEvaluationStoreX")
								.post(new RequestProgressBody(requestBody,
										progressListener)).build();

						// A new client is built for each save, and enqueue runs the call off the
						// UI thread, so the callbacks below must not touch views directly.
						OkHttpClient client = new OkHttpClient();
						// enqueue
						client.newCall(request).enqueue(new okhttp3.Callback() {

							@Override
							public void onFailure(Call arg0, IOException e) {
								// Connection or I/O failures send code 2, which shows the network
								// error dialog.
								Message mMsg = Message.obtain();
								mMsg.what = 2;
								mHandler.sendMessage(mMsg);
							}

							@Override
							public void onResponse(Call arg0, Response response)
									throws IOException {
								// Only a 2xx status is parsed as JSON. Its "msg" value is stored
								// in responseMsg before code 502 is posted, so the handler sees it
								// when the message arrives.
								if (response.isSuccessful()) {

									String result = response.body().string();
									Map map = Util.getMapForJson(result);
									responseMsg = map.get("msg") + "";
									Message msg = Message.obtain();
									msg.what = 502;
									mHandler.sendMessage(msg);
								} else {
									// 服务器返回错误
									response.body().close();
									// Error statuses close the body and send code 3, which reaches
									// the handler's final branch and shows the same failure
									// message.
									Message msg = Message.obtain();
									msg.what = 3;
									mHandler.sendMessage(msg);
								}
							}
						});
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling only closes the dialog; no request is built and the form
						// stays editable.
						dialog.dismiss();
						return;
					}
				});

		// 产生对话框
		AlertDialog dialogCreate = dialogView.create();
		// 外部无法取消
		dialogCreate.setCanceledOnTouchOutside(false);
		// 显示对话框对象
		dialogCreate.show();
	}

	/**
	 * 下拉设置方法1
	 */
	private class OnItemSelectedListenerImpl1 implements
			AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView parent, View view, int position,
				long id) {
			// Choosing the blank first entry leaves proposedStandard unchanged. Once a code is
			// set, it cannot be cleared back to empty from this spinner.
			String str = parent.getItemAtPosition(position).toString();
			if (!"".equals(str) && str != null) {
				// 选中项对应值取得
				proposedStandard = value1[position];

			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * 下拉设置方法2
	 */
	private class OnItemSelectedListenerImpl2 implements
			AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView parent, View view, int position,
				long id) {
			// Copies the chosen A/B/C code into evaluationByOneself by position, which every stage
			// of save() sends.
			String str = parent.getItemAtPosition(position).toString();
			if (!"".equals(str) && str != null) {
				// 选中项对应值取得
				evaluationByOneself = value2[position];

			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
	
	/**
	 * 下拉设置方法3
	 */
	private class OnItemSelectedListenerImpl3 implements
			AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView parent, View view, int position,
				long id) {
			// Sets evaluationByCompany, which only the "first" stage submits.
			String str = parent.getItemAtPosition(position).toString();
			if (!"".equals(str) && str != null) {
				// 选中项对应值取得
				evaluationByCompany = value3[position];

			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
	
	/**
	 * 下拉设置方法4
	 */
	private class OnItemSelectedListenerImpl4 implements
			AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView parent, View view, int position,
				long id) {
			// Sets secondByCompany, which only the "second" stage submits.
			String str = parent.getItemAtPosition(position).toString();
			if (!"".equals(str) && str != null) {
				// 选中项对应值取得
				secondByCompany = value4[position];

			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
	
	/**
	 * 下拉设置方法5
	 */
	private class OnItemSelectedListenerImpl5 implements
			AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView parent, View view, int position,
				long id) {
			// Maps the yes/no choice to its code through value5; only the "first" stage sends this
			// flag.
			String str = parent.getItemAtPosition(position).toString();
			if (!"".equals(str) && str != null) {
				// 选中项对应值取得
				secondCheckFlg = value5[position];

			}
		}

		/**
		 * Keeps the last chosen code when the spinner loses its selection.
		 */
		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}	
}
