/*
 * Shows a paged, filterable ranking list of measured teams for one check item and year, fetched by
 * POST from the server. onCreate collects the four tab views and the parallel org name and id
 * arrays. init then reads the year and check item from the launching Intent, sets the title,
 * builds the Volley queue and adapter, and requests the first page. Tabs, the refresh menu entry
 * and the query dialog all reset the same way: clear listData, notify the adapter, setStart(0),
 * then loadData, which appends parsed rows. checkflg, orgIdquery, projectName and teamLeader are
 * plain fields that getParams reads when the request body is built, so they must be set before
 * loadData runs.
 */
package com.zt.pmstander.measuredteamrank;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.App;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.OnPullToRefreshListener;
import com.zt.base.PullToRefreshListActivity;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class BasicInformationActivity extends PullToRefreshListActivity{

	/**
	 * Holds every row parsed from responses. mAdapter keeps this same list object, so it is only
	 * ever changed in place (clear, addAll) and never reassigned.
	 */
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	private ListAdapter mAdapter;
	private RequestQueue mRequestQueue;
	private HkDialogLoading alert;
	
	/**
	 * orgNameArray and orgIdArray are used in parallel: a spinner position indexes both, so the
	 * two resource arrays must keep the same order and length.
	 */
	private String[] orgNameArray;
	private String[] orgIdArray;
	/**
	 * Project names returned for the org last chosen in the query dialog; cleared and refilled on
	 * each successful lookup, then copied into lstArray.
	 */
	private List<String> projectlist= new ArrayList<String>();
	/**
	 * Used only in single-org mode: its first two entries ("" and the user's org id) line up with
	 * the two-entry name array built in the query dialog.
	 */
	private List<String> orgIdArrlist= new ArrayList<String>();
	/**
	 * Set to "singorg" when the query dialog builds the single-org list; the org listener then
	 * maps positions through orgIdArrlist instead of orgIdArray.
	 */
	private String orgIdArrFlg="";
	private String theyear = "";
	private String checkItem = "";
	private String orgIdquery = "";
	private String projectName = "";
	private String teamLeader = "";
	private Spinner spOrg = null;
	private ArrayAdapter<CharSequence> adapterOrg = null;
	private Spinner spPro = null;
	private ArrayAdapter<CharSequence> adapterPro = null;
	private AlertDialog.Builder dialogNewKeyword = null;
	/**
	 * Selected tab, "1" to "4". It is sent as a request parameter, chooses which score fields
	 * getView shows, and minus one indexes listBtn.
	 */
	private String checkflg = "1";
	private List<TextView> listBtn =  new ArrayList<TextView>();
	private TextView btn1;
	private TextView btn2;
	private TextView btn3;
	private TextView btn4;
	/**
	 * Three states read by the project dialog: null means no org chosen, an empty array means the
	 * org has no projects, otherwise the project names.
	 */
	private String[] lstArray = null;
	private AlertDialog.Builder dialogProj = null;
	private EditText textprojDialog = null;
	/**
	 * Project text captured when the project dialog opens, so its cancel button can put it back
	 * after the spinner listener has overwritten the field.
	 */
	private String valcancle = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_measuredteamrank_list);
		listview = this.getListView();
		listview.setOnScrollListener(this);
		
		btn1=(TextView)this.findViewById(R.id.check_btn1);
		btn2=(TextView)this.findViewById(R.id.check_btn2);
		btn3=(TextView)this.findViewById(R.id.check_btn3);
		btn4=(TextView)this.findViewById(R.id.check_btn4);
		// Order matters: onbtnClick uses checkflg minus one as the index, so btn1 must be at 0 and
		// btn4 at 3.
		listBtn.add(btn1);
		listBtn.add(btn2);
		listBtn.add(btn3);
		listBtn.add(btn4);

		Resources res = getResources();
		orgNameArray = res.getStringArray(R.array.orgNameSpinner);
		orgIdArray = res.getStringArray(R.array.orgIdSpinner);

		// init runs last because it triggers loadData, whose parameters and list adapter depend on
		// the fields set above.
		init();
	}

	/**
	 * Maps the clicked view id to checkflg, restyles every tab as normal, then highlights the
	 * chosen one. For check_btn3, checkflg becomes "3", index 2 picks btn3. An id outside the
	 * switch keeps the previous checkflg.
	 */
	public void onbtnClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.check_btn1:
			this.checkflg="1";
			break;
		case R.id.check_btn2:
			this.checkflg="2";
			break;
		case R.id.check_btn3:
			this.checkflg="3";
			break;
		case R.id.check_btn4:
			this.checkflg="4";
			break;
		}
		for (int l = 0; l < this.listBtn.size(); l++) {
			TextView aBtn = listBtn.get(l);
			aBtn.setBackgroundResource(R.drawable.x_button_normal);
			aBtn.setTextColor(Color.parseColor("#33B5E5"));
		}
		int doctype=Integer.parseInt(checkflg)-1;
		TextView cBbtn = listBtn.get(doctype);
		cBbtn.setBackgroundResource(R.drawable.x_button_select);
		cBbtn.setTextColor(Color.parseColor("#FFFFFF"));
		// The list is cleared before reloading because loadData only appends; without this, rows
		// from the new tab would follow the old ones.
		listData.clear();
		mAdapter.notifyDataSetChanged();
		this.setStart(0);
		loadData();
	}
		
	/**
	 * Any checkItem other than the first two values, including a missing extra (null), falls
	 * through to the third title.
	 */
	private void init() {
		Intent intent = getIntent();
		this.theyear = intent.getStringExtra("year");
		this.checkItem = intent.getStringExtra("checkItem");
		if ("混凝土工程".equals(checkItem)) {
			setTitle("混凝土实测班组排名");
		}else if ("砌体工程".equals(checkItem)) {
			setTitle("砌体实测班组排名");
		}else{
			setTitle("抹灰实测班组排名");
		}
		
		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);// 创建一个请求队列
		mAdapter = new ListAdapter(listData, this);
		this.setListAdapter(mAdapter);
		// The first page is requested before the pull-to-refresh listener is attached.
		this.loadData();
		this.setOnPullToRefreshListener(new OnPullToRefreshListener() {
			@Override
			public void onRefresh(final int start,final int limit) {
				loadData();
			}
		});
	}

	/**
	 * Shows the loading dialog and posts one page request. On success the JSON text goes through
	 * Util.jsonToList and is appended to listData; on error the dialog is dismissed and a centred
	 * long toast is shown. Nothing is cleared here, so callers wanting a fresh list clear it
	 * first.
	 */
	private void loadData() {
		alert.show();
		BaseStringRequest mJsonRequest = new BaseStringRequest(
				Method.POST,
				LoginData.getServerName()
						+ "/pad.do?method=getActualMeasureRankphoneList",
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						List<Map<String, Object>> list = Util
								.jsonToList(response);
						listData.addAll(list);
						mAdapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						alert.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(),
								"获取数据失败", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {
			// 在请求头中设置cookie信息
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie",
						"JSESSIONID=" + LoginData.getLoginSessionId());
				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("start", BasicInformationActivity.this.getStart()+"");
				map.put("limit", BasicInformationActivity.this.getLimit()+"");
				map.put("year", theyear);
				map.put("checkItem", checkItem);
				map.put("checkflg", checkflg);
				map.put("orgId", orgIdquery);
				map.put("projectName", projectName);
				map.put("teamLeader", teamLeader);
				return map;
			}
		};
		mRequestQueue.add(mJsonRequest);
	}
	
	/**
	 * Copies fourteen row fields to DetailedInforActivity as strings. Because of the + ""
	 * concatenation, a key missing from the row arrives as the text "null".
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Map<String, Object> map = listData.get(position);
		Intent intent = new Intent(this, DetailedInforActivity.class);
		String[] keys = { "teamLeader", "orgName", "projectName", "laborManageName", "identityNumber",
				"telphone", "dutyMan", "workScope", "actualScoreCompany", "senseScoreCompany", "countCompany",
				"actualScoreProject", "senseScoreProject", "countProject" };
		for (int i = 0; i < keys.length; i++) {
			intent.putExtra(keys[i], map.get(keys[i]) + "");
		}
		intent.putExtra("checkItem", checkItem);
		startActivity(intent);
	}

	// 顶部菜单的创建
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.template_menu, menu);
		// setMenuIconVisible may throw reflection exceptions; each is printed and ignored, so the
		// menu is still shown, only without forced icons.
		CommonFunction cf = new CommonFunction();
		try {
			cf.setMenuIconVisible(menu, true);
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

	// 顶部菜单的消息处理
	@SuppressLint("InflateParams")
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Removes this activity from the App-level stack before finishing.
			App.getInstance().popActivity();
			finish();
			result = true;
			break;
		case R.id.menu_news_refresh:
			result = true;
			listData.clear();
			mAdapter.notifyDataSetChanged();
			// Clears the three query filters but keeps checkflg, so the refresh shows the
			// unfiltered list of the current tab.
			orgIdquery = "";
			projectName = "";
			teamLeader = "";
			this.setStart(0);
			loadData();
			break;
			case R.id.menu_news_query:
			// The org lookup here and the project lookup of the org spinner run on the UI thread.
			// This policy only logs that network use; it does not stop it.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyLog().build();
			StrictMode.setThreadPolicy(policy);
			// Stays "" if sendRequest throws. new JSONArray("") then raises a JSONException, which
			// is caught, and orId stays "".
			String result_json="";
			String orId="",orName="";
			CommonFunction dp = new CommonFunction();
			Map<String, String> map = new HashMap<String, String>();
				try {
					result_json = dp.sendRequest(LoginData.getServerName()
							+ "/pad.do?method=getOrgIdSpinner", map,
							LoginData.getLoginSessionId());// 调用后台取值
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (!result_json.equals("failure")) {// 返回为failure时调用失败
					try {
						JSONArray array_json = new JSONArray(result_json);
						if (array_json != null && array_json.length() > 0) {
							// Each pass overwrites orId and orName, so with several entries only
							// the last one is kept.
							for (int i = 0; i < array_json.length(); i++) {
								JSONObject json = (JSONObject) array_json.get(i);
								orId = json.getString("orgId");
								orName = json.getString("orgName");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			dialogNewKeyword = new AlertDialog.Builder(this);//创建一个对话框
			dialogNewKeyword.setTitle("关键字查询");//设置标题
			LayoutInflater inflaterA = LayoutInflater.from(this);
			final View viewdialogKeyWord = inflaterA.inflate(R.layout.dialog_manyquery_keyword, null);
			dialogNewKeyword.setView(viewdialogKeyWord);
			//通过View得到Spinner的对象
			spOrg = (Spinner)viewdialogKeyWord.findViewById(R.id.menuSpinner1); 
			if (orId != null && !"".equals(orId)) {
				// Any org other than "ZTJS00" gets a two-entry list whose first entry is blank.
				// The spinner's initial selection at position 0 then reaches the org listener with
				// an empty name, which skips the project lookup and sets lstArray to null.
				// "ZTJS00" gets the full resource list instead.
				if (!"ZTJS00".equals(orId)) {
					String[] singorgNameArr = new String[2];
					singorgNameArr[0] = "";
					singorgNameArr[1] = orName;
					this.orgIdArrFlg = "singorg";
					this.orgIdArrlist.add("");
					this.orgIdArrlist.add(orId);
					adapterOrg = new ArrayAdapter<CharSequence>(this,
							android.R.layout.simple_spinner_dropdown_item,
							singorgNameArr);
				}else{
					adapterOrg = new ArrayAdapter<CharSequence>(this,
							android.R.layout.simple_spinner_dropdown_item,
							orgNameArray);
				}
			}
			//给Spinner设置数据源和监听器
			spOrg.setAdapter(adapterOrg); 
			// Selecting an org fetches its projects and sets orgIdquery before the user presses
			// OK.
			spOrg.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
			Button btndialog= (Button)viewdialogKeyWord.findViewById(R.id.btnDialog);
			// Opens a nested project picker. The current field text is saved first, because
			// setting the project spinner's adapter fires an initial selection that writes into
			// textprojDialog.
			btndialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {//调用项目选择功能
					String val=textprojDialog.getText().toString();
					valcancle=val;
					dialogProj = new AlertDialog.Builder(BasicInformationActivity.this);//创建一个对话框
					dialogProj.setTitle("项目选择");//设置标题
					LayoutInflater inflaterD = LayoutInflater.from(BasicInformationActivity.this);
					View viewdialogProjWord = inflaterD.inflate(R.layout.dialog_manyprojectquery_keyword, null);
					dialogProj.setView(viewdialogProjWord);
					dialogProj.create();
					String[] proArr=new String[1];
					proArr[0]="请先选择组织";
					spPro = (Spinner)viewdialogProjWord.findViewById(R.id.menuSpinner2); 
					// With lstArray null the spinner shows only the choose-an-org prompt; with an
					// empty array, only the no-projects notice. The project listener turns either
					// notice into an empty project.
					if (lstArray == null) {
						adapterPro = new ArrayAdapter<CharSequence>(BasicInformationActivity.this,
								android.R.layout.simple_spinner_dropdown_item,
								proArr);//给Spinner设置数据源
					} else if (lstArray.length == 0) {
						String[] proArr_e=new String[1];
						proArr_e[0]="组织下没有项目";
						adapterPro = new ArrayAdapter<CharSequence>(BasicInformationActivity.this,
								android.R.layout.simple_spinner_dropdown_item,
								proArr_e);//给Spinner设置数据源
					}else{
						adapterPro = new ArrayAdapter<CharSequence>(BasicInformationActivity.this,
								android.R.layout.simple_spinner_dropdown_item,
								lstArray);//给Spinner设置数据源
					}
					// 将适配器添加到spinner中去
					spPro.setAdapter(adapterPro); 
					spPro.setOnItemSelectedListener(new OnItemSelectedListenerImplPro());//设置下拉框选项监听
					dialogProj.setPositiveButton("确定", new DialogInterface.OnClickListener() {//在dialog上添加一个按钮
						@Override
						public void onClick(DialogInterface dailog,int which) {//针对相应按钮设定监听事件
							// OK keeps whatever the project listener wrote into the text field and
							// drops the saved value.
							valcancle="";
							dailog.dismiss();//关掉对话框
							dialogProj = null;
						}
					});
					dialogProj.setNegativeButton("取消", new DialogInterface.OnClickListener() {//在dialog上添加一个按钮
						@Override
						public void onClick(DialogInterface dailog,int which) {//针对相应按钮设定监听事件
							// Restoring the text is enough: the query dialog's OK reads
							// projectName back from this field, replacing whatever the listener
							// stored.
							textprojDialog.setText(valcancle);
							valcancle="";
							dailog.dismiss();//关掉对话框
							dialogProj = null;
						}
					});
					dialogProj.create().show();
				}
			});
			//项目名称
			textprojDialog = (EditText) viewdialogKeyWord.findViewById(R.id.textTDialog);
			// orgIdquery is already set by the org spinner; this reads the project and team-leader
			// text, then clears the list and reloads from the first page.
			dialogNewKeyword.setPositiveButton("确定", new DialogInterface.OnClickListener() {//在dialog上添加一个按钮
	                @Override
	                public void onClick(DialogInterface dailog,int which) {//针对相应按钮设定监听事件
	                	//项目
	                	EditText textTDialog = (EditText) viewdialogKeyWord.findViewById(R.id.textTDialog);
	                	projectName = textTDialog.getText().toString();
	                	//班组长
	                	EditText textTDialogKeyword = (EditText) viewdialogKeyWord.findViewById(R.id.textTDialogKeyword);
	                	teamLeader = textTDialogKeyword.getText().toString();
	    				listData.clear();
	    				mAdapter.notifyDataSetChanged();
	    				alert.show();
	    				setStart(0);
	    				loadData();
	    				dailog.dismiss();//关掉对话框
	    				dialogNewKeyword = null;
	                }
	        });
			// Cancelling does not reload, but orgIdquery as set by the org spinner is kept and
			// used by the next loadData call.
			dialogNewKeyword.setNegativeButton("取消", new DialogInterface.OnClickListener() {//在dialog上添加一个按钮
                @Override
                public void onClick(DialogInterface dailog,int which) {//针对相应按钮设定监听事件
                        dailog.dismiss();//关掉对话框
                        dialogNewKeyword = null;
                }
        });
			dialogNewKeyword.create().show();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/** 列表项的适配器 */
	class ListAdapter extends BaseAdapter {
		private List data;
		private Context mContext;

		public ListAdapter(List data, Context mContext) {
			this.data = data;
			this.mContext = mContext;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through the ViewHolder tag. The title is the 1-based rank plus the
		 * team leader, so position 0 shows "1、". checkflg is read at draw time, which is why tab
		 * changes clear the rows before new data arrives.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			Map map = (Map) data.get(position);
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.pmstander_measuredteamrank_list_item, null);
				holder = new ViewHolder();

				holder.textViewMainListItem = (TextView) convertView
						.findViewById(R.id.textViewMainListItem);
				holder.textViewSubListItem = (TextView) convertView
						.findViewById(R.id.textViewSubListItem);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Tabs "1" and "2" show the fields ending in Company; "3" and any other value show the
			// fields ending in Project.
			if ("1".equals(checkflg)) {
				holder.textViewMainListItem.setText(String.valueOf(position + 1) + "、\t" + map.get("teamLeader") + "班组");
				holder.textViewSubListItem.setText("组织:"+ map.get("orgName")
						+ "\t\t项目名称:"+ map.get("projectName")
						+ "\n班组名称:" + map.get("laborManageName") 
						+ "\t\t联系方式:" + map.get("telphone") 
						+ "\n现场负责:"+ map.get("dutyMan")
						+ "\t\t承包范围:"+ map.get("workScope") 
						+ "\n抽测实测平均分:"+ map.get("actualScoreCompany") 
						+ "\t\t抽测综合平均分:"+ map.get("senseScoreCompany")
						+ "\n抽测次数:" + map.get("countCompany"));
			}else if ("2".equals(checkflg)) {
				holder.textViewMainListItem.setText(String.valueOf(position + 1) + "、\t" + map.get("teamLeader") + "班组");
				holder.textViewSubListItem.setText("组织:"+ map.get("orgName")
						+ "\t\t项目名称:"+ map.get("projectName")
						+ "\n班组名称:" + map.get("laborManageName") 
						+ "\t\t联系方式:" + map.get("telphone") 
						+ "\n现场负责:"+ map.get("dutyMan")
						+ "\t\t承包范围:"+ map.get("workScope") 
						+ "\n抽测实测平均分:"+ map.get("actualScoreCompany") 
						+ "\t\t抽测综合平均分:"+ map.get("senseScoreCompany")
						+ "\n抽测次数:" + map.get("countCompany"));
			}else if ("3".equals(checkflg)) {
				holder.textViewMainListItem.setText(String.valueOf(position + 1) + "、\t" + map.get("teamLeader") + "班组");
				holder.textViewSubListItem.setText("组织:"+ map.get("orgName")
						+ "\t\t项目名称:"+ map.get("projectName")
						+ "\n班组名称:" + map.get("laborManageName") 
						+ "\t\t联系方式:" + map.get("telphone") 
						+ "\n现场负责:"+ map.get("dutyMan")
						+ "\t\t承包范围:"+ map.get("workScope") 
						+ "\n自测实测平均分:"+ map.get("actualScoreProject") 
						+ "\t\t自测综合平均分:"+ map.get("senseScoreProject")
						+ "\n自测次数:" + map.get("countProject"));
			}else{
				holder.textViewMainListItem.setText(String.valueOf(position + 1) + "、\t" + map.get("teamLeader") + "班组");
				holder.textViewSubListItem.setText("组织:"+ map.get("orgName")
						+ "\t\t项目名称:"+ map.get("projectName")
						+ "\n班组名称:" + map.get("laborManageName") 
						+ "\t\t联系方式:" + map.get("telphone") 
						+ "\n现场负责:"+ map.get("dutyMan")
						+ "\t\t承包范围:"+ map.get("workScope") 
						+ "\n自测实测平均分:"+ map.get("actualScoreProject") 
						+ "\t\t自测综合平均分:"+ map.get("senseScoreProject")
						+ "\n自测次数:" + map.get("countProject"));
			}
			return convertView;
		}
	}

	/**
	 * Caches the two text views of a row so getView does not call findViewById on recycled rows.
	 */
	class ViewHolder {
		TextView textViewMainListItem;
		TextView textViewSubListItem;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels requests in the queue whose tag is this activity, so their listeners do not run
		// after the screen stops.
		mRequestQueue.cancelAll(this);
	}
	
	/**
	 * 组织下拉框的监听器，选中组织后加载该组织下的项目
	 */
	private class OnItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener{
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
        	// In single-org mode, position 1 yields orgIdArrlist's second entry, the user's org
        	// id, and position 0 yields "". Otherwise the position indexes orgIdArray.
        	String orgId="";
        	if ("singorg".equals(orgIdArrFlg)) {
        		String[] arr = orgIdArrlist.toArray(new String[orgIdArrlist.size()]);  
        		orgId=arr[position];
			}else{
				orgId=orgIdArray[position];
			}
        	String orgname=parent.getItemAtPosition(position).toString();
        	// A blank name sets lstArray to null, so the project dialog shows its choose-an-org
        	// prompt.
        	if (!("".equals(orgname)) && orgname != null) {
        		CommonFunction cf = new CommonFunction();
        		Map<String, String> paramMap = new HashMap<String, String>();
        		paramMap.put("orgId", orgId);
        		paramMap.put("orgname", orgname);
        			try {
        				// This request runs on the UI thread, so the dialog waits for it. A
        				// "failure" reply leaves projectlist and lstArray as they were.
        				String result_json = cf.sendRequest(LoginData.getServerName()
        						+ "/pad.do?method=getOrgNameProject", paramMap,
        						LoginData.getLoginSessionId());// 调用后台取值
        				if (!result_json.equals("failure")) {// 返回为failure时调用失败
        					projectlist.clear();
        					try {
        						JSONArray array_json = new JSONArray(result_json);
        						for (int i = 0; i < array_json.length(); i++) {
        							JSONObject json = (JSONObject) array_json.get(i);
        							// Each entry's "orgName" key holds a project name for the
        							// chosen org.
        							String projectName=json.getString("orgName");
        							projectlist.add(projectName);
        						} 
        					} catch (JSONException e) {
        						e.printStackTrace();
        					}
        					// Built even when parsing stopped early, keeping only the names read
        					// before the error. If none were read, the empty array makes the
        					// project dialog show its no-projects notice.
        					lstArray = projectlist.toArray(new String[projectlist
        							.size()]);
        				}
        			} catch (Exception e1) {
        				e1.printStackTrace();
        			}
			}else{
				lstArray=null;
			}
        	// Set whether or not the project lookup succeeded, so the chosen org filters the next
        	// query.
        	orgIdquery=orgId;
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
	}
	
	/**
	 * 项目下拉框的监听器
	 */
	private class OnItemSelectedListenerImplPro implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
			// Both notice entries clear the project; any real name goes into both projectName and
			// the dialog's text field.
			String orgname=parent.getItemAtPosition(position).toString();
			if ("请先选择组织".equals(orgname)) {
				projectName="";
				textprojDialog.setText("");
			}else if ("组织下没有项目".equals(orgname)) {
				projectName="";
				textprojDialog.setText("");
			}else{
				projectName=orgname;
				textprojDialog.setText(orgname);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	}
}
