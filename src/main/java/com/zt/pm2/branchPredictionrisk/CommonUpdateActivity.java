/*
 * Shows one inspection record, passed in as a serializable map, as an expandable list of check
 * groups, and sends the user's changes to the server. The user role from the intent picks the
 * group set and which controls may be edited. Clicking a group either opens a dialog or starts a
 * background load of its check items, which are grouped under title rows and attached to that
 * group. Toggling a company result, saving the acceptance conclusion or confirming the user-choice
 * dialog posts a form through a Volley queue that is created lazily and shared by all three update
 * methods. Each update shows a loading dialog that its response or error callback dismisses.
 */
package com.zt.pm2.branchPredictionrisk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.App;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.data.SerializableMap;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 功能、模块名：预先控制风险类
 * 画面内容：
 * 		预先控制风险类画面，包含更新操作及增加子类功能
 */
public class CommonUpdateActivity extends BaseActivity {
	
	// 进度条
	private HkDialogLoading alert;
	
	// 分支类型
	private String branchTypeCheck;
	
	// 用户权限
	private String userFlg;

	// 一级分组集合数据
	private List<GroupData> groupList = new ArrayList<GroupData>();
	// 当前选中的父节点值
	private String groupVal = "";
	
	// 共通Map
	private Map record;
	
	// 请求数据类
	private RequestQueue mRequestQueue;
	
	// 一级列表适配器
	private GroupExpandableAdapter groupExpandableAdapter;

	// 一级列表扩展类
	private ExpandableListView expandableListView;

	// 顶部菜单切换
	private TextView btn1;
	/**
	 * Second tab button, kept with the first in listBtn so that the tab code "1" or "2" minus one
	 * gives its index.
	 */
	private TextView btn2;
	/**
	 * Current tab code, "1" or "2"; ontabBtnClick returns early when the clicked tab already
	 * matches it.
	 */
	private String checkflg = "1";
	
	// 记住最后打开的组的ID
	private int lastGroupPosition;

	// 记住当前打开的组的ID
	private int currentGroupPosition;
	
	// 子列表临时数据
	private List<ChildData> groupListTmp = new ArrayList<ChildData>();
	/**
	 * Reused list that loadChild clears and returns, so each load replaces the previous results in
	 * the same list object.
	 */
	private List childListTmp = new ArrayList();
	
	// 验收结论
	private String acceptanceResult = "";
	/**
	 * Display names for the conclusion spinner; each index lines up with resultValArray, and index
	 * 0 is an empty choice.
	 */
	private String[] resultNameArray = new String[] { "", "通过", "需整改复核" };
	/**
	 * Codes sent to the server for each spinner position. For example, position 1 shows "通过" and
	 * stores "pass" in acceptanceResult.
	 */
	private String[] resultValArray = new String[] { "", "pass", "repeatedly" };
	
	// 用印负责人变量
	private String[] userIdArray = { "" };
	/**
	 * Names shown by the user-choice spinner, parallel to userIdArray; both start as a single
	 * empty entry until a query succeeds.
	 */
	private String[] userNameArray = { "" };
	/**
	 * Scratch lists filled from the user-query JSON and then copied into the two arrays, keeping
	 * ids and names at the same index.
	 */
	private List<String> userIdList = new ArrayList<String>();
	private List<String> userNameList = new ArrayList<String>();
	
	// Spinner类
	private ArrayAdapter<CharSequence> dialogSpinnerAdapter = null;
	
	// 编辑框变更文字
	private String lastEditStr;

	// 项目分部公司确认
	private boolean companyCheckBox = false;
	/**
	 * Opinion box from the supervisor dialog; updatePredictionriskRecord reads it for
	 * engineeringManager, so that dialog must have been built first.
	 */
	private EditText directorOpinion;

	// 用印负责人选择
	private String choosUserId;
	/**
	 * Name of the user picked in the choice dialog, sent as sealMan together with choosUserId when
	 * an id is set.
	 */
	private String choosUserName;
	
	// 各个按钮画面对象
	private List<TextView> listBtn = new ArrayList<TextView>();
	
	// 画面权限
	private boolean acceptanceCando;
	
