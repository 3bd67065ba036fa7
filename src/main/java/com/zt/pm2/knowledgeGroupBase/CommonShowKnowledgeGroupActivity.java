/*
 * Shows one knowledge-base category as a paged, filterable server list and opens a row's
 * attachment in a document viewer. The modelFlg extra, "A" through "J", steers every branch: the
 * server method in loadData, the dialog fields, the row text in ListAdapter and the attachment
 * folder in downloadAttachment. The org strip, the query dialog and the refresh item set the
 * shared filter fields, clear listData, reset start to 0 and call loadData, whose response appends
 * rows. A row click posts a click count and runs ViewAttachmentAsyncTask, which calls
 * downloadAttachment under the activity's lock and then launches the viewer or offers an install.
 */
package com.zt.pm2.knowledgeGroupBase;

import android.annotation.SuppressLint;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.readystatesoftware.viewbadger.BadgeView;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.OnPullToRefreshListener;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.helper.OfficeDocumentOpen;
import com.zt.update.WpsInstall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds on PullToRefreshListActivity, which supplies listview, setStart, getStart, getLimit and
 * the pull-to-refresh hook used below. The InflateParams suppression covers the inflate calls here
 * that pass a null parent.
 */
@SuppressLint("InflateParams")
public class CommonShowKnowledgeGroupActivity extends PullToRefreshListActivity {
	
	/**
	 * Category selector read from the launching intent in onCreate and compared with "A" to "J"
	 * throughout. When no branch matches, including when the extra is absent and this is null,
	 * loadData posts with an empty method name and row clicks do nothing.
	 */
	private String modelFlg = "";
	/**
	 * Filter sent by loadData as the orgId request parameter; an empty string is sent while no org
	 * is picked. Only a tap in the org strip sets it and only the refresh item clears it, so it
	 * survives a new dialog query.
	 */
	private String orgId = "";
	/**
	 * type, level and constructionPhase are written only by the three spinner listeners. They are
	 * cleared by an org tap, by opening the query dialog and by refresh.
	 */
	private String type = "";
	private String level = "";
	private String constructionPhase = "";
	
	/**
	 * constructionPosition and title are read from the dialog's two text fields when the user
	 * confirms the query. They are cleared in the same places as the spinner filters.
	 */
	private String constructionPosition = "";
	private String title = "";
	
	private HorizontalScrollView orgScrollView;
	/**
	 * Wraps the same list object as listData, so every change to listData must be followed by
	 * notifyDataSetChanged on the UI thread.
	 */
	private ListAdapter mAdapter;
	/**
	 * One loading dialog shared by loadData and clickCountKnowledge. Each request shows it and
	 * dismisses it in both its success and its error callback.
	 */
	private HkDialogLoading alert;
	/**
	 * Created in init before the first loadData, cancelled by tag in onStop and stopped in
	 * onDestroy.
	 */
	private RequestQueue mRequestQueue;        
	/**
	 * Rows currently shown, one map per JSON object from the server. loadData only appends, so any
	 * caller starting a new query clears this list first.
	 */
	private List<Map<String,Object>> listData = new ArrayList<Map<String,Object>>();;
	
	/**
	 * Badge of the org item tapped last. It stays null until the first tap, which is why the
	 * refresh item checks it before hiding it.
	 */
	BadgeView badgeNow;
	/**
	 * One badge per org item, in strip order, so a tap can hide every badge before showing its
	 * own.
	 */
	List<BadgeView> badgeList = new ArrayList<BadgeView>();
	
	/**
	 * Parallel resource arrays: each name array feeds the strip or a spinner, and the id array at
	 * the same index gives the value sent to the server. Each pair must keep the same order, and
	 * each id array must be at least as long as its name array.
	 */
	private String[] orgNameArray;
	private String[] orgIdArray;
	private String[] typeNameArray;
	private String[] levelNameArray;
	private String[] phaseNameArray;
	private String[] typeIdArray;
	private String[] levelIdArray;
	private String[] phaseIdArray;
	
	/**
	 * Builder for the query dialog. It is rebuilt each time the query item is picked and set back
	 * to null by either button.
	 */
	private android.app.AlertDialog.Builder dialogNewKeyword = null;
	/**
	 * Written by downloadAttachment and copied by ViewAttachmentAsyncTask while it holds the
	 * activity's lock, so one task takes its value before another task can overwrite it.
	 */
	Intent attachmentIntent = null;
	
