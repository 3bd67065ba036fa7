/*
 * Records an equipment fault: one photo, from the camera or the gallery, plus a required text
 * description, uploaded as a multipart form while a progress dialog is shown. RequestProgressBody
 * wraps the form and reports bytes written to a listener. The listener and the OkHttp callback run
 * off the main thread and post to mHandler with code 1 (percent in arg1), 2 (failure) or 3
 * (success). On success the activity returns the photo path and the description to its caller and
 * finishes. Photo state is one current path plus a previous path that is used to undo a cancelled
 * capture.
 */
package com.zt.pm2.equipment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.zt.PictureUtil;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.PhotoCheckActivity;
import com.zt.base.okhttp.RequestProgressBody;
import com.zt.data.LoginData;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 新增故障界面
 */
public class AddProblemActivity extends BaseActivity
{

	static final int REQUEST_TAKE_PHOTO = 0; // 申请拍照段标志（onActivityResult返回）
	static final int REQUEST_TAKE_GALLERY = 1; // 申请相册段标志（onActivityResult返回）
	/**
	 * An empty string means no photo; submit stops with a toast while it is empty.
	 */
	private String mCurrentPhotoPath = ""; // 现状照片路径
	/**
	 * Restored into mCurrentPhotoPath when a camera capture is cancelled.
	 */
	private String mPreviousPhotoPath = ""; // 拍照前的照片路径

	private NetworkImageView photo; // 现状照片

	private String parentId; // 设备Id
	private int screenWidth; // 手机屏幕宽度

	/**
	 * Built once in init and reused on every submit; showLoading resets its contents before each
	 * show.
	 */
	private AlertDialog alertDialog; // 上传进度框

