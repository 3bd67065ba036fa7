/*
 * Shows one lift machine's details as a numbered list of label and value rows, with photo links
 * and editable inspection dates. loadMachine posts the ids from the launching intent and stores
 * the reply in machine, cando and isDemolition. It then rebuilds listData through createList.
 * ListViewAdapter draws each row by matching its label text and reads warning-light levels from
 * machine. Tapping a photo, driver, maintenance or registration row opens PhotoList through
 * gotoPhoto. A date row's button runs editDate and then loadData, which posts the chosen date and,
 * on success, writes it into both the visible TextView and listData.
 */
package com.zt.pmstander.machineequip;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseListActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MachineDetaillifter extends BaseListActivity{
	/**
	 * Created in init and used for every request; onStop cancels requests tagged with this
	 * activity and onDestroy stops the queue.
	 */
	private RequestQueue mRequestQueue;
	String projectId;
	String machineid;
	String machineType;
	/**
	 * Comes from the server's cando flag; when false, getView hides every date-edit button.
	 */
	boolean cando;
	/**
	 * Parsed reply of getMachineDetail. It stays null until the first successful load, and
	 * getView, gotoPhoto and loadData's parameters all read from it.
	 */
	Map 	machine;
	ListViewAdapter mAdapter;
	/**
	 * This same list object is handed to the adapter, so clear and addAll here change what the
	 * adapter shows without building a new adapter.
	 */
	List listData=new ArrayList();
	private HkDialogLoading alert;
	/**
	 * Taken from the server's isDismantled flag; when true, changeLight hides the yellow and red
	 * lights on date rows.
	 */
	boolean isDemolition;
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        init();
    }
	/**
	 * The adapter is attached while listData is still empty, so the screen shows no rows until
	 * loadMachine's reply arrives.
	 */
	void init()
	{
		alert= new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this); 
		projectId=getIntent().getStringExtra("projectId");
		machineid=getIntent().getStringExtra("machineid");
		
		
		mAdapter = new ListViewAdapter(this,listData);
		this.setListAdapter(mAdapter);
		
		loadMachine();
	}
	/**
	 * Builds one row map per textFieldArray2 entry, in array order, and copies the machine value
	 * under fieldContent. A missing key concatenates to the text "null". For example, isBrand
	 * holding true is shown as "是", and false as "否".
	 */
	List createList(Map machine)
	{
		List list=stringArrayToList(textFieldArray2);
		List out=new ArrayList();
		Iterator ite = list.iterator();
		while (ite.hasNext()) {
			Map item=(Map)ite.next();
			String content=machine.get((String) item.get("fieldLabelfield"))+"";
			if(content.equals("true"))
			{
				content="是";
			}else if(content.equals("false"))
			{
				content="否";
			}
			item.put("fieldContent",content);
			out.add(item);
		}
		return out;
	}
	
	/**
	 * Turns each label and key pair into a map with fieldLabel and fieldLabelfield. A fresh map is
	 * made on every call, so rebuilding the list never alters earlier rows.
	 */
	List stringArrayToList(String [][] strArray)
	{
		List list=new ArrayList();
		for(int i=0;i<strArray.length;i++)
		{
			String []arr=strArray[i];
			Map item=new HashMap();
			item.put("fieldLabel",arr[0]);
			item.put("fieldLabelfield",arr[1]);
			list.add(item);
		}
		return list;
	}
	/**
	 * The label text in column one is matched literally by onListItemClick, gotoPhoto, loadData
	 * and getView. Changing a label here changes how that row is drawn and what tapping it does.
	 * The keys in column two name entries in the getMachineDetail reply.
	 */
	String[][] textFieldArray2={
			{"设备类型", "type"}, 
			{"现场编号", "equipNo"},
			{"区域公司", "orgName"}, 
			{"分公司", "company"},
			{"是否公司指定品牌", "isBrand"},
			{"项目名称", "projectName"},
			{"项目经理", "projectMan"},
			{"设备来源", "equipSource"},
			{"产权单位", "propertyUnit"},
			{"制造单位", "manufactureUnit"},
			{"规格型号", "modelNo"},
			{"出厂编号", "factoryNo"},
			{"设备生产日期", "produceDate"},
			{"产权备案号", "recordNo"},
			{"安拆单位", "dismantleUnit"},
			{"装拆单位资质等级", "dismantleUnitLevel"},
			{"检测单位", "checkUnit"},
			{"登记证到期时间", "registerExpireDate"},
			{"安拆单位现场负责人", "installRemoveResponseMan"},
			{"负责人联系电话", "responseManTel"},
			{"电梯司机1", "driver1"},
			{"电梯司机2", "driver2"},
			{"检测时间", "checkDate"},
			{"验收合格证号", "qualifyNo"},
			{"升降机年检日期", "towerCraneYearDate"},
			{"防坠器1生产日期", "fallingProofProduceDate"},
			{"防坠器1年检日期", "fallingProofCheckDate"},
			{"防坠器2生产日期", "fallingProofProduceDate2"},
			{"防坠器2年检日期", "fallingProofCheckDate2"},
			{"月维保频次", "monthlyTimes"},
			{"维保记录", "latestMonthRecordDate"},		
			{"安装过程影像资料", "photoa"},
			{"拆除过程影像资料", "photob"},
			};
	/**
	 * Turns a light value into an int for changeLight; any text that is not an integer gives 0.
	 */
	private int parseLight(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	/**
	 * Level 1 shows the yellow light and level 2 the red one, but only while the machine is not
	 * dismantled. Any other level, including the 0 from parseLight, hides the image.
	 */
	void changeLight(ImageView imageView,int level)
	{
		switch(level)
		{
		case 1:
			if(!isDemolition)
			{
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_yellow));
			}else
			{
				imageView.setVisibility(View.GONE);
			}
			
			break;
		case 2:
			if(!isDemolition)
			{
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_red));
			}else
			{
				imageView.setVisibility(View.GONE);
			}
			break;
		default:
			imageView.setVisibility(View.GONE);
		}
	}
    /**
     * Maps the row label to the photoType code sent to PhotoList. The install photos row gives 0,
     * dismantle photos 1, the two drivers 2 and 3, maintenance records 4 and registration expiry
     * 5. Any other label keeps the default 0. machineType is always sent as "1", whatever the
     * loaded type is.
     */
    void gotoPhoto(String title)
    {
    	String photoType="0";
    	if(title.equals("安装过程影像资料"))
    	{
    		photoType="0";
    	}else if(title.equals("拆除过程影像资料"))
    	{
    		photoType="1";
    	}else if(title.equals("电梯司机1"))
    	{
    		photoType="2";
    	}else if(title.equals("电梯司机2"))
    	{
    		photoType="3";
    	}else if(title.equals("维保记录"))
    	{
    		photoType="4";
    	}else if(title.equals("登记证到期时间"))
    	{
    		photoType="5";
    	}
    	
		Intent intent = new Intent(this,PhotoList .class);
		// Uses the id from the loaded reply rather than the intent's machineid.
		intent.putExtra("id", machine.get("id")+"");
		intent.putExtra("photoType", photoType);
		intent.putExtra("title", title);
		intent.putExtra("projectId", projectId);
		intent.putExtra("machineType", "1");
		startActivity(intent);
    }
   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) 
   {		
  		ListViewAdapter listViewAdapter = (ListViewAdapter) getListAdapter();
  		List list = listViewAdapter.data;
  		Map item = (Map) list.get(position);
  		String fieldLabel = item.get("fieldLabel")+"";
		// Only these five labels open photos; the endsWith check on "影像资料" covers both the install
		// and the dismantle photo rows.
		if(fieldLabel.endsWith("影像资料")||fieldLabel.endsWith("电梯司机1")||fieldLabel.endsWith("电梯司机2")||fieldLabel.equals("维保记录")||fieldLabel.equals("登记证到期时间"))
		{
			gotoPhoto(fieldLabel);
		}
  		
  		super.onListItemClick(l, v, position, id);
  	}
   /**
    * Opens a date picker with its calendar view hidden. Confirming sends the date to loadData;
    * cancelling changes nothing.
    */
   void editDate(TextView fieldContentView,TextView fieldLabelView)
   {
		AlertDialog.Builder dialogNewKeyword = new AlertDialog.Builder(this);
		final DatePicker datePicker = new DatePicker(this);
	    datePicker.setCalendarViewShown(false);
		dialogNewKeyword.setView(datePicker);
	    dialogNewKeyword.setPositiveButton("确定",
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				
				final int y = datePicker.getYear();
				// DatePicker months count from zero, so one is added. Month and day are joined
				// with hyphens and are not zero-padded, so March 5 becomes y-3-5.
				final int m = datePicker.getMonth() + 1;
				final int d = datePicker.getDayOfMonth();
				loadData(fieldContentView,fieldLabelView,y + "-" + m + "-" + d);
				
			}}).setNegativeButton("取消", null);
		dialogNewKeyword.create().show();
   }
   
   /**
    * Works out which server field to set from the row label, posts id and that field with the new
    * date to setCheckDate, and shows the loading dialog until either listener dismisses it. Only
    * the two fall-arrester inspection labels and the lift inspection label map to a field name.
    */
   void loadData(final TextView fieldContentView,TextView fieldLabelView,final String text)
   {
	   Log.i("in","in");
	   alert.show();
		String fieldLabelText=""+fieldLabelView.getText();
		String field="";
		Log.i("field",field);
		Log.i("fieldLabelText",fieldLabelText);
		  if(fieldLabelText.endsWith("防坠器1年检日期"))
		  {
			  field="fallingProofCheckDate";
		  }
		   else if(fieldLabelText.endsWith("防坠器2年检日期"))
		  {
			  field="fallingProofCheckDate2";
		  }
		  else if(fieldLabelText.endsWith("升降机年检日期"))
		  {
			  field="towerCraneYearDate";
		  }
		  // Copied into a final local so the anonymous listener and getParams can read it.
		  final String finalfield=field;
		  Log.i("finalfield",finalfield); 

					BaseStringRequest request=new BaseStringRequest(
						Method.POST,
						LoginData.getServerName() + "/pad.do?method=setCheckDate",
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Map<String,Object> map=Util.getMapForJson(response);
								boolean success;
								// A reply with no success key concatenates to "null" and counts as
								// failure. Otherwise Boolean.valueOf is true only for the text
								// "true", ignoring case.
								String successStr=map.get("success")+"";
								if(successStr.equals("null"))
								{
									success=false;
								}else
								{
									success=Boolean.valueOf(successStr);
								}
								if(success)
								{
									fieldContentView.setText(text);
									// Updating the stored row as well as the TextView matters
									// because getView rebuilds rows from listData; without this
									// the old date would come back on the next redraw.
									for (Object o : listData) {
										Map row = (Map) o;
										if (finalfield.equals(row.get("fieldLabelfield"))) {
											row.put("fieldContent", text);
										}
									}
									Toast toast = Toast.makeText(getApplicationContext(), "更新成功",Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}else
								{
									Toast toast = Toast.makeText(getApplicationContext(), "更新出错",Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
								alert.dismiss();
							}				
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								alert.dismiss();
								Toast toast = Toast.makeText(getApplicationContext(), "更新出错",Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}) { 
			/**
			 * 重写getHeaders方法,自定义报文头
			 */
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// Sends the login session id as a cookie so the server links the request to the
				// logged-in user.
				headers.put("Cookie","JSESSIONID=" + LoginData.getLoginSessionId());
				return headers;
			}
			
			protected Map<String,String> getParams(){ 
                Map<String,String> map = new HashMap<String, String>();
                // Reads the id from the loaded machine reply.
                map.put("id",machine.get("id").toString());
                map.put(finalfield,text);
				return map; 
			}
		};
				mRequestQueue.add(request);
   }
   /**
    * Also called by the refresh menu item. Each successful reply replaces machine and the flags
    * before the list is rebuilt, so getView never reads a machine that belongs to older rows.
    */
   void loadMachine()
   {
	   alert.show();
   		BaseStringRequest request=new BaseStringRequest(
   				Method.POST,
   				LoginData.getServerName() + "/pad.do?method=getMachineDetail",
   				new Response.Listener<String>() {
   					@Override
   					public void onResponse(String response) {
   						machine=Util.getMapForJson(response);
   						machineType=machine.get("type")+"";
   						String cando2=machine.get("cando")+"";
   						// parseBoolean is true only for "true", ignoring case, so a missing key,
   						// which gives the text "null", leaves cando false.
   						cando=Boolean.parseBoolean(cando2);
   						String isDemolition2=machine.get("isDismantled")+"";
   						isDemolition=Boolean.parseBoolean(isDemolition2);
						List list=createList(machine);
   						listData.clear();
   						listData.addAll(list);
   						// Redraws every row. Light levels and the button visibility that depends
   						// on cando come from the new machine map.
   						mAdapter.notifyDataSetChanged();
   						alert.dismiss();
   					}				
   				}, new Response.ErrorListener() {
   					@Override
   					public void onErrorResponse(VolleyError error) {
   						alert.dismiss();
						// A failed load shows the same "更新出错" toast that updates use, and leaves
						// the earlier rows in place.
						Toast toast = Toast.makeText(getApplicationContext(), "更新出错",Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
   					}
   				}) { 
		/**
		 * 重写getHeaders方法,自定义报文头
		 */
		public Map<String, String> getHeaders() throws AuthFailureError {
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Cookie","JSESSIONID=" + LoginData.getLoginSessionId());
			return headers;
		}
		
		protected Map<String,String> getParams(){ 
            Map<String,String> map = new HashMap<String, String>();
            // Uses the ids passed in the launching intent; a null extra is put into the map as
            // null.
            map.put("id",machineid);
            map.put("projectId",projectId);
			return map; 
		}
   		};
   		mRequestQueue.add(request);
   }
	public boolean onCreateOptionsMenu(Menu menu) { 
    	// Inflate the menu; this adds items to the action bar if it is present.
		 getMenuInflater().inflate(R.menu.refrsh_menu, menu);
		 // setMenuIconVisible can throw several exceptions, which all appear to be reflection
		 // errors. Each is only printed, so the menu is still inflated and shown without icons.
		 CommonFunction f=new CommonFunction();
		 try
		 {
			 f.setMenuIconVisible(menu, true);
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
	 /**
	  * Only the refresh item is handled here; any other item goes to the superclass.
	  */
	 public boolean onOptionsItemSelected(MenuItem item) {
	       boolean outBoolean=false;
	        // Handle item selection
	        switch (item.getItemId()) {
	            case R.id.menu_refresh://刷新
	            	loadMachine();
	            	outBoolean=true;
	            break;
	            default:
	                outBoolean= super.onOptionsItemSelected(item);
	            break;
	        }
	        return outBoolean;
	    }
	 /**
	  * Draws list rows from the shared listData. It picks one of five layouts by label text and
	  * fills the light images from machine.
	  */
	 class ListViewAdapter extends BaseAdapter {
			private Context mContext;
			private List data;
		
		
			public ListViewAdapter(Context context) {
				mContext = context;
			}
			public ListViewAdapter(Context context, List p) {
				mContext = context;
				data = p;
			}

			public void addData(Map item) {
				data.add(item);
			}

			@Override
			public int getCount() {
				return data.size();
			}

			@Override
			public Object getItem(int position) {
				return data.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The position is used as the id because the rows have no ids of their own.
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) { 
				View view = null;
				Map item = (Map) data.get(position);
				final String fieldLabel=item.get("fieldLabel")+"";
				final String fieldContent=item.get("fieldContent")+"";
				 if(fieldLabel.endsWith("影像资料"))
				{
					// The light shows only on the install photos row: "1" gives yellow, "2" gives
					// red, anything else hides it.
					String installLight=machine.get("installLight")+"";
					view = View.inflate(mContext, R.layout.pmstander_machine_detail_item_photo, null);
				    TextView fieldLabelView = (TextView)view.findViewById(R.id.fieldLabel);
				    ImageView light = (ImageView)view.findViewById(R.id.light);
				    fieldLabelView.setText((position+1)+"."+fieldLabel);
				    if(fieldLabel.equals("安装过程影像资料"))
					{
				    	if(installLight.equals("1"))
						{
				    		light.setVisibility(View.VISIBLE);
				    		light.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_yellow));
						}else if (installLight.equals("2"))
						{
							light.setVisibility(View.VISIBLE);
				    		light.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_red));
						}else
						{
							light.setVisibility(View.GONE);
						}
					} else
					{
						light.setVisibility(View.GONE);
					}
				}else if (fieldLabel.equals("电梯司机1")||fieldLabel.equals("电梯司机2")||fieldLabel.equals("登记证到期时间"))
				{
					// Each of these three rows has its own light key, with the same rule: "1"
					// gives yellow, "2" gives red, anything else hides it.
					String driverLight1=machine.get("driverLight1")+"";
					String driverLight2=machine.get("driverLight2")+"";
					String registerExpireDateLight=machine.get("registerExpireDateLight")+"";
					view = View.inflate(mContext, R.layout.pmstander_machine_detail_item_photo_person, null);
				    TextView fieldLabelView = (TextView)view.findViewById(R.id.fieldLabel);
				    TextView fieldContentView = (TextView)view.findViewById(R.id.fieldContent);
				    ImageView light = (ImageView)view.findViewById(R.id.light);
				    fieldContentView.setText(fieldContent);
				    fieldLabelView.setText((position+1)+"."+fieldLabel);
				    if(fieldLabel.equals("电梯司机1"))
					{
				    	if(driverLight1.equals("1"))
						{
				    		light.setVisibility(View.VISIBLE);
				    		light.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_yellow));
						}else if (driverLight1.equals("2"))
						{
							light.setVisibility(View.VISIBLE);
				    		light.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_red));
						}else
						{
							light.setVisibility(View.GONE);
						}
					}else if(fieldLabel.equals("电梯司机2"))
					{
						if(driverLight2.equals("1"))
						{
				    		light.setVisibility(View.VISIBLE);
				    		light.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_yellow));
						}else if (driverLight2.equals("2"))
						{
							light.setVisibility(View.VISIBLE);
				    		light.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_red));
						}else
						{
							light.setVisibility(View.GONE);
						}
					}else if (fieldLabel.equals("登记证到期时间"))
					{
						if(registerExpireDateLight.equals("1"))
						{
				    		light.setVisibility(View.VISIBLE);
				    		light.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_yellow));
						}else if (registerExpireDateLight.equals("2"))
						{
							light.setVisibility(View.VISIBLE);
				    		light.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_red));
						}else
						{
							light.setVisibility(View.GONE);
						}
					}
				}else if(fieldLabel.endsWith("日期"))
				{
					
					// A light value that is missing or not an integer counts as 0 and hides the light.
					String produceLight1=machine.get("produceLight1")+"";
					String checkLight1=machine.get("checkLight1")+"";
					String produceLight2=machine.get("produceLight2")+"";
					String checkLight2=machine.get("checkLight2")+"";
					final String checkLight=machine.get("checkLight")+"";
					
					// The label and content views are final because the button's listener passes
					// them to editDate, and later to loadData, which looks up the field from the
					// label text.
					view = View.inflate(mContext, R.layout.pmstander_machine_detail_item_date, null);
				    final TextView fieldLabelView = (TextView)view.findViewById(R.id.fieldLabel);
				    final TextView fieldContentView = (TextView)view.findViewById(R.id.fieldContent);
				    ImageView light = (ImageView)view.findViewById(R.id.light);
				    TextView btn = (TextView)view.findViewById(R.id.btn);
				    fieldLabelView.setText((position+1)+"."+fieldLabel);
				    fieldContentView.setText(fieldContent);
				    btn.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View arg0) {
							// The label TextView includes the "n." prefix, which is why loadData
							// matches labels with endsWith rather than equals.
							editDate(fieldContentView,fieldLabelView);
						}
					});
				    if(fieldLabel.equals("防坠器1生产日期"))
					{
						changeLight(light,parseLight(produceLight1));
						// Production-date rows show a light but are never editable, so their
						// button is hidden whatever cando is.
						btn.setVisibility(View.GONE);
					}
				    else if(fieldLabel.equals("防坠器1年检日期"))
					{
						changeLight(light,parseLight(checkLight1));
					}
				    else if(fieldLabel.equals("防坠器2生产日期"))
					{
				    	changeLight(light,parseLight(produceLight2));
				    	btn.setVisibility(View.GONE);
					}
				    else if(fieldLabel.equals("防坠器2年检日期"))
					{
						changeLight(light,parseLight(checkLight2));
					}
				    else if(fieldLabel.equals("升降机年检日期"))
					{
						changeLight(light,parseLight(checkLight));
					}else if(fieldLabel.equals("设备生产日期"))
					{
						// The machine production date has neither a light nor an edit button.
						btn.setVisibility(View.GONE);
						light.setVisibility(View.GONE);
					}
				    // This runs after the label-specific checks, so without permission every date
				    // row loses its button.
				    if(!cando)
				    {
				    	btn.setVisibility(View.GONE);
				    }
				}else if(fieldLabel.equals("维保记录"))
				{
					// Uses its own layout; a tap on this row goes to the maintenance photos
					// through onListItemClick.
					view = View.inflate(mContext, R.layout.pmstander_machine_detail_item_gotext, null);
				    TextView fieldLabelView = (TextView)view.findViewById(R.id.fieldLabel);
				    TextView fieldContentView = (TextView)view.findViewById(R.id.fieldContent);
				    fieldLabelView.setText((position+1)+"."+fieldLabel);
				    fieldContentView.setText(fieldContent);
				}
				else
				{
					view = View.inflate(mContext, R.layout.z_listview_item_textfield, null);
				    TextView fieldLabelView = (TextView)view.findViewById(R.id.fieldLabel);
				    TextView fieldContentView = (TextView)view.findViewById(R.id.fieldContent);
				    fieldLabelView.setText((position+1)+"."+fieldLabel);
				    fieldContentView.setText(fieldContent);
				}
				return view;
			}

		}
	 
		@Override
		public void onStop() {
			super.onStop();
			// Cancels queued requests tagged with this activity so their listeners do not touch
			// views after the screen stops.
			mRequestQueue.cancelAll(this);
		}

		@Override
		protected void onDestroy() {
			// Stops the queue's worker threads before the activity is destroyed.
			mRequestQueue.stop();
			super.onDestroy();
		}
}
