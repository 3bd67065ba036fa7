/*
 * Collects two photos of a piece of equipment, each taken with the camera or picked from the
 * gallery, and uploads them with the equipment id as one multipart form. A button sets photoType
 * to 1 or 2 before the source dialog opens. File creation, result handling and the preview all
 * read photoType to pick the slot, so it must not change until onActivityResult has run. The
 * upload runs on OkHttp's background thread and reports back through mHandler, which closes the
 * loading dialog and either shows a failure toast or finishes with RESULT_OK.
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
import android.view.View;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.zt.HkDialogLoading;
import com.zt.PictureUtil;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.PhotoCheckActivity;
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
 * 新增保养界面
 */
public class AddMaintenanceActivity extends BaseActivity
{

	/**
	 * Only compared in onActivityResult; the two codes must differ so a gallery pick never reaches
	 * the camera branch, which deletes files.
	 */
	static final int REQUEST_TAKE_PHOTO = 0; // 申请拍照段标志（onActivityResult返回）
	static final int REQUEST_TAKE_GALLERY = 1; // 申请相册段标志（onActivityResult返回）
	/**
	 * An empty string means the slot has no photo yet; submit refuses to send while either slot is
	 * empty.
	 */
	private String mCurrentPhotoPath1 = ""; // 第一张照片路径
	private String mCurrentPhotoPath2 = ""; // 第二张照片路径
	/**
	 * Shared by both slots because only one capture runs at a time; it lets a cancelled capture
	 * put the slot back as it was.
	 */
	private String mPreviousPhotoPath = ""; // 拍照前当前槽位的照片路径
	private int photoType = 1; // 当前拍照类型，1表示第一张，2表示第二张

	private NetworkImageView photo1; // 现状照片1
	private NetworkImageView photo2; // 现状照片2

	private String parentId; // 设备Id
	/**
	 * Used as both the target width and height when previews are decoded.
	 */
	private int screenWidth; // 手机屏幕宽度

