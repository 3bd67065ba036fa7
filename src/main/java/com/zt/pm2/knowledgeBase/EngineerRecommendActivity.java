/*
 * Shows a recommended practice's HTML, passed in the "concreteMethod" extra, in a WebView, with
 * menu items for cycling the text size and listing up to two attachments. onCreate builds
 * attachmentList and totalAttach from the two document-name extras. totalAttach then decides both
 * the badge and whether the attachment menu item is shown. Picking an attachment runs
 * ViewAttachmentAsyncTask. Under a lock on the activity, that task resets openDocSussces, calls
 * downloadAttachment, and copies the intent and flag into itself for onPostExecute. Back and the
 * home button both pop the activity from App's stack and finish it.
 */
package com.zt.pm2.knowledgeBase;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.viewbadger.BadgeView;
import com.zt.App;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.helper.OfficeDocumentOpen;
import com.zt.update.WpsInstall;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EngineerRecommendActivity extends BaseActivity{
	
	private WebView webViewDetail;
	WebSettings settings;
	
	/**
	 * Steps from 1 to 5, matching SMALLEST through LARGEST, and add holds the direction of the
	 * next step in resizeFont.
	 */
	int fontSize = 1;
	boolean add = true;
	
	/**
	 * Rows keyed "name", "id" and "value", matching the columns given to the SimpleAdapter in the
	 * attachment dialog.
	 */
	private List<Map<String, String>> attachmentList = new ArrayList<Map<String, String>>();
	/**
	 * Set once in onCreate to 0, 1 or 2 and never changed afterwards.
	 */
	private Integer totalAttach = 0;
	Intent attachmentIntent = null;
	Boolean openDocSussces = false;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_knowledgebase_details_webview);
		
		setTitle("具体做法");
		Intent intent = getIntent();
		
		webViewDetail = (WebView) findViewById(R.id.webViewDetails);
		settings = webViewDetail.getSettings();
		settings.setDefaultTextEncodingName("utf-8");//设置字符编码
		settings.setJavaScriptEnabled(true);//设置web允许执行javascript代码
		settings.setNeedInitialFocus(false);  
        settings.setSupportZoom(true); // 支持缩放  
        //获取当前的字体大小
        if(settings.getTextSize() == WebSettings.TextSize.SMALLEST){
		 	fontSize = 1;
		}else if(settings.getTextSize() == WebSettings.TextSize.SMALLER){
		 	fontSize = 2;
		}else if(settings.getTextSize() == WebSettings.TextSize.NORMAL){
		 	fontSize = 3;
		}else if(settings.getTextSize() == WebSettings.TextSize.LARGER){
		 	fontSize = 4;
		}else if(settings.getTextSize() == WebSettings.TextSize.LARGEST){
		 	fontSize = 5;
		}
		webViewDetail.loadDataWithBaseURL(null, intent.getStringExtra("concreteMethod"), "text/html", "UTF-8", null);
		
		String engineerDocName1 = intent.getStringExtra("engineerDocName1");
		String engineerDocName2 = intent.getStringExtra("engineerDocName2");
		// Both names non-empty gives two rows and a count of 2. If only one is non-empty, it
		// becomes the single row, labelled as the first attachment. Example: an empty first name
		// and a second name "a/b.pdf" give one row with value "a/b.pdf" and a count of 1.
		if(!"".equals(engineerDocName1) && !"".equals(engineerDocName2)){
			Map<String, String> map = new HashMap<String,String>();
			map.put("name", "附件1");
			map.put("id", "");
			map.put("value", intent.getStringExtra("engineerDocName1"));
			attachmentList.add(map);
			
			Map<String, String> map2 = new HashMap<String,String>();
			map2.put("name", "附件2");
			map2.put("id", "");
			map2.put("value", intent.getStringExtra("engineerDocName2"));
			attachmentList.add(map2);
			
			totalAttach = 2;
		}else if(!"".equals(engineerDocName1)){
			Map<String, String> map = new HashMap<String,String>();
			map.put("name", "附件1");
			map.put("id", "");
			map.put("value", intent.getStringExtra("engineerDocName1"));
			attachmentList.add(map);
			
			totalAttach = 1;
			
		}else if(!"".equals(engineerDocName2)){
			Map<String, String> map = new HashMap<String,String>();
			map.put("name", "附件1");
			map.put("id", "");
			map.put("value", intent.getStringExtra("engineerDocName2"));
			attachmentList.add(map);
			
			totalAttach = 1;
		}
		
		if(totalAttach>0){
			//BadgeView显示附件数量，延迟1秒后显示
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					View view = findViewById(R.id.menu_file_detail_attachment);
			        BadgeView badgeview = new BadgeView(EngineerRecommendActivity.this, view);
			        badgeview.setText(totalAttach.toString());
			        badgeview.setTextColor(Color.WHITE);
			        badgeview.setBadgeBackgroundColor(Color.RED);
			        badgeview.setTextSize(12);
			        badgeview.show();
				}
			}, 1000);//ms
		}
		
	}
	
	//初始化右上角menuitem
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {

			getMenuInflater().inflate(R.menu.files_detail__menu, menu);
			//此处必须放到inflate之后才有用
			if(totalAttach<=0){
				menu.findItem(R.id.menu_file_detail_attachment).setVisible(false);
			}
			// The exceptions from setMenuIconVisible are only printed, so a failure there still
			// lets the menu be shown.
			CommonFunction cmf = new CommonFunction();

			try {
				cmf.setMenuIconVisible(menu, true);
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

			super.onCreateOptionsMenu(menu);
			return true;
		}
		
		/**
		 * 返回键关闭当前页面
		 */
		@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean returnValue = false;
	        switch (keyCode) {
	        // Back pops the activity from the app's own stack before finishing, the same as the
	        // home button does.
	        case KeyEvent.KEYCODE_BACK:
			    App.getInstance().popActivity(); 
				this.finish();
	        returnValue = true;
	        break;
	        default:
	        // Keys other than back keep the default handling.
	        returnValue = super.onKeyDown(keyCode, event);
	        break;
	        }
	        return returnValue;
	    }

		/**
		 * app顶部菜单响应事件
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean returnValue = false;
			
			switch (item.getItemId()) {
			case android.R.id.home:
				App.getInstance().popActivity(); 
				EngineerRecommendActivity.this.finish();
				returnValue = true;
				break;
			case R.id.menu_file_detail_attachment:
				// The guard mirrors onCreateOptionsMenu, which hides this item when there are no
				// attachments.
				if(totalAttach>0){
					//dialog的内容
					LinearLayout linearLayoutMain = new LinearLayout(this); // 上层布局
					linearLayoutMain.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					ListView listView = new ListView(this);
					listView.setFadingEdgeLength(0);
					// Each row's "value" is placed in textViewValue, and the click handler reads
					// the path back from that view rather than from attachmentList.
					SimpleAdapter adapter = new SimpleAdapter(this, attachmentList,
							R.layout.pm2_knowledgebase_files_attachment_list_layout, new String[] { "name", "id",
									"value" }, new int[] { R.id.textViewName, R.id.textViewItemId,
									R.id.textViewValue });
					listView.setAdapter(adapter);
					linearLayoutMain.addView(listView);
					// 弹出附件列表
					AlertDialog.Builder build = new AlertDialog.Builder(this)
							.setTitle("附件列表")
							.setView(linearLayoutMain)
							.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
					AlertDialog alter = build.create();
					// The dialog can only be closed with its button or the back key.
					alter.setCanceledOnTouchOutside(false);
					alter.show();
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adv, View view, int position, long ids) {
							TextView tvValue = (TextView)view.findViewById(R.id.textViewValue);
							String value = (String)tvValue.getText();

							// This policy only logs network use on the current thread; the
							// download runs later inside the AsyncTask.
							StrictMode
							.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork()
									.penaltyLog().build());
							ViewAttachmentAsyncTask attachmentAsyncTask = new ViewAttachmentAsyncTask();
							attachmentAsyncTask.execute(value);
						}
					});
				}
				returnValue = true;
				break;
			case R.id.fontsize:
				resizeFont();
				returnValue = true;
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
			}

			return returnValue;
		}
		
		/**
		 * Bounces between 1 and 5. Example: starting at 3 with add true, successive calls give 4,
		 * 5 (add becomes false), 4, 3, 2, 1 (add becomes true), then 2.
		 */
		void resizeFont(){
			// 调整文字大小
	       if(add){
	       	fontSize++;
	       }else{
	       	fontSize--;
	       }
	       if(fontSize == 5){
	       	add = false;
	       }
	       if(fontSize == 1){
	       	add = true;
	       }
	       switch (fontSize) {  
	       case 1:  
	            settings.setTextSize(WebSettings.TextSize.SMALLEST);  
	            break;  
	       case 2:  
	            settings.setTextSize(WebSettings.TextSize.SMALLER);  
	            break;  
	       case 3:  
	            settings.setTextSize(WebSettings.TextSize.NORMAL);  
	            break;  
	       case 4:  
	            settings.setTextSize(WebSettings.TextSize.LARGER);  
	            break;  
	       case 5:  
	            settings.setTextSize(WebSettings.TextSize.LARGEST);  
	            break;  
	          default:  
			 }  
		}

		/**
		 * Takes the part of the path after the last "/" and splits it on dots, using the first
		 * piece as the name and the second as the type. Example: "files/plan.docx" gives "plan"
		 * and "docx", and the file is downloaded from .../EngineerRecommend/plan.docx. An empty
		 * value leaves both empty.
		 */
		void downloadAttachment(String value) throws Exception {
			String fileName = "";
			String fileType = "";
			if(!"".equals(value)){
				String[] arr = value.split("/");
				String[] str = arr[arr.length-1].split("\\.");
				if(str!=null){
					if(str.length>0){
						fileName = str[0];
						fileType = str.length > 1 ? str[1] : "";
					}
				}
			}
			
			attachmentIntent = OfficeDocumentOpen.getFileIntent(
					LoginData.getServerName(),fileName, fileType);
			// The file is downloaded and the flag set only when an app can handle the intent;
			// otherwise the flag keeps the false value the task gave it.
			if (attachmentIntent != null) {
				if (OfficeDocumentOpen.isIntentAvailable(this, attachmentIntent)) {
					OfficeDocumentOpen.downloadFile(
							LoginData.getServerName()+"/attachment/KnowledgeBase/EngineerRecommend/"+fileName+"."+fileType);
					openDocSussces = true;
				}
			}
		}

		// ****************************异步加载附件************************************************//
		class ViewAttachmentAsyncTask extends AsyncTask<String, Integer, Boolean> {
			/**
			 * These copies let onPostExecute use this task's own outcome instead of the shared
			 * activity fields, which a later task may overwrite.
			 */
			private Intent intent = null;
			private boolean failed = false;

			@Override
			protected Boolean doInBackground(String... params) {
				String value = params[0];
				// The lock makes tasks take turns with openDocSussces and attachmentIntent, so one
				// task's reset cannot land in the middle of another task's download.
				synchronized (EngineerRecommendActivity.this) {
					// Reset before each download, since this task returns the shared flag.
					openDocSussces = false;
					try {
						downloadAttachment(value);
					} catch (Exception e) {
						e.printStackTrace();
						failed = true;
					}
					intent = attachmentIntent;
					// A download error is reported on its own; any other failure before the
					// flag is set leads to the toast and the WPS install prompt.
					return openDocSussces;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// failed is checked first, so a download error is reported even when the flag was
				// already set.
				if (failed) {
					Toast.makeText(
							EngineerRecommendActivity.this,
							"附件下载失败，请检查网络后重试。", Toast.LENGTH_LONG)
							.show();
				} else if (result) {
					startActivity(intent);
				} else {
					Toast.makeText(
							EngineerRecommendActivity.this,
							"无法打开该文档，可能是智能设备不支持，或未安装相关工具，请安装WPS等APP.", Toast.LENGTH_LONG)
							.show();

					WpsInstall installWps = new WpsInstall(
							EngineerRecommendActivity.this);
					installWps.installWpsApp();
				}
				super.onPostExecute(result);
			}
		}
}
