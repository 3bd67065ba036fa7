/*
 * Shows one problem record, handed in through the launching intent, as a read-only list of
 * labelled rows, and lets a reviewer with acceptance rights post a check result. createList turns
 * the label/key pairs of textFieldArray1 into row maps whose contents come from record, and
 * ListViewAdapter builds each row's view from its key: header text, a Base64 photo, a formatted
 * value, or the "进入复核" entry. That entry opens a dialog whose spinner sets theCheckResult.
 * Confirming runs SaveCheckResultToserverAsyncTask, which calls saveCheckData off the main thread;
 * saveCheckData leaves its outcome in strReturn. On success, onPostExecute writes the verdict into
 * record and calls loadData, so the entry row becomes the verdict.
 */
package com.zt.pm2.branchPredictionrisk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.data.SerializableMap;
import com.zt.base.BaseListActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.io.ByteArrayInputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 显示一条问题记录的明细
 * 
 */
@SuppressLint("RtlHardcoded")
public class ShowProblemRecordActivity extends BaseListActivity { 
	
	
    /**
     * Set to each new instance in onCreate; nothing in this class reads it.
     */
    public static ShowProblemRecordActivity instance = null; 
	
	private ListViewAdapter mAdapter;
	
	/**
	 * Backing list shared with mAdapter; loadData replaces its contents in place, so the adapter
	 * always sees the current rows.
	 */
	private List listData = new ArrayList();
	private HkDialogLoading alert;
	private RequestQueue mRequestQueue;
	/**
	 * Each pair is a display label and a record key, in display order. Keys ending in "Title" are
	 * header rows that only print their label, so each content row is preceded by a header with
	 * the same label.
	 */
	private String textFieldArray1[][]={{"问题照片","problemTitle"},{"问题照片","problemImgStr"},
			{"问题描述","problemDescribeTitle"},{"问题描述","problemDescribe"},{"整改方式","limitNumberDays"},{"整改后照片","reformImgStrTitle"},
			{"整改后照片","reformImgStr"},{"整改情况描述","reformPhotoDescribTitle"}, {"整改情况描述","reformPhotoDescrib"},{"整改日期","reformDate"},{"复核结论","checkResult"}};
	
	private String recordId ="";//当前问题信息表的ID	
	
	/**
	 * Compared with "2" to show the add menu item and with "1" to offer the check-result entry.
	 */
	private String processState;//当前问题处理状态
	private boolean rectifCando = false ; //整改显示
	private boolean acceptanceCando = false ; //验收操作
	private Map record;//当前显示的内容
	private ProgressDialog progressDialog;
	/**
	 * Spinner labels, parallel by index to resultValArray; index 0 is the empty choice.
	 */
	private String[] resultNameArray ={"","合格","不合格"};
	private String[] resultValArray ={"","ok","no"};
	/**
	 * Set by the spinner listener, reset to "" each time the dialog opens, and read both by the
	 * confirm button and by the success path that writes it into record.
	 */
	private String theCheckResult; //复核结论 中间变量
	/**
	 * Written by saveCheckData on the background thread and read in onPostExecute on the main
	 * thread once the task finishes.
	 */
	private String strReturn = "";
	private List<SoftReference<Bitmap>> finishRecycleBitmap = new ArrayList<SoftReference<Bitmap>>(); //回收所有的bitmap

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		instance = this;
		// The intent must carry a SerializableMap under "itemMap"; if it is missing, the cast
		// yields null and getMap throws before any row is shown.
		Intent intent = getIntent();
		getListView().setDividerHeight(0);
		alert = new HkDialogLoading(this); 
		mRequestQueue = Volley.newRequestQueue(this);  
		// The adapter is attached before loadData fills listData, so notifyDataSetChanged reaches
		// a registered list.
		mAdapter = new ListViewAdapter(this, listData);
		setListAdapter(mAdapter); 
		recordId = intent.getStringExtra("id");
		rectifCando = intent.getBooleanExtra("rectifCando", false);	
		acceptanceCando = intent.getBooleanExtra("acceptanceCando", false);		
		processState= intent.getStringExtra("processState"); //问题状态
		SerializableMap serializableMap=(SerializableMap) intent.getExtras().get("itemMap");
		//从serializableMap中取出map数据
	    record=serializableMap.getMap();
	    // loadData takes recordId but builds the rows only from record.
	    loadData(recordId,record);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Refresh and save are always hidden. Add stays visible only when rectifCando is true and
		// processState is "2".
		getMenuInflater().inflate(R.menu.pm2_addsave_menu, menu);
		menu.findItem(R.id.refresh_menu).setVisible(false);
		menu.findItem(R.id.menu_top_menusave).setVisible(false);
		if (!rectifCando||!"2".equals(processState)){ //整改，只有整改阶段才有新增按钮
			menu.findItem(R.id.add_menu).setVisible(false);
		}
		CommonFunction cf = new CommonFunction();
		try {
			// Any reflection failure while showing menu icons is only printed; the menu is still
			// returned.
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rtn = true;
		switch (item.getItemId()) {				
			case R.id.add_menu:  //新增						
				Intent intent = null;
				// The editor gets this record's id and flags marking the rectification user and
				// the after-reform image.
				intent = new Intent(this, UpdateUploadPicMenuActivity.class);
				intent.putExtra("id", recordId);
				intent.putExtra("userFlg", "rectificationMan");//整改人
				intent.putExtra("openFlg", "imgReform");
				startActivity(intent);				
				break;			
		default:
			rtn = super.onOptionsItemSelected(item);
			break;
		}
		return rtn;		
	}

