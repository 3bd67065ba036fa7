/*
 * Shows a paged list of danger-partial project records fetched from the server by POST, with
 * filters by organisation, project manager and project name. The activity and its inner adapter
 * share one list: loadData appends each parsed page to it and notifies the adapter, so every new
 * query first resets start to 0 and clears the list. The three filter fields are sent only when
 * non-null, and changing one keeps the others, so filters combine. Tapping a row passes that row's
 * map to the detail screen.
 */
package com.zt.pm2.dangerDivision;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.zt.base.OrgPopView;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DangerDivisionBaseActivity extends PullToRefreshListActivity {
	private HkDialogLoading alert;
	/**
	 * The same list instance is handed to the adapter, so adding to or clearing it here changes
	 * what the list view shows after notifyDataSetChanged.
	 */
	private List mList=new ArrayList();
	private ListProjectAdapter mAdapter;

	private OrgPopView bottomPopView;//选择组织结构
	/**
	 * All three filters start null and are then left out of the request; once set to an empty
	 * string they are sent as empty parameters instead.
	 */
	private String orgId=null;
	private String projectName=null;
	private String projectManager=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_danger_project_list_layout);

		getListView().setOnScrollListener(this);

		alert = new HkDialogLoading(this);
		mAdapter=new ListProjectAdapter(this,mList);
		setListAdapter(mAdapter);

		// The start and limit arguments are not used; loadData reads the paging values through
		// getStart and getLimit instead.
		setOnPullToRefreshListener(new OnPullToRefreshListener() {
			@Override
			public void onRefresh(int start, int limit) {
				loadData();
			}
		});
		// The first load runs with all filters null, so only paging parameters are posted.
		loadData();

		// 选择组织结构
		bottomPopView = new OrgPopView(this);
		bottomPopView.setItemsOnClick(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Map map = (Map) parent.getAdapter().getItem(position);

				// String concatenation turns a missing orgId key into the text "null" rather than
				// a null field.
				orgId=""+map.get("orgId");
				projectName="";
				projectManager="";
				// The offset is reset and the list cleared before loading, because loadData
				// appends rather than replaces; skipping this would mix old rows with the new
				// query's first page.
				setStart(0);
				mList.clear();
				loadData();
				bottomPopView.dismiss();
			}
		});
		// 【组织】、【项目经理】、【项目名称】查询按钮
		init();
	}
	@SuppressLint({ "InflateParams", "InflateParams", "InflateParams" })
	private void init(){
		ImageButton btn_org=(ImageButton)findViewById(R.id.btn_org);
		ImageButton btn_projectmanager=(ImageButton)findViewById(R.id.btn_projectmanager);	
		ImageButton btn_projectname=(ImageButton)findViewById(R.id.btn_projectname);

		btn_org.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bottomPopView.showAtLocation(getListView(), Gravity.CENTER, 0, 0);
			}
		});
		btn_projectmanager.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The manager filter is cleared as soon as the dialog opens, so cancelling still
				// leaves it empty for the next load, though no reload happens on cancel.
				projectManager="";
				AlertDialog.Builder builderDialog =new AlertDialog.Builder(DangerDivisionBaseActivity.this);//建立一个对话框
				builderDialog.setTitle("按项目经理:");
				builderDialog.setIcon(android.R.drawable.ic_dialog_info);
				View dialogView=LayoutInflater.from(DangerDivisionBaseActivity.this).inflate(R.layout.pm2_risk_management_dialog,null);//获取对话框的界面
				builderDialog.setView(dialogView);

				//初始化控件
				EditText projectNameEdit=(EditText) dialogView.findViewById(R.id.projectNameEdit);
				final EditText projectManagerEdit=(EditText) dialogView.findViewById(R.id.projectManagerEdit);
				EditText checkManEdit=(EditText)dialogView.findViewById(R.id.checkManEdit);
				TextView textView1=(TextView) dialogView.findViewById(R.id.textView1);
				TextView textView3=(TextView) dialogView.findViewById(R.id.textView3);
				//不必要的控件，先隐藏
				projectNameEdit.setVisibility(View.GONE);
				textView1.setVisibility(View.GONE);
				checkManEdit.setVisibility(View.GONE);
				textView3.setVisibility(View.GONE);
				//添加按钮
				builderDialog.setPositiveButton("确认",new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事物。
						projectManager=projectManagerEdit.getText().toString();
						// Blank input closes the dialog without reloading; the list keeps its
						// current rows.
						if(projectManager!=null&&!"".equals(projectManager)){
							setStart(0);
							mList.clear();
							loadData();
						}
						dialog.dismiss();
					}
				});
				builderDialog.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {//取消按钮的响应事物。
						dialog.dismiss();
					}
				});
				builderDialog.create().show();
			}
		});
		btn_projectname.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				projectName="";
				AlertDialog.Builder builderDialog =new AlertDialog.Builder(DangerDivisionBaseActivity.this);//建立一个对话框
				builderDialog.setTitle("请输入项目名称:");
				builderDialog.setIcon(android.R.drawable.ic_dialog_info);
				View dialogView=LayoutInflater.from(DangerDivisionBaseActivity.this).inflate(R.layout.pm2_risk_management_dialog,null);//获取对话框的界面
				builderDialog.setView(dialogView);

				//初始化控件
				final EditText projectNameEdit=(EditText) dialogView.findViewById(R.id.projectNameEdit);
				EditText projectManagerEdit=(EditText) dialogView.findViewById(R.id.projectManagerEdit);
				EditText checkManEdit=(EditText)dialogView.findViewById(R.id.checkManEdit);
				TextView textView2=(TextView) dialogView.findViewById(R.id.textView2);
				TextView textView3=(TextView) dialogView.findViewById(R.id.textView3);
				//不必要的控件，先隐藏
				projectManagerEdit.setVisibility(View.GONE);
				checkManEdit.setVisibility(View.GONE);
				textView2.setVisibility(View.GONE);
				textView3.setVisibility(View.GONE);
				//添加按钮
				builderDialog.setPositiveButton("确认",new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事物。
						projectName=projectNameEdit.getText().toString();
						// As with the manager dialog, a blank name does not trigger a reload, and
						// the name filter stays cleared.
						if(projectName!=null&&!"".equals(projectName)){
							setStart(0);
							mList.clear();
							loadData();						
						}
						dialog.dismiss();
					}
				});
				builderDialog.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {//取消按钮的响应事物。
						dialog.dismiss();
					}
				});
				builderDialog.create().show();
			}
		});
	}
	// 从服务器刷新数据，

	void loadData() {
		// The loading dialog is dismissed in both the success and the error listener.
		alert.show();

		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName()+"/padPm.do?method=getDangerPartialProject",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Rows from each response are appended; with a limit of 20, a first page
						// fills positions 0 to 19 and a later page at start 20 adds 20 to 39.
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
				Map<String, String> map=new HashMap<String, String>();
				map.put("limit", ""+getLimit());
				map.put("start", ""+getStart());
				if(orgId!=null){
					map.put("orgId", orgId);
				}
				if(projectName!=null){
					map.put("projectName", projectName);
				}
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
		// The position indexes the shared list directly, so it must match the adapter's ordering.
		Map map=(Map) mList.get(position);
		Intent intent=new Intent(DangerDivisionBaseActivity.this,DangerDetailActivity.class);
		SerializableMap  myMap = new SerializableMap();  
		myMap.setMap(map); 
		Bundle bundle=new Bundle();
		// The detail screen receives the row wrapped in a SerializableMap under the key "map".
		bundle.putSerializable("map", myMap); 
		intent.putExtras(bundle); 
		startActivity(intent);
	}

	/**
	 * Holds a reference to the activity's list rather than a copy, so it always reflects the
	 * latest appended or cleared contents.
	 */
	class ListProjectAdapter extends BaseAdapter {
		private List mList;
		private Context mContext;

		public ListProjectAdapter(Context context, List list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size(); //返回数组的长度
		}

		@Override
		public Object getItem(int position) {
			Map map=(Map) mList.get(position);
			return map;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled through the ViewHolder stored in the tag, so findViewById
			// runs only when a row is first inflated.
			Map map=(Map) getItem(position);

			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.pm2_branchpredictionrisk_classifyquery_projectlist_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.textViewMainListItem);
				viewHolder.subTitle = (TextView) convertView
						.findViewById(R.id.textViewNoteItem);
				// Multi-line mode is needed because the subtitle contains br breaks.
				viewHolder.subTitle.setSingleLine(false);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Numbering is one-based: position 0 is shown as "1、" followed by the project name.
			viewHolder.title.setText((position + 1) + "、" + map.get("projectName"));
			// Labels are bolded with HTML tags and rendered through Html.fromHtml; any missing key
			// appears as the text "null".
			String txt= " 　<B>组织</B>:"+map.get("orgName")+" 　　<B>项目经理</B>:"+map.get("projectManager")+
					"<br><B>工程名称</B>:"+map.get("dangerPartProjectName")+
					"<br><B>方案计划交底日期</B>:"+map.get("clarifPlanDate")+
					"<br>";
			viewHolder.subTitle.setText(Html.fromHtml(txt));
			return convertView;
		}

		class ViewHolder {
			TextView title;
			TextView subTitle;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pm2_addrefrsh_menu, menu);
		// Only the refresh item remains visible from this menu.
		menu.findItem(R.id.tophelp_menu).setVisible(false);
		menu.findItem(R.id.add_menu).setVisible(false);//不显示
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Selecting add is consumed and does nothing.
		case R.id.add_menu:
			break;
		case R.id.refresh_menu:
			// Refresh sets every filter to an empty string rather than null, so all three
			// parameters are still posted, just empty, then reloads from the first page.
			orgId="";
			projectName="";
			projectManager="";
			setStart(0);
			mList.clear();
			loadData();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
