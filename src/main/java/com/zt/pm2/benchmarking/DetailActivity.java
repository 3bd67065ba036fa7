/*
 * Detail screen of one benchmarking project, read from the map extra as a SerializableMap and
 * titled with its projectName. A three-page pager shows force indicators, key indicators and the
 * stage summary; the first two get the project id and both permission flags. Tab views switch
 * pages, and the explan view opens ProjectExplanActivity with the project's id and projectId.
 */
package com.zt.pm2.benchmarking;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zt.R;
import com.zt.base.BaseFragmentActivity;
import com.zt.data.SerializableMap;

import java.util.Map;

/**
 * 标杆验评项目详情：交底会，及强制性指标、关键性指标、阶段汇总三页
 */
public class DetailActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ViewPager viewPager;
	private Map item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_bench_detail);
		SerializableMap myMap = (SerializableMap) getIntent().getExtras().get("map");
		item = myMap.getMap();
		setTitle("" + item.get("projectName"));
		final String parentId = "" + item.get("id");
		// 项目部自评、公司评价的权限随项目一起给出
		final boolean candoSelf = Boolean.parseBoolean("" + item.get("candoSelf"));
		final boolean candoGroup = Boolean.parseBoolean("" + item.get("candoGroup"));
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// 三页都保留，切换时不重建
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Fragment getItem(int position) {
				if (position == 0) {
					return ForceEvalFragment.newInstance(parentId, candoSelf, candoGroup);
				} else if (position == 1) {
					return KeyEvalFragment.newInstance(parentId, candoSelf, candoGroup);
				}
				// Any position other than 0 and 1 gets the summary page, which needs only the id;
				// getCount keeps positions to 0, 1 and 2.
				return EvalSumFragment.newInstance(parentId);
			}
		});
		findViewById(R.id.explan).setOnClickListener(this);
		findViewById(R.id.tabForce).setOnClickListener(this);
		findViewById(R.id.tabKey).setOnClickListener(this);
		findViewById(R.id.tabSum).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.explan:
			Intent intent = new Intent(this, ProjectExplanActivity.class);
			intent.putExtra("id", "" + item.get("id"));
			intent.putExtra("projectId", "" + item.get("projectId"));
			startActivity(intent);
			break;
		case R.id.tabForce:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tabKey:
			viewPager.setCurrentItem(1);
			break;
		case R.id.tabSum:
			viewPager.setCurrentItem(2);
			break;
		}
	}
}
