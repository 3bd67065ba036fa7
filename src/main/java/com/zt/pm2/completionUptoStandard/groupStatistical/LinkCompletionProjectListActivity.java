/*
 * Loads and lists the names of the projects that match the unit, area, year and pass-status filter
 * given in the Intent. onCreate reads the four extras and starts loadData, which POSTs them
 * through the shared VolleySingleton queue. Each successful response replaces the whole list, and
 * the refresh menu item repeats the same request.
 */
package com.zt.pm2.completionUptoStandard.groupStatistical;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 竣工达标查询--大类指标--统计明细-项目集合
 */
public class LinkCompletionProjectListActivity extends PullToRefreshListActivity {

	/**
	 * Adapter over mList, the same list object the response handler fills.
	 */
	private ListLinkCompletionProjectAdapter mAdapter;
	
	/**
	 * Shared by reference with the adapter and replaced in place on every successful response.
	 */
	private List mList = new ArrayList();

	private HkDialogLoading alert;
	
	//定义参数
    private String orgId;
    /**
     * Each of these extras is null when the Intent does not carry it, and the null is put into the
     * request parameters as it is.
     */
    private String areaUnitId;
    private String checkYear;
    /**
     * Chooses the passFlg parameter in getParams.
     */
    private String openFlg;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm2_infonotice_branchpredictionrisk_project_list_layout);
        
        Intent intent = this.getIntent();
        getListView().setOnScrollListener(this);

        alert = new HkDialogLoading(this); //正在加载动画
        
        mAdapter = new ListLinkCompletionProjectAdapter(this, mList);
        setListAdapter(mAdapter);
        
        //获取传入的参数
        orgId = intent.getStringExtra("orgId");
        areaUnitId =intent.getStringExtra("areaUnitId");
        checkYear=intent.getStringExtra("checkYear");
        openFlg=intent.getStringExtra("openFlg");
        
        // The list loads once on creation and again only from the refresh menu item.
        loadData();
	}
	
	//********************* 加载数据，显示在ListView **********************
	void loadData() {
		//开启加载动画
		alert.show();

		//访问网络地址
		BaseStringRequest request = new BaseStringRequest(
				Request.Method.POST,
				LoginData.getServerName()+"/padPm.do?method=getGroupDataCompletionList",
				new Response.Listener<String>() {
					@Override              
					public void onResponse(String response) {
						//先清除数据，然后填充数据
						mList.clear();
						mList.addAll(Util.jsonToList(response));						
						mAdapter.notifyDataSetChanged();
						alert.dismiss();				//关闭加载动画
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On error the list keeps its previous rows and a message is shown.
						alert.dismiss();  //关闭加载动画
						Toast.makeText(LinkCompletionProjectListActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
					}
				
				}) {
						
			//传递参数到网络
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// orgId, areaUnitId and checkYear are sent every time, with no start or limit.
				Map<String,String> params = new HashMap<String, String>();
				params.put("orgId", orgId);
				params.put("areaUnitId", areaUnitId);
				params.put("checkYear", checkYear);
				
				// imgItem0 maps to "all", imgItem1 to "yes" and imgItem3 to "no"; any other value,
				// null included, sends no passFlg because equals(null) is false.
				if ("imgItem0".equals(openFlg)) {
					params.put("passFlg", "all");
					
				} else if ("imgItem1".equals(openFlg)) {
					params.put("passFlg", "yes");
					
				} else if ("imgItem3".equals(openFlg)) {
					params.put("passFlg", "no");
					
				}
				
				return params;
			}
		
		};
		
		// ******************** 执行网络请求 ********************
		VolleySingleton.getInstance(LinkCompletionProjectListActivity.this).addToRequestQueue(request);
		
	}
	
	//********************* 点击ListView Item事件 ********************
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		
	}
	
	//定义菜单
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pm2_org_refrsh_menu, menu);

		// Only the org item is hidden, so refresh_menu stays available.
		MenuItem itemMenuOrg = menu.findItem(R.id.menu_org);
		itemMenuOrg.setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	//菜单响应事件
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.menu_org:
			
				break;
			case R.id.refresh_menu:
				setStart(0);
				// Sends the same filters again, and the response replaces the list.
				loadData();				
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	//********************* 定义项目列表Adapter类 **********************
	private class ListLinkCompletionProjectAdapter extends BaseAdapter{
		
		private List mList;
		private Context mContext;
		
		public ListLinkCompletionProjectAdapter(Context cxt, List aList) {
			super();
			mContext = cxt;
			mList = aList;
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
			Map item =(Map) this.getItem(position);
			
			ViewHolder viewHolder = null;
			if (convertView == null) {
				// 获得View
				convertView = View.inflate(mContext,R.layout.pm2_link_projectlisting, null);
				//获得控件
				viewHolder = new ViewHolder();
				viewHolder.contentItem = (TextView) convertView.findViewById(R.id.contentItem);
				convertView.setTag(viewHolder); //保存
			} else {
				viewHolder = (ViewHolder) convertView.getTag();  //加载
			}
			
			//设置Item
			viewHolder.contentItem.setText(position+1+"、"+item.get("projectName"));
			
			return convertView;

		} 
		
		// ******************** 定义ViewHolder类 ****************
		class ViewHolder {
			/**
			 * The single TextView of a row, kept in the row's tag for reuse.
			 */
			TextView contentItem;
		}
	}

}
