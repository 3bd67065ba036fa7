/*
 * Hosts three tabs, each a LinearLayout from the layout, and tapping one swaps a newly created
 * fragment into id_content. The selected tab is marked with a red badge. initBage adds one badge
 * per tab in labor, suppliers, blacklist order, so a badge's index in badgeList equals the tab
 * number passed to setFragment. setFragment hides every badge, shows the one at its index and
 * commits a replace. Tab 0 is shown at start.
 */
package com.zt.pmstander.supplychain;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.readystatesoftware.viewbadger.BadgeView;
import com.zt.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends Activity  {
	
	LinearLayout labor;
	LinearLayout suppliers;
	LinearLayout blacklist;
	
	List<BadgeView> badgeList=new ArrayList<BadgeView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pmstander_supplychain_main);
		this.initView();
		super.onCreate(savedInstanceState);
	}

	void initView() {
		this.labor = (LinearLayout) this.findViewById(R.id.id_labor);
		this.suppliers = (LinearLayout) this.findViewById(R.id.id_supplier);
		this.blacklist = (LinearLayout) this.findViewById(R.id.id_blacklist);
		
		this.initBage(this.labor);
		this.initBage(this.suppliers);
		this.initBage(this.blacklist);
		
		this.labor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setFragment(0);
			}
		});
		this.suppliers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setFragment(1);
			}
		});
		this.blacklist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setFragment(2);
			}
		});
		
		this.setFragment(0);
	}
	void initBage(View t){
		BadgeView badge = new BadgeView(
				this, t);
		badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badge.setText("i");
		badge.setTextColor(Color.WHITE);
		badge.setBadgeBackgroundColor(Color.RED);
		badge.setTextSize(8.0f);
		this.badgeList.add(badge);
	}

	void setFragment(int i) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		Iterator<BadgeView> ite=this.badgeList.iterator();
		while(ite.hasNext()){
			BadgeView b=ite.next();
			b.hide();
		}
		// i must be 0, 1 or 2: any other value throws from get before the switch is reached.
		this.badgeList.get(i).show();
		
		
		switch (i) {
		case 0:
			LaborFragment laborFragment = LaborFragment.newInstance();
			// replace removes the fragment currently in id_content, and no back stack entry is
			// added, so the earlier tab is torn down rather than kept.
			transaction.replace(R.id.id_content, laborFragment);
			break;
		case 1:
			SuppliersFragment suppliersFragment = SuppliersFragment
					.newInstance();
			transaction.replace(R.id.id_content, suppliersFragment);
			break;
		case 2:
			BlacklistFragment blacklistFragment = BlacklistFragment.newInstance();
			transaction.replace(R.id.id_content, blacklistFragment);
			break;
		}
		// Each tap builds a new fragment, so a tab's state is not kept between visits.
		transaction.commit();
	}

	
}
