/*
 * Shows a ranked, paged, pull-to-refresh list of reporters with their counts of lessons learned
 * per category and per star rating, fetched by POST from getPersonLesson. The options menu offers
 * a query dialog that filters by reporter name (talkMan) and a refresh that clears the filter.
 * Both paths reset the paging start, clear the list the adapter shares and reload. Responses
 * append their rows, so the list grows page by page until it is reset.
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
public class PersonLessonKanBanGridList extends PullToRefreshListActivity {



	private HkDialogLoading alert;
	private ListProjectAdapter mAdapter;
	/**
	 * The same list instance is handed to the adapter, so clearing or filling it here changes what
	 * the adapter shows directly.
	 */
	private List mList = new ArrayList();


	/**
	 * While null, no "talkMan" parameter is sent at all. Once the query dialog opens or refresh
	 * runs, it holds a string and is always sent, even when empty.
	 */
	private String talkMan=null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_infonotice_branchpredictionrisk_project_list_layout);
		// The activity receives scroll events for the base class's paging, and row dividers are
		// removed.
		this.getListView().setOnScrollListener(this);
		this.getListView().setDividerHeight(0);
		alert = new HkDialogLoading(this);
		mAdapter = new ListProjectAdapter(this, mList);
		this.setListAdapter(mAdapter);
		this.setOnPullToRefreshListener(new OnPullToRefreshListener() {

			public void onRefresh(int start, int limit) {
				loadData();
			}
		});
		loadData();
	}

	/**
	 * Shows the loading dialog and posts start and limit, plus talkMan when set. A successful
	 * response appends the parsed rows; an error only closes the dialog.
	 */
	void loadData() {
		alert.show();
		BaseStringRequest stringRequest = new BaseStringRequest(Method.POST,
				LoginData.getServerName()+ "/padPm.do?method=getPersonLesson",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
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
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("limit", getLimit() + "");
				map.put("start", getStart() + "");
				// The reporter filter is added only when talkMan is non-null, so the first loads
				// carry paging parameters alone.
				if(talkMan!=null){
					map.put("talkMan",talkMan);
				}
				return map;
			};
		};
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
	}

	/**
	 * Row taps are deliberately swallowed; there is no detail screen for a ranked reporter.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The inflated menu supplies the menu_query and menu_refresh items handled below.
		getMenuInflater().inflate(R.menu.query_check_menu, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.menu_query: {
			// An active filter is kept while the dialog is open, so cancelling, or confirming with
			// empty input, leaves the filter and the rows as they are.
			if(talkMan==null){
				// This runs as soon as the dialog opens, even if it is then cancelled, so every
				// later request sends the talkMan parameter.
				talkMan="";
			}
			AlertDialog.Builder builderDialog = new AlertDialog.Builder(this);
			builderDialog.setTitle("按报告人检索:");
			builderDialog.setIcon(android.R.drawable.ic_dialog_info);

			// Reuses a shared search dialog layout: the project-name and check-man fields and
			// their labels are hidden, and the second label is renamed, leaving only
			// projectManagerEdit to read.
			View view = LayoutInflater.from(this).inflate(
					R.layout.pm2_risk_management_dialog, null);
			builderDialog.setView(view);

			final EditText projectNameEdit = (EditText) view
					.findViewById(R.id.projectNameEdit);
			final EditText projectManagerEdit = (EditText) view
					.findViewById(R.id.projectManagerEdit);
			final EditText checkManEdit = (EditText) view
					.findViewById(R.id.checkManEdit);
			TextView tv1 = (TextView) view.findViewById(R.id.textView1);
			TextView tv2 = (TextView) view.findViewById(R.id.textView2);
			 tv2.setText("报告人:");

			TextView tv3 = (TextView) view.findViewById(R.id.textView3);
			projectNameEdit.setVisibility(View.GONE);			
			tv1.setVisibility(View.GONE);						
			checkManEdit.setVisibility(View.GONE);			
			tv3.setVisibility(View.GONE);			
			
			builderDialog.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// 获取Dialog中的输入框的值
							String enteredMan = projectManagerEdit.getText().toString();
							if (enteredMan == null
									|| "".equals(enteredMan)) {
							} else {
									// The same reset sequence as refresh: start back to 0 and the
									// shared list cleared before reloading, so the filtered
									// ranking replaces the old rows instead of following them.
									talkMan = enteredMan;
									setStart(0);
									mList.clear();
									mAdapter.notifyDataSetChanged();
									loadData();
							}
							dialog.dismiss();
						}
					});
			builderDialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}

					});

			builderDialog.create().show();

		}
			break;

		case R.id.menu_refresh:
			// The filter becomes an empty string, not null, so the reload still sends an empty
			// talkMan parameter and starts again from the first page.
			talkMan="";
			setStart(0);
			mList.clear();
			mAdapter.notifyDataSetChanged();
			loadData();

			break;
		default:
			// Unhandled items go to the superclass; the two handled cases fall through to return
			// true.
			return super.onOptionsItemSelected(item);
		}
		return true;

	}




	/**
	 * Holds its own reference to the activity's list, which it reads on every call, so it needs no
	 * refresh beyond notifyDataSetChanged.
	 */
	class ListProjectAdapter extends BaseAdapter {

		private Context mContext;
		private List mList;

		public ListProjectAdapter(Context pContext, List pList) {
			this.mContext = pContext;
			this.mList = pList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are expected to be maps as produced by Util.jsonToList.
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) this.mList
					.get(position);
			return map;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			@SuppressWarnings("unchecked")
			Map<String, Object> item = (Map<String, Object>) getItem(position);
			ViewHolder holder = null;
			// A new row view and holder are built only when there is no recycled view; the
			// centring of the count fields is set once here and carries over when the view is
			// reused.
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.pm2_infonotice_managerlesson_project_list_item,
						null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.textViewMainListItem);
				
				holder.fieldLabel1 = (TextView) convertView
						.findViewById(R.id.fieldLabel1);
				holder.fieldContent1 = (TextView) convertView
						.findViewById(R.id.fieldContent1);
				
				holder.fieldLabel2 = (TextView) convertView
						.findViewById(R.id.fieldLabel2);
				holder.fieldContent2 = (TextView) convertView
						.findViewById(R.id.fieldContent2);
				
				holder.fieldLabel3 = (TextView) convertView
						.findViewById(R.id.fieldLabel3);
				holder.fieldContent3 = (TextView) convertView
						.findViewById(R.id.fieldContent3);
				
				holder.fieldLabel4 = (TextView) convertView
						.findViewById(R.id.fieldLabel4);
				holder.fieldContent4 = (TextView)convertView
						.findViewById(R.id.fieldContent4);
				
				holder.fieldLabel5 = (TextView) convertView
						.findViewById(R.id.fieldLabel5);
				holder.fieldContent5 = (TextView)convertView
						.findViewById(R.id.fieldContent5);				
				holder.fieldLabel6 = (TextView) convertView
						.findViewById(R.id.fieldLabel6);
				holder.fieldContent6 = (TextView)convertView
						.findViewById(R.id.fieldContent6);
				//数字在中间
				holder.fieldContent3.setGravity(Gravity.CENTER);
				holder.fieldContent4.setGravity(Gravity.CENTER);
				holder.fieldContent5.setGravity(Gravity.CENTER);
				holder.fieldContent6.setGravity(Gravity.CENTER);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The rank is the display position plus one, so it follows the order the server
			// returns; the first row reads "排名NO.1".
			holder.title.setText("排名NO." + (position + 1));
			holder.fieldLabel1.setText("报告人");
			holder.fieldContent1.setText(item.get("talkMan") + "");
			
			holder.fieldLabel2.setText("经验教训分类");
			// Eight category counts are stacked on separate lines; a missing key prints "null".
			holder.fieldContent2.setText("主体:　"+item.get("mainBody")
					+"\n装饰:　"+item.get("decorate")
					+"\n安装:　"+item.get("install")
					+"\n安全:　"+item.get("safety")
					+"\n文明:　"+item.get("civilization")
					+"\n施组:　"+item.get("constructGroup")
					+"\n技术资料:　"+item.get("techInfo")
					+"\n其他:　"+item.get("others"));
			
			holder.fieldLabel3.setText("累计");
			holder.fieldContent3.setText(item.get("totalSum") + "");
			
			// The star labels head three centred count columns filled from fiveStar, fourStar and
			// threeStar.
			holder.fieldLabel4.setText("★★★★★");
			holder.fieldContent4.setText(item.get("fiveStar") + "");
			
			holder.fieldLabel5.setText("★★★★");
			holder.fieldContent5.setText(item.get("fourStar") + "");
			
			holder.fieldLabel6.setText("★★★");
			holder.fieldContent6.setText(item.get("threeStar") + "");

			return convertView;

		}

		/**
		 * Caches the title plus six label/content pairs found once per inflated row, so a recycled
		 * row skips the findViewById lookups.
		 */
		class ViewHolder {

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
