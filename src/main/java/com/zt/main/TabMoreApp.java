/*
 * Shows a grid of thirteen labelled icons, and tapping an icon opens the screen for that entry.
 * getData fixes the label order. The inner adapter uses each cell's position twice: once to pick
 * the icon and once, when the icon is tapped, to pick the activity to start. init must run on the
 * freshly inflated view so that context and the adapter exist before any cell is drawn or clicked.
 */
package com.zt.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zt.AddressBookActivity;
import com.zt.ChairManInfoActivity;
import com.zt.GroupInfoActivity;
import com.zt.ImportantProjectActivity;
import com.zt.MessageActivity;
import com.zt.R;
import com.zt.RegionInfoActivity;
import com.zt.TemplateYearActivity;
import com.zt.TrainingActivity;
import com.zt.WorkReportActivity;
import com.zt.chatroom.ChatRoomListActivity;
import com.zt.leaderdynamic.LeaderDynamicList;
import com.zt.marketinfo.MarketInfoActivity;
import com.zt.transfUupgrading.TransfUpgradingActivity;

import java.util.ArrayList;
import java.util.List;

public class TabMoreApp extends Fragment {
	/**
	 * newInstance stores the section number in the fragment's arguments under this key; nothing in
	 * this class reads it back.
	 */
	private static String ARG_SECTION_NUMBER = "section_number";	
	private GridView moreAppGridview;
	private MoreAppAdapter appAdapter;
	
	private Activity context;
	
	public static TabMoreApp newInstance(int sectionNumber) {
		TabMoreApp fragment = new TabMoreApp();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.more_app_layout_activity,
				container, false);
		init(view);
		return view;
	}
	
	/**
	 * The list order is the contract for the adapter. Entry i is matched by case i in the icon
	 * switch and by case i in the click switch, so adding or reordering a label needs the same
	 * change in both switches. The thirteen labels give positions 0 to 12.
	 */
	private List<String> getData(){     
        List<String> data = new ArrayList<String>();
        data.add("董事长动态");
        data.add("集团动态信息");
        data.add("基层动态信息");
        data.add("重大项目进展");
        data.add("集团通讯录");
        data.add("信息收发");
        data.add("基层工作评估指导");
        data.add("一把手学习心得");
        data.add("市场信息");
        data.add("述职报告");
        data.add("转型升级");
        data.add("信息直播");
        data.add("总部高管动态信息");
         
        return data;
    }
	
	/**
	 * The host activity is captured here because both the adapter and the click handler's intents
	 * use it. This means init must run before the grid can draw or receive taps.
	 */
	void init(View view){
		
		context = this.getActivity();
		
		appAdapter = new MoreAppAdapter(this.context,getData());
		moreAppGridview = (GridView)view.findViewById(R.id.gridViewMoreApp);
		moreAppGridview.setAdapter(appAdapter);
	}
	
	/**
	 * It is an inner class rather than a static one so that it can call the fragment's
	 * getResources and startActivity directly.
	 */
	class MoreAppAdapter extends BaseAdapter{

		private Context mContext;
		private List<String> listData;
		
		public MoreAppAdapter(Context context,List<String> list) {
			mContext = context;
			listData = list;
		}
				
		@Override
		public int getCount() {
			return this.listData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listData.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, since the labels have no other key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new item view is inflated on every call and convertView is not reused. Each cell
			// therefore gets its own listener bound to its own position.
			View view = View.inflate(mContext, R.layout.more_app_item_layout, null);
			TextView tv = (TextView)view.findViewById(R.id.textviewAppSubitemName);
			ImageView iv = (ImageView)view.findViewById(R.id.imageviewAppItem);
			tv.setText(listData.get(position));
			// The position alone chooses the icon. A position with no case keeps whatever image
			// the item layout defines.
			switch(position){
			case 0://董事长信息
				iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_chairman));
				break;
			case 1://集团信息
				iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_groupinfo));
				break;
			case 2://基层信息
				iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_regioninfo));
				break;
			case 3://重点项目信息
				iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_importantproject));
				break;
			case 4://通讯录
				iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_addressbook));
				break;
			case 5://信息
				iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_message));
				break;
			case 6://评估
				iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_baseunitguid));
				break;
			case 7://培训
				iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_training));
				break;
			case 8://市场信息
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_marketinfo));
				break;
			case 9://述职
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_workreport));
				break;
			case 10://转型升级
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_transfup));
				break;
			case 11://信息直播
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_chatroom));
				break;
			case 12://总部高管动态信息
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_leader_dynamic));
				break;
			}
			// The position is copied into a final local so the anonymous listener can capture it.
			// For example, the cell at position 9 always opens WorkReportActivity.
			final int iconPosition = position;
			// Only the icon receives taps; tapping the label text starts nothing.
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new  Intent();
					switch(iconPosition){
					case 0://董事长信息
						intent.setClass(context, ChairManInfoActivity.class);
						startActivity(intent);
						break;
					case 1://集团信息
						intent.setClass(context, GroupInfoActivity.class);
						startActivity(intent);
						break;
					case 2://基层信息
						intent.setClass(context, RegionInfoActivity.class);
						startActivity(intent);
						break;
					case 3://重点项目信息
						intent.setClass(context, ImportantProjectActivity.class);
						startActivity(intent);
						break;
					case 4://通讯录
						intent.setClass(context, AddressBookActivity.class);
						startActivity(intent);
						break;
					case 5://信息
						intent.setClass(context, MessageActivity.class);
						startActivity(intent);
						break;
					case 6://评估指导
						intent.setClass(context, TemplateYearActivity.class);
						// This is the only destination given a "title" extra, and it carries the
						// same text as label 6.
						intent.putExtra("title", "基层工作评估指导");
						startActivity(intent);
						break;
					case 7:	//一把手学习心得
						intent.setClass(context, TrainingActivity.class);
						startActivity(intent);
						break;
					case 8: //市场信息
						intent.setClass(context, MarketInfoActivity.class);
						startActivity(intent);
						break;
					case 9://述职汇报
						intent.setClass(context,WorkReportActivity.class);
						startActivity(intent);
						break;
					case 10://转型升级
						intent.setClass(context, TransfUpgradingActivity.class);
						startActivity(intent);
						break;
					case 11://信息直播
						intent.setClass(context, ChatRoomListActivity.class);
						startActivity(intent);
						break;
					case 12://总部高管动态信息
						intent.setClass(context, LeaderDynamicList.class);
						startActivity(intent);
						break;						
					}
				}
			});
			return view;
		}		
	}
}
