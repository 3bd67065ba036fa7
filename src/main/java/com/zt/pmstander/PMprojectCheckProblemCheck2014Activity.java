/*
 * Fetches one check-list problem's details from the server by id, listType and orgId, and shows
 * its description, up to two photos, the rectification reply and the company verdict. The request
 * and JSON parsing run in LoadDataDetailAsyncTask; loadDetailData packs the fields into a
 * fixed-order array that onPostExecute reads by index. Server flags decide whether the rectify and
 * review buttons appear. These buttons open the rectify and company-reply screens with the same
 * id, and the photos open the picture viewer. The refresh menu item repeats the whole load, and
 * the loading dialog is shown before each load and dismissed when it finishes.
 */
package com.zt.pmstander;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.HkDialogLoading;
import com.zt.PictureUtil;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PMprojectCheckProblemCheck2014Activity extends BaseActivity {
	private TextView proDes,rectificateReplyDescBtn,companyReplyDesc,rectificateReplyDesc;
	private TextView isQualifiedBtn;
	private ImageView descPhoto;
	private ImageView rectificateReplyPhoto;
	Bitmap descPhotoBitmap;
	Bitmap rectificateReplyPhotoBitmap;
	private String id,listType,orgId;
	private HkDialogLoading alert;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.pmstander_projectcheck_list_problem_check2014_activity); 
			setProgressBarIndeterminateVisibility(false);
			// The dialog is shown before the load starts; onPostExecute dismisses it whether or
			// not data arrived.
			alert = new HkDialogLoading(this);
			alert.show();
			init() ;
	}
	
	void init(){
		id = getIntent().getStringExtra("id");
		orgId = getIntent().getStringExtra("orgId");
		// Concatenating with "" lets a missing orgId be logged as "null".
		Log.i("test", orgId+"");
		listType = getIntent().getStringExtra("listType");
		proDes =(TextView)findViewById(R.id.proDes);
		isQualifiedBtn =(TextView)findViewById(R.id.isQualifiedBtn);
		rectificateReplyDesc =(TextView)findViewById(R.id.rectificateReplyDesc);
		rectificateReplyDescBtn =(TextView)findViewById(R.id.rectificateReplyDescBtn);
		descPhoto =(ImageView)findViewById(R.id.descPhoto);
		rectificateReplyPhoto =(ImageView)findViewById(R.id.rectificateReplyPhoto);
		companyReplyDesc =(TextView)findViewById(R.id.companyReplyDesc);

		LoadDataDetailAsyncTask loadDataAsyncTask =new LoadDataDetailAsyncTask();
		loadDataAsyncTask.execute(new String[]{""});
	}
	
	
	public String[] loadDetailData() throws JSONException, ParseException {
		CommonFunction cf = new CommonFunction();
		String strUrl = "";
		String strReturn ="";
		String[] list =null;
		Map<String, String> myMap = new HashMap<String, String>();
		myMap.put("id", id);
		myMap.put("listType", listType);
		myMap.put("orgId", orgId);
		strUrl = LoginData.getServerName() + "/pad.do?method=getGroupCheckListProblemDetailById";
		// If sendRequest throws, strReturn stays "". new JSONObject("") then throws JSONException,
		// which doInBackground catches, so the result is null and the failure toast shows.
		try {
			strReturn =  cf.sendRequest(strUrl,myMap,LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(!strReturn.equals("failure")){
			JSONObject jsonObj = new JSONObject(strReturn);
			// getString throws JSONException when a key is missing, and that whole load fails the
			// same way. Non-string values are coerced, so a JSON boolean true becomes "true".
			final String proDesStr =	(""+ jsonObj.getString("proDes")).toString();
			final String arrangeStr =	(""+ jsonObj.getString("arrange")).toString();
			final String punishmentStr =	(""+ jsonObj.getString("punishment")).toString();
			final String depositStr =	(""+ jsonObj.getString("deposit")).toString();
			final String endDateStr =	(""+ jsonObj.getString("endDays")).toString();
			final String isOk =	(""+ jsonObj.getString("isOk")).toString();
			final String companyReplyDescStr =	(""+ jsonObj.getString("companyReplyDesc")).toString();
			final String rectificateReplyDescStr =	(""+ jsonObj.getString("rectificateReplyDesc")).toString();
			final String alarmLampStr =	(""+ jsonObj.getString("alarmLamp")).toString();
			final String descPhotoStr =	(""+ jsonObj.getString("descPhoto")).toString();
			final String rectificateReplyPhoto =	(""+ jsonObj.getString("rectificateReplyPhoto")).toString();
			final String status =	(""+ jsonObj.getString("status")).toString();
			final String canReview =	(""+ jsonObj.getString("canReview")).toString();
			final String canRectification =	(""+ jsonObj.getString("canRectification")).toString();
			
			// Index order matters to onPostExecute: 9 and 10 are the photos, 12 is
			// canRectification and 13 is canReview. This is the reverse of the order in which
			// those two are read from the JSON.
			list=new String[]{proDesStr,arrangeStr,punishmentStr,depositStr,endDateStr,isOk,companyReplyDescStr,rectificateReplyDescStr,alarmLampStr,descPhotoStr,rectificateReplyPhoto,status,canRectification,canReview};
		}
		return list;
	}

	class LoadDataDetailAsyncTask extends AsyncTask<String, Integer, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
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
			alert.dismiss();
			if (result != null) {
				proDes.setText(result[0]);
				final String isOk =""+result[5];
				final String companyReplyDescStr =""+result[6];
				final String rectificateReplyDescStr =result[7];
				final String alarmLampStr =result[8];
				final String descPhotoStr =result[9];
				final String rectificateReplyPhotoStr =result[10];
				final String canRectification =result[12];
				final String canReview =result[13];
				
				// "no" means there is no photo. Otherwise the text is Base64 image data, and the
				// decoded bitmap is kept in a field so a click can send it on to the viewer.
				if(!descPhotoStr.equals("no")){
					ByteArrayInputStream  stream = new ByteArrayInputStream(Base64.decode(descPhotoStr.getBytes(),Base64.DEFAULT));
					descPhotoBitmap = BitmapFactory.decodeStream(stream);
					descPhoto.setVisibility(View.VISIBLE);
					descPhoto.setImageBitmap(descPhotoBitmap);
					descPhoto.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							descPhotoClick();
						}
					});
				}
				
				if(!rectificateReplyPhotoStr.equals("no")){
					ByteArrayInputStream  stream = new ByteArrayInputStream(Base64.decode(rectificateReplyPhotoStr.getBytes(),Base64.DEFAULT));
					rectificateReplyPhotoBitmap = BitmapFactory.decodeStream(stream);
					rectificateReplyPhoto.setVisibility(View.VISIBLE);
					rectificateReplyPhoto.setImageBitmap(rectificateReplyPhotoBitmap);
					rectificateReplyPhoto.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							redescPhotoClick();
						}
					});
				}
				
				// An empty reply leaves the reply view as the layout set it.
				if(!rectificateReplyDescStr.equals("")){
					rectificateReplyDesc.setVisibility(View.VISIBLE);
					rectificateReplyDesc.setText(rectificateReplyDescStr);
				}
				
				// Boolean.valueOf is true only for "true", ignoring case; any other text,
				// including "1", hides the button.
				if(Boolean.valueOf(canRectification))
					rectificateReplyDescBtn.setVisibility(View.VISIBLE);
				else
					rectificateReplyDescBtn.setVisibility(View.GONE);
				
				if(Boolean.valueOf(canReview))
					isQualifiedBtn.setVisibility(View.VISIBLE);
				else
					isQualifiedBtn.setVisibility(View.GONE);
				
				// The verdict is hidden only when isOk is "false" and the company reply is empty.
				// For example, isOk "false" with reply "x" shows the fail label, a line break,
				// then x. isOk "true" with an empty reply shows the pass label and an empty second
				// line.
				if(isOk.equals("false") && companyReplyDescStr.equals("")){
					
				}else{
					String quanlified ="";
					if(isOk.equals("true"))
						quanlified ="合格";
					else{
						quanlified ="不合格";
					}
					companyReplyDesc.setVisibility(View.VISIBLE);
					companyReplyDesc.setText(""+quanlified+"\n"+companyReplyDescStr);
				}
				
				// These listeners are set again on every successful load, and each time they
				// replace the earlier ones.
				rectificateReplyDescBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rectificateReplyDescClick();
					}
				});
				
				isQualifiedBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						comReplyDescClick();
					}
				});

				super.onPostExecute(result);
			} else {
				Toast.makeText(PMprojectCheckProblemCheck2014Activity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	void descPhotoClick(){
		Intent itent = new Intent();
		// The decoded bitmap is re-encoded here because the viewer only accepts the "bitmapBase"
		// text extra.
		itent.putExtra("bitmapBase", PictureUtil.bitmapToString(descPhotoBitmap));
		itent.setClass(PMprojectCheckProblemCheck2014Activity.this, PMprojectCheckPictureActivity.class);
		startActivity(itent);
	}

	void redescPhotoClick(){
		Intent itent = new Intent();
		itent.putExtra("bitmapBase", PictureUtil.bitmapToString(rectificateReplyPhotoBitmap));
		itent.setClass(PMprojectCheckProblemCheck2014Activity.this, PMprojectCheckPictureActivity.class);
		startActivity(itent);
	}
	
	void comReplyDescClick(){
		Intent itent = new Intent();
		itent.putExtra("id", id);
		itent.setClass(PMprojectCheckProblemCheck2014Activity.this, PMprojectCheckListProblemComreActivity.class);
		startActivity(itent);
	}
	
	void rectificateReplyDescClick(){
		Intent itent = new Intent();
		itent.putExtra("id", id);
		itent.setClass(PMprojectCheckProblemCheck2014Activity.this, PMprojectCheckListProblemRectifyActivity.class);
		startActivity(itent);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.query_check_menu, menu);
	    // The query item is hidden on this screen, which leaves refresh as the item handled below.
	    menu.findItem(R.id.menu_query).setVisible(false);
	    CommonFunction cf =new CommonFunction();
	    // Each reflective error is logged and swallowed, so the menu still appears, only without
	    // the icon change.
	    try{
	    	cf.setMenuIconVisible(menu, true);
	    }catch (IllegalArgumentException e) {
	    	e.printStackTrace();
	    }catch (NoSuchMethodException e) {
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

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				// A fresh task is created each time because an AsyncTask instance can be executed
				// only once.
				LoadDataDetailAsyncTask loadDataAsyncTask = new LoadDataDetailAsyncTask();
				loadDataAsyncTask.execute(new String[] { "" });
				// onPostExecute runs later on the UI thread, so showing the dialog after execute
				// still comes before its dismiss.
				alert.show();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
}
