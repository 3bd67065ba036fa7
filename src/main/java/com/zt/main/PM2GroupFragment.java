/*
 * Builds a group-level home screen with a module grid, several pop-up grid dialogs, an
 * organization picker and a banner web page. On view creation, init asks the server for a
 * leader-permission flag in the background. It then builds each dialog's rows with setData, wires
 * the click listeners and loads the banner. Each row stores a fully qualified activity class name
 * under "activityUrl", and clicks start that class through Class.forName. The exception is a name
 * ending in a marker suffix, which opens another dialog or an alert instead. The flag cando is
 * false until the permission response sets it, so module clicks before then are refused.
 */
package com.zt.main;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.GridDialogFragment;
import com.zt.base.OrgPopView;
import com.zt.base.SimpleAlert;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.pm2.news.engineeringManagement.NewsTitleListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PM2GroupFragment extends Fragment implements View.OnClickListener {

	WebView webView;

	private GridView moduleGrid;
	private Activity context;
	private OrgPopView bottomPopView;
	/**
	 * Filled only by the permission response in loadPermission; while false, every module grid
	 * entry except the basic project info one shows the no-permission alert.
	 */
	private boolean cando;
	private SimpleAlert noPermissionAlert;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fg_pm2_main_main, container, false);
		init(v);
		return v;
	}

	/**
	 * Created once per view in init and reused on each click; the two nested dialogs,
	 * knowledgeCollectorInserts and bigCustomerGrid, are opened only from listeners on other
	 * dialogs.
	 */
	private GridDialogFragment managerProcessGrid;
	private GridDialogFragment knowledgeGrid;
	private GridDialogFragment knowledgeCollectorInserts;
	private GridDialogFragment completeGrid;
	private GridDialogFragment bigCustomerGrid;

	@SuppressWarnings("unchecked")
	void init(View v) {
		context = getActivity();

		// The request is only queued here, and its result arrives later, so the listeners below
		// must not assume cando is already known.
		loadPermission();
		bottomPopView = new OrgPopView(context);

		managerProcessGrid = new GridDialogFragment();
		managerProcessGrid.setListData(getManagerProcessData());

		knowledgeGrid = new GridDialogFragment();
		knowledgeGrid.setListData(getKnowledgeData());

		knowledgeCollectorInserts = new GridDialogFragment();
		knowledgeCollectorInserts.setListData(getKnowledgeCollectorInsertsData());

		completeGrid = new GridDialogFragment();
		completeGrid.setListData(getCompleteData());

		bigCustomerGrid = new GridDialogFragment();
		bigCustomerGrid.setListData(getBigcustomerData());

		alert = SimpleAlert.getInstance("未开放");

		noPermissionAlert = SimpleAlert.getInstance("您没有权限！");

		// Both arrays are indexed by adapter position and must stay parallel to the eight rows of
		// getKnowledgeData; for example position 1 sends title "推荐做法" and modelFlg "A". The
		// quick-query and collector-inserts rows carry an empty type.
		final String[] knowledgeTitle = new String[] { "快速查询", "推荐做法",
				"作业指导", "深化设计", "经验教训", "开工必学", "集流插", "标准化" };
		final String[] knowledgeType = new String[] { "", "A", "E", "F", "D",
				"H", "", "I" };
		knowledgeGrid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Map map = (Map) ((Adapter) parent.getAdapter())
								.getItem(position);
						String className = map.get("activityUrl").toString();
						try {
							// The row's value becomes "com.zt.pm2.collectorInsertsDialog" after
							// prefixing; it is a marker and not a class, so it opens the nested
							// dialog instead of reaching Class.forName.
							if (className.endsWith("collectorInsertsDialog")) {
								knowledgeCollectorInserts
										.show(getFragmentManager(),
												"collectorInserts");
							} else {
								Intent intent = new Intent(getContext(),
										Class.forName(className));
								intent.putExtra("title",
										knowledgeTitle[position]);
								intent.putExtra("modelFlg",
										knowledgeType[position]);
								startActivity(intent);
							}
							// Reached only when no exception was thrown, so a class that cannot be
							// loaded leaves the dialog open with just a printed stack trace.
							knowledgeGrid.dismiss();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
				});

		// Parallel to the four rows of getKnowledgeCollectorInsertsData; position 2 sends "穿插施工"
		// with modelFlg "G".
		final String[] knowledgeTitleCollectorInserts = new String[] {
				"样板审核", "专业流水", "穿插施工", "集中加工" };
		final String[] knowledgeTypeCollectorInserts = new String[] { "B", "C",
				"G", "J" };
		knowledgeCollectorInserts
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Map map = (Map) ((Adapter) parent.getAdapter())
								.getItem(position);
						String className = map.get("activityUrl").toString();
						try {
							Intent intent = new Intent(getContext(),
									Class.forName(className));
							intent.putExtra("title",
									knowledgeTitleCollectorInserts[position]);
							intent.putExtra("modelFlg",
									knowledgeTypeCollectorInserts[position]);
							startActivity(intent);
							knowledgeCollectorInserts.dismiss();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
				});

		managerProcessGrid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Map map = (Map) ((Adapter) parent.getAdapter())
								.getItem(position);
						String className = map.get("activityUrl").toString();
						try {
							// "com.zt.pm2.showDialog" from getManagerProcessData matches here and
							// opens the big-customer dialog. The "not" branch applies only to a
							// name ending in "not", and no current row from getManagerProcessData
							// does.
							if (className.endsWith("showDialog")) {
								bigCustomerGrid.show(getFragmentManager(),
										"bigCustomer");
							} else if (className.endsWith("not")) {
								alert.show(getFragmentManager(), "alert");
							} else {
								Intent intent = new Intent(getContext(),
										Class.forName(className));
								startActivity(intent);
							}
							managerProcessGrid.dismiss();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
				});

		bottomPopView.setItemsOnClick(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map map = ((Map) ((Adapter) parent.getAdapter())
						.getItem(position));
				// Concatenating with "" turns a missing value into the text "null" instead of
				// throwing.
				String orgId = map.get("orgId") + "";
				String orgName = map.get("orgName") + "";

				// Only the organization id "ZTJS05" gets its dedicated fragment; every other id
				// gets the generic fragment built from its name and id.
				if (orgId.equals("ZTJS05")) {

					FragmentManager fm = getFragmentManager();

					FragmentTransaction transaction = fm.beginTransaction();

					Fragment fragment = PM2OrgFragment5.newInstance();
					transaction.replace(R.id.id_content, fragment);
					// No addToBackStack call is made, so the back button does not return to the
					// fragment that was replaced.
					transaction.commit();
				} else {
					FragmentManager fm = getFragmentManager();

					FragmentTransaction transaction = fm.beginTransaction();

					Fragment fragment = PM2OrgFragmentOther.newInstance(
							orgName, orgId);
					transaction.replace(R.id.id_content, fragment);
					transaction.commit();
				}
				bottomPopView.dismiss();
			}
		});

		// Kept in a field because the module grid listener reads rows straight from this list by
		// position rather than through the adapter.
		gridData = getData();
		GridViewAdapter appAdapter = new GridViewAdapter(context, gridData);
		moduleGrid = (GridView) v.findViewById(R.id.moduleGrid);
		moduleGrid.setAdapter(appAdapter);

		v.findViewById(R.id.orgCheck).setOnClickListener(this);
		v.findViewById(R.id.managerProcess).setOnClickListener(this);
		v.findViewById(R.id.knowledge).setOnClickListener(this);
		v.findViewById(R.id.dymicInfo).setOnClickListener(this);
		v.findViewById(R.id.project1).setOnClickListener(this);


		moduleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map map = (Map) gridData.get(position);
				String activityUrl = map.get("activityUrl").toString();

				// Without leader permission only the basic project info entry is open
				if (!cando
						&& !activityUrl
								.endsWith("groupPMProjectDangerPartial.PMProjectGroupBaseActivity")) {
					noPermissionAlert.show(getFragmentManager(), "noPerimsion");
					return;
				}

				try {
					// Checked after the permission test, so the completion dialog also needs cando
					// to be true.
					if (activityUrl.endsWith("completeDialog")) {
						completeGrid.show(getFragmentManager(), "complete");
					} else {
						Intent intent = new Intent(context,
								Class.forName(activityUrl));
						startActivity(intent);
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		String url = LoginData.getServerName() + "/Banner/pm2";
		webView = (WebView) v.findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		// Skipping the cache makes the banner fetched fresh each time the view is created.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.requestFocus();
		initWebViewListener(url);

	}

	private void initWebViewListener(String url) {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling aborts any page whose TLS certificate fails validation, rather than
				// proceeding.
				handler.cancel();
			}
		});
		webView.loadUrl(url);
	}

	@SuppressWarnings("unchecked")
	private List<Map> getManagerProcessData() {

		List<Map> data = new ArrayList<Map>();

		Object[][] arrs = new Object[][] {
				new Object[] { "基本信息",
						"com.zt.pm2.PMBasicProjectInfo.PMBasicProjectInfoActivity",
						R.drawable.pm2gp_info },
				new Object[] {
						"集团大检查",
						"com.zt.pmstander.groupcheck.GroupCheckListActivity",
						R.drawable.pm2gp_check },
				new Object[] { "标杆验评",
						"com.zt.pm2.groupbenchmarking.GroupBenchmarkNewActivity",
						R.drawable.pm2gp_standard },
				new Object[] {
						"标杆验评备查",
						"com.zt.pm2.groupbenchmarking.GroupBenchmarkingListActivity",
						R.drawable.pm2gp_standard },
				new Object[] { "大客户评估", "com.zt.pm2.showDialog",
						R.drawable.pm2gp_bigcustomer },
				new Object[] { "客户投诉",
						"com.zt.pm2.customerComplaint.ComplaintActivity",
						R.drawable.pm2gp_complain },
				new Object[] {
						"项目经理履约",
						"com.zt.pm2.projectmanagerPerformanceArchives.MainPerformanceActivity",
						R.drawable.pm2gp_performance }

		};

		// Each row holds a title, a class name and a drawable id, and the boxed id is turned back
		// into an int by parseInt. The prefix is empty because these names are already fully
		// qualified, unlike the other lists.
		for (int i = 0; i < arrs.length; i++) {
			Object[] arr = arrs[i];
			data.add(setData(arr[0].toString(), arr[1].toString(),
					Integer.parseInt(arr[2].toString()), ""));
		}
		return data;
	}

	@SuppressWarnings("unchecked")
	private List<Map> getKnowledgeData() {

		List<Map> data = new ArrayList<Map>();

		Object[][] arrs = new Object[][] {
				new Object[] { "快速查询",
						"knowledgeGroupBase.QuickQueryActivity",
						R.drawable.pm2gp_info },
				new Object[] {
						"推荐做法",
						"knowledgeGroupBase.CommonShowKnowledgeGroupActivity",
						R.drawable.pm2g_recommanddoing },
				new Object[] {
						"作业指导",
						"knowledgeGroupBase.CommonShowKnowledgeGroupActivity",
						R.drawable.pm2g_working },
				new Object[] {
						"深化设计",
						"knowledgeGroupBase.CommonShowKnowledgeGroupActivity",
						R.drawable.pm2g_techcase },
				new Object[] {
						"经验教训",
						"knowledgeGroupBase.CommonShowKnowledgeGroupActivity",
						R.drawable.pm2g_lesson },
				new Object[] {
						"开工必学",
						"knowledgeGroupBase.CommonShowKnowledgeGroupActivity",
						R.drawable.pm2gp_standard },
				new Object[] { "集流插", "collectorInsertsDialog",
						R.drawable.pm2gp_check },
				new Object[] {
						"标准化",
						"knowledgeGroupBase.CommonShowKnowledgeGroupActivity",
						R.drawable.pm2gp_standard } };

		// The "com.zt.pm2." prefix completes each name, for example
		// "com.zt.pm2.knowledgeGroupBase.QuickQueryActivity"; the "集流插" row becomes the dialog
		// marker tested in init.
		for (int i = 0; i < arrs.length; i++) {
			Object[] arr = arrs[i];
			data.add(setData(arr[0].toString(), arr[1].toString(),
					Integer.parseInt(arr[2].toString()), "com.zt.pm2."));
		}
		return data;
	}

	@SuppressWarnings("unchecked")
	private List<Map> getKnowledgeCollectorInsertsData() {

		List<Map> data = new ArrayList<Map>();

		Object[][] arrs = new Object[][] {
				new Object[] {
						"样板审核",
						"knowledgeGroupBase.CommonShowKnowledgeGroupActivity",
						R.drawable.pm2g_modal },
				new Object[] {
						"专业流水",
						"knowledgeGroupBase.CommonShowKnowledgeGroupActivity",
						R.drawable.pm2g_profession },
				new Object[] {
						"穿插施工",
						"knowledgeGroupBase.CommonShowKnowledgeGroupActivity",
						R.drawable.pm2g_through },
				new Object[] {
						"集中加工",
						"knowledgeGroupBase.CommonShowKnowledgeGroupActivity",
						R.drawable.pm2g_through } };

		// Same prefixing as the knowledge list; the row order here defines the positions used by
		// knowledgeTitleCollectorInserts and knowledgeTypeCollectorInserts.
		for (int i = 0; i < arrs.length; i++) {
			Object[] arr = arrs[i];
			data.add(setData(arr[0].toString(), arr[1].toString(),
					Integer.parseInt(arr[2].toString()), "com.zt.pm2."));
		}
		return data;
	}

	@SuppressWarnings("unchecked")
	private List<Map> getBigcustomerData() {

		List<Map> data = new ArrayList<Map>();

		Object[][] arrs = new Object[][] {
				new Object[] { "大客户飞检评估",
						"group.bigCustomer.BigCustomerFlyToCheckMainActivity",
						R.drawable.pm2g_recommanddoing },
				new Object[] { "大客户交付评估",
						"group.bigCustomer.BigCustomerDeliveryMainActivity",
						R.drawable.pm2g_modal } };

		// Yields the two rows of the nested dialog opened by the "showDialog" marker in the
		// manager-process listener.
		for (int i = 0; i < arrs.length; i++) {
			Object[] arr = arrs[i];
			data.add(setData(arr[0].toString(), arr[1].toString(),
					Integer.parseInt(arr[2].toString()), "com.zt.pm2."));
		}
		return data;
	}

	@SuppressWarnings("unchecked")
	private List<Map> getCompleteData() {

		List<Map> data = new ArrayList<Map>();

		Object[][] arrs = new Object[][] {
				new Object[] {
						"通过率统计",
						"completionUptoStandard.groupStatistical.StatisticalProjectPassRateMainActivity",
						R.drawable.pm2g_recommanddoing },
				new Object[] {
						"各部位达标率",
						"completionUptoStandard.groupStatistical.StatisticalEachPartSuccessRateMainActivity",
						R.drawable.pm2g_modal } };

		// Rows for the dialog opened by the "completeDialog" marker in the module grid.
		for (int i = 0; i < arrs.length; i++) {
			Object[] arr = arrs[i];
			data.add(setData(arr[0].toString(), arr[1].toString(),
					Integer.parseInt(arr[2].toString()), "com.zt.pm2."));
		}
		return data;
	}

	/**
	 * Shown for manager-process rows whose name ends in "not"; the permission request's error
	 * listener also dismisses it.
	 */
	private SimpleAlert alert;

	@Override
	public void onClick(View v) {
		// Dispatches among the five views registered in init; any other id is ignored.
		switch (v.getId()) {
		// The braces scope this intent so that the dymicInfo case can declare its own variable
		// named intent.
		case R.id.project1: {
			Intent intent = new Intent(getContext(), TabPMv1Activity.class);
			startActivity(intent);
			break;
		}
		case R.id.orgCheck:
			bottomPopView.showAsDropDown(v);
			break;
		case R.id.dymicInfo:
			Intent intent = new Intent(getContext(),
					NewsTitleListActivity.class);
			startActivity(intent);
			break;
		case R.id.managerProcess:
			managerProcessGrid.show(getFragmentManager(), "managerProcessGrid");
			break;
		case R.id.knowledge:
			knowledgeGrid.show(getFragmentManager(), "knowledgeGrid");
			break;
		default:
			break;
		}
	}

	private List gridData;

	/**
	 * The three arrays are read with one index up to title.length, so resources and activity need
	 * at least as many entries as title (nine each now). Index 6, "竣工达标", maps to the
	 * "completeDialog" marker.
	 */
	private List<Map> getData() {
		String[] title = new String[] { "基本信息", "集团大检查", "区域大检查", "实测实量", "机械设备",
				"标杆验评", "竣工达标", "危险分部", "竣工工程" };
		int[] resources = new int[] { R.drawable.ic_pm2_basicinfo,
				R.drawable.ic_pm2_check, R.drawable.ic_pm2_check,
				R.drawable.ic_pm2_mesure, R.drawable.ic_pm2_equip,
				R.drawable.ic_pm2_bench, R.drawable.ic_pm2_complete,
				R.drawable.ic_pm2_itemize, R.drawable.ic_pm2_complete };
		String[] activity = new String[] {
				"groupPMProjectDangerPartial.PMProjectGroupBaseActivity",
				"datacenter.GroupCheckActivity",
				"datacenter.AreaCheckActivity",
				"datacenter.MeasureActivity",
				"datacenter.EquipActivity",
				"datacenter.BenchmarkingActivity",
				"completeDialog",
				"groupPMProjectDangerPartial.DangerPartialProjectGroupBaseActivity",
				"completionUptoStandard.groupStatistical.CompletionProjectListingMainActivity" };

		List<Map> data = new ArrayList<Map>();
		for (int i = 0; i < title.length; i++) {
			data.add(setData(title[i], activity[i], resources[i], "com.zt.pm2."));
		}
		return data;
	}

	/**
	 * Builds one grid row. activityUrl is the prefix joined to the name, and the keys "title",
	 * "activityUrl" and "resource" are the ones the listeners in init read back.
	 */
	private Map setData(String title, String activityUrl, int resource,
			String intentBase) {
		Map map = new HashMap();
		map.put("title", title);
		map.put("activityUrl", intentBase + activityUrl);
		map.put("resource", resource);
		return map;
	}

	/**
	 * Posts to the leader-permission endpoint and parses the JSON reply with Util.getMapForJson.
	 * Boolean.parseBoolean yields true only for "true" in any case, so any other value leaves
	 * cando false.
	 */
	void loadPermission() {
		BaseStringRequest jr = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName()
						+ "/padPm.do?method=checkPM2LeaderPermission",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Map map = Util.getMapForJson(s);
						cando = Boolean.parseBoolean(map.get("cando")
								.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						alert.dismiss();
					}
				});

		// Adds the request to the shared Volley queue and returns at once; the listeners above run
		// when the reply or error arrives.
		VolleySingleton.getInstance(getContext()).addToRequestQueue(jr);
	}

	/**
	 * Takes no arguments and sets no arguments bundle; all setup happens in onCreateView.
	 */
	public static PM2GroupFragment newInstance() {
		PM2GroupFragment fragment = new PM2GroupFragment();
		return fragment;
	}

}
