/*
 * Shows a grid of four customer-relations sections, each with a label and an icon, and tapping an
 * icon opens the activity for that section. The grid position links all three: the label list
 * order, the icon switch and the click switch must keep the same order.
 */
package com.zt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zt.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户关系类
 */
public class CustomerRelationsActivity extends BaseActivity {
	private GridView customerRelationsGridview;
	private CRMAdapter crmAdapter;//自定义GridView用适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customerrelation_main_layout_activity);
		
		// The order here must match the position cases in getView: 0 basic info, 1 dynamics, 2
		// business, 3 visits.
		List crmItemList=new ArrayList();//自定义GridView用列表
		crmItemList.add("战略客户基本信息");
		crmItemList.add("发展动态与拿地信息");
		crmItemList.add("业务合作");
		crmItemList.add("沟通拜访");
		
		crmAdapter=new CRMAdapter(CustomerRelationsActivity.this, crmItemList);
		
		customerRelationsGridview=(GridView)findViewById(R.id.gridViewCustomerRelation);
		customerRelationsGridview.setAdapter(crmAdapter);
	}

	/**
	 * 描述：GridView客户选项内容适配器
	 */
	class CRMAdapter extends BaseAdapter{
		private Context mContext;
		private List listData;
		
		public	CRMAdapter(Context context,List list){
			mContext=context;
			listData=list;
		}
		
		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new cell view is inflated for every position; convertView is not reused.
			View view=View.inflate(mContext, R.layout.customer_relation_item_layout, null);
			
			TextView tv = (TextView) view.findViewById(R.id.textviewCRMSubitemName);
			ImageView iv = (ImageView) view.findViewById(R.id.imageviewCRMItem);
			tv.setText((String) listData.get(position));
			
			// Positions past 3 keep the layout's default image.
			switch (position) {
			case 0:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.customer_basic));
				break;
			case 1:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.customer_getland));
				break;
			case 2:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.customer_bussiness));
				break;
			case 3:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.customer_visit));
				break;
			default:
				break;
			}
			
			final int iconPosition=position;
			// Only the icon takes the tap, not the whole cell.
			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent=new Intent();
					// Position 1 opens CustomerDynamicActivity; each case starts a new activity
					// with a plain explicit intent.
					switch (iconPosition) {
					case 0:
						intent.setClass(CustomerRelationsActivity.this, CustomerBasicActivity.class);
						startActivity(intent);
						break;
					case 1:
						intent.setClass(CustomerRelationsActivity.this, CustomerDynamicActivity.class);
						startActivity(intent);
						break;
					case 2:
						intent.setClass(CustomerRelationsActivity.this, CustomerBusinessActivity.class);
						startActivity(intent);
						break;
					case 3:
						intent.setClass(CustomerRelationsActivity.this, CustomerVisitActivity.class);
						startActivity(intent);
						break;
					default:
						break;
					}
				}
			});

			return view;
		}	
	}
	
	/**
	 * 描述：返回键返回上一页，不再退出客户关系刷新
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back removes this activity from the App stack and finishes it; returning true stops
			// the default handling.
			App.getInstance().popActivity();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 描述：菜单项选中触发时间
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:// 标题人物窗口返回按钮
			App.getInstance().popActivity();
			finish();// 关闭当前的Activity页面
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