	/**
	 * Written by the download task on a worker thread.
	 */
	Boolean openDocSussces = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_knowledgebase_classifyquery_projectlist);
		// listview is the base class's field. The activity itself acts as the scroll listener
		// through its base class.
		listview = getListView();
		listview.setOnScrollListener(this);
		
		Intent intent = getIntent();
		// modelFlg must be set before init runs, because init calls loadData and loadData picks
		// the server method from this value.
		modelFlg = intent.getStringExtra("modelFlg");
		// This local shadows the title field, so the screen caption never ends up in the title
		// filter, which stays "" until the dialog sets it.
		String title = intent.getStringExtra("title");
		setTitle(title);
		init();
	}
	
	/**
	 * Resource arrays load first because initScrollerView reads them. The adapter is attached
	 * before loadData so that the response has a view to notify.
	 */
	void init(){
		Resources res = this.getResources();
		orgNameArray  = res.getStringArray(R.array.orgNameMore);
		orgIdArray  = res.getStringArray(R.array.orgIdMore);
		typeNameArray  = res.getStringArray(R.array.typeNameSpinner);
		typeIdArray  = res.getStringArray(R.array.typeIdSpinner);
		levelNameArray  = res.getStringArray(R.array.levelNameSpinner);
		levelIdArray  = res.getStringArray(R.array.levelIdSpinner);
		phaseNameArray  = res.getStringArray(R.array.phaseNameSpinner);
		phaseIdArray  = res.getStringArray(R.array.phaseIdSpinner);
		
		initScrollerView();
		// alert and mRequestQueue must exist before loadData below, which uses both right away.
		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
		mAdapter = new ListAdapter(listData,this);  
		setListAdapter(mAdapter); 
		loadData();
		
		// The start and limit passed to onRefresh are ignored. loadData reads getStart and
		// getLimit from the base class instead. The listener is registered after the first
		// loadData, so the first page is requested on its own.
		setOnPullToRefreshListener(new OnPullToRefreshListener(){
			@Override
			public void onRefresh(int start, int limit) {
				loadData();
			}
			
		});
		
	}
	
	/**
	 * Builds one tappable item per org name in the horizontal strip. Each item is tagged with a
	 * map of its orgId and its badge, so the shared listener code works on whichever item was
	 * tapped.
	 */
	void  initScrollerView(){
		orgScrollView =  (HorizontalScrollView)findViewById(R.id.orgScrollView);
		for(int i=0;i<orgNameArray.length;i++){
			LinearLayout view = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.pm2_knowledgebase_org_item,null);
			TextView text = (TextView)view.findViewById(R.id.orgName);
			text.setText(orgNameArray[i]);
			
			view.setOnClickListener(new View.OnClickListener() { 
				@Override 
				public void onClick(View v) {
					// The tag is attached further down in this loop, after the listener is set.
					// That order works because the tag is read only when the item is tapped.
					Map<String,Object> item = (Map<String,Object>)v.getTag();
					orgId =  (String)item.get("orgId");
					// Picking an org clears the other filters, so each new org starts unfiltered.
					type = "";
					level = "";
					constructionPhase = "";
					constructionPosition = "";
					title = "";
					
					// Hides all badges and then shows the tapped one, so at most one badge is
					// visible at a time.
					Iterator<BadgeView> ite= badgeList.iterator();
					while(ite.hasNext()){
						ite.next().hide();
					}
					
					badgeNow = (BadgeView)item.get("badge");
					badgeNow.show();
					// The list is cleared and start reset to 0 before loadData, because the
					// response is appended rather than replacing the rows.
					listData.clear();
					mAdapter.notifyDataSetChanged();
					setStart(0);
					loadData();
				} 
			}); 
			// The container is looked up inside the scroll view on every pass and receives the
			// items in array order.
			LinearLayout linearLayout =  (LinearLayout)orgScrollView.findViewById(R.id.orgView);
			linearLayout.addView(view);
			
			// The badge is anchored to this item's view. It is kept both in badgeList and in the
			// item's tag, so the tap handler can reach the tapped item's badge and also every
			// other badge.
			BadgeView badge = new BadgeView(this,view);
	    	badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT); 
	    	badge.setText("Yes");
	    	badge.setTextColor(Color.WHITE);
	    	badge.setBadgeBackgroundColor(Color.RED);
	    	badge.setTextSize(8);
	    	badgeList.add(badge);
	    	
			Map<String,Object> item = new HashMap<String,Object>();
			// orgIdArray is read at the same index as orgNameArray. If it is shorter, this line
			// throws ArrayIndexOutOfBoundsException while the screen is being built.
			item.put("orgId",orgIdArray[i]);
			item.put("badge", badge);
			view.setTag(item);
		}
	}
	
	 @Override  
	 protected void onListItemClick(ListView l, View v, int position, long id) {
		 // The ten flag branches below all follow the same steps: read documentUpUrl, and if it is
		 // non-empty, start the download task and post a click count, otherwise show a centered
		 // long toast. Only "H" passes "8" as the count's modelFlg; the others pass "". position
		 // indexes listData directly.
		 super.onListItemClick(l, v, position, id);
		 Map<String,Object> item = listData.get(position);
		 if("A".equals(modelFlg)){
			 // A missing key becomes "", which leads to the toast branch. Any other value is
			 // turned into a string by concatenating it with "".
			 String value  =  item.get("documentUpUrl")==null ? "" : (item.get("documentUpUrl"))+"";
			 ViewAttachmentAsyncTask  attachmentAsyncTask;
			 if(!"".equals(value)){  
				 // Reset before each task. Each task works out its own result and intent rather
				 // than returning this shared field.
				 openDocSussces = false;
				 attachmentAsyncTask = new ViewAttachmentAsyncTask();
				 attachmentAsyncTask.execute(value);  
				 // The click count is posted right after the task starts, whether or not the
				 // attachment later opens.
				 clickCountKnowledge((item.get("id"))+"","");
			 }else{
				 Toast toast = Toast.makeText(getApplicationContext(), "附件为空！", Toast.LENGTH_LONG); 
				 toast.setGravity(Gravity.CENTER, 0, 0); 
				 toast.show(); 
			 }
		 }else if("B".equals(modelFlg)){
			 String value  =  item.get("documentUpUrl")==null ? "" : (item.get("documentUpUrl"))+"";
			 ViewAttachmentAsyncTask  attachmentAsyncTask;
			 if(!"".equals(value)){  
				 openDocSussces = false;
				 attachmentAsyncTask = new ViewAttachmentAsyncTask();
				 attachmentAsyncTask.execute(value);  
				 clickCountKnowledge((item.get("id"))+"","");
			 }else{
				 Toast toast = Toast.makeText(getApplicationContext(), "附件为空！", Toast.LENGTH_LONG); 
				 toast.setGravity(Gravity.CENTER, 0, 0); 
				 toast.show(); 
			 }
		 }else if("C".equals(modelFlg)){
			 String value  =  item.get("documentUpUrl")==null ? "" : (item.get("documentUpUrl"))+"";
			 ViewAttachmentAsyncTask  attachmentAsyncTask;
			 if(!"".equals(value)){  
				 openDocSussces = false;
				 attachmentAsyncTask = new ViewAttachmentAsyncTask();
				 attachmentAsyncTask.execute(value);  
				 clickCountKnowledge((item.get("id"))+"","");
			 }else{
				 Toast toast = Toast.makeText(getApplicationContext(), "附件为空！", Toast.LENGTH_LONG); 
				 toast.setGravity(Gravity.CENTER, 0, 0); 
				 toast.show(); 
			 }
		 }else if("D".equals(modelFlg)){
			 String value  =  item.get("documentUpUrl")==null ? "" : (item.get("documentUpUrl"))+"";
			 ViewAttachmentAsyncTask  attachmentAsyncTask;
			 if(!"".equals(value)){  
				 openDocSussces = false;
				 attachmentAsyncTask = new ViewAttachmentAsyncTask();
				 attachmentAsyncTask.execute(value);  
				 clickCountKnowledge((item.get("id"))+"","");
			 }else{
				 Toast toast = Toast.makeText(getApplicationContext(), "附件为空！", Toast.LENGTH_LONG); 
				 toast.setGravity(Gravity.CENTER, 0, 0); 
				 toast.show(); 
			 }
		 }else if("E".equals(modelFlg)){
			 String value  =  item.get("documentUpUrl")==null ? "" : (item.get("documentUpUrl"))+"";
			 ViewAttachmentAsyncTask  attachmentAsyncTask;
			 if(!"".equals(value)){  
				 openDocSussces = false;
				 attachmentAsyncTask = new ViewAttachmentAsyncTask();
				 attachmentAsyncTask.execute(value);  
				 clickCountKnowledge((item.get("id"))+"","");
			 }else{
				 Toast toast = Toast.makeText(getApplicationContext(), "附件为空！", Toast.LENGTH_LONG); 
				 toast.setGravity(Gravity.CENTER, 0, 0); 
				 toast.show(); 
			 }
		 }else if("F".equals(modelFlg)){
			 String value  =  item.get("documentUpUrl")==null ? "" : (item.get("documentUpUrl"))+"";
			 ViewAttachmentAsyncTask  attachmentAsyncTask;
			 if(!"".equals(value)){  
				 openDocSussces = false;
				 attachmentAsyncTask = new ViewAttachmentAsyncTask();
				 attachmentAsyncTask.execute(value);  
				 clickCountKnowledge((item.get("id"))+"","");
			 }else{
				 Toast toast = Toast.makeText(getApplicationContext(), "附件为空！", Toast.LENGTH_LONG); 
				 toast.setGravity(Gravity.CENTER, 0, 0); 
				 toast.show(); 
			 }
		 }else if("G".equals(modelFlg)){
			 String value  =  item.get("documentUpUrl")==null ? "" : (item.get("documentUpUrl"))+"";
			 ViewAttachmentAsyncTask  attachmentAsyncTask;
			 if(!"".equals(value)){  
				 openDocSussces = false;
				 attachmentAsyncTask = new ViewAttachmentAsyncTask();
				 attachmentAsyncTask.execute(value);  
				 clickCountKnowledge((item.get("id"))+"","");
			 }else{
				 Toast toast = Toast.makeText(getApplicationContext(), "附件为空！", Toast.LENGTH_LONG); 
				 toast.setGravity(Gravity.CENTER, 0, 0); 
				 toast.show(); 
			 }
		 }else if("H".equals(modelFlg)){
			 String value  =  item.get("documentUpUrl")==null ? "" : (item.get("documentUpUrl"))+"";
			 ViewAttachmentAsyncTask  attachmentAsyncTask;
			 if(!"".equals(value)){  
				 openDocSussces = false;
				 attachmentAsyncTask = new ViewAttachmentAsyncTask();
				 attachmentAsyncTask.execute(value);  
				 // "H" sends "8" as the count's modelFlg, the same number loadData uses as its
				 // docType.
				 clickCountKnowledge((item.get("id"))+"","8");
			 }else{
				 Toast toast = Toast.makeText(getApplicationContext(), "附件为空！", Toast.LENGTH_LONG); 
				 toast.setGravity(Gravity.CENTER, 0, 0); 
				 toast.show(); 
			 }
		 }else if("I".equals(modelFlg)){
			 String value  =  item.get("documentUpUrl")==null ? "" : (item.get("documentUpUrl"))+"";
			 ViewAttachmentAsyncTask  attachmentAsyncTask;
			 if(!"".equals(value)){  
				 openDocSussces = false;
				 attachmentAsyncTask = new ViewAttachmentAsyncTask();
				 attachmentAsyncTask.execute(value);  
				 clickCountKnowledge((item.get("id"))+"","");
			 }else{
				 Toast toast = Toast.makeText(getApplicationContext(), "附件为空！", Toast.LENGTH_LONG); 
				 toast.setGravity(Gravity.CENTER, 0, 0); 
				 toast.show(); 
			 }
		 }else if("J".equals(modelFlg)){
			 String value  =  item.get("documentUpUrl")==null ? "" : (item.get("documentUpUrl"))+"";
			 ViewAttachmentAsyncTask  attachmentAsyncTask;
			 if(!"".equals(value)){  
				 openDocSussces = false;
				 attachmentAsyncTask = new ViewAttachmentAsyncTask();
				 attachmentAsyncTask.execute(value);  
				 clickCountKnowledge((item.get("id"))+"","");
			 }else{
				 Toast toast = Toast.makeText(getApplicationContext(), "附件为空！", Toast.LENGTH_LONG); 
				 toast.setGravity(Gravity.CENTER, 0, 0); 
				 toast.show(); 
			 }
		 }
	 }

	  /**
	   * Posts id and the modelFlg parameter, which shadows the field, to the clickCountKnowledge
	   * method. No row data changes here; the only visible outcome is the loading dialog and, on
	   * failure, a toast.
	   */
	  private void clickCountKnowledge(final String id, final String modelFlg){   
		// This dialog is shown alongside the download task, which has no progress UI of its own.
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST,LoginData.getServerName() + "/padPm.do?method=clickCountKnowledge",new Response.Listener<String>() {
			@Override
			public void onResponse(String response){
				Map<String, Object> map = Util.getMapForJson(response);
				// The success value is turned into a string, so a missing field becomes "null" and
				// counts as failure, just like any value other than "1".
				String successStr = ((map.get("success")) + "");

				if (!"1".equals(successStr)) {
				  Toast toast = Toast.makeText(getApplicationContext(), "网络错误！", Toast.LENGTH_LONG); 
				  toast.setGravity(Gravity.CENTER, 0, 0); 
				  toast.show(); 
				}
			  	// Dismissed after either outcome of the success check, so a failed count still
			  	// closes the dialog.
			  	alert.dismiss();    
			}
		},new Response.ErrorListener() {
			 @Override   
			 public void onErrorResponse(VolleyError error) {   
				 alert.dismiss();
				 Toast toast = Toast.makeText(getApplicationContext(), "网络错误！", Toast.LENGTH_LONG); 
				 toast.setGravity(Gravity.CENTER, 0, 0); 
				 toast.show(); 
			}   
		}) {
			 // Volley calls this when it builds the body. It captures the final id and modelFlg
			 // passed to the outer method.
			 protected Map<String,String> getParams() throws AuthFailureError {
				 Map<String,String> map = new HashMap<String,String>();
				 map.put("id",id);  
				 map.put("modelFlg",modelFlg);

				 return map;   
			}
		};
		
		mRequestQueue.add(request);    
	  }
	  
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.template_menu,menu);  
	
		//设置ActionBar显示icon图标
		CommonFunction function = new CommonFunction();
		// If setMenuIconVisible throws, the failure is only printed and the menu is still shown,
		// just without icons.
		try {
		   function.setMenuIconVisible(menu,true);
		} catch (Exception e) {
		   e.printStackTrace();
		}	
		return super.onCreateOptionsMenu(menu);
	}
	 
	
	@Override  
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both handled items return true. Any other item returns whatever the superclass returns.
		boolean flag = true;
		switch (item.getItemId()){
	     case R.id.menu_news_query:
	       // Opening the dialog clears every filter except orgId, so a dialog search stays inside
	       // the org picked in the strip.
	       type = "";
		   level = "";
		   constructionPhase = "";
		   constructionPosition = "";
		   title = "";
		   
		   dialogNewKeyword = new Builder(this);
		   dialogNewKeyword.setTitle("按条件查询");
		   // Inflated with a null parent, because the dialog supplies the layout parameters once
		   // setView attaches it.
		   final View keywordDialogView = LayoutInflater.from(this).inflate(R.layout.pm2_knowledgebasegroup_type_query_dialog, null);
		   dialogNewKeyword.setView(keywordDialogView);   
		   
		   // Unused dialog rows are hidden with GONE for each flag. editTitleText is never hidden.
		   // "A" keeps the type row. "D" hides nothing and fills the level and phase spinners,
		   // while its type spinner stays visible but gets no adapter, so type stays "". Every
		   // other flag hides all rows except the title field.
		   if("A".equals(modelFlg)){
			   TextView textVDialog2 = (TextView)keywordDialogView.findViewById(R.id.textVDialog2);
			   textVDialog2.setVisibility(View.GONE);
			   
			   Spinner starLevelSpinner = (Spinner)keywordDialogView.findViewById(R.id.starLevelSpinner);
			   starLevelSpinner.setVisibility(View.GONE);
			   
			   TextView textVDialog3 = (TextView)keywordDialogView.findViewById(R.id.textVDialog3);
			   textVDialog3.setVisibility(View.GONE);
			   
			   Spinner constructionStageSpinner = (Spinner)keywordDialogView.findViewById(R.id.constructionStageSpinner);
			   constructionStageSpinner.setVisibility(View.GONE);
			   
			   TextView textVDialog4 = (TextView)keywordDialogView.findViewById(R.id.textVDialog4);
			   textVDialog4.setVisibility(View.GONE);
			   
			   EditText editTextTDialog = (EditText)keywordDialogView.findViewById(R.id.editTextTDialog);
			   editTextTDialog.setVisibility(View.GONE);
			   
			   TextView textempty2 = (TextView)keywordDialogView.findViewById(R.id.textempty2);
			   textempty2.setVisibility(View.GONE);
			   
			   TextView textempty3 = (TextView)keywordDialogView.findViewById(R.id.textempty3);
			   textempty3.setVisibility(View.GONE);
			   
			   Spinner spType = (Spinner)keywordDialogView.findViewById(R.id.menuTypeSpinner);
				// The spinner lists typeNameArray; its listener maps the chosen position to
				// typeIdArray.
				ArrayAdapter adapterType = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item,typeNameArray); 
				spType.setAdapter(adapterType);
				// A Spinner also reports its initial selection, so type takes typeIdArray[0] as
				// the dialog lays out, even if the user never touches the spinner.
				spType.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
		   }else if("B".equals(modelFlg)){
			   TextView textVDialog1 = (TextView)keywordDialogView.findViewById(R.id.textVDialog1);
			   textVDialog1.setVisibility(View.GONE);
			   
			   Spinner menuTypeSpinner = (Spinner)keywordDialogView.findViewById(R.id.menuTypeSpinner);
			   menuTypeSpinner.setVisibility(View.GONE);
			   
			   TextView textVDialog2 = (TextView)keywordDialogView.findViewById(R.id.textVDialog2);
			   textVDialog2.setVisibility(View.GONE);
			   
			   Spinner starLevelSpinner = (Spinner)keywordDialogView.findViewById(R.id.starLevelSpinner);
			   starLevelSpinner.setVisibility(View.GONE);
			   
			   TextView textVDialog3 = (TextView)keywordDialogView.findViewById(R.id.textVDialog3);
			   textVDialog3.setVisibility(View.GONE);
			   
			   Spinner constructionStageSpinner = (Spinner)keywordDialogView.findViewById(R.id.constructionStageSpinner);
			   constructionStageSpinner.setVisibility(View.GONE);
			   
			   TextView textVDialog4 = (TextView)keywordDialogView.findViewById(R.id.textVDialog4);
			   textVDialog4.setVisibility(View.GONE);
			   
			   EditText editTextTDialog = (EditText)keywordDialogView.findViewById(R.id.editTextTDialog);
			   editTextTDialog.setVisibility(View.GONE);
			   
			   TextView textempty1 = (TextView)keywordDialogView.findViewById(R.id.textempty1);
			   textempty1.setVisibility(View.GONE);
			   
			   TextView textempty2 = (TextView)keywordDialogView.findViewById(R.id.textempty2);
			   textempty2.setVisibility(View.GONE);
			   
			   TextView textempty3 = (TextView)keywordDialogView.findViewById(R.id.textempty3);
			   textempty3.setVisibility(View.GONE);
		   }else if("C".equals(modelFlg)){
			   TextView textVDialog1 = (TextView)keywordDialogView.findViewById(R.id.textVDialog1);
			   textVDialog1.setVisibility(View.GONE);
			   
			   Spinner menuTypeSpinner = (Spinner)keywordDialogView.findViewById(R.id.menuTypeSpinner);
			   menuTypeSpinner.setVisibility(View.GONE);
			   
			   TextView textVDialog2 = (TextView)keywordDialogView.findViewById(R.id.textVDialog2);
			   textVDialog2.setVisibility(View.GONE);
			   
			   Spinner starLevelSpinner = (Spinner)keywordDialogView.findViewById(R.id.starLevelSpinner);
			   starLevelSpinner.setVisibility(View.GONE);
			   
			   TextView textVDialog3 = (TextView)keywordDialogView.findViewById(R.id.textVDialog3);
			   textVDialog3.setVisibility(View.GONE);
			   
			   Spinner constructionStageSpinner = (Spinner)keywordDialogView.findViewById(R.id.constructionStageSpinner);
			   constructionStageSpinner.setVisibility(View.GONE);
			   
			   TextView textVDialog4 = (TextView)keywordDialogView.findViewById(R.id.textVDialog4);
			   textVDialog4.setVisibility(View.GONE);
			   
			   EditText editTextTDialog = (EditText)keywordDialogView.findViewById(R.id.editTextTDialog);
			   editTextTDialog.setVisibility(View.GONE);
			   
			   TextView textempty1 = (TextView)keywordDialogView.findViewById(R.id.textempty1);
			   textempty1.setVisibility(View.GONE);
			   
			   TextView textempty2 = (TextView)keywordDialogView.findViewById(R.id.textempty2);
			   textempty2.setVisibility(View.GONE);
			   
			   TextView textempty3 = (TextView)keywordDialogView.findViewById(R.id.textempty3);
			   textempty3.setVisibility(View.GONE);
		   }else if("D".equals(modelFlg)){
			   Spinner starLevelSpinner = (Spinner)keywordDialogView.findViewById(R.id.starLevelSpinner);
			   // Level and phase use the same name-to-id pattern: a position chosen in one spinner
			   // selects the id at that index in the matching id array.
			   ArrayAdapter adapterLevel = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item,levelNameArray); 
			   starLevelSpinner.setAdapter(adapterLevel);
			   starLevelSpinner.setOnItemSelectedListener(new OnItemSelectedListenerImplLevel());
			   
			   Spinner constructionStageSpinner = (Spinner)keywordDialogView.findViewById(R.id.constructionStageSpinner);
			   ArrayAdapter adapterPhase = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item,phaseNameArray); 
			   constructionStageSpinner.setAdapter(adapterPhase);
			   constructionStageSpinner.setOnItemSelectedListener(new OnItemSelectedListenerImplPhase());
		   }else if("E".equals(modelFlg)){
			   TextView textVDialog1 = (TextView)keywordDialogView.findViewById(R.id.textVDialog1);
			   textVDialog1.setVisibility(View.GONE);
			   
			   Spinner menuTypeSpinner = (Spinner)keywordDialogView.findViewById(R.id.menuTypeSpinner);
			   menuTypeSpinner.setVisibility(View.GONE);
			   
			   TextView textVDialog2 = (TextView)keywordDialogView.findViewById(R.id.textVDialog2);
			   textVDialog2.setVisibility(View.GONE);
			   
			   Spinner starLevelSpinner = (Spinner)keywordDialogView.findViewById(R.id.starLevelSpinner);
			   starLevelSpinner.setVisibility(View.GONE);
			   
			   TextView textVDialog3 = (TextView)keywordDialogView.findViewById(R.id.textVDialog3);
			   textVDialog3.setVisibility(View.GONE);
			   
			   Spinner constructionStageSpinner = (Spinner)keywordDialogView.findViewById(R.id.constructionStageSpinner);
			   constructionStageSpinner.setVisibility(View.GONE);
			   
			   TextView textVDialog4 = (TextView)keywordDialogView.findViewById(R.id.textVDialog4);
			   textVDialog4.setVisibility(View.GONE);
			   
			   EditText editTextTDialog = (EditText)keywordDialogView.findViewById(R.id.editTextTDialog);
			   editTextTDialog.setVisibility(View.GONE);
			   
			   TextView textempty1 = (TextView)keywordDialogView.findViewById(R.id.textempty1);
			   textempty1.setVisibility(View.GONE);
			   
			   TextView textempty2 = (TextView)keywordDialogView.findViewById(R.id.textempty2);
			   textempty2.setVisibility(View.GONE);
			   
			   TextView textempty3 = (TextView)keywordDialogView.findViewById(R.id.textempty3);
			   textempty3.setVisibility(View.GONE);
		   }else if("F".equals(modelFlg)){
			   TextView textVDialog1 = (TextView)keywordDialogView.findViewById(R.id.textVDialog1);
			   textVDialog1.setVisibility(View.GONE);
			   
			   Spinner menuTypeSpinner = (Spinner)keywordDialogView.findViewById(R.id.menuTypeSpinner);
			   menuTypeSpinner.setVisibility(View.GONE);
			   
			   TextView textVDialog2 = (TextView)keywordDialogView.findViewById(R.id.textVDialog2);
			   textVDialog2.setVisibility(View.GONE);
			   
			   Spinner starLevelSpinner = (Spinner)keywordDialogView.findViewById(R.id.starLevelSpinner);
			   starLevelSpinner.setVisibility(View.GONE);
			   
			   TextView textVDialog3 = (TextView)keywordDialogView.findViewById(R.id.textVDialog3);
			   textVDialog3.setVisibility(View.GONE);
			   
			   Spinner constructionStageSpinner = (Spinner)keywordDialogView.findViewById(R.id.constructionStageSpinner);
			   constructionStageSpinner.setVisibility(View.GONE);
			   
			   TextView textVDialog4 = (TextView)keywordDialogView.findViewById(R.id.textVDialog4);
			   textVDialog4.setVisibility(View.GONE);
			   
			   EditText editTextTDialog = (EditText)keywordDialogView.findViewById(R.id.editTextTDialog);
			   editTextTDialog.setVisibility(View.GONE);
			   
			   TextView textempty1 = (TextView)keywordDialogView.findViewById(R.id.textempty1);
			   textempty1.setVisibility(View.GONE);
			   
			   TextView textempty2 = (TextView)keywordDialogView.findViewById(R.id.textempty2);
			   textempty2.setVisibility(View.GONE);
			   
			   TextView textempty3 = (TextView)keywordDialogView.findViewById(R.id.textempty3);
			   textempty3.setVisibility(View.GONE);
		   }else if("G".equals(modelFlg)){
			   TextView textVDialog1 = (TextView)keywordDialogView.findViewById(R.id.textVDialog1);
			   textVDialog1.setVisibility(View.GONE);
			   
			   Spinner menuTypeSpinner = (Spinner)keywordDialogView.findViewById(R.id.menuTypeSpinner);
			   menuTypeSpinner.setVisibility(View.GONE);
			   
			   TextView textVDialog2 = (TextView)keywordDialogView.findViewById(R.id.textVDialog2);
			   textVDialog2.setVisibility(View.GONE);
			   
			   Spinner starLevelSpinner = (Spinner)keywordDialogView.findViewById(R.id.starLevelSpinner);
			   starLevelSpinner.setVisibility(View.GONE);
			   
			   TextView textVDialog3 = (TextView)keywordDialogView.findViewById(R.id.textVDialog3);
			   textVDialog3.setVisibility(View.GONE);
			   
			   Spinner constructionStageSpinner = (Spinner)keywordDialogView.findViewById(R.id.constructionStageSpinner);
			   constructionStageSpinner.setVisibility(View.GONE);
			   
			   TextView textVDialog4 = (TextView)keywordDialogView.findViewById(R.id.textVDialog4);
			   textVDialog4.setVisibility(View.GONE);
			   
			   EditText editTextTDialog = (EditText)keywordDialogView.findViewById(R.id.editTextTDialog);
			   editTextTDialog.setVisibility(View.GONE);
			   
			   TextView textempty1 = (TextView)keywordDialogView.findViewById(R.id.textempty1);
			   textempty1.setVisibility(View.GONE);
			   
			   TextView textempty2 = (TextView)keywordDialogView.findViewById(R.id.textempty2);
			   textempty2.setVisibility(View.GONE);
			   
			   TextView textempty3 = (TextView)keywordDialogView.findViewById(R.id.textempty3);
			   textempty3.setVisibility(View.GONE);
		   }else if("H".equals(modelFlg)){
			   TextView textVDialog1 = (TextView)keywordDialogView.findViewById(R.id.textVDialog1);
			   textVDialog1.setVisibility(View.GONE);
			   
			   Spinner menuTypeSpinner = (Spinner)keywordDialogView.findViewById(R.id.menuTypeSpinner);
			   menuTypeSpinner.setVisibility(View.GONE);
			   
			   TextView textVDialog2 = (TextView)keywordDialogView.findViewById(R.id.textVDialog2);
			   textVDialog2.setVisibility(View.GONE);
			   
			   Spinner starLevelSpinner = (Spinner)keywordDialogView.findViewById(R.id.starLevelSpinner);
			   starLevelSpinner.setVisibility(View.GONE);
			   
			   TextView textVDialog3 = (TextView)keywordDialogView.findViewById(R.id.textVDialog3);
			   textVDialog3.setVisibility(View.GONE);
			   
			   Spinner constructionStageSpinner = (Spinner)keywordDialogView.findViewById(R.id.constructionStageSpinner);
			   constructionStageSpinner.setVisibility(View.GONE);
			   
			   TextView textVDialog4 = (TextView)keywordDialogView.findViewById(R.id.textVDialog4);
			   textVDialog4.setVisibility(View.GONE);
			   
			   EditText editTextTDialog = (EditText)keywordDialogView.findViewById(R.id.editTextTDialog);
			   editTextTDialog.setVisibility(View.GONE);
			   
			   TextView textempty1 = (TextView)keywordDialogView.findViewById(R.id.textempty1);
			   textempty1.setVisibility(View.GONE);
			   
			   TextView textempty2 = (TextView)keywordDialogView.findViewById(R.id.textempty2);
			   textempty2.setVisibility(View.GONE);
			   
			   TextView textempty3 = (TextView)keywordDialogView.findViewById(R.id.textempty3);
			   textempty3.setVisibility(View.GONE);
		   }else if("I".equals(modelFlg)){
			   TextView textVDialog1 = (TextView)keywordDialogView.findViewById(R.id.textVDialog1);
			   textVDialog1.setVisibility(View.GONE);
			   
			   Spinner menuTypeSpinner = (Spinner)keywordDialogView.findViewById(R.id.menuTypeSpinner);
			   menuTypeSpinner.setVisibility(View.GONE);
			   
			   TextView textVDialog2 = (TextView)keywordDialogView.findViewById(R.id.textVDialog2);
			   textVDialog2.setVisibility(View.GONE);
			   
			   Spinner starLevelSpinner = (Spinner)keywordDialogView.findViewById(R.id.starLevelSpinner);
			   starLevelSpinner.setVisibility(View.GONE);
			   
			   TextView textVDialog3 = (TextView)keywordDialogView.findViewById(R.id.textVDialog3);
			   textVDialog3.setVisibility(View.GONE);
			   
			   Spinner constructionStageSpinner = (Spinner)keywordDialogView.findViewById(R.id.constructionStageSpinner);
			   constructionStageSpinner.setVisibility(View.GONE);
			   
			   TextView textVDialog4 = (TextView)keywordDialogView.findViewById(R.id.textVDialog4);
			   textVDialog4.setVisibility(View.GONE);
			   
			   EditText editTextTDialog = (EditText)keywordDialogView.findViewById(R.id.editTextTDialog);
			   editTextTDialog.setVisibility(View.GONE);
			   
			   TextView textempty1 = (TextView)keywordDialogView.findViewById(R.id.textempty1);
			   textempty1.setVisibility(View.GONE);
			   
			   TextView textempty2 = (TextView)keywordDialogView.findViewById(R.id.textempty2);
			   textempty2.setVisibility(View.GONE);
			   
			   TextView textempty3 = (TextView)keywordDialogView.findViewById(R.id.textempty3);
			   textempty3.setVisibility(View.GONE);
		   }else if("J".equals(modelFlg)){
			   TextView textVDialog1 = (TextView)keywordDialogView.findViewById(R.id.textVDialog1);
			   textVDialog1.setVisibility(View.GONE);
			   
			   Spinner menuTypeSpinner = (Spinner)keywordDialogView.findViewById(R.id.menuTypeSpinner);
			   menuTypeSpinner.setVisibility(View.GONE);
			   
			   TextView textVDialog2 = (TextView)keywordDialogView.findViewById(R.id.textVDialog2);
			   textVDialog2.setVisibility(View.GONE);
			   
			   Spinner starLevelSpinner = (Spinner)keywordDialogView.findViewById(R.id.starLevelSpinner);
			   starLevelSpinner.setVisibility(View.GONE);
			   
			   TextView textVDialog3 = (TextView)keywordDialogView.findViewById(R.id.textVDialog3);
			   textVDialog3.setVisibility(View.GONE);
			   
			   Spinner constructionStageSpinner = (Spinner)keywordDialogView.findViewById(R.id.constructionStageSpinner);
			   constructionStageSpinner.setVisibility(View.GONE);
			   
			   TextView textVDialog4 = (TextView)keywordDialogView.findViewById(R.id.textVDialog4);
			   textVDialog4.setVisibility(View.GONE);
			   
			   EditText editTextTDialog = (EditText)keywordDialogView.findViewById(R.id.editTextTDialog);
			   editTextTDialog.setVisibility(View.GONE);
			   
			   TextView textempty1 = (TextView)keywordDialogView.findViewById(R.id.textempty1);
			   textempty1.setVisibility(View.GONE);
			   
			   TextView textempty2 = (TextView)keywordDialogView.findViewById(R.id.textempty2);
			   textempty2.setVisibility(View.GONE);
			   
			   TextView textempty3 = (TextView)keywordDialogView.findViewById(R.id.textempty3);
			   textempty3.setVisibility(View.GONE);
		   }
		   
		   // Both text fields are read even when the branch above hid them. The spinner filters
		   // were already stored by their listeners while the user made picks.
		   dialogNewKeyword.setPositiveButton("确定",new DialogInterface.OnClickListener() {
		    @Override
			public void onClick(DialogInterface dialog, int which) {
			 EditText eText = (EditText)keywordDialogView.findViewById(R.id.editTextTDialog);
			 constructionPosition = eText.getText().toString();
			 
			 EditText eText1 = (EditText)keywordDialogView.findViewById(R.id.editTitleText);
			 title = eText1.getText().toString();
			 
			 // The query restarts from an empty list at start 0, because loadData appends what it
			 // receives.
			 listData.clear();
			 mAdapter.notifyDataSetChanged();
			 setStart(0);
			 loadData();
			 dialog.dismiss();
			 // Cleared so the next query builds a fresh builder with a fresh view.
			 dialogNewKeyword=null;
			}
		   });
		   
		   dialogNewKeyword.setNegativeButton("取消",new DialogInterface.OnClickListener() {
		    @Override
			public void onClick(DialogInterface dialog, int which) {
			  dialog.dismiss();
			  dialogNewKeyword=null;
			}
		   });
		   dialogNewKeyword.create().show();
		   flag = true;
		   break;
	     case R.id.menu_news_refresh:
			   // badgeNow is null until an org has been tapped.
			   if(badgeNow!=null){
			 	  badgeNow.hide();
			   }
			   
			   // Refresh clears every filter, orgId included, and reloads the first page of the
			   // unfiltered list.
			   listData.clear();
			   mAdapter.notifyDataSetChanged();
			   orgId = "";
			   type = "";
			   level = "";
			   constructionPhase = "";
			   constructionPosition = "";
			   title = "";
			   setStart(0);
			   loadData();
	       break;
		 default:
		  // Items this class does not handle are passed to the superclass, which decides the
		  // return value.
		  flag = super.onOptionsItemSelected(item); 
		 break;
	 }  
	 return flag;  
	}
	
	/**
	 * Stores typeIdArray at the chosen position into type. For example, picking position 2 sets
	 * type to typeIdArray[2]. The name is only checked for being non-empty.
	 */
	private class OnItemSelectedListenerImpl implements  OnItemSelectedListener{
      @Override  
	  public void onItemSelected(AdapterView<?> parent, View view, int position,long id) { 
	      String name = parent.getItemAtPosition(position).toString();
		  if(!"".equals(name) && name!=null){
	  		type = typeIdArray[position];
	  	  }
	  }
	 
      /**
       * Nothing is reset when the selection is lost, so type keeps its last value.
       */
      @Override
	  public void onNothingSelected(AdapterView<?> arg0) {
		  
	  }  
	}
	
	
	/**
	 * Same pattern for the level spinner, writing levelIdArray at the chosen position into level.
	 */
	private class OnItemSelectedListenerImplLevel implements  OnItemSelectedListener{
      @Override  
	  public void onItemSelected(AdapterView<?> parent, View view, int position,long id) { 
	      String name = parent.getItemAtPosition(position).toString();
		  if(!"".equals(name) && name!=null){
	  		level = levelIdArray[position];
	  	  }
	  }
	 
      @Override
	  public void onNothingSelected(AdapterView<?> arg0) {
		  
	  }  
	}
	
	
	/**
	 * Same pattern for the phase spinner, writing phaseIdArray at the chosen position into
	 * constructionPhase.
	 */
	private class OnItemSelectedListenerImplPhase implements  OnItemSelectedListener{
      @Override  
	  public void onItemSelected(AdapterView<?> parent, View view, int position,long id) { 
	      String name = parent.getItemAtPosition(position).toString();
		  if(!"".equals(name) && name!=null){
			  constructionPhase = phaseIdArray[position];
	  	  }
	  }
	 
      @Override
	  public void onNothingSelected(AdapterView<?> arg0) {
		  
	  }  
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		// Volley's cancelAll(Object) cancels queued and in-flight requests whose tag equals this
		// activity. For cancelled requests, Volley delivers no callbacks.
		mRequestQueue.cancelAll(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers, so nothing added afterwards is sent.
		mRequestQueue.stop();
	}
	
	/**
	 * Maps modelFlg to a server method. "A" and "D" have their own methods; the other flags share
	 * getKnowledgeListForGroup and add a docType to the URL. For example, "E" gives
	 * /padPm.do?method=getKnowledgeListForGroup&docType=5. Filters and paging travel in the POST
	 * body.
	 */
	void  loadData(){ 
		String url = ""; 
		String docType = "";
		if("A".equals(modelFlg)){
			url = "getEngineerRecommendForGroup";
		}else if("B".equals(modelFlg)){
			docType = "2";	
			url = "getKnowledgeListForGroup&docType="+docType;
		}else if("C".equals(modelFlg)){
			docType = "3";	
			url = "getKnowledgeListForGroup&docType="+docType;
		}else if("D".equals(modelFlg)){
			url = "getLessonsLearnedForGroup";
		}else if("E".equals(modelFlg)){
			docType = "5";	
			url = "getKnowledgeListForGroup&docType="+docType;
		}else if("F".equals(modelFlg)){
			docType = "6";	
			url = "getKnowledgeListForGroup&docType="+docType;
		}else if("G".equals(modelFlg)){
			docType = "7";	
			url = "getKnowledgeListForGroup&docType="+docType;
		}else if("H".equals(modelFlg)){
			docType = "8";	
			url = "getKnowledgeListForGroup&docType="+docType;
		}else if("I".equals(modelFlg)){
			docType = "9";	
			url = "getKnowledgeListForGroup&docType="+docType;
		}else if("J".equals(modelFlg)){
			docType = "10";	
			url = "getKnowledgeListForGroup&docType="+docType;
		}
		// Shown before the request is queued and dismissed in either callback.
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST,LoginData.getServerName() + "/padPm.do?method="+url,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The parsed page is appended to the rows already shown. A new query works only
				// because its callers clear listData and reset start beforehand.
				List<Map<String,Object>> list = Util.jsonToList(response);  

				listData.addAll(list);
			  	mAdapter.notifyDataSetChanged(); 
			  
				alert.dismiss();    
			}
		},new Response.ErrorListener() {
			 @Override   
			 public void onErrorResponse(VolleyError error) {   
				 alert.dismiss();
				 // On error the rows already shown stay as they are. Only the dialog closes and a
				 // toast appears.
				 Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG); 
				 toast.setGravity(Gravity.CENTER, 0, 0); 
				 toast.show(); 
			}   
		}) {
			@SuppressLint("UseValueOf")
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", "JSESSIONID="+LoginData.getLoginSessionId());
				return headers;
			}
			
			 // Volley calls getParams when it builds the body, so the filter and paging values are
			 // read at send time, not when loadData runs.
			 protected Map<String,String> getParams() throws AuthFailureError {
				 Map<String,String> map = new HashMap<String,String>();
				 // start and limit come from the base class. Every path that starts a new query
				 // resets start with setStart(0) before calling here.
				 map.put("start",new Integer(getStart()).toString());  
				 map.put("limit",new Integer(getLimit()).toString());
				 map.put("orgId",orgId);
				 map.put("type",type);
				 map.put("level",level);   
				 map.put("constructionPhase",constructionPhase);
				 map.put("constructionPosition",constructionPosition);
				 map.put("title",title);
				 return map;   
			}
		};
		
		mRequestQueue.add(request);    
		
		
	}
	
	
	
	 /**
	  * Adapter over the list object it is given, here listData itself, so it sees loadData's
	  * appends once notifyDataSetChanged runs.
	  */
	 class ListAdapter extends BaseAdapter{
		public ListAdapter(List data,Context context) {
			super();
			this.data = data;
			this.mContext = context;
		}


		 private Context mContext;
		 private List data;
		 @Override
		 public int getCount(){
			 return data.size();
		 }
		
		 @Override
		 public Object getItem(int arg0){
			 return data.get(arg0);     
		 }
		 
		 @Override
		 public long getItemId(int arg0) {
		    // The row id is just the position, so ids change whenever listData is cleared.
		    return arg0;
		 }
		
		 @Override 
		 public View getView(int position, View convertView, ViewGroup parent) {
			 Map<String,Object> item = (Map<String, Object>) data.get(position);
			 ViewHolder viewHolder;
			 // A row view is inflated only when no recycled view is offered. Its three text views
			 // are cached in a ViewHolder stored in the view's tag.
			 if (convertView == null) {
				 convertView = View.inflate(mContext,R.layout.pm2_knowledgebase_classifyquery_projectlist_item, null);
				 viewHolder = new ViewHolder();
				 viewHolder.textViewMainListItem = (TextView) convertView.findViewById(R.id.textViewMainListItem);
				 viewHolder.textViewSubListItem = (TextView) convertView.findViewById(R.id.textViewSubListItem);
				 viewHolder.textViewNoteItem = (TextView) convertView.findViewById(R.id.textViewNoteItem);
				 
				 convertView.setTag(viewHolder);
			 } else {
				 viewHolder = (ViewHolder) convertView.getTag();
			 }

		     // Builds the suffix for the sub line, with isPass taking priority over isEssence. For
		     // example, isPass "2" with isEssence "1" gives the △ suffix, while isPass "0" with
		     // isEssence "1" gives the 申请优秀 suffix. isEssence "2" or "" gives none, a missing key
		     // becomes "null", and any other value is appended as it is.
		     String isEssence = (item.get("isEssence"))+""; 
			 String isPass = (item.get("isPass"))+"";

			 if("1".equals(isPass)){
			   isEssence = " 　　<B>优秀做法</B>:★";
			 }else if("2".equals(isPass)){
			   isEssence = " 　　<B>优秀做法</B>:△";
			 }else if("1".equals(isEssence)){
		       isEssence = " 　　<B>优秀做法</B>:申请优秀";
	 		 }else if("2".equals(isEssence) || "".equals(isEssence)){
	 			isEssence = "";
	 		 }
			 
		     // The main line is numbered position+1, so row 0 shows "1、". The sub line is HTML
		     // that Html.fromHtml renders with <B> and <br>. Field values are put in by plain
		     // concatenation.
		     if("A".equals(modelFlg)){
				   viewHolder.textViewMainListItem.setText((position+1)+"、"+(item.get("name")));
				   String value1 = " 　<B>所属区域</B>:"+(item.get("orgName"))+"<br><B>类别</B>:"+(item.get("erType"))+" 　　<B>作者</B>:"+(item.get("author"))+"<br><B>具体做法</B>:   "+(item.get("concreteMethod"))+"<br><B>附件名称</B>:   "+(item.get("attachmentName"))+"<br><B>上传日期</B>:   "+(item.get("reportDate"))+isEssence+"<br>";
				   viewHolder.textViewSubListItem.setText(Html.fromHtml(value1));
				   // The note view is hidden in every branch, so a recycled row never shows it.
				   viewHolder.textViewNoteItem.setVisibility(View.GONE);
		     }else if("B".equals(modelFlg)){
				   viewHolder.textViewMainListItem.setText((position+1)+"、"+(item.get("name")));
				   String value1 = " 　<B>所属区域</B>:"+(item.get("orgName"))+"<br><B>作者</B>:"+(item.get("author"))+" 　　<B>附件名称</B>:"+(item.get("attachmentName"))+"<br><B>上传日期</B>:   "+(item.get("reportDate"))+isEssence+"<br>";
				   viewHolder.textViewSubListItem.setText(Html.fromHtml(value1));
				   viewHolder.textViewNoteItem.setVisibility(View.GONE);
		     }else if("C".equals(modelFlg)){
				   viewHolder.textViewMainListItem.setText((position+1)+"、"+(item.get("name")));
				   String value1 = " 　<B>所属区域</B>:"+(item.get("orgName"))+"<br><B>作者</B>:   "+(item.get("author"))+" 　　<B>附件名称</B>:"+(item.get("attachmentName"))+"<br><B>上传日期</B>:   "+(item.get("reportDate"))+isEssence+"<br>";
				   viewHolder.textViewSubListItem.setText(Html.fromHtml(value1));
				   viewHolder.textViewNoteItem.setVisibility(View.GONE);
		     }else if("D".equals(modelFlg)){
				   // "D" rows are built from lesson fields: lessonName, lessonType,
				   // constructionPhase, constructionPosition, talkMan, projectManager and
				   // totalLevel.
				   viewHolder.textViewMainListItem.setText((position+1)+"、"+(item.get("lessonName")));
				   String value1 = " 　<B>所属区域</B>:"+(item.get("orgName"))+"<br><B>类别</B>:"+(item.get("lessonType"))+" 　　<B>施工阶段</B>:"+(item.get("constructionPhase"))+"<br><B>施工部位</B>:"+(item.get("constructionPosition"))+" 　　<B>报告人</B>:"+(item.get("talkMan"))+"<br><B>项目经理</B>:"+(item.get("projectManager"))+" 　　<B>星级</B>:"+(item.get("totalLevel"))+"<br><B>附件名称</B>:"+(item.get("attachmentName"))+"<br><B>上传日期</B>:   "+(item.get("reportDate"))+isEssence+"<br>";
				   viewHolder.textViewSubListItem.setText(Html.fromHtml(value1));
				   viewHolder.textViewNoteItem.setVisibility(View.GONE);
		     }else if("E".equals(modelFlg)){
				   viewHolder.textViewMainListItem.setText((position+1)+"、"+(item.get("name")));
				   String value1 = " 　<B>所属区域</B>:"+(item.get("orgName"))+"<br><B>作者</B>:   "+(item.get("author"))+" 　　<B>附件名称</B>:"+(item.get("attachmentName"))+"<br><B>上传日期</B>:   "+(item.get("reportDate"))+isEssence+"<br>";
				   viewHolder.textViewSubListItem.setText(Html.fromHtml(value1));
				   viewHolder.textViewNoteItem.setVisibility(View.GONE);
		     }else if("F".equals(modelFlg)){
				   viewHolder.textViewMainListItem.setText((position+1)+"、"+(item.get("name")));
				   String value1 = " 　<B>所属区域</B>:"+(item.get("orgName"))+"<br><B>作者</B>:   "+(item.get("author"))+" 　　<B>附件名称</B>:"+(item.get("attachmentName"))+"<br><B>上传日期</B>:   "+(item.get("reportDate"))+isEssence+"<br>";
				   viewHolder.textViewSubListItem.setText(Html.fromHtml(value1));
				   viewHolder.textViewNoteItem.setVisibility(View.GONE);
		     }else if("G".equals(modelFlg)){
				   viewHolder.textViewMainListItem.setText((position+1)+"、"+(item.get("name")));
				   String value1 = " 　<B>所属区域</B>:"+(item.get("orgName"))+"<br><B>作者</B>:   "+(item.get("author"))+" 　　<B>附件名称</B>:"+(item.get("attachmentName"))+"<br><B>上传日期</B>:   "+(item.get("reportDate"))+isEssence+"<br>";
				   viewHolder.textViewSubListItem.setText(Html.fromHtml(value1));
				   viewHolder.textViewNoteItem.setVisibility(View.GONE);
		     }else if("H".equals(modelFlg)){
				   viewHolder.textViewMainListItem.setText((position+1)+"、"+(item.get("name")));
				   // "H", "I" and "J" rows show only the region, the attachment name and the date,
				   // with no author.
				   String value1 = " 　<B>所属区域</B>:"+(item.get("orgName"))+"<br><B>附件名称</B>:"+(item.get("attachmentName"))+"<br><B>上传日期</B>:   "+(item.get("reportDate"))+isEssence+"<br>";
				   viewHolder.textViewSubListItem.setText(Html.fromHtml(value1));
				   viewHolder.textViewNoteItem.setVisibility(View.GONE);
		     }else if("I".equals(modelFlg)){
				   viewHolder.textViewMainListItem.setText((position+1)+"、"+(item.get("name")));
				   String value1 = " 　<B>所属区域</B>:"+(item.get("orgName"))+"<br><B>附件名称</B>:"+(item.get("attachmentName"))+"<br><B>上传日期</B>:   "+(item.get("reportDate"))+isEssence+"<br>";
				   viewHolder.textViewSubListItem.setText(Html.fromHtml(value1));
				   viewHolder.textViewNoteItem.setVisibility(View.GONE);
		     }else if("J".equals(modelFlg)){
				   viewHolder.textViewMainListItem.setText((position+1)+"、"+(item.get("name")));
				   String value1 = " 　<B>所属区域</B>:"+(item.get("orgName"))+"<br><B>附件名称</B>:"+(item.get("attachmentName"))+"<br><B>上传日期</B>:   "+(item.get("reportDate"))+isEssence+"<br>";
				   viewHolder.textViewSubListItem.setText(Html.fromHtml(value1));
				   viewHolder.textViewNoteItem.setVisibility(View.GONE);
		     }
		     
			 return convertView;
		 }
		
	}
	
	/**
	 * Holds a row's three text views so getView can skip findViewById when a view is recycled.
	 */
	class ViewHolder {
	   TextView textViewMainListItem;
	   TextView textViewSubListItem;
	   TextView textViewNoteItem;
	}
	
	/**
	 * Runs on the task's worker thread while the activity's lock is held. It splits value into a
	 * name and an extension, asks OfficeDocumentOpen for a viewer intent, and downloads from the
	 * flag's attachment folder only when that intent exists and can be resolved. Any exception is
	 * passed up to the task.
	 */
	void downloadAttachment(String value) throws Exception{
		String fileName="";
		String fileType="";
		
		// An empty value leaves fileName and fileType as "". So does a value with no dot at all.
		if(!"".equals(value)){
			// Splits at the last dot: "a.b.doc" gives fileName "a.b" and fileType "doc".
			int dot=value.lastIndexOf('.');  
			if(dot>=0){  
				fileName = value.substring(0, dot);
				fileType = value.substring(dot + 1);
			} 
		}
		
		// The result is stored in the shared field even when it is null. The task copies it while
		// still holding the lock.
		attachmentIntent = OfficeDocumentOpen.getFileIntent(LoginData.getServerName(),fileName,fileType);
		 
		if (attachmentIntent != null){
			String fileUrl = "";
			
			// Availability is checked before downloading, so nothing is fetched when no app can
			// handle the intent.
			if(OfficeDocumentOpen.isIntentAvailable(this, attachmentIntent)){
				  // The URL is the server name plus a folder chosen by flag plus name.extension.
				  // For example, flag "D" with value "x.pdf" gives the server name followed by
				  // /attachment/LessonsLearned/x.pdf.
				  if("A".equals(modelFlg)){
					  fileUrl = LoginData.getServerName()+"/attachment/KnowledgeBase/EngineerRecommend/"+fileName+"."+fileType;
					  OfficeDocumentOpen.downloadFile(fileUrl);
			      }else if("B".equals(modelFlg)){
			    	  fileUrl = LoginData.getServerName()+"/attachment/KnowledgeBase/SampleAudit/"+fileName+"."+fileType;
					  OfficeDocumentOpen.downloadFile(fileUrl);
			      }else if("C".equals(modelFlg)){
			    	  fileUrl = LoginData.getServerName()+"/attachment/KnowledgeBase/ProfessionWater/"+fileName+"."+fileType;
					  OfficeDocumentOpen.downloadFile(fileUrl);
			      }else if("D".equals(modelFlg)){
			    	  fileUrl = LoginData.getServerName()+"/attachment/LessonsLearned/"+fileName+"."+fileType;
					  OfficeDocumentOpen.downloadFile(fileUrl);
			      }else if("E".equals(modelFlg)){
			    	  fileUrl = LoginData.getServerName()+"/attachment/KnowledgeBase/OperateInstruction/"+fileName+"."+fileType;
					  OfficeDocumentOpen.downloadFile(fileUrl);
			      }else if("F".equals(modelFlg)){
			    	  fileUrl = LoginData.getServerName()+"/attachment/KnowledgeBase/DepthDesign/"+fileName+"."+fileType;
					  OfficeDocumentOpen.downloadFile(fileUrl);
			      }else if("G".equals(modelFlg)){
			    	  fileUrl = LoginData.getServerName()+"/attachment/KnowledgeBase/WithConstruction/"+fileName+"."+fileType;
					  OfficeDocumentOpen.downloadFile(fileUrl);
			      }else if("H".equals(modelFlg)){
			    	  fileUrl = LoginData.getServerName()+"/attachment/KnowledgeBase/Standard/"+fileName+"."+fileType;
					  OfficeDocumentOpen.downloadFile(fileUrl);
			      }else if("I".equals(modelFlg)){
			    	  fileUrl = LoginData.getServerName()+"/attachment/KnowledgeBase/GroupStandard/"+fileName+"."+fileType;
					  OfficeDocumentOpen.downloadFile(fileUrl);
			      }else if("J".equals(modelFlg)){
			    	  fileUrl = LoginData.getServerName()+"/attachment/KnowledgeBase/FocusProcessing/"+fileName+"."+fileType;
					  OfficeDocumentOpen.downloadFile(fileUrl);  
			      }
			      // Set after the flag chain, so it becomes true even when no flag matched and
			      // nothing was downloaded.
			      openDocSussces = true;
			}
		}
	}
	
		
	
	/**
	 * Does the attachment work off the UI thread and then, on the UI thread, either launches the
	 * viewer or shows a toast and a viewer install prompt.
	 */
	class ViewAttachmentAsyncTask extends AsyncTask<String, Integer, Boolean>{

		/**
		 * Written only inside doInBackground while the lock is held. AsyncTask makes that write
		 * visible to onPostExecute.
		 */
		private Intent taskIntent = null;

		@Override
		protected Boolean doInBackground(String... params) {
			String value = params[0];
			boolean done = false;
			
			// The lock on the activity makes the write to attachmentIntent inside
			// downloadAttachment and the copy on the next lines one step, so no other task's write
			// can fall between them.
			synchronized (CommonShowKnowledgeGroupActivity.this) {
				try {
					downloadAttachment(value);
					taskIntent = attachmentIntent;
					// The check is repeated on the copied intent. A null intent makes the result
					// false.
					done = taskIntent != null && OfficeDocumentOpen.isIntentAvailable(CommonShowKnowledgeGroupActivity.this, taskIntent);
				} catch (Exception e) {
					// Any failure here leaves the result false, so the user gets the install
					// prompt instead of a crash.
					e.printStackTrace();
				}
			}
			
			// Returns a local result and keeps its own intent, so other tasks cannot change them.
			return done;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// result is the Boolean returned by doInBackground, which is never null, so unboxing
			// it here is sound.
			if(result){
				// taskIntent was built in downloadAttachment on the worker thread.
				// onPostExecute runs on the UI thread, where startActivity is called.
				startActivity(taskIntent);
			}else{
				Toast.makeText(CommonShowKnowledgeGroupActivity.this, "无法打开该文档，可能是智能设备不支持，或未安装相关工具，请安装WPS等APP.", Toast.LENGTH_LONG).show();
				// WpsInstall is given the activity as its context, and installWpsApp is called
				// right after the toast.
				WpsInstall installWps = new WpsInstall(CommonShowKnowledgeGroupActivity.this);
				installWps.installWpsApp();
			}
			// The superclass is called after the result has been handled.
			super.onPostExecute(result);
		}
		
	}
	
	
}