	/**
	 * Reads the role flags and the record map, hides one of the two tabs, fills groupList with the
	 * matching groups and installs the click handlers that drive loading and dialogs.
	 */
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pm2_expand_listview);

		// 获取相关参数
		Intent intent = this.getIntent();
		// The role flag decides both the group set shown below and, later, which parameters
		// updatePredictionriskRecord sends.
		userFlg = intent.getStringExtra("userFlg");
		acceptanceCando = intent.getBooleanExtra("acceptanceCando", false);
		// The record map carries the id, acceptanceResult, processState, branchTypeCheck and
		// relevanceChildParentId that the rest of the class reads.
		SerializableMap serializableMap = (SerializableMap) intent.getExtras().get("recordMap");
        record = serializableMap.getMap();
        // Concatenating with "" turns a missing value into the text "null", which matches neither
        // "basis" nor "main", so no groups are built.
        branchTypeCheck = record.get("branchTypeCheck") + "";
        
        // 顶部菜单按钮布局
		btn1 = (TextView) findViewById(R.id.check_btn1);
		btn2 = (TextView) findViewById(R.id.check_btn2);
		// The order of this list matters: index 0 is tab "1" and index 1 is tab "2" in
		// ontabBtnClick.
		listBtn.add(btn1);
		listBtn.add(btn2);
		
		// 顶部菜单按钮布局动态算出布局
		Display display = getWindowManager().getDefaultDisplay();
		
        // 设置一级扩展列表
		groupExpandableAdapter = new GroupExpandableAdapter(this, groupList);
		expandableListView = (ExpandableListView) findViewById(R.id.expandListView);

		// 加载一级扩展列表
		expandableListView.setAdapter(groupExpandableAdapter);
		// The list is cleared after the adapter is set, because the adapter holds this same list
		// object and only sees its contents at notify time.
		groupList.clear();
		
		// 申请人不显示子级按钮，并去掉点击事件
		if (!"applyPeople".equals(userFlg)) {
			// The remaining tab is stretched to the full display width and made unclickable, so each
			// user sees only one group set.
			btn1.setVisibility(View.GONE);
			
			// 设置按钮居中
			ViewGroup.LayoutParams fieldLay = btn2.getLayoutParams();
			fieldLay.width = display.getWidth();
			btn2.setLayoutParams(fieldLay);
			
			btn2.setClickable(false);
			// Every role except applyPeople gets the company groups, whose children have editable
			// toggles.
			groupList.addAll(initGroupCompany(branchTypeCheck));
		} else {
			btn2.setVisibility(View.GONE);
			btn1.setBackgroundColor(Color.parseColor("#FFFFFF"));
			btn1.setTextColor(Color.parseColor("#33B5E5"));
			ViewGroup.LayoutParams fieldLay = btn1.getLayoutParams();
			fieldLay.width = display.getWidth();
			btn1.setLayoutParams(fieldLay);
			
			btn1.setClickable(false);
			// applyPeople gets the project groups, whose toggles in getChildView are display only.
			groupList.addAll(initGroupProject(branchTypeCheck));
		}
		// The adapter holds the same groupList object, so notifying after addAll is enough to show
		// the new groups.
		groupExpandableAdapter.notifyDataSetChanged();
		
		// 展开一级分组
		expandableListView
				.setOnGroupClickListener(new OnGroupClickListener() {
					// Handles group taps by hand and returns true, so the list never expands a
					// group on its own. A second tap on an open group collapses it; otherwise the
					// group code in groupVal chooses between the photo screen, a conclusion
					// dialog, a supervisor dialog or a remote load of child rows.
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Saved in a field because the async task's onPostExecute later attaches
						// the loaded rows to this position.
						currentGroupPosition = groupPosition;
						// An expanded group is only collapsed, and no new load starts.
						if (expandableListView.isGroupExpanded(groupPosition)) {
							expandableListView.collapseGroup(groupPosition);
						} else {
							// 获取当前选中的父ID
							groupVal = groupList.get(groupPosition).getValue();
							// groupListTmp is the very list that gets attached to the group, so
							// clearing it also empties any group that still holds it.
							groupListTmp.clear();

							// 获取验收记录ID
							String relevanceChildParentId = record
									.get("relevanceChildParentId") + "";

							// groupCompany3照片，groupCompany4验收结论，groupCompany5主管审批，其他加载子列表
							if ("groupCompany3".equals(groupVal)) {
								// 子类加入父类
								groupList
										.get(currentGroupPosition)
										.setGroupList(groupListTmp);
								// 画面反映
								groupExpandableAdapter.notifyDataSetChanged();
								// Collapsing the previously opened group keeps at most one group
								// expanded; lastGroupPosition then records the new one.
								expandableListView
										.collapseGroup(lastGroupPosition);
								lastGroupPosition = currentGroupPosition;
								
								// The photo list gets the record id, the role and the current
								// conclusion, so it can decide what the user may do there.
								Intent intent = new Intent( CommonUpdateActivity.this, PicListActivity.class );
						        intent.putExtra("id", record.get("id") + "");
						        intent.putExtra("userFlg", userFlg);
						        intent.putExtra("acceptanceResult", record.get("acceptanceResult") + "");
						        CommonUpdateActivity.this.startActivity(intent);
							} else if ("groupCompany4".equals(groupVal)) {
								// 子类加入父类
								groupList
										.get(currentGroupPosition)
										.setGroupList(groupListTmp);
								// 画面反映
								groupExpandableAdapter.notifyDataSetChanged();
								expandableListView
										.collapseGroup(lastGroupPosition);
								lastGroupPosition = currentGroupPosition;

								// Only the acceptance role can pick a conclusion here; every other
								// role gets a read-only message.
								if ("acceptancePeople".equals(userFlg)) {
									
									String checkResult = record.get("acceptanceResult") + "";
									
									// Once the result is "oncepass" or "repeatedlypass", the
									// conclusion is final and is only shown as text.
									if ("oncepass".equals(checkResult) || "repeatedlypass".equals(checkResult)) {
										AlertDialog.Builder builder = new AlertDialog.Builder( CommonUpdateActivity.this );
										
										String resultMsg = record.get("acceptanceResult") + "";
										if ("oncepass".equals(resultMsg)) {
											resultMsg = "一次通过";
										} else if ("repeatedlypass".equals(resultMsg)) {
											resultMsg = "整改通过";
										} else {
											resultMsg = "整改中";
										}
										builder.setMessage(resultMsg);
										builder.setTitle("验收结论");
										builder.setPositiveButton( "确认", new DialogInterface.OnClickListener() {
													@Override
													public void onClick( DialogInterface dialog, int which ) {
														dialog.dismiss();
													}
												});
										builder.create().show();
										
									} else {
										// 验收人，验收结论选择
										// 初始化验收结论
										acceptanceResult = "";
								        
								        // 创建弹出框
										Builder dialogFileKeyword = new AlertDialog.Builder( CommonUpdateActivity.this );
										dialogFileKeyword.setTitle("验收结论");
										
										// 选择验收结论
										View keywordDialogView = LayoutInflater.from( CommonUpdateActivity.this ).
												inflate( R.layout.pm2_result_check_dialog, null );
										
										dialogFileKeyword.setView(keywordDialogView);
										// The spinner listener writes the chosen code into
										// acceptanceResult; this dialog's OK button only closes,
										// and saving happens from the save menu.
										Spinner spResult = (Spinner) keywordDialogView.findViewById(R.id.resultCheckSpinner);
										spResult.setAdapter(
												new ArrayAdapter(
														CommonUpdateActivity.this,
														android.R.layout.simple_spinner_dropdown_item,
														resultNameArray) );
										// 设置显示监听器
										spResult.setOnItemSelectedListener(new OnItemSelectedListenerImplResult());
										
								        // 确定
										dialogFileKeyword.setPositiveButton("确定", new DialogInterface.OnClickListener() {
													// Closes the dialog; the value chosen in the spinner
													// stays in acceptanceResult.
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												});
								        // 取消
										dialogFileKeyword.setNegativeButton("取消", new DialogInterface.OnClickListener() {
													@Override
													public void onClick( DialogInterface dialog, int which ) {
														dialog.dismiss();
													}
												});
										// 显示弹出框
										dialogFileKeyword.create().show();
									}
									
								} else {
									// For other roles, "oncepass" and "repeatedlypass" are shown
									// as readable text, and any other value is shown as stored.
									AlertDialog.Builder builder = new AlertDialog.Builder( CommonUpdateActivity.this );
									String resultMsg = record.get("acceptanceResult") + "";
									if ("oncepass".equals(resultMsg)) {
										resultMsg = "一次通过";
									} else if ("repeatedlypass".equals(resultMsg)) {
										resultMsg = "整改通过";
									}
									builder.setMessage(resultMsg);
									builder.setTitle("验收结论");
									builder.setPositiveButton( "确认", new DialogInterface.OnClickListener() {
												@Override
												public void onClick( DialogInterface dialog, int which ) {
													dialog.dismiss();
												}
											});
									builder.create().show();
								}
								
							} else if ("groupCompany5".equals(groupVal)) {
								// 主管审批
								companyCheckBox = false;
								// 创建弹出框
								Builder dialogFileKeyword = new AlertDialog.Builder( CommonUpdateActivity.this );
								dialogFileKeyword.setTitle("主管审批");
								// 审批意见及公司确认
								View keywordDialogView = LayoutInflater.from( CommonUpdateActivity.this ).
										inflate( R.layout.pm2_director_check_dialog, null );
								dialogFileKeyword.setView(keywordDialogView);
								
								// Stored in a field so that updatePredictionriskRecord can read
								// the opinion text later.
								directorOpinion = (EditText) keywordDialogView.findViewById(R.id.directorOpinion);
								CheckBox cb = (CheckBox) keywordDialogView.findViewById(R.id.companyCheckBox);
								// Tracks the checkbox in companyCheckBox, which the OK button
								// checks and which is later sent as companyConfirm.
								cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
										companyCheckBox = isChecked;
									}
								});
						        // 确定
								dialogFileKeyword.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick( DialogInterface dialog, int which ) {
										// Setting the dialog superclass's private mShowing field
										// to false makes the button's follow-up dismiss see the
										// dialog as already hidden, so it stays open; true lets
										// dismiss close it. OK closes only when the company box is
										// ticked, and otherwise shows a toast.
										if (companyCheckBox) {
											try {
									            Field field = dialog.getClass().getSuperclass()
									                    .getDeclaredField("mShowing");
									            field.setAccessible(true);
									            field.set(dialog, true);
									        } catch (Exception e) {
									            e.printStackTrace();
									        }
											dialog.dismiss();
										} else {
											try {
									            Field field = dialog.getClass().getSuperclass()
									                    .getDeclaredField("mShowing");
									            field.setAccessible(true);
									            field.set(dialog, false);
									        } catch (Exception e) {
									            e.printStackTrace();
									        }
											Toast toast = Toast.makeText( CommonUpdateActivity.this, "公司确认不能为空！", Toast.LENGTH_LONG);
											toast.setGravity(Gravity.CENTER, 0, 0);
											toast.show();
										}
									}
								});
						        // 取消
								dialogFileKeyword.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick( DialogInterface dialog, int which ) {
										// mShowing is set back to true so a dialog left open by a
										// failed OK can still be closed by cancel.
										try {
								            Field field = dialog.getClass().getSuperclass()
								                    .getDeclaredField("mShowing");
								            field.setAccessible(true);
								            field.set(dialog, true);
								        } catch (Exception e) {
								            e.printStackTrace();
								        }
										dialog.dismiss();
									}
								});
								AlertDialog dialogCreate = dialogFileKeyword.create();
								// Touches outside are ignored, so the dialog closes only through
								// its buttons and their mShowing handling.
								dialogCreate.setCanceledOnTouchOutside(false);
								dialogCreate.show();
							} else {
								// 进度条
								alert = new HkDialogLoading( CommonUpdateActivity.this );
								// The loading dialog is kept in the shared alert field;
								// onPostExecute dismisses that field.
								alert.show();
								// Loads the children of relevanceChildParentId for the branch type
								// off the UI thread.
								LoadChildAsyncTask loadChildAsyncTask = new LoadChildAsyncTask();
								loadChildAsyncTask.execute(relevanceChildParentId,
										branchTypeCheck);

								// 子类加入父类
								groupList.get(currentGroupPosition).setGroupList(groupListTmp);
	
								// 画面反映
								groupExpandableAdapter.notifyDataSetChanged();
								// The group is expanded at once with groupListTmp still empty;
								// onPostExecute later fills that same list and refreshes, so the
								// rows appear when the load ends.
								expandableListView.collapseGroup(lastGroupPosition);
								
								expandableListView.expandGroup(currentGroupPosition, true);
								lastGroupPosition = currentGroupPosition;
							}

						}
						// Returning true marks the click as handled, so the list's own expand and
						// collapse does not run on top of the manual handling.
						return true;
					}
				});

		// 打开的子列表监听器
		expandableListView
				.setOnChildClickListener(new OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Child clicks are consumed and do nothing; the rows' own toggles carry
						// the interaction.
						return true;
					}
				});

	} // end OnCreate()方法

	/**
	 * Tab按钮点击事件
	 * @param view
	 */
    public void ontabBtnClick( View view ) {
    	// Switches between tab "1" (project groups) and tab "2" (company groups). It ignores a tap
    	// on the active tab, restyles the buttons and rebuilds groupList for the new tab.
    	int id = view.getId();
		switch (id) {
			case R.id.check_btn1:
				// A repeat tap on the current tab returns before the restyle, so groupList is not
				// rebuilt for nothing.
				if ("1".equals(checkflg)) {
					return;
				}
				checkflg = "1";
				break;
		
			case R.id.check_btn2:
				if ("2".equals(checkflg)) {
					return;
				}
				checkflg = "2";
				break;
			default:
				break;
		}
		
		// 点击背景变更
		for( int i = 0; i < listBtn.size(); i++ ) {
			TextView btn = listBtn.get(i);
			btn.setBackgroundResource(R.drawable.x_button_normal);
	        btn.setTextColor(Color.parseColor("#33B5E5"));
		}
		
		// Tab code to list index: "1" becomes 0 (btn1) and "2" becomes 1 (btn2).
		int docTypeInt = Integer.parseInt(checkflg) - 1;
		TextView btn = listBtn.get(docTypeInt);
		btn.setBackgroundResource(R.drawable.x_button_select);
        btn.setTextColor(Color.parseColor("#FFFFFF"));
    	
		// 项目公司
		if ("1".equals(checkflg)) {
			// The open group is collapsed before groupList is replaced, so no expanded state
			// points at a group that is gone.
			expandableListView.collapseGroup(lastGroupPosition);
			groupList.clear();
			groupList.addAll(initGroupProject(branchTypeCheck));
			groupExpandableAdapter.notifyDataSetChanged();
		// 分部公司
		} else if ("2".equals(checkflg)) {
			expandableListView.collapseGroup(lastGroupPosition);
			groupList.clear();
			groupList.addAll(initGroupCompany(branchTypeCheck));
			groupExpandableAdapter.notifyDataSetChanged();
		}
    }
	
	// 选择用户
	@SuppressLint("InflateParams")
	void chooseUser( String titleFlg ){
		// 标题
		String dialogTitle = "";
		// Builds a dialog for picking a user by name. Its query button fills the spinner from the
		// server, the spinner listener records the pick in choosUserId and choosUserName, and OK
		// sends updatePredictionriskRecord. The title depends on titleFlg, and an unknown flag
		// leaves it empty.
		if ("examineAndApprove".equals(titleFlg)) {
			dialogTitle = "请指定审批人";
		} else if ("seal".equals(titleFlg)) {
			dialogTitle = "请指定用印人";
		}

		// 初始化编辑框文字
		lastEditStr = "";
		// lastEditStr was reset just above, so the first query in each new dialog always runs.
		Builder dialogChoose = new AlertDialog.Builder( CommonUpdateActivity.this );
		dialogChoose.setTitle(dialogTitle);
		
		// 选择用户
		View chooseDialogView = LayoutInflater.from( CommonUpdateActivity.this ).inflate( R.layout.pm2_choose_checkman_dialog, null );
		dialogChoose.setView(chooseDialogView);
		// 分类选择Spinner
		final Spinner spChoose = (Spinner) chooseDialogView.findViewById(R.id.chooseCheckmanSpinner);
		// 编辑框
		final EditText editUser = (EditText) chooseDialogView.findViewById(R.id.textUserName);
		// 查询按钮
		ImageView queryBtn = (ImageView) chooseDialogView.findViewById(R.id.btnUserQuery);
		// Queries users whose name matches the typed text and rebuilds the spinner from the reply.
		queryBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick( View v ) {
				String val = editUser.getText().toString();
				// Empty text shows a toast. Text equal to the last query is skipped, so pressing
				// query twice with "abc" sends one request.
				if (!"".equals(val) && val != null) {
					// 保持上次编辑文字
					if (!lastEditStr.equals(val)) {
						// 保存本次记录更新文字
						lastEditStr = val;
						// 执行网络请求
						CommonFunction cf = new CommonFunction();
						Map<String, String> map = new HashMap<String, String>();
						map.put("userNameQuery", val);
						try {
							String userReturn = cf.sendRequest(
									LoginData.getServerName()+ "/padPm.do?method=getChooseUserList",
									map, LoginData.getLoginSessionId());
							// On a "failure" reply the old lists and the old spinner are kept.
							if (!userReturn.equals("failure")) {
								userIdList.clear();
								userNameList.clear();
								// 转json对象，获取List
								try {
									// Each array element must carry userId and userName; if
									// parsing stops partway, the entries read so far are still
									// used.
									JSONArray jsonArray = new JSONArray( userReturn );
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObj = (JSONObject) jsonArray.get(i);
										// ID
										userIdList.add(jsonObj.getString("userId"));
										// 用户名
										userNameList.add( jsonObj.getString("userName") );
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								// 后台获取信息转换成字符创数组
								userIdArray = userIdList.toArray(new String[userIdList.size()] );
								userNameArray = userNameList.toArray(new String[userNameList.size()] );
								
								// 创建选择
								dialogSpinnerAdapter = new ArrayAdapter<CharSequence>( CommonUpdateActivity.this,
										android.R.layout.simple_spinner_dropdown_item, CommonUpdateActivity.this.userNameArray);
								// A new adapter over the new array replaces the old one, because
								// an ArrayAdapter built on an array keeps reading that array.
								spChoose.setAdapter(dialogSpinnerAdapter);
								dialogSpinnerAdapter.notifyDataSetChanged();
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					Toast toast = Toast.makeText( CommonUpdateActivity.this, "查询条件不能为空！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
		// 设置Adapter
		dialogSpinnerAdapter = new ArrayAdapter<CharSequence>( CommonUpdateActivity.this, android.R.layout.simple_spinner_dropdown_item, userNameArray);
		// The first adapter shows the arrays as they stand, at first the single empty entry, which
		// the selection listener ignores.
		spChoose.setAdapter(dialogSpinnerAdapter);
		// 设置显示监听器
		spChoose.setOnItemSelectedListener(new OnItemSelectedListenerImplChoose());
		
        // 确定
		dialogChoose.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				// Sends the record update with the picked user, then restores mShowing so the
				// dismiss on the next line really closes the dialog.
				updatePredictionriskRecord();
				try {
		            Field field = dialog.getClass().getSuperclass()
		                    .getDeclaredField("mShowing");
		            field.setAccessible(true);
		            field.set(dialog, true);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
				dialog.dismiss();
			}
		});
        // 取消
		dialogChoose.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				// Cancel only restores mShowing and closes; nothing is sent.
				try {
		            Field field = dialog.getClass().getSuperclass()
		                    .getDeclaredField("mShowing");
		            field.setAccessible(true);
		            field.set(dialog, true);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
				dialog.dismiss();
			}
		});
		AlertDialog dialogCreate = dialogChoose.create();
		// Outside touches are ignored, so OK or cancel are the only ways out.
		dialogCreate.setCanceledOnTouchOutside(false);
		// 显示弹出框
		dialogCreate.show();
	}
	
	// 显示菜单栏
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Shows add and save only to the acceptance role, when acceptanceCando is true,
		// processState is "1" and the result is not yet a pass. Refresh is always hidden.
		getMenuInflater().inflate(R.menu.pm2_addsave_menu, menu);
		
		// 验收结论
		String checkResult = record.get("acceptanceResult") + "";
		// 流程状态
		String processState = record.get("processState") + "";
		
		// 验收权限判断
		if (!acceptanceCando || !"1".equals(processState) || !"acceptancePeople".equals(userFlg)) {
			// Any one failed condition hides both items; for example, processState "2" hides them
			// even for acceptancePeople.
			menu.findItem(R.id.add_menu).setVisible(false);
			menu.findItem(R.id.menu_top_menusave).setVisible(false);
		}
		
		// 验收已通过时不能修改
		if ("oncepass".equals(checkResult) || "repeatedlypass".equals(checkResult)) {
			// A passed result hides the items even when the permission check above allowed them.
			menu.findItem(R.id.add_menu).setVisible(false);
			menu.findItem(R.id.menu_top_menusave).setVisible(false);
		}
		
		// 刷新不可见
		menu.findItem(R.id.refresh_menu).setVisible(false);
		
		// 左边图标显示
		CommonFunction function = new CommonFunction();
		try {
		    // Errors from turning on the menu icons are only printed, so the menu still shows
		    // without icons.
		    function.setMenuIconVisible(menu, true);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * 按下返回键响应事件
	 * @return boolean 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back removes this activity from the app's own activity stack before finishing, and the
		// key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			App.getInstance().popActivity();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/***
	 * 处理二级菜单响应
	 * 
	 * @return boolean
	 */
	@SuppressLint("InflateParams")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handles home, save and add. Save opens the conclusion dialog that posts the record; add
		// opens the upload screen for this record.
		switch (item.getItemId()) {
			
			case android.R.id.home:
				// Home does the same as the back key: it leaves the app stack and finishes.
				App.getInstance().popActivity();
				finish();
				break;
				
			case R.id.menu_top_menusave: {
				// 初始化验收结论
				acceptanceResult = "";
				// acceptanceResult was reset just above, so OK cannot reuse a choice from an
				// earlier dialog.
				Builder dialogFileKeyword = new AlertDialog.Builder( CommonUpdateActivity.this );
				dialogFileKeyword.setTitle("验收结论");
				// 选择验收结论
				View keywordDialogView = LayoutInflater.from( CommonUpdateActivity.this ).
						inflate( R.layout.pm2_result_check_dialog, null );
				dialogFileKeyword.setView(keywordDialogView);
				Spinner spResult = (Spinner) keywordDialogView.findViewById(R.id.resultCheckSpinner);
				spResult.setAdapter(
						new ArrayAdapter(CommonUpdateActivity.this,
								android.R.layout.simple_spinner_dropdown_item,
								resultNameArray) );
				// 设置显示监听器
				spResult.setOnItemSelectedListener(new OnItemSelectedListenerImplResult());
				
		        // 确定
				dialogFileKeyword.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which ) {
						// With no conclusion chosen, mShowing is set to false so the dialog stays
						// open, and a toast asks for a value.
						if ("".equals(acceptanceResult) || acceptanceResult == null) {
							try {
					            Field field = dialog.getClass().getSuperclass()
					                    .getDeclaredField("mShowing");
					            field.setAccessible(true);
					            field.set(dialog, false);
					        } catch (Exception e) {
					            e.printStackTrace();
					        }
							Toast toast = Toast.makeText( CommonUpdateActivity.this, "验收结论不能为空！", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							try {
					            Field field = dialog.getClass().getSuperclass()
					                    .getDeclaredField("mShowing");
					            field.setAccessible(true);
					            field.set(dialog, true);
					        } catch (Exception e) {
					            e.printStackTrace();
					        }
							// mShowing is restored first so the dismiss after the request call
							// closes the dialog; the request runs asynchronously.
							updatePredictionriskRecord();
							dialog.dismiss();
						}
					}
				});
		        // 取消
				dialogFileKeyword.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which ) {
						// Cancel restores mShowing in case an earlier OK left it false, then
						// closes.
						try {
				            Field field = dialog.getClass().getSuperclass()
				                    .getDeclaredField("mShowing");
				            field.setAccessible(true);
				            field.set(dialog, true);
				        } catch (Exception e) {
				            e.printStackTrace();
				        }
						dialog.dismiss();
					}
				});
				AlertDialog dialogCreate1 = dialogFileKeyword.create();
				dialogCreate1.setCanceledOnTouchOutside(false);
				dialogCreate1.show();
				break;
			}
			case R.id.add_menu: {
				// The upload screen gets the record id and an empty checkPoints, unlike the "no"
				// toggle path, which passes the row's check points.
				Intent intent = new Intent( CommonUpdateActivity.this, AddUploadPicMenuActivity.class);
		        intent.putExtra("parentId", record.get("id") + "");
		        intent.putExtra("checkPoints", "");
		        CommonUpdateActivity.this.startActivity(intent);
				break;
			}
			default: {
				return super.onOptionsItemSelected(item);
			}
		}

		return true;
	}

	@Override
	public void onStop() {
		super.onStop();

		// cancelAll with this activity as the tag cancels only requests carrying that tag.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(this);
		}
	}

	@Override
	protected void onDestroy() {
		// The shared queue is stopped only if an update ever created it.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (expandableListView != null) {
			// Collapses the last opened group when coming back, for example from the photo or
			// upload screen.
			expandableListView.collapseGroup(lastGroupPosition);
		}
	}

	/**
	 * Adapter over groupList: group rows show a name and an open or closed arrow, and child rows
	 * are title rows or toggle rows. It keeps no view recycling and inflates a new view on each
	 * call.
	 */
	@SuppressLint("InflateParams")
	class GroupExpandableAdapter extends BaseExpandableListAdapter {

		private List<GroupData> groupList;

		private Context mContext;

		public GroupExpandableAdapter(Context context, List<GroupData> groupList) {

			// The adapter keeps the activity's groupList itself, so the activity changes the data
			// directly and then calls notifyDataSetChanged.
			this.groupList = groupList;

			mContext = context;

		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			// Reads the group's child list directly; only a group whose list has been attached has
			// children to return.
			GroupData groupData = groupList.get(groupPosition);

			// 一级数据list中的二级数据
			List<ChildData> list = groupData.getGroupList();

			return list.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {

			// Ids are plain positions, and hasStableIds is false to match.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// Chooses the layout per row. Rows tagged "tag" are project titles; other rows use the
			// toggle layout. Which toggles can change depends on the activity field groupVal, not
			// on groupPosition.
			View view = null;

			// 子级节点
			final List<ChildData> listItem = groupList.get(groupPosition).getGroupList();

			// 从指定的list中拿数据
			final ChildData child = listItem.get(childPosition);
			// 标题行
			if (child.getTag().equals("tag")) {
				// Title rows show the project name, with the row id in the value view.
				view = View.inflate(mContext, R.layout.pm2_listview_itemtitle_textfield, null);

				TextView fieldLabelView = (TextView) view.findViewById(R.id.fieldLabeltitle);
				TextView fieldValueView = (TextView) view.findViewById(R.id.fieldTitleValue);
				fieldLabelView.setText(child.getCheckProjectName());
				fieldValueView.setText(child.getId());
				
				// 现场准备工作档次提示
				if ("现场准备工作".equals(child.getCheckProjectName().trim())) {
					// Only the project named "现场准备工作" shows the three extra hint views; trim lets
					// surrounding spaces still match.
					TextView textHideOne = (TextView) view.findViewById( R.id.textHideOne);
					View textHideTwo = view.findViewById(R.id.textHideTwo);
					TextView textHideThree = (TextView) view.findViewById(R.id.textHideThree);
					textHideOne.setVisibility(View.VISIBLE);
					textHideTwo.setVisibility(View.VISIBLE);
					textHideThree.setVisibility(View.VISIBLE);
				}
				
			} else {
				// Project groups: the toggles mirror checkResultByProjectYesNo and cannot be
				// changed.
				if ("groupProject1".equals(groupVal) || "groupProject2".equals(groupVal)) {
					view = View.inflate(mContext, R.layout.pm2_listview_itemswitch_textfield, null);
	
					TextView fieldLabelView = (TextView) view.findViewById(R.id.fieldLabel);
					TextView fieldValueView = (TextView) view.findViewById(R.id.fieldValue);
	
					ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.toggleButton);
					ToggleButton toggleButtonNo = (ToggleButton) view.findViewById(R.id.toggleButtonNo);
	
					fieldLabelView.setText(child.getCheckPoints());
					fieldValueView.setText(child.getId());
					fieldLabelView.setClickable(true);
					fieldLabelView.setFocusable(true);
	
					if ("ok".equals(child.getCheckResultByProjectYesNo())) {
						toggleButton.setChecked(true);
						toggleButtonNo.setChecked(false);
					}
					if ("no".equals(child.getCheckResultByProjectYesNo())) {
						toggleButtonNo.setChecked(true);
						toggleButton.setChecked(false);
					}
					// 不能点击
					toggleButton.setClickable(false);
					// Both toggles are unclickable, so the project result is display only.
					toggleButtonNo.setClickable(false);
					
				} else if ("groupCompany1".equals(groupVal) || "groupCompany2".equals(groupVal)) {
					view = View.inflate(mContext, R.layout.pm2_listview_itemswitch_textfield, null);
	
					TextView fieldLabelView = (TextView) view.findViewById(R.id.fieldLabel);
					TextView fieldValueView = (TextView) view.findViewById( R.id.fieldValue);
	
					final ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.toggleButton);
					final ToggleButton toggleButtonNo = (ToggleButton) view.findViewById(R.id.toggleButtonNo);
	
					fieldLabelView.setText(child.getCheckPoints());
					fieldValueView.setText(child.getId());
					fieldLabelView.setClickable(true);
					fieldLabelView.setFocusable(true);
	
					// Initial states are set before the listeners are attached, so binding a row
					// never sends an update.
					if ("ok".equals(child.getCheckResultByCompanyYesNo())) {
						toggleButton.setChecked(true);
						toggleButtonNo.setChecked(false);
					}
					if ("no".equals(child.getCheckResultByCompanyYesNo())) {
						toggleButtonNo.setChecked(true);
						toggleButton.setChecked(false);
					}
					// Only a change to checked sends an update. Unchecking the other toggle calls
					// its listener with false, which is ignored, so one tap makes one request.
					toggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								updateBranchAcceptanceRecord(child, child.getId(), isChecked, "okFlg");
								toggleButtonNo.setChecked(false);
							}
						}
					});
					toggleButtonNo.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								// The "no" toggle records "no" and, on success, opens the upload
								// screen for this row's check points.
								updateBranchAcceptanceRecord(child, child.getId(), isChecked, "noFlg");
								toggleButton.setChecked(false);
							}
						}
					});

					// 非验收人不能操作
					String checkResult = record.get("acceptanceResult") + "";
					String processState = record.get("processState") + "";
					// The toggles can be used only by the acceptance role, with acceptanceCando
					// true and processState "1".
					if (!"acceptancePeople".equals(userFlg) || !acceptanceCando || !"1".equals(processState)) {
						toggleButton.setClickable(false);
						toggleButtonNo.setClickable(false);
					} else {
						// 验收结论为一次通过，整改通过
						if ("oncepass".equals(checkResult) || "repeatedlypass".equals(checkResult)) {
							// Even then, a final result of "oncepass" or "repeatedlypass" locks
							// the toggles.
							toggleButton.setClickable(false);
							toggleButtonNo.setClickable(false);
						}
					}
				}
			}

			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			GroupData groupData = groupList.get(groupPosition);

			// 一级数据list中的二级数据
			List<ChildData> list = groupData.getGroupList();

			// A group whose rows were never loaded has a null list and counts as 0 children, so it
			// shows no rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getGroup(int groupPosition) {

			return groupList.get(groupPosition);
		}

		@Override
	 	public int getGroupCount() {

			return groupList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {

			// Group ids are positions, so they change whenever groupList is rebuilt.
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			// Each group row shows its name centred in black, the group code in the value view and
			// an arrow that depends on the expanded state.
			View view = View.inflate(mContext,
					R.layout.pm2_expand_listviewitem_layout, null);

			TextView tName = (TextView) view
					.findViewById(R.id.textViewListItemName);
			TextView tVal = (TextView) view
					.findViewById(R.id.textViewListItemVal);

			ImageView imageView = (ImageView) view
					.findViewById(R.id.imageviewRightEnd);

			GroupData group = groupList.get(groupPosition);

			// 设置一级目录文字
			tName.setText(group.getName());
			tName.setTextColor(Color.BLACK);
			tName.setTextSize(20);
			tName.setGravity(Gravity.CENTER);
			// valueOf("END") gives TruncateAt.END, so long names end with an ellipsis.
			tName.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

			// 后台置
			tVal.setText(group.getValue());

			// 改变展开列表右侧图标样式
			if (isExpanded) {
				// The arrow image follows isExpanded, which the manual expand and collapse calls
				// in the click handler keep up to date.
				imageView.setImageResource(R.drawable.open_detail_btn_down_normal);
			} else {
				imageView.setImageResource(R.drawable.open_detail_btn_normal);
			}

			return view;
		}

		@Override
		public boolean hasStableIds() {

			// False because ids are only positions that change when the list is rebuilt.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			return true;
		}

	}

	// 项目公司分组列表
	List<GroupData> initGroupProject(String branchType) {
		
		// Project group list for a branch type. "basis" gives one group with code groupProject1,
		// "main" gives one with groupProject2, and any other value gives an empty list.
		List<GroupData> result = new ArrayList<GroupData>();
		String[][] strArr = null;
		if ("basis".equals( branchType )) {
			strArr = new String[][] { 
					{ "基础分部", "groupProject1" }, 
				};
			result.addAll(stringArrayToListGroup(strArr));
			
		} else if ("main".equals(branchType)) {
			strArr = new String[][] { 
					{ "主体分部", "groupProject2" }, 
				};
			result.addAll(stringArrayToListGroup(strArr));
		}
		
		return result;

	}

	// 分部公司分组列表
	List<GroupData> initGroupCompany(String branchType) {
		// Company group list for a branch type. Every role branch builds the same entry, so the
		// result depends only on branchType: "basis" gives groupCompany1, "main" gives
		// groupCompany2, and anything else gives an empty list.
		List<GroupData> result = new ArrayList<GroupData>();

		String[][] strArr = null;
		if ("basis".equals(branchType)) {
			if ("acceptancePeople".equals(userFlg)) {
				strArr = new String[][] { { "基础分部", "groupCompany1" } };
				result.addAll(stringArrayToListGroup(strArr));
			} else if ("rectificationMan".equals(userFlg)) {
				strArr = new String[][] { { "基础分部", "groupCompany1" } };
				result.addAll(stringArrayToListGroup(strArr));
			} else if ("engineeringManager".equals(userFlg)) {
				strArr = new String[][] { { "基础分部", "groupCompany1" } };
				result.addAll(stringArrayToListGroup(strArr));
			} else {
				strArr = new String[][] { { "基础分部", "groupCompany1" } };
				result.addAll(stringArrayToListGroup(strArr));
			}
			
		} else if ("main".equals(branchType)) {
			if ("acceptancePeople".equals(userFlg)) {
				strArr = new String[][] { { "主体分部", "groupCompany2" } };
				result.addAll(stringArrayToListGroup(strArr));
			} else if ("rectificationMan".equals(userFlg)) {
				strArr = new String[][] { { "主体分部", "groupCompany2" } };
				result.addAll(stringArrayToListGroup(strArr));
			} else if ("engineeringManager".equals(userFlg)) {
				strArr = new String[][] { { "主体分部", "groupCompany2" } };
				result.addAll(stringArrayToListGroup(strArr));
			} else {
				strArr = new String[][] { { "主体分部", "groupCompany2" } };
				result.addAll(stringArrayToListGroup(strArr));
			}
			
		}

		return result;

	}

	/**
	 * 一级类名设置方法
	 * 
	 * @param strArr 二维数组
	 * @return List
	 */
	List<GroupData> stringArrayToListGroup(String[][] strArr) {
		// Turns rows of {name, code} into GroupData items in row order. Each row must have at
		// least two elements, or indexing arr[1] fails.
		List<GroupData> result = new ArrayList<GroupData>();
		for (int i = 0; i < strArr.length; i++) {
			String[] arr = strArr[i];
			GroupData group = new GroupData();
			// The code stored as value is what the click handler compares against, for example
			// "groupCompany1".
			group.setName(arr[0]);
			group.setValue(arr[1]);
			result.add(group);
		}
		return result;
	}

	// 异步加载子列表数据
	class LoadChildAsyncTask extends AsyncTask<String, Integer, List> {
		/**
		 * Background task that fetches the rows of one parent and, on the UI thread, groups them
		 * by project name into groupListTmp. doInBackground catches the parse and I/O errors of
		 * loadChild and then returns null.
		 */
		@Override
		protected List doInBackground(String... params) {
			// null reaches onPostExecute when loadChild throws, and that case is handled as an
			// empty result.
			List list = null;
			try {
				list = loadChild(params[0], params[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return list;
		}

		@SuppressLint("InflateParams")
		@Override
		protected void onPostExecute(List result) {
			// Dismisses the loading dialog that the group click stored in alert.
			alert.dismiss();

			Map<String, ArrayList<ChildData>> childDataMap = new HashMap<String, ArrayList<ChildData>>();
			List<String> titleList = new ArrayList<String>();

			// A null or empty result skips grouping and shows the closing prompt below.
			if (result != null && !result.isEmpty()) {
				for ( int i = 0; i < result.size(); i++ ) {
					ChildData childData = (ChildData) result.get(i);
					String checkProjectName = childData.getCheckProjectName();

					// The first row of each project name adds a list that starts with a header
					// entry built from the name and "tag", which getChildView draws as a title
					// row.
					if (!childDataMap.containsKey(checkProjectName)) {
						childDataMap.put(checkProjectName, new ArrayList<ChildData>());
						childDataMap.get(childData.getCheckProjectName()).add(
								new ChildData(childData.getCheckProjectName(),
										"tag"));
						// 记录标题
						titleList.add(checkProjectName);
					}
					childDataMap.get(childData
							.getCheckProjectName()).add(childData);
				}
				
				// 画面数据添加
				Iterator<String> iter = titleList.iterator();
				// titleList keeps first-seen order, which the HashMap does not. For example, rows
				// A1, B1, A2 become A title, A1, A2, B title, B1.
				while (iter.hasNext()) {
					String key = iter.next();
					// Rows are appended to groupListTmp, the list the click handler cleared and
					// already attached to the group.
					groupListTmp.addAll(childDataMap.get(key));
				}
				
				// 子类加入父类
				groupList.get(currentGroupPosition).setGroupList(groupListTmp);
				// 画面反映
				groupExpandableAdapter.notifyDataSetChanged();
				// This repeats the collapse and expand so the group is shown open with the filled
				// rows.
				expandableListView.collapseGroup(lastGroupPosition);
				expandableListView.expandGroup(currentGroupPosition, true);
				lastGroupPosition = currentGroupPosition;
			} else {
				// 提示验证
				Builder dialogFileKeyword = new AlertDialog.Builder( CommonUpdateActivity.this );
				// An empty or failed load shows a prompt whose close button ends the activity.
				dialogFileKeyword.setTitle("提示");
				View keywordDialogView = LayoutInflater.from(CommonUpdateActivity.this)
						.inflate( R.layout.dialog_query_addressbook, null );
				dialogFileKeyword.setView(keywordDialogView);
				// 选择返回
				dialogFileKeyword.setNegativeButton("关闭",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick( DialogInterface dialog, int which ) {
								dialog.dismiss();
								// Closing the prompt finishes the whole screen, not just the
								// dialog.
								finish();
							}
						});
				dialogFileKeyword.create().show();
			}

			super.onPostExecute(result);
		}
	}

	// 加载父ID子列表数据
	public List loadChild(String parentId, String branchType) throws JSONException, ParseException, IOException {

		// Posts the parent id and branch type and turns the JSON array reply into ChildData rows.
		// It returns the shared childListTmp, cleared first, so each call replaces the previous
		// contents of that list.
		childListTmp.clear();

		// If the request throws, jsonStr stays "", which passes the "failure" check; new
		// JSONArray("") then throws JSONException, and doInBackground returns null.
		String jsonStr = "";
		CommonFunction cf = new CommonFunction();
		Map<String, String> map = new HashMap<String, String>();

		map.put("os", "android");
		map.put("parentId", parentId);
		map.put("branchType", branchType);

		try {
			jsonStr = cf.sendRequest(
					LoginData.getServerName() + "/padPm.do?method=getChildAcceptanceRecord",
					map, LoginData.getLoginSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A "failure" reply skips parsing and returns the list empty.
		if (!jsonStr.equals("failure")) {
			// 转json对象，获取List
			JSONArray jsonArray = new JSONArray( jsonStr );
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				ChildData childRec = new ChildData();
				childRec.setId(jsonObj.getString("id"));
				childRec.setParentId(jsonObj.getString("parentId"));
				childRec.setClassification(jsonObj.getString("classification"));
				childRec.setCheckProjectName(jsonObj.getString("checkProjectName"));
				childRec.setCheckPoints(jsonObj.getString("checkPoints"));
				childRec.setCheckRecordByProject(jsonObj.getString("checkRecordByProject"));
				childRec.setCheckResultByProjectYesNo(jsonObj.getString("checkResultByProjectYesNo"));
				childRec.setCheckRecordByCompany(jsonObj.getString("checkRecordByCompany"));
				childRec.setCheckResultByCompanyYesNo(jsonObj.getString("checkResultByCompanyYesNo"));
				// Every key is read with getString or getInt, so a row missing any of them throws
				// JSONException and drops the whole load.
				childRec.setSortNum(jsonObj.getInt("sortNum"));
				// An empty tag marks a data row; only the "tag" headers made in onPostExecute
				// become title rows.
				childRec.setTag("");

				childListTmp.add(childRec);
			}
		}
		return childListTmp;
	}

	// 更新预先控制风险分支记录分部公司
	void updateBranchAcceptanceRecord(final ChildData child, final String myId,
			final boolean isChecked, final String checkFlg) {
		// Posts one company yes or no result for a row. On success it updates the row in memory
		// and, for a "no", opens the upload screen; on a failed reply or an error it shows a
		// network toast. Callers pass isChecked true, because the listeners only call it when a
		// toggle turns on.
		alert = new HkDialogLoading( CommonUpdateActivity.this );
		// Every update call creates a new loading dialog and replaces the field. The request
		// queue is created once and reused.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName() + "/padPm.do?method=updateBranchAcceptanceRecord",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// 获取成功标识
						Map<String, Object> map = Util.getMapForJson( response );
						// A missing "success" key makes the text "null", which counts as failure;
						// any other text is true only when it reads "true" ignoring case.
						String successStr = "" + map.get("success");
						boolean success = successStr.equals("null") ? false : Boolean
								.valueOf(successStr);

						if (success) {
							// The row object is updated only after the server accepts the change,
							// so a redraw shows the saved value.
							if (isChecked) {
								child.setCheckResultByCompanyYesNo("okFlg".equals(checkFlg) ? "ok" : "no");
							}
							// A "no" result goes on to the upload screen, with the record id as
							// parent and the row's check points.
							if (isChecked && "noFlg".equals(checkFlg)) {
								Intent intent = new Intent( CommonUpdateActivity.this, AddUploadPicMenuActivity.class);
						        intent.putExtra("parentId", record.get("id") + "");
						        intent.putExtra("checkPoints", child.getCheckPoints());
						        CommonUpdateActivity.this.startActivity(intent);
							}
						} else {
							Toast toast = Toast.makeText(
									getApplicationContext(), "网络出错",
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						// The loading dialog closes on both success and failure replies; the error
						// listener closes it too.
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast toast = Toast.makeText(
								getApplicationContext(), "网络出错",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> map = new HashMap<String, String>();

				// id
				map.put("id", myId);

				// updateFlg names the column to change on the server, and updateVal carries "ok"
				// or "no".
				map.put("updateFlg", "checkResultByCompanyYesNo");
				// If isChecked were false, no updateVal would be put and only id and updateFlg
				// would be sent.
				if (isChecked && "okFlg".equals(checkFlg)) {
					map.put("updateVal", "ok");
				} else if (isChecked && "noFlg".equals(checkFlg)) {
					map.put("updateVal", "no");
				}

				return map;
			}
		};
		mRequestQueue.add(request);
	}
	
	// 更新预先控制风险分支记录分部公司
	void updateBranchAcceptanceRecord(final ChildData child, final String myId,
			final String checkRecord) {
		// Posts the company check-record text for one row under updateFlg checkRecordByCompany. On
		// success the row object keeps the new text; otherwise a network toast is shown.
		alert = new HkDialogLoading( CommonUpdateActivity.this );
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName() + "/padPm.do?method=updateBranchAcceptanceRecord",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						
						// 获取成功标识
						Map<String, Object> map = Util.getMapForJson( response );
						String successStr = "" + map.get("success");
						boolean success = successStr.equals("null") ? false : Boolean
								.valueOf(successStr);
						
						if (success) {
							// The in-memory row changes only after the server confirms the update.
							child.setCheckRecordByCompany(checkRecord);
						} else {
							Toast toast = Toast.makeText(
									getApplicationContext(), "网络出错",
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast toast = Toast.makeText(
								getApplicationContext(), "网络出错",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> map = new HashMap<String, String>();

				// id
				map.put("id", myId);

				// The text is sent as given, with no empty check in this method.
				map.put("updateFlg", "checkRecordByCompany");
				map.put("updateVal", checkRecord);
				
				return map;
			}
		};
		mRequestQueue.add(request);
	}
	
	// 更新预先控制风险分支记录
	void updatePredictionriskRecord() {
		// Posts the record-level update, with parameters chosen by role, and closes the screen
		// when the server reports success. It reads acceptanceResult, choosUserId, choosUserName,
		// directorOpinion and companyCheckBox, as the dialogs left them.
		alert = new HkDialogLoading( CommonUpdateActivity.this );
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName() + "/padPm.do?method=updatePredictionriskRecord",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// 获取成功标识
						Map<String, Object> map = Util.getMapForJson( response );
						// Same success parsing as the row updates: a missing key or any value
						// other than "true" counts as failure.
						String successStr = "" + map.get("success");
						boolean success = successStr.equals("null") ? false : Boolean
								.valueOf(successStr);

						// On success a toast is shown and the screen is closed.
						if (success) {
							Toast toast = Toast.makeText( getApplicationContext(), "保存成功",
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							
							// 画面退出
							CommonUpdateActivity.this.finish();
							CommonUpdateActivity.this.onBackPressed();
						} else {
							Toast toast = Toast.makeText(
									getApplicationContext(), "网络出错或无此项操作权限",
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						alert.dismiss();
						Toast toast = Toast.makeText(
								getApplicationContext(), "网络出错或无此项操作权限",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> map = new HashMap<String, String>();

				// id
				map.put("id", record.get("id").toString());
				
				// 验收人
				if ("acceptancePeople".equals(userFlg)) {
					// The acceptance role sends the conclusion code picked in the spinner, for
					// example "pass".
					map.put("updateFlg", "acceptancePeople");
					map.put("acceptanceResult", acceptanceResult);
					
				} else if ("rectificationMan".equals(userFlg)) {
					// 确认整改
					map.put("updateFlg", "rectificationMan");
					
				} else if ("engineeringManager".equals(userFlg)) {
					// 主管审批
					if(!"".equals(choosUserId) && choosUserId != null) {
						// The picked user is sent only when an id was chosen; otherwise neither
						// sealManId nor sealMan is sent.
						map.put("sealManId", choosUserId);
						map.put("sealMan", choosUserName);
					}
					
					// directorOpinion comes from the supervisor dialog, so for this role that
					// dialog must have been opened first.
					String opinion = directorOpinion.getText().toString();
					if ( opinion != null && !"".equals( opinion ) ) {
						map.put("auditComments", opinion);
					}
					// companyConfirm is sent as "true" or "false", following the dialog checkbox.
					map.put("companyConfirm", String.valueOf(companyCheckBox));
					map.put("updateFlg", "engineeringManager");
				}

				return map;
			}
		};
		mRequestQueue.add(request);
	}
    
	// 下拉菜单，用印人选择监听器
    private class OnItemSelectedListenerImplChoose implements OnItemSelectedListener {
    	
	    /**
	     * Records the picked user. The position indexes userIdArray, which lines up with the names
	     * shown; an empty name, such as the first placeholder, leaves the earlier choice
	     * unchanged.
	     */
	    public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
	    	String name = parent.getItemAtPosition(position).toString();
	    	if (!"".equals(name) && name != null) {
	    		// Index i of userIdArray matches index i of userNameArray because both arrays come
	    		// from the same parse loop.
	    		choosUserId = userIdArray[position];
	    		choosUserName = name;
	    	}
	    }

	    public void onNothingSelected( AdapterView<?> parent ) {
	    }
    }
    
    // 下拉菜单，验收结论监听器
    private class OnItemSelectedListenerImplResult implements OnItemSelectedListener {
    	
	    /**
	     * Maps a spinner position to its code; position 0 has an empty name and leaves
	     * acceptanceResult as it was, "" right after a dialog opens.
	     */
	    public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
	    	String name = parent.getItemAtPosition(position).toString();
	    	if (!"".equals(name) && name != null) {
	    		// resultValArray and resultNameArray line up by index: for example, position 2
	    		// shows "需整改复核" and stores "repeatedly".
	    		acceptanceResult = resultValArray[position];
	    	}
	    }
	    
	    public void onNothingSelected( AdapterView<?> parent ) {
	    	
	    }
    }
    
}
