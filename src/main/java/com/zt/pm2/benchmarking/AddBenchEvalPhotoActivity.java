/*
 * Lets the user take a photo with the camera or pick one from the gallery, previews it, and
 * uploads it as a multipart form to the savePhoto endpoint while a dialog shows percentage
 * progress. Clicks start the camera or picker intent, and onActivityResult stores the chosen file
 * in mCurrentPhotoPath and shows it. The save action calls submit. The OkHttp callbacks post
 * numbered messages to mHandler, which updates the dialog and, on a successful response, returns
 * RESULT_OK and finishes. The id, photoType and evalType extras from the starting intent are sent
 * along with the file.
 */
package com.zt.pm2.benchmarking;

import android.app.AlertDialog;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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

public class AddBenchEvalPhotoActivity extends BaseActivity
{
	private ImageView photo;
	private TextView takePhoto;
	private TextView checkPhoto;
	private ProgressBar progressBar;

	private TextView process;
	private AlertDialog alertDialog;
	static final int REQUEST_TAKE_PHOTO = 0;
	static final int REQUEST_TAKE_GALLERY = 1;
	static final int REQUEST_PREVIEW = 2;
	private int screenWidth;
	/**
	 * Path of the file that is previewed and uploaded; empty until a photo is taken or picked.
	 */
	private String mCurrentPhotoPath = "";
	/**
	 * Path held before the last camera launch, restored if that capture is cancelled.
	 */
	private String mPreviousPhotoPath = "";

