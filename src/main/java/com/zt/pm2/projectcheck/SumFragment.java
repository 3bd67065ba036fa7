/*
 * Shows a ranked list of projects for a chosen check name, in one of three ranking views picked by
 * tapping a header label. The flow starts in onViewCreated: loadCheckName fetches the check names
 * into the spinner, a spinner selection stores checkNameId and calls loadData, and loadData posts
 * the query for the current queryType and refills the shared listData that MyListAdapter renders.
 * The adapter reads queryType while drawing, so the list contents and queryType must stay in step.
 * A touch listener on the list shows the spinner when the user drags down from the top of the list
 * and hides it when they push up.
 */
package com.zt.pm2.projectcheck;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.PullToRefreshListFragment;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SumFragment extends PullToRefreshListFragment implements View.OnClickListener, View.OnTouchListener {

	private TextView comprehenRank;
	private TextView internalCheckRank;
	private TextView postRank;
	private HkDialogLoading alert;
	/**
	 * Created once in onCreate and then only cleared and refilled in place, so the adapter built
	 * on it keeps seeing the current rows.
	 */
	private List listData;
	private MyListAdapter mAdapter; 	//自定义适配器
	/**
	 * Selects both the server method in loadData and the label set in getView: 1 is the
	 * comprehensive rank, 2 the internal check rank, 3 the post rank.
	 */
	private int queryType = 1;
	/**
	 * Set only by a spinner selection and sent as the sole request parameter of loadData.
	 */
	private String checkNameId;
	/**
	 * Read from the spinner once, in onViewCreated, and later used as the top position given to
	 * the first list row.
	 */
	private int hideHeaderHeight;
	Spinner spinner;
	boolean ableToPull;
	ListView listView;
	ViewGroup.MarginLayoutParams headerLayoutParams;
	float yDown;
	float yMove;
	
	
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is attached here, before any view exists, so the list starts empty and is
		// filled by later replies.
		alert = new HkDialogLoading(this.getActivity());
		listData = new ArrayList();
		mAdapter = new MyListAdapter(getActivity(), listData);
		setListAdapter(mAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pm2_checksum, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		comprehenRank = (TextView) view.findViewById(R.id.comprehenRank);
		internalCheckRank = (TextView) view.findViewById(R.id.internalCheckRank);
		postRank = (TextView) view.findViewById(R.id.postRank);
		spinner = (Spinner) view.findViewById(R.id.spinner);
		headerLayoutParams = (ViewGroup.MarginLayoutParams) spinner.getLayoutParams();
		hideHeaderHeight = spinner.getHeight();
		comprehenRank.setOnClickListener(this);
		internalCheckRank.setOnClickListener(this);
		postRank.setOnClickListener(this);
		listView = this.getListView();
		listView.setOnTouchListener(this);
		// Must follow the spinner lookup, because the reply handler sets that spinner's adapter
		// and listener.
		loadCheckName();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each branch of the switch sets the new query type, colours the tapped label deep blue
		// and the other two black, then reloads.
		ColorStateList csl_Black = getResources().getColorStateList(R.color.black);
		ColorStateList csl_Deepblue = getResources().getColorStateList(R.color.deepblue);
		switch (id) {
		case R.id.comprehenRank:
			queryType = 1;
			comprehenRank.setTextColor(csl_Deepblue);
			internalCheckRank.setTextColor(csl_Black);
			postRank.setTextColor(csl_Black);
			loadData();
			break;
		case R.id.internalCheckRank:	
			queryType = 2;
			comprehenRank.setTextColor(csl_Black);
			internalCheckRank.setTextColor(csl_Deepblue);
			postRank.setTextColor(csl_Black);
			loadData();
			break;
		case R.id.postRank:
			queryType = 3;
			comprehenRank.setTextColor(csl_Black);
			internalCheckRank.setTextColor(csl_Black);
			postRank.setTextColor(csl_Deepblue);
			loadData();
			break;
		default:
			break;
		}
	}

	void loadCheckName(){
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName()+"/padPm.do?method=getCheckNameList",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The parsed list is kept final so the selection listener can map a
						// spinner position back to its row.
						final List checkNameList = Util.jsonToList(response);
						SimpleAdapter adapter = new SimpleAdapter(SumFragment.this.getActivity(),checkNameList,
								R.layout.z_base_spinner_item1, new String[]{"checkName"}, new int[]{R.id.fieldLabel});
						adapter.setDropDownViewResource(R.layout.z_base_spinner_dropitem);  
						spinner.setAdapter(adapter);
						// The spinner normally reports its initial selection after the adapter is
						// set, which starts the first data load without a tap.
						spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

							@Override
							public void onItemSelected(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
								// arg2 is the selected position, which lines up with checkNameList
								// because the SimpleAdapter was built from that same list.
								Map map = (Map) checkNameList.get(arg2);
								checkNameId = map.get("id").toString();
								loadData();
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}
							
						});
					}
				}, null);
		VolleySingleton.getInstance(this.getActivity()).addToRequestQueue(request);
	}
	
	void loadData() {
		// Stays empty if queryType is outside 1 to 3; the shown code only ever sets those three
		// values.
		String method = "";
		if(queryType == 1){
			method = "getComprehenRank";
		}else if(queryType == 2){
			method = "getInternalCheckRank";
		}else if(queryType == 3){
			method = "getPostRank";
		}
		alert.show();
		// Captures the type the request was sent for, so a reply that arrives after the user has
		// switched tabs can be told apart.
		final int requestType = queryType;

		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName() + "/padPm.do?method="+method,
				new Response.Listener<String>() {

					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(String response) {
						// For example, tapping label 1 and then label 3 before the first reply
						// arrives sets queryType to 3, so the reply for 1 is dropped; otherwise
						// getView would label its rows with the type 3 fields. The dialog stays up
						// until the reply for 3 or an error comes back.
						if (requestType != queryType) {
							return;
						}
						// The list is cleared and refilled in place rather than replaced, because
						// the adapter holds a reference to this same list object.
						listData.clear();
						List<Map<String, Object>> jsonlist = Util.jsonToList(response);
						listData.addAll(jsonlist);
						mAdapter.notifyDataSetChanged();
						// The loading dialog is dismissed on success of the query that is currently
						// selected and on any error.
						alert.dismiss();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
					}
				}) {
			// Sends the currently stored checkNameId as a POST form parameter; it is read when the
			// request asks for its parameters, not when loadData is called.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("checkNameId", checkNameId);
				return map;
			}
		};
		VolleySingleton.getInstance(this.getActivity()).addToRequestQueue(request);
	}
	
	// 自定义适配器
 	class MyListAdapter extends BaseAdapter {

 		private Context mContext;
 		private List mList;

 		/**
 		 * Keeps the list reference it is given, so changes made to listData show after
 		 * notifyDataSetChanged.
 		 */
 		public MyListAdapter(Context context, List list) {
 			this.mContext = context;
 			this.mList = list;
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
 			// Rows have no ids of their own, so the position is used.
 			return position;
 		}

 		@Override
 		public View getView(int position, View convertView, ViewGroup parent) {

 			Map map = (Map) getItem(position);
 			ViewHolder viewHolder;

 			// A recycled row already carries its ViewHolder in its tag, which saves the
 			// findViewById lookups.
 			if (convertView == null) {
 				convertView = View.inflate(mContext, R.layout.z_base_item, null);
 				viewHolder = new ViewHolder();
 				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
 				viewHolder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
 				convertView.setTag(viewHolder);
 			} else {
 				viewHolder = (ViewHolder) convertView.getTag();
 			}
 			String subTitle = "";
 			// The label set is picked by the current queryType, not by the row data, and each
 			// value is looked up by key in the row map; the score fields pass through
 			// Util.formatNum, while the name fields are joined as they are.
 			if(queryType==1){
 				subTitle = "区域公司:"+map.get("orgName")+"    形象进度:"+map.get("constructionStage")
 						+ "\n项目经理:"+map.get("projectManager")+"    项目副经理:"+map.get("projectDeputyManager")
 						+ "\n总得分:"+Util.formatNum(map.get("totalScore"))+"\n项目组织架构:"+Util.formatNum(map.get("orgScore"))
 						+ "    综合管理:"+Util.formatNum(map.get("comprehenScore"))+"    技术管理:"+Util.formatNum(map.get("technicalScore"))
 						+ "\n质量管理:"+Util.formatNum(map.get("qualityScore"))+"    安全管理:"+Util.formatNum(map.get("safeScore"))+"    文明施工:"+Util.formatNum(map.get("civilScore"))
 						+ "\n劳务管理:"+Util.formatNum(map.get("laborScore"))+"    奖励(元):"+Util.formatNum(map.get("awards"))+"    罚款(元):"+Util.formatNum(map.get("punishment"))
 						+ "\n押金  (元):"+Util.formatNum(map.get("deposit"))+"    押金转罚款(元):"+Util.formatNum(map.get("depositToPunishment"))
 						+ "     总罚款(元):"+Util.formatNum(map.get("totalPunishment"));
 			}else if(queryType==2){
 				subTitle = "区域公司:"+map.get("orgName")+"    形象进度:"+map.get("constructionStage")
 						+ "\n项目经理:"+map.get("projectManager")+"    项目副经理:"+map.get("projectDeputyManager")
 						+ "\n总得分:"+Util.formatNum(map.get("totalScore"))+"\n责任分工:"+Util.formatNum(map.get("responsibilityScore"))
 						+ "    资料目录:"+Util.formatNum(map.get("dataDirectoryScore"))+"    资料台账建立:"+Util.formatNum(map.get("dataMarkScore"))
 						+ "\n前期手续:"+Util.formatNum(map.get("earlyFormalitiesScore"))+"   人证岗统一:"+Util.formatNum(map.get("postInfoScore"))+"    质量行为:"+Util.formatNum(map.get("qualityScore"))
 						+ "\n劳务及专业分包:"+Util.formatNum(map.get("laborScore"))+"    材料、机械设备购销及租赁:"+Util.formatNum(map.get("mechanicScore"))
 						+ "\n强制性标准执行情况:"+Util.formatNum(map.get("standardScore"))+"    安全管理资料及实体:"+Util.formatNum(map.get("safeScore"));
 			}else if(queryType==3){
 				subTitle = "区域公司:"+map.get("orgName")+"    形象进度:"+map.get("constructionStage")
 						+ "\n项目经理:"+map.get("projectManager")+"    项目副经理:"+map.get("projectDeputyManager")
 						+ "\n项目副经理:"+Util.formatNum(map.get("projectDeputyManagerScore"))+"    技术负责人:"+Util.formatNum(map.get("technicalManagerScore"))
 						+ "    施工负责人:"+Util.formatNum(map.get("constructionManagerScore"))+"\n安装管理员:"+Util.formatNum(map.get("installScore"))
 						+ "    质量员(主体):"+Util.formatNum(map.get("qualityBodyScore"))+"   质量员(装饰):"+Util.formatNum(map.get("qualityDecorationScore"))
 						+ "\n实测负责人:"+Util.formatNum(map.get("measureManagerScore"))+"    安全负责人:"+Util.formatNum(map.get("safeManagerScore"))+"    机械员:"+Util.formatNum(map.get("mechanicScore"))
 						+ "\n资料员:"+Util.formatNum(map.get("dataScore"))+"    劳务专管:"+Util.formatNum(map.get("laborScore"))+"    人事专员:"+Util.formatNum(map.get("hrScore"));
 			}
 			
 			// Rows are numbered from 1, so position 0 shows "1、" before the project name.
 			viewHolder.title.setText(position+1+"、"+map.get("projectName"));
 			viewHolder.subTitle.setText(subTitle);

 			return convertView;
 		}

 		class ViewHolder {
 			TextView title;
 			TextView subTitle;
 		}
 	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Re-checks on every event whether the list sits at its top, because it may have scrolled
		// since the last event.
		setIsAbleToPull();
		if (ableToPull) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The raw screen Y of the press is the reference point for later move events.
				yDown = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE: 		
				float yMove = event.getRawY();
				// A positive or zero difference means the finger is below where it went down, that
				// is, a downward pull; for example, down at 300 and move at 340 gives 40 and shows
				// the spinner, while a move at 250 gives -50 and hides it.
				int move = (int) (yMove - yDown);
				if (move >= 0 ) {// 拉
					spinner.setVisibility(View.VISIBLE);	//显示spinner
				} else{//推
					spinner.setVisibility(View.GONE);		//隐藏spinner		
				}

				break;
			default:
				break;
			}
		}
		// Returning false leaves the event to the ListView, so normal scrolling still works
		// alongside this tracking.
		return false;
	}

	/**
	 * 判断当前是否可以下拉
	 */
	private void setIsAbleToPull() {
		View firstChild = listView.getChildAt(0);		//得到item
		// With no rows on screen there is no first child, so ableToPull keeps its previous value,
		// which starts as false.
		if(firstChild != null){
			int top = firstChild.getTop();		//获取item距离listView顶部的距离
			int position = listView.getFirstVisiblePosition();
			// Pulling is allowed only when the first item is the first visible row and its top
			// edge is flush with the top of the list.
			if (position == 0 && top == 0){	//滑动到头刷新
				ableToPull = true;	
				// Moves the first row's top edge to the height that was stored from the spinner.
				firstChild.setTop(hideHeaderHeight);	//调整第一个item的位置
			}else{
				ableToPull = false;	//不能滑动刷新
			}
		}
	}
	
}
