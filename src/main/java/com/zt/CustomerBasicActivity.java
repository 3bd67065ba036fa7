/*
 * Loads the strategic customer list from the server and shows it in a list view. onCreate shows
 * the loading dialog, binds the adapter to customerList and starts LoadCustomerAsyncTask. Its
 * background step calls loadCustomer, which posts the request and turns the JSON array into items.
 * onPostExecute then runs on the UI thread, closes the dialog and adds the items to the list the
 * adapter reads.
 */
package com.zt;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ListView;

import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.CustomerInformationAddImg;
import com.zt.data.CustomerRelationsAdapter;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 战略客户基本信息：客户列表（名称与标志），与发展动态、业务合作、沟通拜访的侧栏同一来源。
 */
public class CustomerBasicActivity extends BaseActivity {

	/**
	 * The adapter reads this same list object, so it is only added to, and the adapter is told
	 * after each change.
	 */
	private List<CustomerInformationAddImg> customerList = new ArrayList<CustomerInformationAddImg>();
	private CustomerRelationsAdapter customerRelationsAdapter;
	private HkDialogLoading alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_basic_activity);
		alert = new HkDialogLoading(this);
		alert.show();
		customerRelationsAdapter = new CustomerRelationsAdapter(this, customerList);
		ListView listView = (ListView) findViewById(R.id.listViewCustomerBasic);
		listView.setAdapter(customerRelationsAdapter);
		new LoadCustomerAsyncTask().execute("");
	}

	public List<CustomerInformationAddImg> loadCustomer() throws Exception {
		List<CustomerInformationAddImg> list = new ArrayList<CustomerInformationAddImg>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("os", "android");
		String jsonStr = new CommonFunction().sendRequest(LoginData.getServerName()
				+ "/pad.do?method=getCustomer", map, LoginData.getLoginSessionId());
		// A reply of "failure" gives an empty list. Any other reply must be a JSON array of
		// objects with id, name and imgurl, or the parse, the cast or getString throws.
		if (!jsonStr.equals("failure")) {
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				CustomerInformationAddImg customer = new CustomerInformationAddImg();
				customer.setId(jsonObj.getString("id"));
				customer.setName(jsonObj.getString("name"));
				customer.setImgurl(jsonObj.getString("imgurl"));
				list.add(customer);
			}
		}
		return list;
	}

	class LoadCustomerAsyncTask extends AsyncTask<String, Integer, List<CustomerInformationAddImg>> {
		@Override
		protected List<CustomerInformationAddImg> doInBackground(String... params) {
			try {
				return loadCustomer();
			} catch (Exception e) {
				e.printStackTrace();
				// Null marks a failed load, so onPostExecute leaves the list as it was.
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<CustomerInformationAddImg> result) {
			// The dialog is dismissed before the null check, so a failed load still closes it and
			// leaves the list empty.
			alert.dismiss();
			if (result != null) {
				customerList.addAll(result);
			}
			customerRelationsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			App.getInstance().popActivity();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			App.getInstance().popActivity();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
