/*
 * Lists the evaluation items for one parentId under sticky headers grouped by contentId, and lets
 * the user open an evaluation screen or a photo upload screen for an item. The permission flags
 * candoSelf and candoGroup come in through the arguments and decide which popup actions start an
 * activity and which only show a toast. Tapping a row opens the popup. Any screen that returns
 * RESULT_OK triggers loadData, which refills the shared listData in place and refreshes the
 * adapter. Each row shows up to three photo thumbnails through Volley's ImageLoader, and tapping a
 * thumbnail opens PhotoCheckActivity.
 */
package com.zt.pm2.benchmarking;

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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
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

public class ForceEvalFragment extends Fragment {

	/**
	 * The two flags decide which popup actions are allowed. They are stored in the arguments and
	 * read back in onCreateView.
	 */
	public static ForceEvalFragment newInstance(String parentId,
			boolean candoSelf, boolean candoGroup) {
		ForceEvalFragment f = new ForceEvalFragment();
		Bundle args = new Bundle();
		args.putString("parentId", parentId);
		args.putBoolean("candoSelf", candoSelf);
		args.putBoolean("candoGroup", candoGroup);
		f.setArguments(args);
		return f;
	}

	/**
	 * candoSelf allows the evaluation screen and all three photo uploads; candoGroup on its own
	 * allows only the evaluation screen.
	 */
	private boolean candoSelf;
	private boolean candoGroup;
	private List listData = new ArrayList();
	private MyListAdapter adapter;
	private StickyListHeadersListView listView;
	private HkDialogLoading alert;
	private String parentId;
    private ImageLoader imageLoader;//Volley的imageloader

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentId = getArguments().getString("parentId");
		candoSelf = getArguments().getBoolean("candoSelf");
		candoGroup = getArguments().getBoolean("candoGroup");

		View v = inflater.inflate(R.layout.fragment_pm2_ben_force_eval,
				container, false);
		listView = (StickyListHeadersListView) v.findViewById(R.id.listView);
		listView.setSelector(R.color.transparent);

