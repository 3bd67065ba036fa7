/*
 * Shows the key-work evaluation rows for one parent id in a list grouped under sticky headers, and
 * lets the user open photo-upload or evaluation screens for a row. newInstance packs the parent id
 * and two permission flags into the fragment arguments, and onCreateView reads them back and
 * routes row taps to a popup menu. onActivityCreated creates the loading dialog, the adapter and
 * the image loader, then runs the first load. loadData refills listData in place, which is the
 * same list object the adapter reads. Any child screen that returns RESULT_OK triggers a full
 * reload.
 */
package com.zt.pm2.benchmarking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.PhotoCheckActivity;
import com.zt.base.SquareNetWorkImageView;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.base.stickylistheaders.StickyListHeadersAdapter;
import com.zt.base.stickylistheaders.StickyListHeadersListView;
import com.zt.data.LoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every inflation in this class passes a null root, which is why this lint warning is suppressed.
 */
@SuppressLint("InflateParams")
public class KeyEvalFragment extends Fragment {

	private StickyListHeadersListView listView;
	private MyListAdapter adapter;
	/**
	 * Raw list of maps parsed from the server response. The adapter keeps this same object, so the
	 * list must be changed in place rather than reassigned, or the adapter would stop seeing
	 * updates.
	 */
	private List listData=new ArrayList();
	private HkDialogLoading alert;
	/**
	 * This is assigned in onActivityCreated after the adapter is set. getView only runs once the
	 * list holds rows, and that only happens after a load completes.
	 */
	private ImageLoader imageLoader; 
	
