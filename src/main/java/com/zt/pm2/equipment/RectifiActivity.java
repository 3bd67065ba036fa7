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
import android.widget.EditText;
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
 * 问题整改界面: uploads the rectification photo and description of one equipment problem, then
 * returns both to ProblemActivity.
 */
public class RectifiActivity extends BaseActivity
{
	static final int REQUEST_TAKE_PHOTO = 0;
	static final int REQUEST_TAKE_GALLERY = 1;
	private String mCurrentPhotoPath = ""; // 整改照片路径
	private String id; // 问题Id
	private int screenWidth;
	private NetworkImageView photo;
	private EditText desc;
	private HkDialogLoading alert;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_check_rectifi);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		alert = new HkDialogLoading(this);
		id = getIntent().getStringExtra("id");
		desc = (EditText) findViewById(R.id.desc);
		photo = (NetworkImageView) findViewById(R.id.photo);
	}

	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.takePhoto:
			showDialog();
			break;
		case R.id.photo:
			Intent intent = new Intent(this, PhotoCheckActivity.class);
			intent.putExtra("photoPath", mCurrentPhotoPath);
			intent.putExtra("isNetworkImage", false);
			startActivity(intent);
			break;
		case R.id.submit:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit()
	{
		if (TextUtils.isEmpty(mCurrentPhotoPath))
		{
			Toast.makeText(this, "照片不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(desc.getText()))
		{
			Toast.makeText(this, "描述不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		alert.show();
		MultipartBody.Builder buider = new MultipartBody.Builder();
		buider.setType(MultipartBody.FORM);
		buider.addFormDataPart("id", id);
		buider.addFormDataPart("descAfter", desc.getText() + "");
		buider.addFormDataPart("attachment", "android.png",
				RequestBody.create(MediaType.parse("image/png"), new File(mCurrentPhotoPath)));
		Request request = new Request.Builder().addHeader("Cookie", "JSESSIONID=" + LoginData.getLoginSessionId())
				.url(LoginData.getServerName() + "/padPm.do?method=setEquipProblemRectifi").post(buider.build()).build();
		new OkHttpClient().newCall(request).enqueue(new okhttp3.Callback()
		{
			public void onFailure(Call call, IOException e)
			{
				mHandler.sendEmptyMessage(1);
			}

			public void onResponse(Call call, Response response) throws IOException
			{
				boolean ok = response.isSuccessful();
				response.body().close();
				mHandler.sendEmptyMessage(ok ? 2 : 1);
			}
		});
	}

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			alert.dismiss();
			if (msg.what == 1)
			{
				Toast.makeText(RectifiActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
			}
			else if (msg.what == 2)
			{
				Intent intent = new Intent();
				intent.putExtra("photoPath", mCurrentPhotoPath);
				intent.putExtra("desc", desc.getText() + "");
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	private void showDialog()
	{
		String[] items = { "拍照", "相册" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == 0) dispatchTakePictureIntent();
				else if (which == 1) getImageFromCamera();
			}
		});
		builder.create().show();
	}

	private void dispatchTakePictureIntent()
	{
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String previousPhotoPath = mCurrentPhotoPath;
		try
		{
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			File image = new File(PictureUtil.getAlbumDir(), "fieldapp_" + timeStamp + ".jpg");
			mCurrentPhotoPath = image.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
			startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mCurrentPhotoPath = previousPhotoPath;
		}
	}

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
		{
			if (resultCode == RESULT_OK)
			{
				Bitmap bitmap = PictureUtil.getBitmapNotDegree(mCurrentPhotoPath, screenWidth, screenWidth);
				photo.setVisibility(View.VISIBLE);
				photo.setImageBitmap(bitmap);
			}
			else
			{
				PictureUtil.deleteTempFile(mCurrentPhotoPath);
				mCurrentPhotoPath = "";
			}
		}
		else if (requestCode == REQUEST_TAKE_GALLERY && resultCode == RESULT_OK)
		{
			// A pick that gives no file path keeps the earlier photo.
			String path = PictureUtil.getRealPathFromURI(this, data.getData());
			if (path == null)
			{
				return;
			}
			mCurrentPhotoPath = path;
			Bitmap bitmap = PictureUtil.getBitmapNotDegree(mCurrentPhotoPath, screenWidth, screenWidth);
			photo.setVisibility(View.VISIBLE);
			photo.setImageBitmap(bitmap);
		}
	}
}
