/*
 * Hosts five measurement summary pages in a ViewPager linked to sliding tabs and pushes one shared
 * year and query type to all of them. After the pager's first layout it fetches the year list,
 * makes the first year the default and calls loadData, which hands year and queryType to every
 * page. The options-menu query item opens a dialog whose two spinners change both values and
 * reload every page. The pager adapter swaps the fragment fields for the instances it actually
 * attaches, so later calls reach the fragments on screen.
 */
package com.zt.pm2.datacenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.zt.R;
import com.zt.base.BaseFragmentActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.base.tab.SlidingTabLayout;
import com.zt.data.LoginData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实测实量汇总表
 */
public class MeasureActivity extends BaseFragmentActivity {

	/**
	 * Created in init, then replaced in instantiateItem by whichever instance the FragmentManager
	 * attaches.
	 */
	MeasureFragment measureFragment;
	MeasureConcreteFragment measureConcreteFragment;
	MeasurePlasterFragment measurePlasterFragment;
	MeasureMasonryFragment measureMasonryFragment;
	MeasureSenseFragment measureSenseFragment;
	/**
	 * Titles follow pager order; position 2 is masonry and 3 is plaster, matching the mapping in
	 * MyPagerAdapter.
	 */
	String[] mTitles = { "实测实量汇总表", "混泥土实测汇总表", "砌体实测汇总表", "抹灰实测汇总表", "观感实测汇总表" };
	SlidingTabLayout tabLayout;
	ViewPager vp;
	/**
	 * queryType starts as "all", the same value as itemsId[0].
	 */
	String year, queryType = "all";
	/**
	 * Parallel arrays: the spinner shows items[i] and the request sends itemsId[i], so "日常检查"
	 * sends "2".
	 */
	String[] items = {"全部","日常检查","专项检查"}, itemsId = {"all","2","1"};
	String[] yearList;
	/**
	 * Remembered spinner positions, so the dialog reopens with the last choice; both start at 0,
	 * meaning the first year and "全部".
	 */
	int selectYearPosition,selectQueryTypePosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_datacenter_measure);
		init();
	}

	void init() {
		setTitle("实测实量");
		measureFragment = new MeasureFragment();
		measureConcreteFragment = new MeasureConcreteFragment();
		measureMasonryFragment = new MeasureMasonryFragment();
		measurePlasterFragment = new MeasurePlasterFragment();
		measureSenseFragment = new MeasureSenseFragment();

		tabLayout = (SlidingTabLayout) findViewById(R.id.tabLayout);
		vp = (ViewPager) findViewById(R.id.vp);
		// With five pages, a limit of 5 keeps every page attached, so loadData reaches each
		// fragment and not only those next to the current tab.
		vp.setOffscreenPageLimit(5);

		vp.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		tabLayout.setViewPager(vp);
		
		// The year goes to the pages, whose views are made at the pager's first layout: the
		// request goes out once the pager is attached, after that layout.
		vp.post(new Runnable() {
			@Override
			public void run() {
				loadYear();
			}
		});
	}

	private void loadYear() {

		BaseStringRequest stringRequest = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=getYearList", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				List<Map<String, Object>> list = Util.jsonToList(response);
				final int size = list.size();
				yearList = new String[size];
				for (int i = 0; i < size; i++) {
					Map<String, Object> map = list.get(i);
					yearList[i] = map.get("year").toString();
				}
				// Without any year there is no default: nothing loads, and showQueryDialog also
				// returns at once.
				if (size == 0) return;
				year = yearList[0];
				loadData();
			}

		}, null) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("sort", "desc");
				return params;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
	}

	void loadData() {
		// The summary page takes the values through setBaseData; the other four pages take them
		// through loadData.
		measureFragment.setBaseData(year,queryType);
		measureConcreteFragment.loadData(year,queryType);
		measurePlasterFragment.loadData(year,queryType);
		measureMasonryFragment.loadData(year,queryType);
		measureSenseFragment.loadData(year,queryType);
	}

	private void showQueryDialog() {
		// The year spinner is built from yearList, so the dialog cannot open before at least one
		// year has arrived.
		if (yearList == null || yearList.length == 0) return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = View.inflate(this,R.layout.dialog_measure_query, null);
		final Spinner spinner = (Spinner)v.findViewById(R.id.spinner);
		final Spinner queryTypeSpinner = (Spinner)v.findViewById(R.id.spinner1);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				yearList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(selectYearPosition);
		
		ArrayAdapter<String> queryTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				items);
		queryTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		queryTypeSpinner.setAdapter(queryTypeAdapter);
		queryTypeSpinner.setSelection(selectQueryTypePosition);
		
		
		builder.setTitle("查询").setView(v).setPositiveButton("查询", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Spinner positions index yearList and itemsId directly, because the two adapters
				// are built from yearList and from items, which runs parallel to itemsId.
				year = yearList[spinner.getSelectedItemPosition()];
				queryType = itemsId[queryTypeSpinner.getSelectedItemPosition()];
				selectYearPosition = spinner.getSelectedItemPosition();
				selectQueryTypePosition = queryTypeSpinner.getSelectedItemPosition();
				loadData();
			}
		}).setNegativeButton("取消", null);
		builder.create().show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.query_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_query) {
			showQueryDialog();
		}
		return super.onOptionsItemSelected(item);
	}

	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns the fragment the FragmentManager already holds for this position and
			// calls getItem only when there is none; storing the result keeps the fields pointing
			// at the attached instances.
			Object f = super.instantiateItem(container, position);
			if (position == 0) measureFragment = (MeasureFragment) f;
			else if (position == 1) measureConcreteFragment = (MeasureConcreteFragment) f;
			else if (position == 2) measureMasonryFragment = (MeasureMasonryFragment) f;
			else if (position == 3) measurePlasterFragment = (MeasurePlasterFragment) f;
			else if (position == 4) measureSenseFragment = (MeasureSenseFragment) f;
			return f;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances created in init, in title order; any position past 4 gives
			// null.
			return position == 0 ? measureFragment : position == 1 ? measureConcreteFragment : position == 2 ? measureMasonryFragment : position == 3 ? measurePlasterFragment: position==4 ? measureSenseFragment:null;
		}
	};
}