	@Override
	public void onStop() { 
		super.onStop();
		if (mRequestQueue != null) {
			// Cancels only Volley requests tagged with this activity; nothing in this class adds a
			// request to this queue.
			mRequestQueue.cancelAll(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycled at destroy, not at stop: the rows still show these bitmaps while the screen is
		// only stopped.
		//回收bitmap占用的内存
		if (finishRecycleBitmap != null && finishRecycleBitmap.size() > 0 && Build.VERSION.SDK_INT < 19) {
			for (SoftReference<Bitmap> recyBitmap : finishRecycleBitmap) {
				if (recyBitmap != null && recyBitmap.get() != null && !recyBitmap.get().isRecycled()) {
					recyBitmap.get().recycle();
				}
			}
		}
	}
	
	@Override 
	protected void onResume() { 
		super.onResume(); 
	}
	
	/**
	 * Called from onCreate and after a successful save; it rebuilds every row from record rather
	 * than patching one.
	 */
	void loadData(String recordId,Map record) {		 
		List list = createList(record);
		listData.clear();
		listData.addAll(list);
		mAdapter.notifyDataSetChanged();		 
	}	

	/**
	 * Builds new row maps on every call, so no earlier content survives. Example: record
	 * {"limitNumberDays": 7, no "reformDate"} gives the limitNumberDays row content "7" and the
	 * reformDate row content "".
	 */
	List createList(Map record) {
		List result ;
		List record1 = stringArrayToList(textFieldArray1);
		List out = new ArrayList();
		for (Iterator ite = record1.iterator(); ite.hasNext();) {
			Map item = (Map) ite.next();
			// A key absent from record becomes an empty string, so its row shows as empty. The
			// title keys are never in record, and the title branch never reads their fieldContent.
			String value = record.get(item.get("fieldLabelfield")) == null ? "" : "" + record.get(item.get("fieldLabelfield"));
			item.put("fieldContent", value);
			out.add( item);
		} 
		result = out;
		return result;
	}

	/**
	 * Each inner array needs at least two entries: index 0 becomes fieldLabel and index 1 becomes
	 * fieldLabelfield.
	 */
	List stringArrayToList(String[][] labels) {
		List out = new ArrayList();
		for (int i = 0; i < labels.length; i++) {
			String[] label = labels[i];
			Map item = new HashMap();
			item.put("fieldLabel", label[0]);			 
			item.put("fieldLabelfield", label[1]);
			out.add(item);
		}
		return out;
	}

	/**
	 * Builds a new view for each getView call and ignores convertView, so photos are decoded again
	 * each time their row is shown.
	 */
	class ListViewAdapter extends BaseAdapter {
		private Context mContext;
		private List data;

		/**
		 * Only the two-argument constructor sets data; getCount, getItem and addData all need it.
		 */
		public ListViewAdapter(Context context) {
			mContext = context;
		}

		public ListViewAdapter(Context context, List strArray) {
			mContext = context;
			data = strArray;
		}

		/**
		 * Appends to the shared list without notifying; a caller must call notifyDataSetChanged
		 * for it to show.
		 */
		public void addData(Map item) {
			data.add(item);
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

		@SuppressLint({ "ViewHolder", "SimpleDateFormat" })
		public View getView(int position, View convertView, ViewGroup parent) {
			Map item = (Map) data.get(position);
			String fieldLabel= item.get("fieldLabel") + "";
			String fieldLabelfield = item.get("fieldLabelfield") + "";
			// createList always stores a string, so this is the record value or "".
			final String fieldContent = item.get("fieldContent") + "";
			
			LinearLayout layView = new LinearLayout(
					ShowProblemRecordActivity.this);
			layView.setOrientation(LinearLayout.HORIZONTAL);
			layView.setPadding(5, 5, 5, 5); 
			// Header rows: the label plus a colon in large text, even when the content row under
			// it is hidden.
			if ("problemTitle".equals(fieldLabelfield)|| "problemDescribeTitle".equals(fieldLabelfield)
					|| "reformImgStrTitle".equals(fieldLabelfield)
					|| "reformPhotoDescribTitle".equals(fieldLabelfield)){
				TextView tv = new TextView(ShowProblemRecordActivity.this); 
				String field = fieldLabel ;
				tv.setText(field+":");
				tv.setTextSize(20);
				tv.setTextColor(ShowProblemRecordActivity.this.getResources().getColor(R.color.black));
				tv.setPadding(5, 5, 5, 5); 
				tv.setGravity(Gravity.LEFT); 
				layView.addView(tv); 									 
			}
			else if ("problemImgStr".equals(fieldLabelfield)){ //问题照片
				// An empty photo string hides the row instead of showing an empty image.
				if (!"".equals(fieldContent) && fieldContent != null) {
					layView = new LinearLayout(ShowProblemRecordActivity.this);
					layView.setOrientation(LinearLayout.HORIZONTAL);
					layView.setPadding(5, 5, 5, 5); 
					
					// Base64 text is decoded to bytes, then to a bitmap sampled at 4, so each side
					// is a quarter: a 2000x1600 photo becomes 500x400, a sixteenth of the pixels.
					ByteArrayInputStream in01 = new ByteArrayInputStream(Base64.decode(fieldContent.getBytes(), Base64.DEFAULT));
					BitmapFactory.Options options = new BitmapFactory.Options();						 
					options.inSampleSize = 4; //图片缩放的比例		
					Bitmap myBitmap = BitmapFactory.decodeStream(in01, null, options);			
					ImageView imgTemplate = new ImageView(ShowProblemRecordActivity.this);
					imgTemplate.setImageBitmap(myBitmap);
					imgTemplate.setScaleType(ImageView.ScaleType.FIT_XY);//拉伸填满
					Display currentDisplay = getWindowManager().getDefaultDisplay();
					ViewPager.LayoutParams params = new ViewPager.LayoutParams();
					params.width= ViewPager.LayoutParams.FILL_PARENT;
					// The height comes from the display width: on a 1080-pixel-wide screen it is
					// 880, and FIT_XY stretches the bitmap to fill it.
					params.height = currentDisplay.getWidth()-200;
					imgTemplate.setLayoutParams(params);
					layView.addView(imgTemplate);
					
					// Every decoded bitmap is tracked here so onDestroy can recycle it. A new one is
					// added each time getView decodes this row.
					SoftReference<Bitmap> recyBitmap = new SoftReference<Bitmap>(myBitmap);
					finishRecycleBitmap.add(recyBitmap);
					
					imgTemplate.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Tapping passes the whole Base64 string, not an id, to the viewer,
							// with empty id and user flag.
							Intent intent = new Intent(ShowProblemRecordActivity.this, ShowUploadPicMenuActivity.class);							
							intent.putExtra("id", "");
							intent.putExtra("userFlg", "");//既不是检查人也不是受检人 				
							intent.putExtra("openFlg", "imgProblem");
							intent.putExtra("imgProblemStr",fieldContent);//点击的问题图片
							startActivity(intent);	
						}
					});
				}
				else{
					layView.setVisibility(View.GONE); 	
				}				
			}
			else if ("reformImgStr".equals(fieldLabelfield)){
				if (!"".equals(fieldContent) && fieldContent != null) {
					ByteArrayInputStream in01 = new ByteArrayInputStream(Base64.decode(fieldContent.getBytes(), Base64.DEFAULT));
					BitmapFactory.Options options = new BitmapFactory.Options();						 
					options.inSampleSize = 4; //图片缩放的比例		
					Bitmap myBitmap = BitmapFactory.decodeStream(in01, null, options);			
					ImageView imgTemplate = new ImageView(ShowProblemRecordActivity.this);
					imgTemplate.setImageBitmap(myBitmap);
					imgTemplate.setScaleType(ImageView.ScaleType.FIT_XY);//拉伸填满
					Display currentDisplay = getWindowManager().getDefaultDisplay();
					ViewPager.LayoutParams params = new ViewPager.LayoutParams();
					params.width= ViewPager.LayoutParams.FILL_PARENT;
					params.height = currentDisplay.getWidth()-200;
					imgTemplate.setLayoutParams(params);
					layView.addView(imgTemplate);
					
					SoftReference<Bitmap> recyBitmap = new SoftReference<Bitmap>(myBitmap);
					finishRecycleBitmap.add(recyBitmap);
					
					imgTemplate.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ShowProblemRecordActivity.this, ShowUploadPicMenuActivity.class);							
							intent.putExtra("id", "");
							intent.putExtra("userFlg", "");//既不是检查人也不是受检人 				
							intent.putExtra("openFlg", "imgProblem");
							intent.putExtra("imgProblemStr",fieldContent);//点击的问题图片
							startActivity(intent);	
						}
					});
				}
				else{
					layView.setVisibility(View.GONE); 
				}
			} 
			else if ("checkResult".equals(fieldLabelfield)) {
				if (!"".equals(fieldContent) && fieldContent != null) {
					TextView tv = new TextView(ShowProblemRecordActivity.this); 
					String field = "复核结论:" ;
					tv.setText(field);
					tv.setTextSize(20);
					tv.setTextColor(ShowProblemRecordActivity.this.getResources().getColor(R.color.black));
					tv.setPadding(5, 5, 5, 5); 
					tv.setGravity(Gravity.LEFT); 
					layView.addView(tv); 									 
					
					tv = new TextView(ShowProblemRecordActivity.this); 
					if ("ok".equals(fieldContent)) {
						field = " 　　合格" ;
					} else {
						field = " 　　不合格" ;
					}
					
					tv.setText(field);
					tv.setTextSize(16);
					tv.setTextColor(ShowProblemRecordActivity.this.getResources().getColor(R.color.black));
					tv.setPadding(5, 5, 5, 5); 
					tv.setGravity(Gravity.LEFT); 
					layView.addView(tv); 
				} else{
					//尚无复核结论时, 有验收权限、处理状态为"1"且"整改后照片"不为空才显示复核入口
					String reformImgStr = record.get("reformImgStr") == null ? "" : ""+record.get("reformImgStr");
					if (!"".equals(reformImgStr)&& acceptanceCando && "1".equals(processState)&& reformImgStr != null) {
						String value = "进入复核" ;
						// Only the text view of the inflated item is used as the button; its title
						// and image are hidden.
						View viewBtn = View.inflate(mContext, R.layout.pm2_list_checkdo_item, null);	
						TextView textViewTitle = (TextView) viewBtn.findViewById(R.id.textViewTitle);
						TextView fieldHandleItem  = (TextView) viewBtn.findViewById(R.id.fieldContent);
						ImageView imgBtn = (ImageView) viewBtn.findViewById(R.id.imgDetail);
						textViewTitle.setVisibility(View.GONE);
						imgBtn.setVisibility(View.GONE);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						viewBtn.setLayoutParams(layoutParams); 
						fieldHandleItem.setText(value);					
						fieldHandleItem.setOnClickListener(new TextView.OnClickListener() {
							@SuppressLint("InflateParams")
							public void onClick(View v) {
								
								// Starts empty so a leftover verdict from an earlier dialog cannot
								// be saved by pressing confirm straight away.
								theCheckResult = ""; //首先清空复核结论
								// 首先创建对话框
								AlertDialog.Builder dialogNewKeyword = new AlertDialog.Builder(
										ShowProblemRecordActivity.this);
								// 设置标题
								dialogNewKeyword
										.setTitle("复核结论");
								// 打开和pm2_problempic_check_dialog.xml文件对应的View
								View keywordDialogView = LayoutInflater.from(
										ShowProblemRecordActivity.this).inflate(
										R.layout.pm2_problempic_check_dialog, null);
								// 设置自定义的对话框样式
								dialogNewKeyword.setView(keywordDialogView);
								// 绑定设置对话框
								Spinner spResult = (Spinner) keywordDialogView
										.findViewById(R.id.checkResultSpinner);
								 
								// The spinner starts at position 0, the empty label, so the
								// listener sets theCheckResult to "" until a verdict is picked.
								ArrayAdapter<String> resultAdapter = new ArrayAdapter<String>(
										ShowProblemRecordActivity.this,
										android.R.layout.simple_spinner_dropdown_item,
										resultNameArray);

								spResult.setAdapter(resultAdapter);
								spResult.setOnItemSelectedListener(new OnItemSelectedListenerImplResult());

								// 对话框的确定按钮的点击事件
								dialogNewKeyword.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												// A verdict is required: only a non-empty
												// theCheckResult starts the upload.
												if ((theCheckResult != null && !"".equals(theCheckResult))) {
													// 看是否还需要设置AlterDialog可以关闭
													try {
														// Sets the dialog's private mShowing flag back to
														// true so that dismiss, here and in the builder's
														// own handling, actually closes it. Failures are
														// only printed.
														Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
														field.setAccessible(true);
														field.set(dialog, true); // true:允许对话框关闭
													} catch (Exception e) {
														e.printStackTrace();
													}

													// 上传数据到服务器
													progressDialog = ProgressDialog.show(ShowProblemRecordActivity.this, "保存中...", "请稍候...", true, false);
													SaveCheckResultToserverAsyncTask saveToserverAsyncTask = new SaveCheckResultToserverAsyncTask();
													// Argument order matters: doInBackground reads the
													// id at index 0 and the verdict at index 1.
													saveToserverAsyncTask.execute(recordId, theCheckResult);
													
													dialog.dismiss();
												} else {
													// 看是否还需要设置AlterDialog可以关闭
													try {
														Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
														field.setAccessible(true);
														// With mShowing false, the dismiss the dialog runs
														// after a button click sees it as not showing and
														// leaves it open, so the user can pick a verdict and
														// press confirm again.
														field.set(dialog, false); // false:阻止对话框关闭
													} catch (Exception e) {
														e.printStackTrace();
													}

													
													// 显示无法保存的提示
													Toast toast = Toast.makeText(ShowProblemRecordActivity.this, "复核结论不能为空！", Toast.LENGTH_LONG);
									    	  	  	toast.setGravity(Gravity.CENTER, 0, 0);
									    	  	  	toast.show();

												}
												return;
											}
										});

								// 取消按钮的点击事件
								dialogNewKeyword.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												// 看是否还需要设置AlterDialog可以关闭
												try {
													// Restores mShowing to true so cancel closes the
													// dialog even after an earlier empty confirm set it
													// to false.
													Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
													field.setAccessible(true);
													field.set(dialog, true); // true:允许对话框关闭
												} catch (Exception e) {
													e.printStackTrace();
												}
												dialog.dismiss();
												return;
											}
										});

								// 创建并显示对话框
								AlertDialog alertDialog = dialogNewKeyword
										.create();
								// Only the two buttons can close the dialog, so the mShowing state
								// set above decides whether it stays open.
								alertDialog.setCanceledOnTouchOutside(false);
								alertDialog.show();
							}
						});
						
						layView.addView(viewBtn); 					
					} else {
						layView.setVisibility(View.GONE);
					}
				}
			}
			else{
				if (!"".equals(fieldContent) && fieldContent != null) {
					if ("limitNumberDays".equals(fieldLabelfield)){
						TextView tv = new TextView(ShowProblemRecordActivity.this); 
						String field = "整改方式:" ;
						tv.setText(field);
						tv.setTextSize(20);
						tv.setTextColor(ShowProblemRecordActivity.this.getResources().getColor(R.color.black));
						tv.setPadding(5, 5, 5, 5); 
						tv.setGravity(Gravity.LEFT); 
						layView.addView(tv); 
						
						tv = new TextView(ShowProblemRecordActivity.this); 
						field = " 　　限期"+ fieldContent+"天";
						tv.setText(field);
						tv.setTextSize(16);
						tv.setTextColor(ShowProblemRecordActivity.this.getResources().getColor(R.color.black));
						tv.setPadding(5, 5, 5, 5); 
						tv.setGravity(Gravity.LEFT); 
						layView.addView(tv); 
					}
					else if ("reformDate".equals(fieldLabelfield)){
						TextView tv = new TextView(ShowProblemRecordActivity.this); 
						String field = "整改日期:" ;
						tv.setText(field);
						tv.setTextSize(20);
						tv.setTextColor(ShowProblemRecordActivity.this.getResources().getColor(R.color.black));
						tv.setPadding(5, 5, 5, 5); 
						tv.setGravity(Gravity.LEFT); 
						layView.addView(tv); 
						
						tv = new TextView(ShowProblemRecordActivity.this); 
						field = " 　　"+ fieldContent;
						tv.setText(field);
						tv.setTextSize(16);
						tv.setTextColor(ShowProblemRecordActivity.this.getResources().getColor(R.color.black));
						tv.setPadding(5, 5, 5, 5); 
						tv.setGravity(Gravity.LEFT); 
						layView.addView(tv); 
					}
					else{
						TextView tv = new TextView(ShowProblemRecordActivity.this); 
						String field = " 　　"+ fieldContent;
						tv.setText(field);
						tv.setTextSize(16);
						tv.setTextColor(ShowProblemRecordActivity.this.getResources().getColor(R.color.black));
						tv.setPadding(5, 5, 5, 5); 
						tv.setGravity(Gravity.LEFT); 
						layView.addView(tv); 						
					}	 									 
				}
				else{
					layView.setVisibility(View.GONE); 	
				}
			}					
			return layView;
		} 
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);	 
	}
	
	 //监听下拉框选择 
    private class OnItemSelectedListenerImplResult implements AdapterView.OnItemSelectedListener {  
	       
	    @Override  
	    public void onItemSelected(AdapterView<?> parent, View view,  
	    		int position, long id) {  
	          
	        // Any label picked in the spinner other than the empty first one sets a verdict.
	        String text=parent.getItemAtPosition(position).toString();  
	        if (!("".equals(text))&& text != null) {  
	        	// The position indexes resultValArray, so it must stay parallel to
	        	// resultNameArray: 1 gives "ok" and 2 gives "no". Position 0 has an empty label
	        	// and clears the value.
	        	theCheckResult = resultValArray[position] ;
	        } else {
	        	theCheckResult = "";
	        }
	    }  
	  
	    @Override  
	    public void onNothingSelected(AdapterView<?> parent) {  
	    }
    }  
	
	/**
	 * 异步保存复核结论到服务器
	 * 
	 */
	class SaveCheckResultToserverAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				saveCheckData(params[0], params[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only "failure" counts as a failed save; saveCheckData also sets it when the post
			// throws. Any other value counts as success.
			if (!strReturn.equals("failure")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ShowProblemRecordActivity.this);
				builder.setMessage("保存成功");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The verdict is written into record only after the user confirms the
						// success dialog. loadData then swaps the entry row for the verdict text.
						record.remove("checkResult");
						record.put("checkResult", theCheckResult);
						loadData(recordId, record);
					}
				});
				builder.create();
				builder.setCancelable(false);
				builder.show();
			} else {
				// On failure record keeps no verdict, so the entry row stays and the user can try
				// again.
				AlertDialog.Builder builder = new AlertDialog.Builder(ShowProblemRecordActivity.this);
				builder.setMessage("保存失败，请检查网络是否正常, 稍后重试..");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
			// Dismissed after the result dialog is shown; it is the dialog opened by the confirm
			// button.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Sends the record id and verdict as form fields, with "checkResult" as the changed field and
	 * the OS marker, under the login session id. The post is called synchronously, so this must
	 * run off the main thread.
	 */
	public void saveCheckData(String id,String theCheckResult ) throws JSONException, ParseException{
    	CommonFunction cf = new CommonFunction();
    	Map<String, Object> map = new HashMap<String, Object>(); 
        map.put("id", id);
        map.put("text", theCheckResult);	
        map.put("flgChange", "checkResult");
        map.put("os", "android");
        try {
			// On success, strReturn holds the server reply that onPostExecute checks. If the post
			// throws, strReturn is set to "failure".
			strReturn = cf.post(LoginData.getServerName()+"/padPm.do?method=updateProblemRecordStore",map,LoginData.getLoginSessionId());
			
		} catch (Exception e) {
			e.printStackTrace();
			strReturn = "failure";
		}	
    }
	 
}
