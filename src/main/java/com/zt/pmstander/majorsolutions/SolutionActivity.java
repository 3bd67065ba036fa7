/*
 * Shows one record of a project, loaded with Volley using the id and projectId Intent extras. It
 * displays the earlier description and photo, the rectification text and photo, and the recheck
 * verdict. init builds the request queue and a 10 MiB bitmap cache behind an ImageLoader for the
 * two NetworkImageViews, then calls loadData. loadData's response fills every view and shows or
 * hides the two action buttons according to server flags. The rectify button opens
 * RectificationActivity for a result and reloads when it returns code 1. The recheck button picks
 * a verdict in a dialog and posts it directly through setReply. A loading dialog covers each
 * request until its listener dismisses it.
 */
package com.zt.pmstander.majorsolutions;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.ImagePagerActivity;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.LoginData;

import java.util.HashMap;
import java.util.Map;

public class SolutionActivity extends BaseActivity  {

	private RequestQueue mRequestQueue;
	private HkDialogLoading alert;
	
	private String id;
	private String projectId;
	
	private NetworkImageView descImage;
	private TextView desc;
	private NetworkImageView refiImage;
	private TextView refiDesc;
	private TextView isOk;
	
	private TextView refiBtn;
	private TextView recheckBtn;
	
	private ImageLoader imageLoader;
	private LruCache<String, Bitmap> mCache;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_pm_majorsolution_check);
        init();
    }
    
    void init(){
    	id = this.getIntent().getStringExtra("id");
    	projectId = this.getIntent().getStringExtra("projectId");
    	alert = new HkDialogLoading(this);
        // 创建一个请求队列
        mRequestQueue = Volley.newRequestQueue(this);
        
        descImage = (NetworkImageView)this.findViewById(R.id.descImage);
		desc = (TextView)this.findViewById(R.id.desc);
		refiImage = (NetworkImageView)this.findViewById(R.id.refiImage);
		refiDesc = (TextView)this.findViewById(R.id.refiDesc);
		isOk = (TextView)this.findViewById(R.id.isOk);

		refiBtn = (TextView)this.findViewById(R.id.refiBtn);
		recheckBtn = (TextView)this.findViewById(R.id.recheckBtn);
		
		// Cache budget in bytes: 10 * 1024 * 1024 = 10,485,760. sizeOf also counts bytes, so least
		// recently used entries are evicted once the total passes this. A 1000x1000 ARGB_8888
		// bitmap has 4000 row bytes, giving 4,000,000 bytes, so about two fit.
		int maxSize = 10 * 1024 * 1024;
		mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
		};
		// Lets Volley's ImageLoader read and write mCache under the keys it passes in; both
		// NetworkImageViews load through this one loader.
		imageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
		
		loadData();
    }
    
    /**
     * Routes clicks by view id; any id other than the two buttons is ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refiBtn:
                showRefi();
                break;
            case R.id.recheckBtn:
                showReply();
                break;
        }
    }
    
    /**
	 * 大图
	 * @param imageUrl
	 */
	void showPhoto(String imageUrl){
		// Passes a one-element array in the "images" extra, so ImagePagerActivity shows just this
		// picture.
		Intent intent = new Intent(this,ImagePagerActivity.class);
        String[] imageUrls = {
        		imageUrl
                };
        intent.putExtra("images", imageUrls);
        this.startActivity(intent);
	}
    
    void showRefi(){
    	Intent intent = new Intent(this,RectificationActivity.class);
    	intent.putExtra("id", this.id);
    	// Request code 1. onActivityResult reloads only when both the request code and the result
    	// code are 1, which matches RectificationActivity's setResult(1).
    	startActivityForResult(intent, 1);
    }
    
    String[] checkitem = new String[] { "不合格", "合格" };
    void showReply(){
		Builder dialogNewKeyword = new AlertDialog.Builder(this);
		dialogNewKeyword.setTitle("请选择复查结果");
		
		// setItems posts as soon as an item is tapped, with the index as the verdict: 0 for the
		// first label, 1 for the second. Cancel closes the dialog without a request.
		dialogNewKeyword.setItems(checkitem, new 
				DialogInterface.OnClickListener() { 
	           public void onClick(DialogInterface dialog, int which) { 
	        	   setReply(which);
	        	   dialog.dismiss();
	        	} 
	     }).setNegativeButton("取消", null);
		AlertDialog d = dialogNewKeyword.create();
		d.show();
		
	}
    
    /**
     * Sends only id and isOk to the same server method RecheckActivity uses with reply text and os
     * as well. isOk shows the new verdict only after the server answers; on error it keeps its old
     * text. setResult(1) tells the caller the data changed.
     */
    void setReply(final int which){
    	alert.show();
    	BaseStringRequest stringRequest = new BaseStringRequest(
    			Request.Method.POST,
    			LoginData.getServerName() + "/pad.do?method=setSolutionsCheckReCheckReply", new Response.Listener<String>() {
    				
                    @Override
                    public void onResponse(String response) {
                        isOk.setText(checkitem[which]);
                        setResult(1);
                        alert.dismiss();
    					Toast.makeText(SolutionActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	alert.dismiss();
                    	Toast.makeText(SolutionActivity.this, "保存失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                }){
    		@Override
    		protected Map<String, String> getParams() throws AuthFailureError {
    			Map<String,String> map = new HashMap<String, String>();
    			map.put("id", id);
                map.put("isOk", which+"");
    			return map;
    		}
    	};
    	mRequestQueue.add(stringRequest);
    }
    
    /**
     * Fetches the record by id and projectId and fills the views from the map that
     * Util.getMapForJson builds. Values are stringified with "" + value, so a missing key becomes
     * the text "null", which the checks below compare against.
     */
    void loadData(){
    	alert.show();
    	BaseStringRequest stringRequest = new BaseStringRequest(
    			Request.Method.POST,
    			LoginData.getServerName() + "/pad.do?method=getSolutionsCheck", new Response.Listener<String>() {
    				
                    @Override
                    public void onResponse(String response) {
                    	Map<?, ?> map = Util.getMapForJson(response);
                    	desc.setText(""+map.get("descBefore"));
                    	
                    	String descAfter = ""+map.get("descAfter");
                    	String isRectification= ""+map.get("isRectification");
                    	String descRecheck = ""+map.get("descRecheck");
                    	// isRectification "0" takes priority: even with a descAfter text, the
                    	// no-rectification label is shown. Otherwise a missing descAfter shows the
                    	// not-rectified label, and any other value is shown as is.
                    	if(isRectification.equals("0")){
                    		refiDesc.setText("不需要整改");
                    	}else if(descAfter.equals("null")){
                    		refiDesc.setText("未整改");
                    	}else{
                    		refiDesc.setText(descAfter);
                    	}

                    	final String photoBeforeUrl = ""+map.get("photoBeforeUrl");
                    	descImage.setImageUrl(photoBeforeUrl, imageLoader);
                    	descImage.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								showPhoto(photoBeforeUrl);
							}
						});
                    	// Tests the raw value, not its string form, so only a missing or null
                    	// entry hides the after photo.
                    	if(map.get("photoAfterUrl") == null){
                    		refiImage.setVisibility(View.GONE);
                    	}else{
                        	refiImage.setVisibility(View.VISIBLE);
                        	// Copied into a final local so the click listener opens the URL loaded
                        	// by this response.
                        	final String photoAfterUrl = ""+map.get("photoAfterUrl");
    						refiImage.setImageUrl(photoAfterUrl, imageLoader);
    						refiImage.setOnClickListener(new OnClickListener() {
    							
    							@Override
    							public void onClick(View v) {
    								showPhoto(photoAfterUrl);
    							}
    						});
                    	}
						
						String isOKStr = ""+map.get("isOK");
						// status "2" replaces the verdict with the in-recheck label. Otherwise
						// isOK "1" reads as a pass and any other value, missing included, as a
						// fail. descRecheck is appended on a second line when present, so isOK 1
						// with descRecheck "ok" shows the pass label, a newline, then ok.
						if(("" + map.get("status")).equals("2")){
							isOk.setText("复查中");
						}else{
							if(descRecheck.equals("null")){
								isOk.setText(isOKStr.equals("1")?"合格":"不合格");
							}else{
								isOk.setText((isOKStr.equals("1")?"合格":"不合格") + "\n"+descRecheck);
							}
						}

						// A button is shown only when its flag stringifies to exactly "true"; a
						// boolean true or the string "true" both qualify, and anything else hides
						// it.
						if(("" + map.get("canRefi")).equals("true")){
							refiBtn.setVisibility(View.VISIBLE);
						}else{
							refiBtn.setVisibility(View.GONE);
						}
						if(("" + map.get("canReCheck")).equals("true")){
							recheckBtn.setVisibility(View.VISIBLE);
						}else{
							recheckBtn.setVisibility(View.GONE);
						}
                    	alert.dismiss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	alert.dismiss();
                    	Toast.makeText(SolutionActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                }){
    		@Override
    		protected Map<String, String> getParams() throws AuthFailureError {
    			Map<String,String> map = new HashMap<String, String>();
    			map.put("id", id);
                map.put("projectId", projectId);
    			return map;
    		}
    	};
    	mRequestQueue.add(stringRequest);
    }
    
	@Override
    public void onStop() {
        super.onStop();
        // Cancels only requests whose tag is this activity, so their listeners do not run after
        // the screen stops.
        mRequestQueue.cancelAll(this);
    }

	@Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads. A new queue is built only in init, so this one is
        // not used again.
        mRequestQueue.stop();
    }
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  
    {  
        super.onActivityResult(requestCode, resultCode, data);  
        // Reloads after RectificationActivity reports success with result code 1, so the new
        // rectification text and photo appear.
        if(requestCode == 1 && resultCode == 1){
        	loadData();
        }
    }
	
}
