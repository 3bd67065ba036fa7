/*
 * Shows a ranked list of projects for one selected check, in one of three ranking types chosen by
 * the queryType argument. onCreate attaches MyAdapter over mList. onViewCreated reads queryType
 * and calls loadCheckName, which fetches the check names and fills the spinner. Selecting a
 * spinner entry stores its id in checkNameId and calls loadData. loadData POSTs that id to an
 * endpoint picked by queryType and replaces mList with the result. MyAdapter builds each row's
 * subtitle from a different set of score fields depending on queryType.
 */
package com.zt.pm2.infonotice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BigCheckFragment extends ListFragment {
	
	private MyAdapter mAdapter;
	private Spinner spinner;
	
	/**
	 * The same list instance is handed to MyAdapter, so changing it and calling
	 * notifyDataSetChanged is enough to redraw.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	/**
	 * Set by the spinner listener just before each loadData call and sent as the checkNameId POST
	 * parameter.
	 */
	private String checkNameId;
	private int queryType = 1;//默认1排名,2阶段考核排名,3岗位责任人排名
	
	/**
	 * The type goes into the arguments bundle, which Android keeps when it recreates the fragment,
	 * rather than into a field.
	 */
	public static BigCheckFragment newInstance(int mqueryType) {
		BigCheckFragment f = new BigCheckFragment();
		Bundle args = new Bundle();
		args.putInt("queryType", mqueryType);
		f.setArguments(args);
        return f;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new MyAdapter(getActivity(), mList);
		setListAdapter(mAdapter);	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ListFragment looks up its list in this custom layout by the android.R.id.list id.
		// attachToRoot is false because the framework adds the view itself.
		View view = inflater.inflate(R.layout.fragment_pm2_info_bigcheck, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle args = getArguments();
		// Falls back to 1 if the argument is absent.
		queryType = args.getInt("queryType", 1);
		spinner = (Spinner) view.findViewById(R.id.spinner);
		loadCheckName();
	}
	
	void loadCheckName() {
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName() + "/padPm.do?method=getCheckNameList",
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The response can arrive after the fragment is detached, when getActivity
						// is null and no adapter can be built.
						if (getActivity() == null) {
							return;
						}
						// Final so the selection listener can index it. Spinner positions match
						// list indices one to one.
						final List<Map<String, Object>> checkNameList = Util.jsonToList(response);
						SimpleAdapter adapter = new SimpleAdapter(getActivity(),
								checkNameList,
								R.layout.z_base_spinner_item1,
								new String[] { "checkName" },
								new int[] { R.id.fieldLabel });
						adapter.setDropDownViewResource(R.layout.z_base_spinner_dropitem);
						spinner.setAdapter(adapter);
						// Android normally reports the initial selection after an adapter is set,
						// so the first check's data loads without any user action.
						spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								Map<String, Object> item = checkNameList.get(position);
								checkNameId = item.get("id").toString();
								loadData();
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
					}
				}, null);
		VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
	}
	
	void loadData() {
		// A queryType other than 1, 2 or 3 leaves method empty, so the URL ends in "method=".
		String method = "";
		if(queryType == 1){
			method = "getComprehenRank";
		}else if(queryType == 2){
			method = "getInternalCheckRank";
		}else if(queryType == 3){
			method = "getPostRank";
		}
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName() + "/padPm.do?method=" + method,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Clearing first makes each selection replace the rows instead of adding
						// to them.
						mList.clear();
						mList.addAll(Util.jsonToList(response));
						mAdapter.notifyDataSetChanged();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The list is also cleared on failure, so rows from the previously
						// selected check are not left on screen.
						mList.clear();
						mAdapter.notifyDataSetChanged();
						// The fragment may be detached by the time the error arrives, and a toast
						// needs a context.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("checkNameId", checkNameId);
				return map;
			}
		};
		VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
	}
	
	private class MyAdapter extends BaseAdapter {

		private Context mContext;
		/**
		 * A raw List that holds the fragment's mList reference passed to the constructor.
		 */
		private List mList;

		public MyAdapter(Context context, List list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int pos) {
			return mList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map item = (Map) getItem(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.z_base_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Stays empty for any queryType outside 1 to 3, so only the title is shown.
			String subTitle = "";
			
			// All three types share the orgName, constructionStage and manager fields. The score
			// fields differ by type and are passed through Util.formatNum.
			if(queryType==1){
				subTitle="区域公司:" + item.get("orgName") +
						 "    形象进度:" + item.get("constructionStage") +
						 "\n项目经理:" + item.get("projectManager") +
						 "    项目副经理:" + item.get("projectDeputyManager") +
						 "\n总得分:" + Util.formatNum(item.get("totalScore")) +
						 "\n项目组织架构:" + Util.formatNum(item.get("orgScore")) +
						 "    综合管理:" + Util.formatNum(item.get("comprehenScore")) +
						 "    技术管理:" + Util.formatNum(item.get("technicalScore")) +
						 "    质量管理:" + Util.formatNum(item.get("qualityScore")) +
						 "    安全管理:" + Util.formatNum(item.get("safeScore")) +
						 "    文明施工:" + Util.formatNum(item.get("civilScore")) +
						 "    劳务管理:" + Util.formatNum(item.get("laborScore")) +
						 "\n奖励(元):" + Util.formatNum(item.get("awards")) +
						 "    罚款(元):" + Util.formatNum(item.get("punishment")) +
						 "    押金  (元):" + Util.formatNum(item.get("deposit")) +
						 "    押金转罚款(元):" + Util.formatNum(item.get("depositToPunishment")) +
						 "     总罚款(元):" + Util.formatNum(item.get("totalPunishment"));
			}else if(queryType==2){
				subTitle="区域公司:" + item.get("orgName") +
						 "    形象进度:" + item.get("constructionStage") +
						 "\n项目经理:" + item.get("projectManager") +
						 "    项目副经理:" + item.get("projectDeputyManager") +
						 "\n总得分:" + Util.formatNum(item.get("totalScore")) +
						 "\n责任分工:" + Util.formatNum(item.get("responsibilityScore")) +
						 "    资料目录:" + Util.formatNum(item.get("dataDirectoryScore")) +
						 "    资料台账建立:" + Util.formatNum(item.get("dataMarkScore")) +
						 "    前期手续:" + Util.formatNum(item.get("earlyFormalitiesScore")) +
						 "   人证岗统一:" + Util.formatNum(item.get("postInfoScore")) +
						 "    质量行为:" + Util.formatNum(item.get("qualityScore")) +
						 "    劳务及专业分包:" + Util.formatNum(item.get("laborScore")) +
						 "    材料、机械设备购销及租赁:" + Util.formatNum(item.get("mechanicScore")) +
						 "    强制性标准执行情况:" + Util.formatNum(item.get("standardScore")) +
						 "    安全管理资料及实体:" + Util.formatNum(item.get("safeScore"));
			}else if(queryType==3){
				subTitle="区域公司:" + item.get("orgName") +
						 "    形象进度:" + item.get("constructionStage") +
						 "\n项目经理:" + item.get("projectManager") +
						 "    项目副经理:" + item.get("projectDeputyManager") +
						 "\n项目副经理:" + Util.formatNum(item.get("projectDeputyManagerScore")) +
						 "    技术负责人:" + Util.formatNum(item.get("technicalManagerScore")) +
						 "    施工负责人:" + Util.formatNum(item.get("constructionManagerScore")) +
						 "    质量员(主体):" + Util.formatNum(item.get("qualityBodyScore")) +
						 "   质量员(装饰):" + Util.formatNum(item.get("qualityDecorationScore")) +
						 "    实测负责人:" + Util.formatNum(item.get("measureManagerScore")) +
						 "    安全 负责人:" + Util.formatNum(item.get("safeManagerScore")) +
						 "    机械员:" + Util.formatNum(item.get("mechanicScore")) +
						 "    资料员:" + Util.formatNum(item.get("dataScore")) +
						 "    劳务专管:" + Util.formatNum(item.get("laborScore")) +
						 "    人事专员:" + Util.formatNum(item.get("hrScore"));
			}
			// 1-based numbering: position 0 is shown as "1、" followed by its projectName.
			viewHolder.title.setText((position+1) + "、" + item.get("projectName"));
			viewHolder.subTitle.setText(subTitle);
			return convertView;
		}
	}
	/**
	 * Cached in each row view's tag so that recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		TextView title, subTitle;
	}


}