	private String parentId;
	/**
	 * Gates the three photo menu items.
	 */
	private boolean candoSelf;
	/**
	 * Either this flag or candoSelf is enough to open the evaluation screen.
	 */
	private boolean candoGroup;
	public static KeyEvalFragment newInstance(String parentId,
			boolean candoSelf, boolean candoGroup) {
		KeyEvalFragment fragment = new KeyEvalFragment();
        Bundle args = new Bundle();
        args.putString("parentId", parentId);
        args.putBoolean("candoSelf", candoSelf);
        args.putBoolean("candoGroup", candoGroup);
        fragment.setArguments(args);
        return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This assumes the fragment was built through newInstance; getArguments() would be null
		// otherwise.
		parentId=getArguments().getString("parentId");
		candoSelf=getArguments().getBoolean("candoSelf");
		candoGroup=getArguments().getBoolean("candoGroup");
		
		View view=inflater.inflate(R.layout.fragment_pm2_ben_force_eval, container, false);
		listView=(StickyListHeadersListView) view.findViewById(R.id.listView);
		listView.setDividerHeight(0);
		listView.setSelector(R.color.transparent);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				Map item=(Map)listData.get(position);
				// The id is read with toString(), so a row with no "id" throws here. The other
				// fields use string concatenation, so a missing key becomes the text "null".
				String id=item.get("id").toString();
				String selfEvaluation=""+item.get("selfEvaluationLevel");
				String comEvaluation=""+item.get("comEvaluationLevel");
				String principal=""+item.get("principal");
				showFilterPopup(view,id,principal,selfEvaluation,comEvaluation);
				
			}
		});
		return view;
	}
	/**
	 * 显示条目操作菜单
	 */
	private void showFilterPopup(View v,final String id,final String principal, final String selfEvaluation,final String comEvaluation) {
		PopupMenu popup = new PopupMenu(getActivity(), v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.forceeval_itemmenu, popup.getMenu());

		popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// A single intent is filled in only by the case that matches the chosen item.
				Intent intent=new Intent();
				switch (item.getItemId()) {
				// The three photo cases differ only in photoType. All of them use request code 2.
				case R.id.photo1:
					// Without candoSelf a centred toast is shown. The method still returns true,
					// so the click counts as handled.
					if(!candoSelf){
						Toast toast=Toast.makeText(getActivity(), "您没有权限！", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						break;
					}
					intent.setClass(getActivity(), AddBenchEvalPhotoActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("photoType", "photo1");
					intent.putExtra("evalType", "1");//重点工作
					startActivityForResult(intent, 2);
					break;
				case R.id.photo2:
					if(!candoSelf){
						Toast toast=Toast.makeText(getActivity(), "您没有权限！", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						break;
					}
					intent.setClass(getActivity(), AddBenchEvalPhotoActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("photoType", "photo2");
					intent.putExtra("evalType", "1");//重点工作
					startActivityForResult(intent, 2);
					break;
				case R.id.photo3:
					if(!candoSelf){
						Toast toast=Toast.makeText(getActivity(), "您没有权限！", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						break;
					}
					intent.setClass(getActivity(), AddBenchEvalPhotoActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("photoType", "photo3");
					intent.putExtra("evalType", "1");//重点工作
					startActivityForResult(intent, 2);
					break;
				// The evaluation screen receives both permission flags along with the current
				// levels, and uses request code 1.
				case R.id.eval:
					if(!candoSelf&&!candoGroup){
						Toast toast= Toast.makeText(getActivity(), "您没有权限！", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						break;
					}
					intent.setClass(getActivity(), AddKeyEvalActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("principal", principal);
					intent.putExtra("selfEvaluation", selfEvaluation);
					intent.putExtra("comEvaluation", comEvaluation);
					intent.putExtra("candoSelf", candoSelf);
					intent.putExtra("candoGroup", candoGroup);
					startActivityForResult(intent, 1);
					break;

				// Unrecognised items return false so the click is left unhandled.
				default:
					return false;
				}
				return true;
			}
		});
		popup.show();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes are treated the same way: any OK result reloads the whole list from
		// the server.
		if(resultCode==Activity.RESULT_OK){
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The dialog and adapter must exist before loadData runs, and listView must already be
		// set, which onCreateView does first.
		alert=new HkDialogLoading(getActivity());
		adapter=new MyListAdapter(getActivity(), listData);
		listView.setAdapter(adapter);
		imageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();
		loadData();
		
	}
	/*查询数据
	 * 
	 */
	void loadData(){
		// The dialog is dismissed in both the success and error callbacks.
		alert.show();
		BaseStringRequest request = new BaseStringRequest(Method.POST,
				LoginData.getServerName() + "/padPm.do?method=getBenchmarkingEvalKey", new Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Clearing before adding replaces the rows instead of appending, and it keeps the
				// adapter's list reference valid.
				listData.clear();
				listData.addAll(Util.jsonToList(response));
				adapter.notifyDataSetChanged();
				alert.dismiss();
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the previous rows stay on screen and a message is shown.
				alert.dismiss();
				// Guards against the fragment being detached before the error arrives.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "数据加载失败！",
							Toast.LENGTH_LONG).show();
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Only parentId is posted, so no paging is used.
				Map<String, String> map = new HashMap<String, String>();
				map.put("parentId",parentId);
				return map;
			}
		};
		VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
		
	}
	
	/**
	 * Rows and headers both come from the same maps. Rows with equal "contentId" values share one
	 * sticky header.
	 */
	private class MyListAdapter extends BaseAdapter implements StickyListHeadersAdapter{
		private Context mContex;
		private List   mList;
		public MyListAdapter(Context context,List list) {
			super();
			this.mContex=context;
			this.mList=list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the row id.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The item is final so the photo click listeners below capture this row's map.
			final Map item=(Map) getItem(position);
			ViewHolder vh=null;
			// This is the view holder pattern. The placeholder image is set once per inflated view
			// rather than on every bind.
			if(convertView==null){
				convertView=View.inflate(mContex, R.layout.item_pm2_bench_eval_force, null);
				vh=new ViewHolder();
				vh.requirements=(TextView) convertView.findViewById(R.id.requirements);
				vh.evalResult=(TextView) convertView.findViewById(R.id.evalResult);
				vh.image1=(SquareNetWorkImageView) convertView.findViewById(R.id.image1);
				vh.image2=(SquareNetWorkImageView) convertView.findViewById(R.id.image2);
				vh.image3=(SquareNetWorkImageView) convertView.findViewById(R.id.image3);
				
				vh.image1Text=(TextView) convertView.findViewById(R.id.image1Text);
				vh.image2Text=(TextView) convertView.findViewById(R.id.image2Text);
				vh.image3Text=(TextView) convertView.findViewById(R.id.image3Text);
				
				vh.image1Container=convertView.findViewById(R.id.image1Container);
				vh.image2Container=convertView.findViewById(R.id.image2Container);
				vh.image3Container=convertView.findViewById(R.id.image3Container);
				
				vh.image1.setDefaultImageResId(R.drawable.ic_empty);
				vh.image2.setDefaultImageResId(R.drawable.ic_empty);
				vh.image3.setDefaultImageResId(R.drawable.ic_empty);
				
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder) convertView.getTag();
			}
			
			// Rows are numbered from 1, so position 0 shows as "1、" followed by the requirement
			// text.
			vh.requirements.setText((position+1)+"、"+item.get("requirements"));
			// Any missing key prints as "null" because of string concatenation.
			vh.evalResult.setText("负责人姓名:"+item.get("principal")+"  达标阶段:"+item.get("phase")+"  权值:"+item.get("weightValue")
					+"\n项目部自评:【等级:"+item.get("selfEvaluationLevel")
					+",分值:"+item.get("selfEvaluationScore")
					+"】\n公司评价:【等级:"+item.get("comEvaluationLevel")
					+",分值:"+item.get("comEvaluationScore")
					+",记录:"+item.get("comEvaluationRecord")
					+"】");
			
			// The container is hidden only when photo1 is exactly the empty string. A missing key
			// yields "null", which keeps the container visible. The thumbnail URL is the server
			// name followed by photo1ThumbnailUrl.
			if(!"".equals(""+item.get("photo1"))){
				vh.image1Container.setVisibility(View.VISIBLE);
				vh.image1Text.setText(""+item.get("photo1"));
				vh.image1.setImageUrl(LoginData.getServerName()+item.get("photo1ThumbnailUrl"), imageLoader);
			}else{
				// This must be set explicitly because a recycled view may still show the previous
				// row's photo.
				vh.image1Container.setVisibility(View.GONE);
			}
			
			if(!"".equals(""+item.get("photo2"))){
				vh.image2Container.setVisibility(View.VISIBLE);
				vh.image2Text.setText(""+item.get("photo2"));
				vh.image2.setImageUrl(LoginData.getServerName()+item.get("photo2ThumbnailUrl"), imageLoader);
			}else{
				vh.image2Container.setVisibility(View.GONE);
			}
			
			if(!"".equals(""+item.get("photo3"))){
				vh.image3Container.setVisibility(View.VISIBLE);
				vh.image3Text.setText(""+item.get("photo3"));
				vh.image3.setImageUrl(LoginData.getServerName()+item.get("photo3ThumbnailUrl"), imageLoader);
			}else{
				vh.image3Container.setVisibility(View.GONE);
			}
			
			// Listeners are reset on every bind so that a recycled view opens the current row's
			// photo. The viewer is passed the thumbnail path without the server-name prefix and is
			// told it is a network image.
			vh.image1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContex, PhotoCheckActivity.class);
					intent.putExtra("photoPath", ""+item.get("photo1ThumbnailUrl"));
					intent.putExtra("isNetworkImage", true);
					startActivity(intent);
				}
			});
			vh.image2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContex, PhotoCheckActivity.class);
					intent.putExtra("photoPath", ""+item.get("photo2ThumbnailUrl"));
					intent.putExtra("isNetworkImage", true);
					startActivity(intent);
					
				}
			});
			vh.image3.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContex, PhotoCheckActivity.class);
					intent.putExtra("photoPath", ""+item.get("photo3ThumbnailUrl"));
					intent.putExtra("isNetworkImage", true);
					startActivity(intent);
				}
			});
			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			Map item=(Map)getItem(position);
			HeaderViewHolder vh=null;
			if(convertView==null){
				vh=new HeaderViewHolder();
				convertView=View.inflate(mContex, R.layout.z_item_header, null);
				vh.text=(TextView) convertView.findViewById(R.id.text);
				convertView.setTag(vh);
			}else{
				vh=(HeaderViewHolder) convertView.getTag();
			}
			// The header shows the row's "content" text, so rows sharing a contentId are expected
			// to share this value.
			vh.text.setText(""+item.get("content"));
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// The contentId is parsed to a long, so "12" gives header id 12. A non-numeric or
			// missing value throws.
			return Long.parseLong(((Map)getItem(position)).get("contentId").toString());
		}
		
	}
	
	/**
	 * Caches the row subviews on the row view's tag so findViewById runs only once per inflation.
	 */
	private class ViewHolder{
		TextView requirements;
		TextView evalResult;
		SquareNetWorkImageView image1,image2,image3;
		TextView image1Text,image2Text,image3Text;
		View image1Container,image2Container,image3Container;
		
	}
	private class HeaderViewHolder{
		TextView text;
	}
	

}