	private EditText desc; // 描述框
	private TextView process; // 进度文字框，“0%”
	private ProgressBar progressBar; // 进度条

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_equip_addproblem);
		init();
	}

	/**
	 * 初始化数据
	 */
	private void init()
	{
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;

		parentId = this.getIntent().getStringExtra("parentId");
		desc = (EditText) this.findViewById(R.id.desc);
		photo = (NetworkImageView) this.findViewById(R.id.photo);

		// 进度条
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.process, null); // 自定义进度条view
		builder.setView(view);
		process = (TextView) view.findViewById(R.id.process);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		// Created but not shown here; showLoading shows it at submit time.
		alertDialog = builder.create();
	}

	/**
	 * 事件监听
	 */
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.takePhoto: // 拍摄故障照片
			this.showDialog();
			break;
		case R.id.photo: // 照片点击事件
			this.showPicture();
			break;
		case R.id.submit: // 提交故障信息
			this.submit();
			break;
		default:
			break;
		}
	}

	/**
	 * 展示照片
	 */
	private void showPicture()
	{
		Intent intent = new Intent(this, PhotoCheckActivity.class);
		intent.putExtra("photoPath", mCurrentPhotoPath);
		// Tells the viewer that the path is a local file.
		intent.putExtra("isNetworkImage", false);
		startActivity(intent);
	}

	/**
	 * 启动上传进度框
	 */
	private void showLoading()
	{
		// The reset is needed because a retry after a failure would otherwise start with the last
		// percentage or the failure text still showing.
		process.setText("0%");
		progressBar.setProgress(0);
		alertDialog.show();
	}

	/**
	 * 提交
	 */
	private void submit()
	{

		// 照片不能为空
		if (TextUtils.isEmpty(mCurrentPhotoPath))
		{
			Toast.makeText(this, "照片不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		// 描述不能为空
		if (TextUtils.isEmpty(desc.getText()))
		{
			Toast.makeText(this, "描述不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}

		showLoading();

		RequestProgressBody.ProgressListener progressListener = new RequestProgressBody.ProgressListener()
		{
			@Override
			public void update(long bytesRead, long contentLength, boolean done)
			{
				Message message = Message.obtain();
				message.what = 1;
				// The product is computed in long before the cast, so large files don't overflow
				// int; for example 51200 of 204800 bytes gives 5120000 / 204800 = 25.
				message.arg1 = (int) (bytesRead * 100 / contentLength); // bytesRead是不断往上加
				mHandler.sendMessage(message);
			}
		};
		// 上传照片的表单
		MultipartBody.Builder buider = new MultipartBody.Builder();
		buider.setType(MultipartBody.FORM);
		buider.addFormDataPart("parentId", this.parentId);
		// Appending an empty string turns the Editable into a String.
		buider.addFormDataPart("descBefore", desc.getText() + "");
		buider.addFormDataPart("attachment", "android.png",
				RequestBody.create(MediaType.parse("image/png"), new File(mCurrentPhotoPath)));
		// This body is wrapped in RequestProgressBody below, so progress is counted as the form is
		// written to the network.
		MultipartBody requestBody = buider.build();

		// 构建请求，添加请求头，使Okhttp3模拟JSESSIONID
		Request request = new Request.Builder().addHeader("Cookie", "JSESSIONID=" + LoginData.getLoginSessionId())
				.url(LoginData.getServerName() + "/padPm.do?method=setEquipProblem")
				.post(new RequestProgressBody(requestBody, progressListener)).build();
		OkHttpClient mOkHttpClient = new OkHttpClient();

		// These callbacks run off the main thread. They post message 2 for a failure or an error
		// status and 3 for a successful response.
		mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback()
		{

			public void onFailure(Call call, IOException e)
			{
				Message message = Message.obtain();
				message.what = 2;
				mHandler.sendMessage(message);
			}

			public void onResponse(Call call, Response response) throws IOException
			{
				// The status is read before the body is closed, then reduced to code 3 or 2.
				boolean ok = response.isSuccessful();
				response.body().close();
				Message message = Message.obtain();
				message.what = ok ? 3 : 2;
				mHandler.sendMessage(message);
			}
		});
	}

	/**
	 * 上传文件并将进度往主线程里送的handler
	 */
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{// 更新进度
				// Values of 99 and above are dropped, so the bar never reads 100% until the
				// server's success arrives as message 3.
				if (msg.arg1 < 99)
				{ // 未满100%，刷百分比
					process.setText(msg.arg1 + "%");
					progressBar.setProgress(msg.arg1);
				}
			}
			else if (msg.what == 2)
			{// 失败就直接提示上传失败
				// The dialog stays open, showing the failure text and the last percentage on the
				// bar.
				process.setText("上传失败");
			}
			else if (msg.what == 3)
			{// 成功则进度刷满并关闭进度框
				process.setText("100%");
				progressBar.setProgress(100);
				alertDialog.dismiss();

				// The caller gets the photo path and the description back in the result Intent.
				Intent intent = new Intent();
				// Returns the local path that was uploaded, which is the camera file or the picked
				// gallery file.
				intent.putExtra("photoPath", mCurrentPhotoPath);
				intent.putExtra("desc", desc.getText() + "");
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	// ///////////////////////////////////拍照，从相册选择照片代码//////////////////////////////////////////////////////////

	/**
	 * 拍照还是选照片的对话框
	 */
	private void showDialog()
	{
		String[] items = { "拍照", "相册" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Index 0 is the camera and 1 is the gallery, following the order of items.
				if (which == 0) dispatchTakePictureIntent();
				else if (which == 1) getImageFromCamera();
			}
		});
		builder.create().show();
	}

	/**
	 * 创建图片文件，并记录其路径
	 */
	private File createImageFile() throws IOException
	{
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// Timestamped to the second; captures started within the same second share a name.
		String imageFileName = "fieldapp_" + timeStamp + ".jpg";
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);
		// Saves the current path first so that a cancelled capture can restore it.
		mPreviousPhotoPath = mCurrentPhotoPath;
		// Recorded before the camera starts, because the camera only writes to the file passed in
		// EXTRA_OUTPUT.
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * 拍照动作, 拍摄结果返回到onActivityResult
	 */
	private void dispatchTakePictureIntent()
	{
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File photoFile;
		try
		{
			photoFile = createImageFile();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
		}
		catch (IOException e)
		{
			// If the file cannot be prepared, no camera is launched and nothing is shown to the
			// user.
			e.printStackTrace();
		}
	}

	/**
	 * 从相册中选择照片
	 */
	protected void getImageFromCamera()
	{
		Intent getAlbum = new Intent(Intent.ACTION_PICK);
		getAlbum.setType("image/*");
		startActivityForResult(getAlbum, REQUEST_TAKE_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REQUEST_TAKE_PHOTO)
		{// 拍摄现状照片
			if (resultCode == RESULT_OK)
			{
				// Decodes the captured file, scaled to fit a square the width of the screen, for
				// the preview.
				Bitmap bitmap = PictureUtil.getBitmapNotDegree(mCurrentPhotoPath, screenWidth, screenWidth);
				photo.setVisibility(View.VISIBLE);
				photo.setImageBitmap(bitmap);
			}
			else
			{// 取消拍照则删除已建的文件
				// Example: the photo was a.jpg and a capture into b.jpg is cancelled; b.jpg is
				// deleted and the path returns to a.jpg, or to an empty string if there was no
				// photo before.
				PictureUtil.deleteTempFile(mCurrentPhotoPath);
				mCurrentPhotoPath = mPreviousPhotoPath;
			}
		}
		else if (requestCode == REQUEST_TAKE_GALLERY)
		{// 从相册中选择照片
			if (resultCode == RESULT_OK)
			{
				Uri uri = data.getData();
				// A gallery pick replaces the path with the picked image's file path. A pick that
				// gives no file path keeps the earlier photo.
				String path = PictureUtil.getRealPathFromURI(this, uri);
				if (path == null)
				{
					return;
				}
				// A successful pick replaces any earlier photo but does not touch
				// mPreviousPhotoPath.
				mCurrentPhotoPath = path;
				Bitmap bitmap = PictureUtil.getBitmapNotDegree(mCurrentPhotoPath, screenWidth, screenWidth);
				photo.setVisibility(View.VISIBLE);
				photo.setImageBitmap(bitmap);
			}
		}
	}

}
