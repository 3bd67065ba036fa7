package com.zt.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zt.App;
import com.zt.R;
import com.zt.angularPage.H5BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：底部标签切换各页面
 */
public class MainActivity extends FragmentActivity {

	/** The tab titles and, at the same index, their pages. */
	private final List<String> titles = new ArrayList<String>();
	private final List<Fragment> pages = new ArrayList<Fragment>();

	private ViewPager viewPager;
	private LinearLayout tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		App.getInstance().addActivity(this);
		viewPager = (ViewPager) findViewById(R.id.mainPager);
		tabs = (LinearLayout) findViewById(R.id.mainTabs);
		// the pages, in tab order
		// home (information screens)
		addPage("首页", TabHome.newInstance());

		// web pages
		addPage("OA", com.zt.angularPage.NewOAFragment.newInstance());
		addPage("市场", com.zt.angularPage.CostFragment.newInstance());
		addPage("我的", com.zt.angularPage.PersonalFragment.newInstance());

		// PM 2.0
		addPage("PM2.0", TabPMv2Fragment.newInstance());

		// project standardisation
		addPage("项目标准化", TabPMStanderOrg.newInstance());

		// more (information screens)
		addPage("更多", TabMoreApp.newInstance(titles.size() + 1));

		for (int i = 0; i < titles.size(); i++) {
			final int page = i;
			TextView tab = new TextView(this);
			tab.setText(titles.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 24, 0, 24);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(page);
				}
			});
			tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		viewPager.setOffscreenPageLimit(pages.size());
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages.get(position);
			}

			@Override
			public int getCount() {
				return pages.size();
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markTab(position);
			}
		});
		markTab(0);
	}

	private void addPage(String title, Fragment page) {
		titles.add(title);
		pages.add(page);
	}

	private void markTab(int position) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			((TextView) tabs.getChildAt(i)).setTextColor(i == position ? getResources().getColor(R.color.deepblue) : Color.BLACK);
		}
	}

	/**
	 * The back key goes back in a web page; on the others it asks whether to leave.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!pages.isEmpty() && pages.get(viewPager.getCurrentItem()) instanceof H5BaseFragment) {
				((H5BaseFragment) pages.get(viewPager.getCurrentItem())).callGoBack();
			} else {
				exitSystemForApp();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void exitSystemForApp() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("确定退出系统吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						App.getInstance().exit();
					}
				}).setNegativeButton("取消", null).show();
	}
}
