/*
 * Shows one customer complaint, passed under the "map" extra, as four text blocks and up to four
 * attachment buttons. An attachment view appears only when its name key is non-null and non-empty,
 * and it is tagged with that file name. A click shows the loading dialog and runs
 * ViewAttachmentAsyncTask. In the background it builds an intent for the file and downloads the
 * file only if some app can handle it. On the UI thread it then opens the file, or shows a toast
 * and starts a WPS install. The fields attachmentIntent and openDocSussces carry state between the
 * click, the background step and onPostExecute.
 */
package com.zt.pm2.customerComplaint;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;
import com.zt.helper.OfficeDocumentOpen;
import com.zt.update.WpsInstall;

import java.util.Map;

public class GroupComplainDetailActivity extends BaseActivity {
	private TextView groupComplain;
	private TextView areaDeal;
	private TextView areaDealReal;
	private TextView groupDeal;
	Intent attachmentIntent;
	boolean openDocSussces;
	
	private View attachment0;
	private View attachment1;
	private View attachment2;
	private View attachment3;
	
	private Map item;
	HkDialogLoading alert;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The tag is the attachment file name set in onCreate; only views given this listener
			// have one.
			final String attachName = view.getTag().toString();

			// Replaces this thread's policy with one that detects network access and only logs it
			// (penaltyLog), rather than one that throws.
			StrictMode.ThreadPolicy gfgPolicy = new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyLog().build();
			StrictMode.setThreadPolicy(gfgPolicy);//------这2行代码要求Android在主线程中访问网络

			alert.show(); //显示对话框
			// Reset before each run so a success from an earlier attachment cannot make this run
			// report success.
			openDocSussces = false;
			ViewAttachmentAsyncTask attachmentAsyncTask = new ViewAttachmentAsyncTask();
			// attachName arrives as params[0] in doInBackground.
			attachmentAsyncTask.execute(attachName);
		}

	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_groupcomplain_detail);

		alert = new HkDialogLoading(this);


		final Intent intent = getIntent();
		SerializableMap myMap=(SerializableMap)intent.getExtras().get("map");  //所传map值
		item = myMap.getMap();

		groupComplain = (TextView) findViewById(R.id.groupComplain);
		areaDeal = (TextView) findViewById(R.id.areaDeal);
		areaDealReal = (TextView) findViewById(R.id.areaDealReal);
		groupDeal = (TextView) findViewById(R.id.groupDeal);

		attachment0 = findViewById(R.id.attachment0);
		attachment1 = findViewById(R.id.attachment1);
		attachment2 = findViewById(R.id.attachment2);
		attachment3 = findViewById(R.id.attachment3);

		// The null check and the empty check together keep attachments with no name hidden and
		// unclickable; the same pattern repeats for the other three.
		if(item.get("otherNameOne") != null && !TextUtils.isEmpty(""+item.get("otherNameOne"))){
			attachment0.setVisibility(View.VISIBLE);
			attachment0.setTag(""+item.get("otherNameOne"));
			attachment0.setOnClickListener(onClickListener);
		}

		if(item.get("otherNameTwo") != null && !TextUtils.isEmpty(""+item.get("otherNameTwo"))){
			attachment1.setVisibility(View.VISIBLE);
			attachment1.setTag(""+item.get("otherNameTwo"));
			attachment1.setOnClickListener(onClickListener);
		}

		if(item.get("otherNameThree") != null && !TextUtils.isEmpty(""+item.get("otherNameThree"))){
			attachment2.setVisibility(View.VISIBLE);
			attachment2.setTag(""+item.get("otherNameThree"));
			attachment2.setOnClickListener(onClickListener);
		}

		if(item.get("otherNameFour") != null && !TextUtils.isEmpty(""+item.get("otherNameFour"))){
			attachment3.setVisibility(View.VISIBLE);
			attachment3.setTag(""+item.get("otherNameFour"));
			attachment3.setOnClickListener(onClickListener);
		}

		// Missing keys are shown as the text "null" because of string concatenation; the same
		// holds for the three blocks below.
		groupComplain.setText("被投诉项目:"+item.get("projectName") + "\n责任单位:" + item.get("orgName") +
				"\n分公司:"+item.get("areaUnit") + "\n责任项目经理:" + item.get("projectManager")+
				"\n投诉时间:"+item.get("complaintDate") + "\n投诉人:" + item.get("complaintMan")
				+ "\n投诉等级:"+item.get("complaintLevel") + "\n投诉类型:" + item.get("complaintType")
				+ "\n投诉方式:"+item.get("complaintWay") + "\n是否大客户项目:" + item.get("isBig")
				+ "\n重复投诉次数:"+item.get("isRepeat") + "\n投诉内容:" + item.get("complaintContent")
				+ "\n提交时间:"+item.get("submitDate") + "\n提交人:" + item.get("submitMan")
				+ "\n发送给区域:"+item.get("sendArea"));

		areaDeal.setText("提交解决方案:"+item.get("solveScheme") +
				"\n提交时间:" + item.get("solveDate")+
				"\n提交人:"+item.get("solveMan"));

		areaDealReal.setText("具体处理过程:"+item.get("dealProcess") +
				"\n提交时间:" + item.get("dealDate")+
				"\n投诉人验证电话:"+item.get("tel") +
				"\n投诉人姓名:"+item.get("complaintName")+
				"\n发送给集团:" + item.get("sendGroup"));

		groupDeal.setText("具体意见:"+item.get("detailSuggestion") +
				"\n处理时间:" + item.get("groupDate")+
				"\n提交人:"+item.get("groupMan") +
				"\n处理结果:" + item.get("dealResult") +
				"\n发送给区域:"+item.get("sendAreaTwo"));
	}

	/*下载附件*/
	void downloadAttachment(String fileName) throws Exception {
		// If no intent is built, openDocSussces stays false, so onPostExecute takes the toast and
		// install path.
		attachmentIntent = OfficeDocumentOpen.getFileIntent1(LoginData.getServerName()
		        , fileName, "pdf");
		// 判断附件能不能打开，能打开则下载附件
		if (attachmentIntent != null) {
			// 判断是否能打开 文件下载才有意义
			if(OfficeDocumentOpen.isIntentAvailable(this,attachmentIntent)) {
				// 下载文件
				OfficeDocumentOpen.downloadFile(
				        LoginData.getServerName() + "/attachment/CustomerComplaint/"
				        + fileName);
				// Set only after downloadFile returns without throwing, so a failed download
				// leaves the result false.
				openDocSussces = true;
			}
		} else {
			// 隐藏进度对话框
			alert.dismiss();
		}
	}

	/*
    查看附件
     */
	class ViewAttachmentAsyncTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			final String fileName = params[0];
			// Any exception is printed and swallowed, and the task then reports openDocSussces,
			// which is false in that case.
			try {
				downloadAttachment(fileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return openDocSussces;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// 关闭进度对话框
			alert.dismiss();
			// A true result implies attachmentIntent was set, since openDocSussces becomes true
			// only after the intent was built and checked.
			if (result) {
				// 打开文件
				startActivity(attachmentIntent);
			} else {
				// 提示信息
				Toast.makeText(
						GroupComplainDetailActivity.this,
						"无法打开该文档，可能是智能设备不支持，或未安装相关工具，请安装WPS等APP.",
						Toast.LENGTH_LONG).show();
				// 安装WPS
				WpsInstall installWps = new WpsInstall(GroupComplainDetailActivity.this);
				// Offered after every failed open, including download errors, not only when no
				// viewer app is installed.
				installWps.installWpsApp();
			}
			super.onPostExecute(result);
		}
	}

}
