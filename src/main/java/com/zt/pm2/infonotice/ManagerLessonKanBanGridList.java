/*
 * Loads a paged ranking of project managers by their accumulated lesson summaries from the server
 * and lists it. `loadData` posts the current offset, page size and optional manager filter, then
 * appends the JSON rows it gets back to `mList`. `mList` is the same list the adapter reads.
 * Pull-to-refresh calls `loadData` again to fetch the next page. The query menu item and the
 * refresh menu item first reset the offset and clear the list, so the new results replace the old
 * ones. Each row shows its rank from list position, the manager, a per-category breakdown and star
 * counts.
 */
package com.zt.pm2.infonotice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.OnPullToRefreshListener;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class ManagerLessonKanBanGridList extends PullToRefreshListActivity{

	private   ListProjectAdapter         mAdapter;
	/**
	 * The adapter is given this same list instance, so appending or clearing here followed by
	 * `notifyDataSetChanged()` is all it takes to update the view. The adapter's own `mList` field
	 * refers to this list.
	 */
	private   List          mList=new ArrayList();
	private   HkDialogLoading  alert;
	/**
	 * While `null`, `getParams` leaves out the `projectManager` parameter entirely. The refresh
	 * menu sets it to an empty string, which is then sent as an empty parameter rather than
	 * omitted.
	 */
	private   String projectManager=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_infonotice_branchpredictionrisk_project_list_layout);		
		getListView().setOnScrollListener(this);
		getListView().setDividerHeight(0);
		alert = new HkDialogLoading(this);
		mAdapter = new ListProjectAdapter(this,mList);
		setListAdapter(mAdapter);
		setOnPullToRefreshListener(new OnPullToRefreshListener() {
			@Override
			public void onRefresh(int pageIndex, int pageSize) {
				loadData();
			}
		});
		loadData();
	}
	
	/**
	 * The loading dialog is shown before the request is queued and dismissed in both the success
	 * and error listeners. The parameters are built in `getParams`, which Volley calls when the
	 * request body is produced, so they use the offset and filter current at that moment.
	 */
	void loadData(){
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName() + "/padPm.do?method=getManagerLesson", 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {							
					// Results are appended, not substituted. That is how successive
					// pull-to-refresh pages build up one list. Callers that need a fresh list must
					// clear `mList` and reset the start before calling `loadData`.
					mList.addAll(Util.jsonToList(response));
					mAdapter.notifyDataSetChanged();	
					alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
					}
				}) {
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String,String> map = new HashMap<String ,String>();
						map.put("limit" , getLimit() +"");
						map.put("start" , getStart() +"");
						if(projectManager!=null){
							map.put("projectManager", projectManager);
						}
						return map;
					}
				};
		VolleySingleton.getInstance(this).addToRequestQueue(request);
	}	
	
	@Override	
	protected void onListItemClick(ListView l, View v, int position, long id) {
	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.query_check_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag=true;
		switch (item.getItemId()) {
		case R.id.menu_query: {
			// The filter stays as it was until a non-empty name is confirmed, so a cancelled
			// dialog keeps the last name entered.
			AlertDialog.Builder builderDialog = new AlertDialog.Builder(this);
			builderDialog.setTitle("按项目经理检索:");
			builderDialog.setIcon(android.R.drawable.ic_dialog_info);		 
			// This dialog layout is shared with another screen. Only the project-manager field and
			// its label stay visible here; the project-name and check-person fields and their
			// labels are hidden.
			View dialogView = LayoutInflater.from(this).inflate(R.layout.pm2_risk_management_dialog, null);			
		    builderDialog.setView(dialogView);
		    final EditText projectNameEdit = (EditText) dialogView.findViewById(R.id.projectNameEdit);
			final EditText projectManagerEdit = (EditText) dialogView.findViewById(R.id.projectManagerEdit);
			final EditText checkManEdit = (EditText) dialogView.findViewById(R.id.checkManEdit);
			TextView textView1 = (TextView) dialogView.findViewById(R.id.textView1);
			TextView textView3 = (TextView) dialogView.findViewById(R.id.textView3);
			projectNameEdit.setVisibility(View.GONE);
			textView1.setVisibility(View.GONE);
			checkManEdit.setVisibility(View.GONE);
			textView3.setVisibility(View.GONE);			
		    builderDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        //对话框的确认按钮响应事件
		    	String enteredManager=projectManagerEdit.getText().toString();
		    	// Resetting the start to 0 and clearing the list before `loadData` stops the
		    	// filtered first page from being appended after rows from the earlier query.
		    	if(!"".equals(enteredManager)){
		    		projectManager=enteredManager;
		    		setStart(0);
					mList.clear();
					mAdapter.notifyDataSetChanged();
					loadData();
		    	}
		    	dialog.dismiss();
		      }
		    });
		    builderDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		      @Override
		      public void onClick(DialogInterface dialog, int which) {
		        //对话框的取消按钮响应事件
		    	  dialog.dismiss();
		      }
		    });		   		    		   
			builderDialog.create().show();
		break;
		}
		case R.id.menu_refresh: {
			// The filter is set to empty, not `null`, so later requests carry an empty
			// `projectManager` value. The list is then reloaded from offset 0 after clearing, just
			// as for a query.
			projectManager="";
			setStart(0);
			mList.clear();
			mAdapter.notifyDataSetChanged();
			loadData();
		break;
		}
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}			
		return flag;
	}
	
 
	class ListProjectAdapter extends BaseAdapter{
		private Context mContext;
		private List mList;
		
		public ListProjectAdapter(Context mContext, List mList){
			this.mContext = mContext;
			this.mList = mList;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			Map map = (Map) mList.get(position);
			return map;
		}

		@Override
		public long getItemId(int position) {			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	
			Map item = (Map) getItem(position);
			ViewHolder viewHolder;
			// Views are looked up once per inflated row and cached in the tag. Recycled rows reuse
			// the holder and only have their texts reset below.
			if(convertView == null){
				convertView = View.inflate(mContext, R.layout.pm2_infonotice_managerlesson_project_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title=(TextView)convertView.findViewById(R.id.textViewMainListItem);
				viewHolder.fieldLabel1 = (TextView) convertView.findViewById(R.id.fieldLabel1);
				viewHolder.fieldContent1=(TextView)convertView.findViewById(R.id.fieldContent1);
				viewHolder.fieldLabel2=(TextView)convertView.findViewById(R.id.fieldLabel2);
				viewHolder.fieldContent2=(TextView)convertView.findViewById(R.id.fieldContent2);
				viewHolder.fieldLabel3=(TextView)convertView.findViewById(R.id.fieldLabel3);
				viewHolder.fieldContent3=(TextView)convertView.findViewById(R.id.fieldContent3);
				viewHolder.fieldLabel4=(TextView)convertView.findViewById(R.id.fieldLabel4);
				viewHolder.fieldContent4=(TextView)convertView.findViewById(R.id.fieldContent4);
				viewHolder.fieldLabel5=(TextView)convertView.findViewById(R.id.fieldLabel5);
				viewHolder.fieldContent5=(TextView)convertView.findViewById(R.id.fieldContent5);
				viewHolder.fieldLabel6=(TextView)convertView.findViewById(R.id.fieldLabel6);
				viewHolder.fieldContent6=(TextView)convertView.findViewById(R.id.fieldContent6);
				viewHolder.fieldContent3.setGravity(Gravity.CENTER);
				viewHolder.fieldContent4.setGravity(Gravity.CENTER);
				viewHolder.fieldContent5.setGravity(Gravity.CENTER);
				viewHolder.fieldContent6.setGravity(Gravity.CENTER);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}			
			
			// The rank is just the 1-based list position, so it follows the order the server
			// returns. For example, the third row appended shows rank 3.
			viewHolder.title.setText("排名NO."+(position+1));			
			viewHolder.fieldLabel1.setText("项目经理");
			viewHolder.fieldContent1.setText(item.get("projectManager")+"");
			viewHolder.fieldLabel2.setText("经验教训分类");
			// Each value is joined by string concatenation, so a key missing from the row map
			// shows as the text `"null"` rather than failing.
			viewHolder.fieldContent2.setText("主体:　"+item.get("mainBody")+
					                         "\n装饰:　"+item.get("decorate")+
					                         "\n安装:　"+item.get("install")+
					                         "\n安全:　"+item.get("safety")+
					                         "\n文明:　"+item.get("civilization")+
					                         "\n施组:　"+item.get("constructGroup")+
					                    "\n技术资料:　"+item.get("techInfo")+
					                         "\n其他:　"+item.get("others"));
			viewHolder.fieldLabel3.setText("累计");
			viewHolder.fieldContent3.setText(""+item.get("totalSum"));
			viewHolder.fieldLabel4.setText("★★★★★");
			viewHolder.fieldContent4.setText(""+item.get("fiveStar"));
			viewHolder.fieldLabel5.setText("★★★★");
			viewHolder.fieldContent5.setText(""+item.get("fourStar"));
			viewHolder.fieldLabel6.setText("★★★");
			viewHolder.fieldContent6.setText(""+item.get("threeStar"));
			return convertView;
		}	
		class ViewHolder{
			TextView title;
			TextView fieldLabel1;
			TextView fieldContent1;
			TextView fieldLabel2;
			TextView fieldContent2;
			TextView fieldLabel3;
			TextView fieldContent3;
			TextView fieldLabel4;
			TextView fieldContent4;
			TextView fieldLabel5;
			TextView fieldContent5;
			TextView fieldLabel6;
			TextView fieldContent6;
		}		
	}
}