		// The clicked position is used as an index into listData. The values are turned into text
		// by concatenation, so a null value becomes the text "null", whereas a missing "id" throws
		// on toString.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				Map item = (Map) listData.get(position);
				String id1 = item.get("id").toString();
				String selfEvaluation = "" + item.get("selfEvaluation");
				String comEvaluation = "" + item.get("comEvaluation");
				String principal = "" + item.get("principal");
				showFilterPopup(view, id1, principal,selfEvaluation, comEvaluation);
			}
		});
		return v;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		alert = new HkDialogLoading(getActivity());

		adapter = new MyListAdapter(getActivity(), listData);
		listView.setAdapter(adapter);
        // The image loader is set before loadData runs, and the list stays empty until the
        // response arrives, so getView never runs without it.
        imageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();
		loadData();
	}

	/**
	 * 条目弹出菜单：评价或上传照片
	 */
	private void showFilterPopup(View v, final String id,
			final String principal, final String selfEvaluation,
			final String comEvaluation) {

		// The popup is anchored to the row view that was tapped.
		PopupMenu popup = new PopupMenu(getActivity(), v);

		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.forceeval_itemmenu, popup.getMenu());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// A single Intent is created for each menu click, and the matching case fills in
				// its target and extras.
				Intent intent = new Intent();
				switch (item.getItemId()) {
				case R.id.eval:
					// The evaluation screen needs at least one of the two flags. Both flags are
					// passed along so the target screen receives the same permissions.
					if (!candoSelf && !candoGroup) {
						Toast toast = Toast.makeText(getActivity(), "您没有权限！",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						intent.setClass(getActivity(),
								AddForceEvalActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("principal", principal);
						intent.putExtra("selfEvaluation", selfEvaluation);
						intent.putExtra("comEvaluation", comEvaluation);

						intent.putExtra("candoSelf", candoSelf);
						intent.putExtra("candoGroup", candoGroup);
						// Request code 1 marks evaluation and 2 marks photo upload.
						// onActivityResult does not tell them apart and reloads on any RESULT_OK.
						startActivityForResult(intent, 1);
					}
					return true;
				// The three photo cases differ only in photoType ("photo1" to "photo3"); each
				// sends evalType "0" and needs candoSelf.
				case R.id.photo1:
					if (!candoSelf) {
						Toast toast = Toast.makeText(getActivity(), "您没有权限！",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						intent.setClass(getActivity(),
								AddBenchEvalPhotoActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("photoType", "photo1");
						intent.putExtra("evalType", "0");

						startActivityForResult(intent, 2);
					}
					return true;
				case R.id.photo2:
					if (!candoSelf) {
						Toast toast = Toast.makeText(getActivity(), "您没有权限！",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						intent.setClass(getActivity(),
								AddBenchEvalPhotoActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("photoType", "photo2");
						intent.putExtra("evalType", "0");

						startActivityForResult(intent, 2);
					}
					return true;
				case R.id.photo3:
					if (!candoSelf) {
						Toast toast = Toast.makeText(getActivity(), "您没有权限！",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						intent.setClass(getActivity(),
								AddBenchEvalPhotoActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("photoType", "photo3");
						intent.putExtra("evalType", "0");

						startActivityForResult(intent, 2);
					}
					return true;
				default:
					break;
				}
				// Menu items not handled above return false, so the click is not consumed.
				return false;
			}
		});

		popup.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled screen leaves the list as it is.
		if(resultCode == Activity.RESULT_OK){
			// The list is refetched whatever the request code, so an evaluation and a photo upload
			// both refresh it.
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 从服务器读取强制性指标评价列表
	 */
	void loadData() {
		alert.show();
		BaseStringRequest req = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName()
						+ "/padPm.do?method=getBenchmarkingEvalForce",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						listData.clear();
						// The response body is parsed directly as a JSON array of item maps.
						listData.addAll(Util.jsonToList(response));

						adapter.notifyDataSetChanged();
						alert.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						alert.dismiss();
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "数据加载失败！",
									Toast.LENGTH_LONG).show();
						}
					}
				}) {

			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("parentId", parentId);
				return map;
			};

		};
		VolleySingleton.getInstance(getActivity()).addToRequestQueue(req);
	}

	/**
	 * Maps -1, 0 and 1 to their label text, and any other integer yields an empty string. A null
	 * value or non-numeric text throws when parsed, so the server must always send an integer for
	 * both evaluation fields.
	 */
	private String swithResult(Object rel) {
		String result = "";
		switch (Integer.parseInt(rel.toString())) {
		case -1:
			result = "未评";
			break;
		case 0:
			result = "不符合";
			break;
		case 1:
			result = "符合";
			break;

		}
		return result;
	}

	private class MyListAdapter extends BaseAdapter implements
			StickyListHeadersAdapter {

		private Context mContex;
		private List mList;

		public MyListAdapter(Context context, List list) {
			mContex = context;
			mList = list;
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
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final Map item = (Map) getItem(position);
			if (convertView == null) {
				convertView = View.inflate(mContex,
						R.layout.item_pm2_bench_eval_force, null);
				holder = new ViewHolder();

				holder.requirements = (TextView) convertView
						.findViewById(R.id.requirements);
				holder.evalResult = (TextView) convertView
						.findViewById(R.id.evalResult);

				holder.image1 = (SquareNetWorkImageView) convertView
						.findViewById(R.id.image1);
				holder.image2 = (SquareNetWorkImageView) convertView
					.findViewById(R.id.image2);
				holder.image3 = (SquareNetWorkImageView) convertView
						.findViewById(R.id.image3);
				holder.image1Text = (TextView) convertView
						.findViewById(R.id.image1Text);
				holder.image2Text = (TextView) convertView
						.findViewById(R.id.image2Text);
				holder.image3Text = (TextView) convertView
						.findViewById(R.id.image3Text);
				holder.image1Container = convertView.findViewById(R.id.image1Container);
				holder.image2Container = convertView.findViewById(R.id.image2Container);
				holder.image3Container = convertView.findViewById(R.id.image3Container);

				holder.image1.setDefaultImageResId(R.drawable.ic_empty);
				holder.image2.setDefaultImageResId(R.drawable.ic_empty);
				holder.image3.setDefaultImageResId(R.drawable.ic_empty);

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			// Numbering starts at 1 and follows the list position, so items are numbered
			// continuously across header groups.
			holder.requirements.setText((position + 1) + "、"
					+ item.get("requirements"));

			holder.evalResult.setText("负责人姓名:" + item.get("principal")
					+ "  达标阶段:" + item.get("phase") + "\n项目部自评:【结果:"
					+ swithResult(item.get("selfEvaluation")) + "】"
					+ "\n公司评价:【结果:"
					+ swithResult(item.get("comEvaluation")) + ",记录:"
					+ item.get("comEvaluationRecord") + "】");

			// Only an empty string hides the photo. A missing key becomes "null" through
			// concatenation and still shows the container.
			if (!"".equals(""+item.get("photo1"))) {
				holder.image1Container.setVisibility(View.VISIBLE);
				holder.image1Text.setText("" + item.get("photo1"));
				// The thumbnail address is built by prefixing the server name to the relative
				// "photoNThumbnailUrl" value.
				holder.image1.setImageUrl(LoginData.getServerName()+ item.get("photo1ThumbnailUrl"), imageLoader);
			}else{
				// Views are recycled, so the container must be hidden explicitly, or it would keep
				// the visibility of the previous row shown in it.
				holder.image1Container.setVisibility(View.GONE);
			}

			if (!"".equals(""+item.get("photo2"))) {
				holder.image2Container.setVisibility(View.VISIBLE);
				holder.image2Text.setText(""+item.get("photo2"));
				holder.image2.setImageUrl(LoginData.getServerName()+ item.get("photo2ThumbnailUrl"), imageLoader);
			}else{
				holder.image2Container.setVisibility(View.GONE);
			}
			if (!"".equals(""+item.get("photo3"))) {
				holder.image3Container.setVisibility(View.VISIBLE);
				holder.image3Text.setText(""+item.get("photo3"));
				holder.image3.setImageUrl(LoginData.getServerName()+ item.get("photo3ThumbnailUrl"), imageLoader);
			}else{
				holder.image3Container.setVisibility(View.GONE);
			}

			// The listeners are set again on every bind so that they capture this row's item
			// rather than the one the recycled view last showed. The value passed as photoPath is
			// the relative thumbnail value, without the server prefix used above.
			holder.image1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContex,PhotoCheckActivity.class);
					intent.putExtra("photoPath", ""+item.get("photo1ThumbnailUrl"));
					intent.putExtra("isNetworkImage", true);
					startActivity(intent);
				}
			});
			holder.image2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContex,PhotoCheckActivity.class);
					intent.putExtra("photoPath", ""+item.get("photo2ThumbnailUrl"));
					intent.putExtra("isNetworkImage", true);
					startActivity(intent);
				}
			});
			holder.image3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContex,PhotoCheckActivity.class);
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
			HeaderViewHolder holder;
			final Map item = (Map) this.getItem(position);
			if (convertView == null) {
				holder = new HeaderViewHolder();
				convertView = View.inflate(mContex, R.layout.z_item_header, null);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else
				holder = (HeaderViewHolder) convertView.getTag();
			holder.text
					.setText(item.get("content") + "");

			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			final Map item = (Map) this.getItem(position);
			// The header id is the item's numeric contentId. Rows with the same contentId must be
			// adjacent in the server's order to appear under a single header, and a missing or
			// non-numeric value throws.
			long group = Long.parseLong(item.get("contentId").toString());
			return group;
		}

	}

	private class HeaderViewHolder {
		TextView text;
	}
    /**
     * Stored as the row view's tag so that recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {

        TextView requirements;

        TextView evalResult;

        SquareNetWorkImageView image1;

		TextView image1Text;
		TextView image2Text;
		TextView image3Text;

        SquareNetWorkImageView image2;

        SquareNetWorkImageView image3;
		/**
		 * The containers wrap each thumbnail and its caption so getView can show or hide them
		 * together.
		 */
		View image1Container,image2Container,image3Container;

    }
}