	private HkDialogLoading alert; // 正在加载对话框

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_equip_add_maintenance);
		init();
	}

	/**
	 * 初始化数据
	 */
	private void init()
	{
		// Must run after setContentView, because the views below are looked up in that layout.
		alert = new HkDialogLoading(this);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;

		// Sent unchanged as the parentId form field on submit.
		parentId = this.getIntent().getStringExtra("parentId");
		photo1 = (NetworkImageView) this.findViewById(R.id.photo1);
		photo2 = (NetworkImageView) this.findViewById(R.id.photo2);
	}

	/**
	 * 事件监听
	 */
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.submit: // 提交按钮
			submit();
			break;
		case R.id.takePhoto1: // 第一张拍照
			// Set before the dialog opens so that whichever source is chosen fills slot 1.
			photoType = 1;
			this.showDialog();
			break;
		case R.id.photo1: // 第一张照片点击
			photoType = 1;
			this.showPicture();
			break;
		case R.id.takePhoto2: // 第二张拍照
			photoType = 2;
			this.showDialog();
			break;
		case R.id.photo2: // 第二张照片点击
			photoType = 2;
			this.showPicture();
			break;
		default:
			break;
		}
	}

	/**
	 * 展示现状照片，类型由photoType指定
	 */
	private void showPicture()
	{
		Intent intent = new Intent(this, PhotoCheckActivity.class);
		// Passes the slot's current path, which is an empty string if nothing has been taken yet.
		intent.putExtra("photoPath", photoType == 1 ? mCurrentPhotoPath1 : mCurrentPhotoPath2);
		startActivity(intent);
	}

	/**
	 * 提交
	 */
	private void submit()
	{
		// 必须拍两张照片
		if (TextUtils.isEmpty(mCurrentPhotoPath1) || TextUtils.isEmpty(mCurrentPhotoPath2))
		{
			Toast.makeText(this, "照片不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}

		// Shown before the request is queued; only mHandler dismisses it, and it does so for every
		// outcome.
		alert.show();

		MultipartBody.Builder buider = new MultipartBody.Builder(); // 提交两张照片
		buider.setType(MultipartBody.FORM);
		buider.addFormDataPart("parentId", this.parentId);
		// Both photos are sent as image/png under the same file name, so the part names attachment
		// and attachment1 are what tell them apart.
		buider.addFormDataPart("attachment", "android.png",
				RequestBody.create(MediaType.parse("image/png"), new File(mCurrentPhotoPath1)));
		buider.addFormDataPart("attachment1", "android.png",
				RequestBody.create(MediaType.parse("image/png"), new File(mCurrentPhotoPath2)));
		MultipartBody requestBody = buider.build();

		// 构建请求头，使Okhttp3模拟JSESSIONID
		Request request = new Request.Builder().addHeader("Cookie", "JSESSIONID=" + LoginData.getLoginSessionId())
				.url(LoginData.getServerName() + "/padPm.do?method=setMaintenance").post(requestBody).build();
		// A new client is built on every submit.
		OkHttpClient mOkHttpClient = new OkHttpClient();

		// These callbacks run off the main thread, so they only post a message: 1 means failure
		// and 2 means a successful response. All UI work happens in mHandler.
		mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback()
		{

			public void onFailure(Call call, IOException e)
			{
				Message message = Message.obtain();
				message.what = 1;
				mHandler.sendMessage(message);
			}

			// Only a successful HTTP status counts as success here.
			public void onResponse(Call call, Response response) throws IOException
			{
				Message message = Message.obtain();
				// A non-success HTTP status is reported as 1, the same code as a network failure.
				message.what = response.isSuccessful() ? 2 : 1;
				// The body is closed without being read, which releases the connection.
				response.body().close();
				mHandler.sendMessage(message);
			}
		});

	}

	/**
	 * 将上传结果往主线程里送的handler
	 */
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// Dismissed before the result is checked so the dialog closes on both failure and
			// success.
			alert.dismiss();
			if (msg.what == 1)
			{ // 失败就直接提示失败
				Toast.makeText(AddMaintenanceActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
			}
			else if (msg.what == 2)
			{
				Toast.makeText(AddMaintenanceActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				// No data is returned, only RESULT_OK.
				setResult(RESULT_OK);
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
				// which is the index into items: 0 opens the camera and 1 opens the gallery.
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
		// The name has one-second resolution, so two captures started within the same second get
		// the same file name.
		String imageFileName = "fieldapp_" + timeStamp + ".jpg";
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);
		// Keeps the slot's old path before it is overwritten, so a cancel can restore it.
		mPreviousPhotoPath = photoType == 1 ? mCurrentPhotoPath1 : mCurrentPhotoPath2;
		// The path is recorded before the camera starts, because the camera writes to EXTRA_OUTPUT
		// and returns no path of its own.
		if (photoType == 1) mCurrentPhotoPath1 = image.getAbsolutePath();
		else mCurrentPhotoPath2 = image.getAbsolutePath();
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
			// If the file cannot be prepared, the camera is not launched and the user sees
			// nothing.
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
		{// 拍照
			if (resultCode == RESULT_OK)
			{
				// Decodes the file the camera wrote, scaled to fit a square the width of the
				// screen.
				Bitmap bitmap = PictureUtil.getBitmapNotDegree(photoType == 1 ? mCurrentPhotoPath1 : mCurrentPhotoPath2,
						screenWidth, screenWidth);
				if (photoType == 1)
				{
					photo1.setVisibility(View.VISIBLE);
					photo1.setImageBitmap(bitmap);
				}
				else
				{
					photo2.setVisibility(View.VISIBLE);
					photo2.setImageBitmap(bitmap);
				}
			}
			else
			{// 取消拍照则删除已建的文件
				// Example: slot 1 held a.jpg and a new capture into b.jpg is cancelled; b.jpg is
				// deleted and the slot goes back to a.jpg, or to an empty string if it was empty
				// before.
				PictureUtil.deleteTempFile(photoType == 1 ? mCurrentPhotoPath1 : mCurrentPhotoPath2);
				if (photoType == 1) mCurrentPhotoPath1 = mPreviousPhotoPath;
				else mCurrentPhotoPath2 = mPreviousPhotoPath;
			}
		}
		else if (requestCode == REQUEST_TAKE_GALLERY)
		{// 从相册中选择照片
			if (resultCode == RESULT_OK)
			{
				// data is read only on RESULT_OK, since a cancelled pick may return none.
				Uri uri = data.getData();
				// A pick that gives no file path keeps the slot's earlier photo.
				String path = PictureUtil.getRealPathFromURI(this, uri);
				if (path == null)
				{
					return;
				}
				if (photoType == 1)
				{
					mCurrentPhotoPath1 = path;
					Bitmap bitmap = PictureUtil.getBitmapNotDegree(mCurrentPhotoPath1, screenWidth, screenWidth);
					photo1.setVisibility(View.VISIBLE);
					photo1.setImageBitmap(bitmap);
				}
				else
				{
					mCurrentPhotoPath2 = path;
					Bitmap bitmap = PictureUtil.getBitmapNotDegree(mCurrentPhotoPath2, screenWidth, screenWidth);
					photo2.setVisibility(View.VISIBLE);
					photo2.setImageBitmap(bitmap);
				}
			}
		}
	}

}
