/*
 * Shows one group-check problem record fetched from the server by its id, and lets the user review
 * or confirm it. onCreate shows the loading dialog and calls init, which reads the intent extras,
 * binds the views and calls loadData. loadData posts the id; its response listener fills the
 * texts, decodes the Base64 photos into bitmap fields, and shows or hides each action button from
 * the server's can* flags. The buttons either open choice dialogs that post a pass or fail result
 * (through Volley for the area review, through an AsyncTask and CommonFunction for the manager
 * confirmation) or start reply activities whose RESULT_OK triggers loadData again. The shared
 * dialog `alert` is shown before each request and dismissed in that request's callbacks.
 */
package com.zt.pmstander.groupcheck;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.PictureUtil;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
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

public class ProblemActivity extends BaseActivity  {
	private String projectId = null;
	private String projectName = null;
	/**
	 * Record id sent as the "id" parameter by every request here and passed on to both reply
	 * activities.
	 */
	private String id=null;
	private TextView proDes,areaConfirmDesc,areaConfirmBtn,endDate,isQualifiedBtn,rectificateReplyDesc,rectificateReplyDescBtn,alarmLamp,companyReplyDesc,confirmBtn,confirmDesc;
	private ImageView descPhoto,rectificateReplyPhoto;
	private HkDialogLoading alert ;
	/**
	 * Decoded from the server's Base64 photo strings and kept so the click handlers can pass them
	 * to the picture screen; each stays null unless its photo string is not "no".
	 */
	Bitmap  descPhotoBitmap,rectificateReplyPhotoBitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm_groupcheck_problem);
		setProgressBarIndeterminateVisibility(false);
		// Created before init because loadData, called from init, shows it again.
		alert = new HkDialogLoading(this);
		alert.show() ;
		init();
	}
	
	/**
	 * Created once in init, so loadData and onStop depend on onCreate having run first.
	 */
	private RequestQueue mRequestQueue;
	void init() {
		//默认的请求队列
		mRequestQueue = Volley.newRequestQueue(this);
		projectId = getIntent().getStringExtra("projectId");
		projectName = getIntent().getStringExtra("projectName");
		id = getIntent().getStringExtra("id");
		this.setTitle(projectName);
		proDes = (TextView) findViewById(R.id.proDes);
		areaConfirmDesc=(TextView) findViewById(R.id.areaConfirmDesc);
		areaConfirmBtn=(TextView) findViewById(R.id.areaConfirmBtn);
		endDate=(TextView) findViewById(R.id.endDate);
		isQualifiedBtn=(TextView) findViewById(R.id.isQualifiedBtn);
		rectificateReplyDesc=(TextView) findViewById(R.id.rectificateReplyDesc);
		rectificateReplyDescBtn=(TextView) findViewById(R.id.rectificateReplyDescBtn);
		alarmLamp=(TextView) findViewById(R.id.alarmLamp);
		descPhoto=(ImageView) findViewById(R.id.descPhoto);
		rectificateReplyPhoto=(ImageView) findViewById(R.id.rectificateReplyPhoto);
		companyReplyDesc=(TextView) findViewById(R.id.companyReplyDesc);
		confirmDesc=(TextView) findViewById(R.id.confirmDesc);
		confirmBtn=(TextView) findViewById(R.id.confirmBtn);
		areaConfirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				arearConfirm();
			}
		});
		loadData();
	}
	void loadData(){
		alert.show();
		  String url = LoginData.getServerName()+"/pad.do?method=getGroupCheckProblem";
		  BaseStringRequest jsObjRequest = new BaseStringRequest(
                  Method.POST,url,
                  new Response.Listener<String>() {
				
				@Override
				public void onResponse(String response) {
					// Every getString below throws JSONException when its key is missing, so one
					// absent key skips all of the view updates that follow.
					try {
						// 将response转为JSONObject对象
						JSONObject jsonObj = new JSONObject(response);
						String proDesStr=jsonObj.getString("proDes").toString();
						// Only the presence of these keys matters here, because getString still
						// throws when one of them is absent.
						jsonObj.getString("arrange");
						jsonObj.getString("punishment");
						jsonObj.getString("deposit");
						String endDateStr= jsonObj.getString("endDays").toString();
						String isOkStr=jsonObj.getString("isOk").toString();
						String companyReplyDescStr = jsonObj.getString("companyReplyDesc").toString();
						String rectificateReplyDescStr = jsonObj.getString("rectificateReplyDesc").toString();
						String alarmLampStr = jsonObj.getString("alarmLamp").toString();
						String descPhotoStr=jsonObj.getString("descPhoto").toString();
						String rectificateReplyPhotoStr=jsonObj.getString("rectificateReplyPhoto").toString();
						jsonObj.getString("status");
						String canReviewStr=jsonObj.getString("canReview").toString();
						String canRectificationStr=jsonObj.getString("canRectification").toString();
						String canConfirmStr=jsonObj.getString("canConfirm").toString();
						String confirmDescStr=jsonObj.getString("pmReplyInfo").toString();
						String canArearReviewStr=jsonObj.getString("canArearReview").toString();
						String areaReplyStr=jsonObj.getString("areaReply").toString();
					
					    
					    proDes.setText(proDesStr);
					    // endDays is shown with a day suffix, e.g. "3" becomes "3天".
					    endDate.setText(endDateStr+'天');
					    
					    // "no" marks a missing photo; any other value is decoded as Base64 with
					    // DEFAULT flags, and BitmapFactory returns null for bytes it cannot
					    // decode, leaving the image empty.
					    if(!descPhotoStr.equals("no"))
					    {
					        InputStream bais = new ByteArrayInputStream(Base64.decode(descPhotoStr.getBytes(), Base64.DEFAULT)); 
					        descPhotoBitmap = BitmapFactory.decodeStream(bais);
					    	descPhoto.setVisibility(View.VISIBLE);
					    	descPhoto.setImageBitmap(descPhotoBitmap);
					    	descPhoto.setOnClickListener(new View.OnClickListener() {						
								@Override
								public void onClick(View v) {
									descPhotoClick();
								}
							});
					    }
					    // Lamp code "0" gives red text and "2" gives yellow text; any other code
					    // keeps the layout's own text and colour.
					    if(alarmLampStr.equals("0"))
					    {
					        alarmLamp.setTextColor(Color.parseColor("#FF0000"));  
					        alarmLamp.setText("红色");
					    }else if(alarmLampStr.equals("2"))
					    {
					        alarmLamp.setTextColor(Color.parseColor("#FFD306"));  
					        alarmLamp.setText("黄色");
					    }	
					    if(!rectificateReplyPhotoStr.equals("no"))
					    {
					        InputStream bais = new ByteArrayInputStream(Base64.decode(rectificateReplyPhotoStr.getBytes(), Base64.DEFAULT)); 
					        rectificateReplyPhotoBitmap = BitmapFactory.decodeStream(bais);
					        rectificateReplyPhoto.setVisibility(View.VISIBLE);
					        rectificateReplyPhoto.setImageBitmap(rectificateReplyPhotoBitmap);
					        rectificateReplyPhoto.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									redescPhotoClick();
								}
							});
					    }
					    // An empty reply keeps the view at its layout visibility.
					    if(!rectificateReplyDescStr.equals(""))
					    {
					    	rectificateReplyDesc.setVisibility(View.VISIBLE);
					    	rectificateReplyDesc.setText(rectificateReplyDescStr);
					    }
					    // areaReply "0" means no result yet; "2" shows pass and any other value,
					    // e.g. "1", shows fail. This matches the values arearConfirmTask posts.
					    if(areaReplyStr.equals("0"))
					    {
					    	areaConfirmDesc.setVisibility(View.GONE);
					    }else{
					    	if(areaReplyStr.equals("2"))
					    	{
					    		areaReplyStr="通过";
					    	}else{
					    		areaReplyStr="不通过";
					    	}
					    	areaConfirmDesc.setVisibility(View.VISIBLE);
					    	areaConfirmDesc.setText(areaReplyStr);
					    }
					    // Boolean.valueOf is true only for "true" in any letter case, so "1" or an
					    // empty string hides the button.
					    if(Boolean.valueOf(canRectificationStr))
					    {
					    	rectificateReplyDescBtn.setVisibility(View.VISIBLE);
					    }else{
					    	rectificateReplyDescBtn.setVisibility(View.GONE);
					    }
					    if(Boolean.valueOf(canReviewStr))
					    {
					    	isQualifiedBtn.setVisibility(View.VISIBLE);
					    }else{
					    	isQualifiedBtn.setVisibility(View.GONE);
					    }
					    if(Boolean.valueOf(canArearReviewStr))
					    {
					    	areaConfirmBtn.setVisibility(View.VISIBLE);
					    }else{
					    	areaConfirmBtn.setVisibility(View.GONE);
					    }
					    // pmReplyInfo uses the same mapping as areaReply: "0" hides the text, "2"
					    // is pass and anything else is fail.
					    if(confirmDescStr.equals("0"))
					    {
					    	confirmDesc.setVisibility(View.GONE);
					    }else{
					    	if(confirmDescStr.equals("2"))
					    	{
					    		confirmDescStr="通过";
					    	}else{
					    		confirmDescStr="不通过";
					    	}
					    	confirmDesc.setVisibility(View.VISIBLE);
					    	confirmDesc.setText(confirmDescStr);
					    }
					    if(Boolean.valueOf(canConfirmStr))
					    {
					    	confirmBtn.setVisibility(View.VISIBLE);
					    }else{
					    	confirmBtn.setVisibility(View.GONE);
					    }					    
					    // The company reply is hidden only when isOk is "false" and the reply text
					    // is empty; e.g. isOk "false" with reply "x" shows "不合格" then "x", while
					    // isOk "true" with an empty reply shows "合格" over an empty line.
					    if(!(isOkStr.equals("false")&&companyReplyDescStr.equals("")))
					    {		
					    	if(isOkStr.equals("true"))
					    	{
					    		isOkStr="合格";
					    	}else{
					    		isOkStr="不合格";
					    	}	
					    	companyReplyDesc.setVisibility(View.VISIBLE);
					    	companyReplyDesc.setText(isOkStr+"\n"+companyReplyDescStr);
					    }					    
					    // Listeners are set again on every successful load; setOnClickListener
					    // replaces the previous one, so reloads do not stack handlers.
					    rectificateReplyDescBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								rectificateReplyDescClick();
							}
						});
					    confirmBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								confirmClick();
							}
						});
					    isQualifiedBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								comReplyDescClick();
							}
						});
					    
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Outside the try, so the dialog also closes after a JSON failure.
					alert.dismiss();
				}
			},
              new Response.ErrorListener() {				
				@Override
				public void onErrorResponse(VolleyError arg0) {
					alert.dismiss();
					Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG);
					  toast.setGravity(Gravity.CENTER, 0, 0);
					  toast.show();
				}
		  }){
 
			// The only form field posted is the record id.
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// 在这里设置需要post的参数
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", id);
				return params;
			}
             
         } ;
         mRequestQueue.add(jsObjRequest);
	}
	
	void arearConfirm()
	{
		// The choice index drives both the posted value and the local text: 0 is pass, 1 is fail.
		String[] checkitem={"通过","不通过"};				
		AlertDialog.Builder dialog = new AlertDialog.Builder(ProblemActivity.this);
		dialog.setTitle("请选择审核结果");
		// The listener fires on the first tap, so the request is sent immediately and the dialog
		// is closed without a confirm button.
		dialog.setSingleChoiceItems(checkitem, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				arearConfirmTask(which);
				dialog.dismiss();
			}
		});
		dialog.create().show();
	}
	void arearConfirmTask(final int which)
	{
		alert.show();
		  String url = LoginData.getServerName()+"/pad.do?method=setGroupCheckArearConfirm";
		  BaseStringRequest jsObjRequest = new BaseStringRequest(
                  Method.POST,url,
                  new Response.Listener<String>() {
				
				@Override
				public void onResponse(String response) {
					// The response body is not read; any successful response updates the text
					// locally and hides the button, without reloading.
					if(which==0)
					{
						areaConfirmDesc.setVisibility(View.VISIBLE);
				    	areaConfirmDesc.setText("通过");
						areaConfirmBtn.setVisibility(View.GONE);
					}else if(which==1)
					{
						areaConfirmDesc.setVisibility(View.VISIBLE);
				    	areaConfirmDesc.setText("不通过");
						areaConfirmBtn.setVisibility(View.GONE);				 
					}
					alert.dismiss();
					};
				},
              new Response.ErrorListener() {				
				@Override
				public void onErrorResponse(VolleyError arg0) {
					alert.dismiss();
					Toast toast = Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_LONG);
					  toast.setGravity(Gravity.CENTER, 0, 0);
					  toast.show();
				}
		  }){
 
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// 在这里设置需要post的参数
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", id);
				// Index 0 posts "2" (pass) and any other index posts "1" (fail), the codes
				// loadData decodes from areaReply.
				if(which==0)
				{
					params.put("pmReplyInfo", "2");
				}else{
					params.put("pmReplyInfo", "1");
				}				
				return params;
			}
             
         } ;
         mRequestQueue.add(jsObjRequest);
	}
	void descPhotoClick()
	{
		Intent itent = new Intent();
		// This listener is attached only after descPhotoBitmap has been decoded; the bitmap is
		// re-encoded to a string for the "bitmapBase" extra.
		itent.putExtra("bitmapBase", PictureUtil.bitmapToString(descPhotoBitmap));
		itent.setClass(this, PMprojectCheckPictureActivity.class);
		startActivity(itent);
	}
	void redescPhotoClick()
	{
		Intent itent = new Intent();
		// Same as descPhotoClick but for the rectification reply photo.
		itent.putExtra("bitmapBase", PictureUtil.bitmapToString(rectificateReplyPhotoBitmap));
		itent.setClass(this, PMprojectCheckPictureActivity.class);
		startActivity(itent);
	}
	void comReplyDescClick()
	{
		Intent itent = new Intent();
		itent.putExtra("id", id);		
		itent.setClass(this, PMprojectCheckListProblemComreActivity.class);
		// Request code 1; onActivityResult ignores the code, so this screen and the rectify screen
		// (code 2) are handled alike.
		startActivityForResult(itent,1);
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK reloads; a cancelled child screen leaves the shown data unchanged.
        if (resultCode == RESULT_OK) {
        	loadData();
        }
    }
	void rectificateReplyDescClick()
	{
		Intent itent = new Intent();
		itent.putExtra("id", id);		
		itent.setClass(this, PMprojectCheckListProblemRectifyActivity.class);
		startActivityForResult(itent,2);
	}
	void confirmClick()
	{
		final String[] str=new String[]{"通过","不通过"};
		    // A plain item list dismisses itself on selection, so only the loading dialog needs to
		    // be managed afterwards.
		    AlertDialog.Builder categoryDialog=new AlertDialog.Builder(ProblemActivity.this).setTitle("请选择");	  
		    categoryDialog.setItems(str,new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int which) {
					alert.show();	    					    				    			
					ConfirmToServerAsyncTask addtask=new ConfirmToServerAsyncTask();
					// AsyncTask takes String varargs, so the index is passed as text and arrives
					// as params[1].
					addtask.execute(id,which+"");					
		    	}
			}).show();		    
	}
	/**
	 * Runs on the background thread from doInBackground. If sendRequest throws, strReturn stays ""
	 * and new JSONObject("") throws JSONException, which doInBackground turns into an empty
	 * result; a "failure" reply also gives "".
	 */
	public String confirmToServer(String id,String which) throws JSONException, ParseException {
		String strReturn = "";	
		CommonFunction cf = new CommonFunction();	
		String out = "";
		Map<String,String> params = new HashMap<String,String>();
		params.put("id", id);
		params.put("os", "android");			
		// Same mapping as arearConfirmTask: "0" posts "2" (pass), anything else posts "1" (fail).
		if(which.equals("0"))
		{
			params.put("pmReplyInfo", "2");
		}else{
			params.put("pmReplyInfo", "1");
		}	
		try {
			strReturn = cf.sendRequest(LoginData.getServerName()+"/pad.do?method=setGroupCheckMenagerConfirm",params, LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The literal "failure" marks a failed request; any other reply must be JSON with a
		// "success" key, or JSONException is thrown.
		if(!strReturn.equals("failure")){
				JSONObject jsonU = new JSONObject(strReturn);
				out = jsonU.getString("success");
		}
		return out;
	}	
	class ConfirmToServerAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Stays empty when confirmToServer throws, which onPostExecute reports as a failure.
			String info = "";
			try {
				info=ProblemActivity.this.confirmToServer(params[0],params[1]);			
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return info;
		}
		@Override
		protected void onPostExecute(String result) {
			alert.dismiss();	
		    Toast toast = new Toast(ProblemActivity.this.getApplicationContext());
		    // An empty result shows the failure text; any non-empty "success" value is reported as
		    // saved.
		    toast = Toast.makeText(ProblemActivity.this.getApplicationContext(),result.equals("") ? "保存失败" : "保存成功", Toast.LENGTH_SHORT);
		    toast.setGravity(Gravity.CENTER, 0, -100);
		    toast.show(); 
		    // The record is reloaded after every attempt, so the buttons and texts reflect the
		    // server's current state.
		    loadData();
			super.onPostExecute(result);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.query_check_menu, menu);
		// The query item from the shared menu is hidden; only menu_refresh is handled in
		// onOptionsItemSelected.
		menu.findItem(R.id.menu_query).setVisible(false);
		CommonFunction util = new CommonFunction();
        try {
			// The reflection exceptions it declares are only printed, so the menu is still shown,
			// possibly without icons.
			util.setMenuIconVisible(menu,true);
			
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
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh is reported as handled; every other item is left to the base class.
		boolean isSupport = true;
		switch (item.getItemId()) {
		case R.id.menu_refresh: 
			loadData();
			break;
		default:
			isSupport = super.onOptionsItemSelected(item);
		}
		return isSupport;
	}
	@Override
	public void onStop() {
	    super.onStop();
	    // Cancels queued Volley requests whose tag is this activity, so their callbacks are not
	    // delivered after the screen stops.
	    mRequestQueue.cancelAll(this);
	}
}