	private String id;
	private String photoType;
	private String evalType;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bench_addphoto);

		init();
	}

	private void init()
	{
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Passed as both size arguments when decoding the preview bitmap.
		screenWidth = metric.widthPixels;
		
		id = getIntent().getStringExtra("id");
		photoType = getIntent().getStringExtra("photoType");
		evalType = getIntent().getStringExtra("evalType");
		
		photo = (ImageView) this.findViewById(R.id.photo);
		takePhoto = (TextView) this.findViewById(R.id.takePhoto);
		checkPhoto = (TextView) this.findViewById(R.id.checkPhoto);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.process, null);
		builder.setView(view);
		process = (TextView) view.findViewById(R.id.process);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		alertDialog = builder.create();
	}

	/**
	 * checkPhoto starts the gallery picker through getImageFromCamera, while takePhoto starts the
	 * camera.
	 */
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.takePhoto:
			dispatchTakePictureIntent();
			break;
		case R.id.checkPhoto:
			getImageFromCamera();
			break;
		case R.id.photo:
			showPicture();
			break;
		default:
			break;
		}
	}

	private void showLoading()
	{
		// Resets progress so a second upload starts at 0% rather than at the previous value.
		process.setText("0%");
		progressBar.setProgress(0);
		alertDialog.show();
	}

	private void submit()
	{
		showLoading();
		
		RequestProgressBody.ProgressListener progressListener = new RequestProgressBody.ProgressListener()
		{
			@Override
			public void update(long bytesRead, long contentLength, boolean done)
			{
				Message msg = Message.obtain();
				msg.what = 1;
				// Integer percent of bytes written: 51200 of 204800 bytes gives 25.
				msg.arg1 = (int) (100 * bytesRead / contentLength);
				mHandler.sendMessage(msg);
			}
		};
		MultipartBody.Builder builder = new MultipartBody.Builder();
		builder.setType(MultipartBody.FORM);
		builder.addFormDataPart("id", id);
		// The photo form field carries the photoType extra.
		builder.addFormDataPart("photo", photoType);
		builder.addFormDataPart("evalType", evalType);
		// The file part is always named android.png and typed image/png, whatever file was chosen.
		builder.addFormDataPart("attachment", "android.png", RequestBody.create(MediaType.parse("image/png"), new File(mCurrentPhotoPath)));
		
		MultipartBody requestBody = builder.build();
		// The session cookie identifies the user; RequestProgressBody wraps the body so
		// progressListener is told as bytes are written.
		Request request = new Request.Builder().addHeader("Cookie", "JSESSIONID=" + LoginData.getLoginSessionId())
				.url(LoginData.getServerName() + "/padPm.do?method=savePhoto")
				.post(new com.zt.base.okhttp.RequestProgressBody(requestBody, progressListener))
				.build();
		OkHttpClient client = new OkHttpClient();
		// OkHttp callbacks run off the main thread, so results go through mHandler instead of
		// touching views here. Codes: 1 progress, 2 failure or HTTP error, 3 success.
		client.newCall(request).enqueue(new okhttp3.Callback()
		{
			@Override
			public void onFailure(Call arg0, IOException arg1)
			{
				Message msg = Message.obtain();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call arg0, Response arg1) throws IOException
			{
				Message msg = Message.obtain();
				// Non-2xx responses are reported as failure, and the body is closed to release the
				// connection before the message is sent.
				msg.what = arg1.isSuccessful() ? 3 : 2;
				arg1.body().close();
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Created with the no-argument constructor while the activity is constructed, so messages are
	 * handled on the main thread, where the views may be touched.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				// Values of 100 are skipped, so the bar reaches 100% only once the server has
				// answered with success.
				if (msg.arg1 < 100)
				{
					process.setText(msg.arg1 + "%");
					progressBar.setProgress(msg.arg1);
				}
			}
			else if (msg.what == 2)
			{
				// On failure the dialog stays open showing the message, and the activity is not
				// finished.
				process.setText("上传失败");
			}
			else if (msg.what == 3)
			{
				process.setText("100%");
				progressBar.setProgress(100);
				alertDialog.dismiss();
				setResult(RESULT_OK);
				finish();
			}
		}
	};

	private void showPicture()
	{
		// Does nothing until a photo has been taken or picked.
		if (!TextUtils.isEmpty(mCurrentPhotoPath))
		{
			Intent intent = new Intent(this, PhotoCheckActivity.class);
			intent.putExtra("photoPath", mCurrentPhotoPath);
			intent.putExtra("isNetworkImage", false);
			this.startActivity(intent);
		}
	}

	private File createImageFile() throws IOException
	{
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "zhongtian_" + timeStamp + ".jpg";
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);
		// The old path is kept before switching, so a cancelled capture can restore it.
		mPreviousPhotoPath = mCurrentPhotoPath;
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	private void dispatchTakePictureIntent()
	{
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try
		{
			File photoFile = createImageFile();
			// The camera writes the full image to this file, which is why onActivityResult reads
			// mCurrentPhotoPath instead of the returned intent.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
		}
		catch (IOException ex)
		{
			// The exception is printed and no camera is started.
			ex.printStackTrace();
		}
	}

	protected void getImageFromCamera()
	{

		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*"); // 设置文件类型
		startActivityForResult(intent, REQUEST_TAKE_GALLERY);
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
				// A cancelled capture deletes its target file and goes back to the earlier photo,
				// so the preview and the upload stay in step.
				PictureUtil.deleteTempFile(mCurrentPhotoPath);
				mCurrentPhotoPath = mPreviousPhotoPath;
			}
		}
		else if (requestCode == REQUEST_TAKE_GALLERY)
		{
			if (resultCode == RESULT_OK)
			{
				Uri uri = data.getData();
				// A gallery pick replaces any earlier camera path, so submit uploads the picked
				// file. A pick that gives no file path keeps the earlier photo.
				String path = PictureUtil.getRealPathFromURI(this, uri);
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.save_menu1, menu);
		MenuItem item = menu.findItem(R.id.menu_save);		
		// The save item uses an action view, so the click is handled on its inner TextView instead
		// of through onOptionsItemSelected.
		TextView btn1 = (TextView) item.getActionView().findViewById(R.id.action_save);		
		btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				submit();
			}
		});		
		return true;
	}
}
