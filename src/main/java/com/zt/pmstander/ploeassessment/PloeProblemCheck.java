/*
 * Shows the details of one ploe problem. On create, and on each refresh menu tap,
 * LoadDataDetailAsyncTask runs loadDetailData on a background thread. That method posts id,
 * listType and orgId to the getPloeProblemDetail server method and flattens the JSON reply into a
 * fixed-order array of 14 strings. onPostExecute then, on the UI thread, dismisses the shared
 * loading dialog, fills the text views, decodes the Base64 photos into the two bitmap fields and
 * decides which buttons show. The click handlers open the picture viewer with a stored bitmap, or
 * the reply and rectify screens with the problem id.
 */
package com.zt.pmstander.ploeassessment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.HkDialogLoading;
import com.zt.PictureUtil;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.pmstander.PMprojectCheckListProblemComreActivity;
import com.zt.pmstander.PMprojectCheckListProblemRectifyActivity;
import com.zt.pmstander.PMprojectCheckPictureActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PloeProblemCheck extends BaseActivity {
	private TextView proDes;
	private TextView rectificateReplyDesc;
	private TextView rectificateReplyDescBtn;
	private TextView isQualifiedBtn;
	private ImageView descPhoto;
	private ImageView rectificateReplyPhoto;
	private TextView companyReplyDesc;
	/**
	 * Read from the launching Intent in init; loadDetailData sends all three, while the reply and
	 * rectify screens get only id.
	 */
	private String id;
	private String orgId;
	private String listType;
	/**
	 * Decoded in onPostExecute and kept so the click handlers can pass them to the picture viewer;
	 * each stays null until its photo string is something other than no.
	 */
	Bitmap descPhotoBitmap;
	Bitmap rectificateReplyPhotoBitmap;
	private HkDialogLoading alert;// 刷新弹出层

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_projectcheck_list_problem_check2014_activity);

		setProgressBarIndeterminateVisibility(false);

		// Shown before init so the first load is covered; onPostExecute dismisses it and the
		// refresh menu shows it again.
		alert = new HkDialogLoading(this);
		alert.show();

		init();

	}

	void init() {
		// getStringExtra returns null for an absent extra, and that null is then put into the
		// request map.
		id = this.getIntent().getStringExtra("id");
		orgId = this.getIntent().getStringExtra("orgId");
		listType = this.getIntent().getStringExtra("listType");
		proDes = (TextView) this.findViewById(R.id.proDes);
		isQualifiedBtn = (TextView) this.findViewById(R.id.isQualifiedBtn);
		rectificateReplyDesc = (TextView) this
				.findViewById(R.id.rectificateReplyDesc);
		rectificateReplyDescBtn = (TextView) this
				.findViewById(R.id.rectificateReplyDescBtn);
		descPhoto = (ImageView) this.findViewById(R.id.descPhoto);
		rectificateReplyPhoto = (ImageView) this
				.findViewById(R.id.rectificateReplyPhoto);
		companyReplyDesc = (TextView) this.findViewById(R.id.companyReplyDesc);

		LoadDataDetailAsyncTask loadDataAsyncTask = new LoadDataDetailAsyncTask();
		// The argument is ignored, since doInBackground takes nothing from it.
		loadDataAsyncTask.execute("");
	}

	/**
	 * Closes the loading dialog with the screen, so a load that is still running does not leave it
	 * on the gone window. Its later dismiss then does nothing.
	 */
	@Override
	protected void onDestroy() {
		alert.dismiss();
		super.onDestroy();
	}

	/*
	 * 加载ploe数据
	 */
	public String[] loadDetailData() throws JSONException, ParseException {
		String strReturn = "";
		String[] list = null;
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", this.id);
		map.put("listType", this.listType);
		map.put("orgId", this.orgId);
		// If sending throws, the exception is only printed and strReturn stays empty, so the
		// JSONObject constructor below throws JSONException, which doInBackground catches and
		// turns into a null result.
		try {
			strReturn = cf.sendRequest(LoginData.getServerName()
					+ "/pad.do?method=getPloeProblemDetail", map, LoginData
					.getLoginSessionId());

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The reply failure is treated as a server error, and list then stays null.
		if (!strReturn.equals("failure")) {
			// getString throws JSONException when any of these keys is missing, so a reply lacking
			// one gives no data at all rather than a partial screen.
			JSONObject jsonObj = new JSONObject(strReturn);
			String proDesStr = new StringBuilder().append(
					jsonObj.getString("proDes")).toString();

			String arrangeStr = new StringBuilder().append(
					jsonObj.getString("arrange")).toString();

			String punishmentStr = new StringBuilder().append(
					jsonObj.getString("punishment")).toString();

			String depositStr = new StringBuilder().append(
					jsonObj.getString("deposit")).toString();

			String endDateStr = new StringBuilder().append(
					jsonObj.getString("endDays")).toString();

			String isOk = new StringBuilder().append(jsonObj.getString("isOk"))
					.toString();
			String companyReplyDescStr = new StringBuilder().append(
					jsonObj.getString("companyReplyDesc")).toString();
			String rectificateReplyDescStr = new StringBuilder()
					.append(jsonObj.getString("rectificateReplyDesc"))
					.toString();
			String alarmLampStr = new StringBuilder().append(
					jsonObj.getString("alarmLamp")).toString();

			String descPhotoStr = new StringBuilder().append(
					jsonObj.getString("descPhoto")).toString();

			String rectificateReplyPhoto = new StringBuilder().append(
					jsonObj.getString("rectificateReplyPhoto")).toString();

			String status = new StringBuilder().append(
					jsonObj.getString("status")).toString();

			String canReview = new StringBuilder().append(
					jsonObj.getString("canReview")).toString();

			String canRectification = new StringBuilder().append(
					jsonObj.getString("canRectification")).toString();

			// This order is the contract with onPostExecute: index 12 is canRectification and 13
			// is canReview, the reverse of the order they are read above, so keep both sides in
			// step when adding fields.
			list = new String[] { proDesStr, arrangeStr, punishmentStr,
					depositStr, endDateStr, isOk, companyReplyDescStr,
					rectificateReplyDescStr, alarmLampStr, descPhotoStr,
					rectificateReplyPhoto, status, canRectification, canReview };

		}
		return list;
	}

	/*
	 * 拍摄照片查看详情
	 */
	void descPhotoClick() {
		// Only reachable once the photo has been decoded, because onPostExecute attaches this
		// listener right after setting descPhotoBitmap.
		Intent itent = new Intent();
		itent.putExtra("bitmapBase",
				PictureUtil.bitmapToString(descPhotoBitmap));
		itent.setClass(this, PMprojectCheckPictureActivity.class);
		startActivity(itent);
	}

	/*
	 * 整改回复照片查看详情
	 */
	void redescPhotoClick() {
		Intent itent = new Intent();
		itent.putExtra("bitmapBase",
				PictureUtil.bitmapToString(rectificateReplyPhotoBitmap));
		itent.setClass(this, PMprojectCheckPictureActivity.class);
		startActivity(itent);
	}

	/*
	 * 公司回复描述查看详情
	 */
	void comReplyDescClick() {
		Intent itent = new Intent();
		itent.putExtra("id", id);
		itent.setClass(this, PMprojectCheckListProblemComreActivity.class);
		startActivity(itent);
	}

	/*
	 * 整改回复描述处理
	 */
	void rectificateReplyDescClick() {
		Intent itent = new Intent();
		itent.putExtra("id", id);
		itent.setClass(this, PMprojectCheckListProblemRectifyActivity.class);
		startActivity(itent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.query_check_menu, menu);
		// Only refresh is handled in onOptionsItemSelected, so the query item stays hidden.
		menu.findItem(R.id.menu_query).setVisible(false);
		CommonFunction function = new CommonFunction();
		// Any exception from setMenuIconVisible is only printed; the menu is still returned,
		// possibly without icons.
		try {
			function.setMenuIconVisible(menu, true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return super.onCreateOptionsMenu(menu);
	}

	// 刷新显示弹出层
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:

			// An AsyncTask can run only once, so each refresh builds a new one. The dialog is
			// shown after execute, but onPostExecute runs later on the UI thread, so it still
			// dismisses the dialog.
			LoadDataDetailAsyncTask loadDataAsyncTask = new LoadDataDetailAsyncTask();
			loadDataAsyncTask.execute("");

			alert.show();

			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/*
	 * 读取详情的异步线程
	 */
	class LoadDataDetailAsyncTask extends AsyncTask<String, Integer, String[]> {
		@Override
		protected String[] doInBackground(String... arg0) {
			// Null reaches onPostExecute for a failure reply, a missing key or malformed JSON;
			// other runtime exceptions are not caught here.
			String[] list = null;
			try {
				list = loadDetailData();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(String[] result) {
			alert.dismiss();// 刷新弹出层
			// no data when the request failed or the reply could not be parsed
			if (result == null) {
				Toast.makeText(PloeProblemCheck.this, "获取数据失败",
						Toast.LENGTH_SHORT).show();
				return;
			}
			proDes.setText(result[0]);

			String isOk = new StringBuilder().append(result[5]).toString();
			String companyReplyDescStr = new StringBuilder().append(result[6])
					.toString();
			String rectificateReplyDescStr = result[7];

			String alarmLampStr = result[8];

			String descPhotoStr = result[9];
			String rectificateReplyPhotoStr = result[10];
			String canRectification = result[12];
			String canReview = result[13];
			// A photo value of no means there is no photo; anything else is Base64-decoded with
			// DEFAULT flags and handed to BitmapFactory, which returns null for bytes it cannot
			// decode.
			if (!descPhotoStr.equals("no")) {
				InputStream is = new ByteArrayInputStream(Base64.decode(
						descPhotoStr.getBytes(), Base64.DEFAULT));
				descPhotoBitmap = BitmapFactory.decodeStream(is);
				descPhoto.setVisibility(View.VISIBLE);
				descPhoto.setImageBitmap(descPhotoBitmap);
				descPhoto.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						descPhotoClick();
					}
				});
			}
			if (!rectificateReplyPhotoStr.equals("no")) {
				InputStream is = new ByteArrayInputStream(Base64.decode(
						rectificateReplyPhotoStr.getBytes(), Base64.DEFAULT));
				rectificateReplyPhotoBitmap = BitmapFactory.decodeStream(is);
				rectificateReplyPhoto.setVisibility(View.VISIBLE);
				rectificateReplyPhoto
						.setImageBitmap(rectificateReplyPhotoBitmap);
				rectificateReplyPhoto.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						redescPhotoClick();
					}
				});
			}

			// An empty reply leaves this view as the layout or an earlier load set it.
			if (!rectificateReplyDescStr.equals("")) {
				rectificateReplyDesc.setVisibility(View.VISIBLE);
				rectificateReplyDesc.setText(rectificateReplyDescStr);
			}

			// Boolean.valueOf is true only for true in any letter case; any other value, including
			// null, hides the button.
			if (Boolean.valueOf(canRectification)) {
				rectificateReplyDescBtn.setVisibility(View.VISIBLE);
			} else {
				rectificateReplyDescBtn.setVisibility(View.GONE);
			}

			if (Boolean.valueOf(canReview)) {
				isQualifiedBtn.setVisibility(View.VISIBLE);
			} else {
				isQualifiedBtn.setVisibility(View.GONE);
			}

			// The verdict block shows unless isOk is exactly false and the reply text is empty.
			// Only an exact true reads 合格 and everything else reads 不合格, so isOk false with reply
			// text fix done gives 不合格 on one line and fix done on the next.
			if (!isOk.equals("false") || !companyReplyDescStr.equals("")) {
				if (isOk.equals("true")) {
					isOk = "合格";
				} else {
					isOk = "不合格";
				}
				companyReplyDesc.setVisibility(View.VISIBLE);
				companyReplyDesc.setText(new StringBuilder().append(isOk)
						.append("\n").append(companyReplyDescStr).toString());
			}

			// These listeners are set even while the buttons are hidden, and each refresh replaces
			// them.
			rectificateReplyDescBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					rectificateReplyDescClick();
				}
			});
			isQualifiedBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					comReplyDescClick();
				}
			});

			super.onPostExecute(result);
		}
	}
}
