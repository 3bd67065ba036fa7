/*
 * Shows the problems recorded for one project, fetched by projectId from the server, and lets the
 * user refresh the list, open a problem or add a new one. onCreate reads projectId, parentId and
 * projectName from the launching intent, builds ListViewAdapter over listData and calls loadData.
 * Each successful load replaces listData and sets canAdd, which later decides whether the add menu
 * item opens PloeProblemAdd. Tapping a row passes its id to check, which opens PloeProblemCheck.
 * loadPending lets onRestart resend a load that onStop cancelled.
 */
package com.zt.pmstander.ploeassessment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PloeProblem extends BaseActivity {
	ListView listView;
	ListViewAdapter mAdapter;
	List listData = new ArrayList();
	private RequestQueue mRequestQueue;
    private HkDialogLoading alert;
    private String projectId, projectName, parentId;
    /**
     * False until a reply containing canAdd is parsed, so the add item refuses before data
     * arrives. A later failed load keeps the previous value.
     */
    private boolean canAdd;
    /**
     * True while a request is outstanding. It is cleared only in the callbacks, which Volley skips
     * for cancelled requests.
     */
    private boolean loadPending = false;

    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_ploe_goodpractice_list);
		setProgressBarIndeterminateVisibility(false);
		projectId = getIntent().getStringExtra("projectId");
		parentId = getIntent().getStringExtra("parentId");
		projectName = getIntent().getStringExtra("projectName");
		alert = new HkDialogLoading(this);
		mRequestQueue = Volley.newRequestQueue(this);
            listView = (ListView) findViewById(R.id.mlist);
		    mAdapter = new ListViewAdapter(this, listData);
		    listView.setAdapter(mAdapter);
		    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adv, View view, int position, long id) {
                    Map map = (Map) listData.get(position);
                    // Each row map must hold an id; its string form identifies the problem for the
                    // check screen.
                    String qid = map.get("id").toString();
                    check(qid);
                }
           });
          loadData();
	}

	void loadData(){
        loadPending = true;
        alert.show();
        final String server = LoginData.getServerName();
        BaseStringRequest sr = new BaseStringRequest(Request.Method.POST, server + "/pad.do?method=getPloeProblem", new Response.Listener<String>() {
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // The reply is a JSON object: canAdd is a boolean and list holds the rows,
                    // read as text and parsed by Util.jsonToList. A missing key throws
                    // JSONException, which the catch below reports with a toast.
                    canAdd = json.getBoolean("canAdd");
                    List<Map<String, Object>> list = Util.jsonToList(json.getString("list"));
                    // Clearing before adding keeps the list from doubling when the refresh menu
                    // item reloads the same project.
                    listData.clear();
                    listData.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                    e.printStackTrace();
                    Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    } finally {
                    // The finally block ends the pending state and hides the dialog for both a
                    // parsed reply and a malformed one.
                    loadPending = false;
                    alert.dismiss();
                    }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                loadPending = false;
                alert.dismiss();
                Toast toast = Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Cookie", "JSESSIONID=" + LoginData.getLoginSessionId());
                return params;
            }
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The project id from the intent is the sole POST parameter.
                params.put("projectId", projectId);
                return params;
            }
        };
        sr.setTag(this);
        mRequestQueue.add(sr);
	}

	void check(String id) {
	    Intent intent = new Intent();
	    intent.putExtra("id", id);
	    // The check screen gets the problem id plus the project id under the key orgId.
	    intent.putExtra("orgId", projectId);
	    intent.setClass(PloeProblem.this, PloeProblemCheck.class);
	    startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pmstander_projectcheck_list_problem_menu,
				menu);

		// Any checked exception from setMenuIconVisible is only printed, so the menu is still
		// inflated and returned.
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
		case R.id.menu_pm_projectcheck_list_problem_refresh:
			loadData();
			flag = true;
			break;

		case R.id.menu_pm_projectcheck_list_problem_new:
			// The add screen reads the project id as id, the project name for its title, and
			// parentId. It posts that id back as the new problem's parentId.
			if(canAdd){
				Intent it = new Intent(PloeProblem.this,
						PloeProblemAdd.class);
				it.putExtra("id", projectId);
				it.putExtra("title", projectName);
				it.putExtra("parentId", parentId);
				startActivity(it);
			}else{
				Toast.makeText(PloeProblem.this, "您没有权限", Toast.LENGTH_SHORT).show();
			}
			
			// Both branches consume the click, so it is not passed on to the base class.
			flag = true;
			break;

		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}

		return flag;
	}

	public class ListViewAdapter extends BaseAdapter {
		private Context mContext;
		private List data;

		public ListViewAdapter(Context context) {
			this.mContext = context;
		}
		
		public ListViewAdapter(Context context, List listData) {
			this.mContext = context;
		    this.data = listData;
		}

		/**
		 * Appends to the shared list without notifying; the caller must call notifyDataSetChanged
		 * afterwards.
		 */
		public void addData(Map item) {
			this.data.add(item);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
        	// Reads the row from the activity's listData, the same list object passed to the
        	// constructor, and inflates a fresh row view on each call.
        	Map map = (Map) listData.get(position);
			View itemView = View.inflate(mContext, R.layout.pmstander_projectcheck_list_problem_item, null);
            TextView proDes = (TextView) itemView.findViewById(R.id.textViewMainListItem);
			TextView checkMan = (TextView) itemView.findViewById(R.id.textViewSubListItem);
			ImageView lightImg = (ImageView) itemView.findViewById(R.id.light);

            // Both status and alarmLamp must be present and parse as integers.
            int status = Integer.parseInt(map.get("status").toString());
            int light = Integer.parseInt(map.get("alarmLamp").toString());

            // alarmLamp picks the lamp colour: 2 is yellow and 0 is red. A status of 2 picks the
            // ok variant, so alarmLamp 0 with status 2 shows icon_light_red_ok. Values not listed
            // keep the layout's own image.
            switch (light){
                case 2:
                    if (status == 2){
                        lightImg.setImageResource(R.drawable.icon_light_yellow_ok);
                    }else {
                        lightImg.setImageResource(R.drawable.icon_light_yellow);
                    }
                    break;
                case 0:
                    if (status == 2){
                        lightImg.setImageResource(R.drawable.icon_light_red_ok);
                    }else {
                        lightImg.setImageResource(R.drawable.icon_light_red);
                    }
                    break;
                case -1:
                    lightImg.setImageResource(R.drawable.icon_light_yellow);
                    // INVISIBLE hides the lamp but keeps its layout space.
                    lightImg.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
			// Numbering is one-based: position 0 shows as 1. followed by the description.
			proDes.setText((position+1)+". "+map.get("proDes"));
			checkMan.setText("检查人： "+map.get("checkMan"));
			return itemView;
		}
	}

    public void onStop() {
        super.onStop();
        // Cancels the requests that loadData tagged with this activity.
        mRequestQueue.cancelAll(this);
    }

    protected void onRestart() {
        super.onRestart();
        // A load cancelled in onStop is sent again.
        if (loadPending) {
            loadData();
        }
    }

}
