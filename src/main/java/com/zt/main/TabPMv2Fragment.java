/*
 * Shows a progress bar until setup finishes. Each time the fragment becomes visible, it posts a
 * login request for the stored user id, saves the returned session id, and then asks the server
 * for the user's organization. The organization reply decides which child fragment fills
 * id_content. Ids containing ZTJS05 get PM2OrgFragment5, those containing ZTJS00 get
 * PM2GroupFragment, and any other id gets PM2OrgFragmentOther with that id and a display name.
 */
package com.zt.main;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zt.App;
import com.zt.R;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TabPMv2Fragment extends Fragment {
	
	private ProgressBar progressBar;
	
	public static TabPMv2Fragment newInstance() {
		TabPMv2Fragment fragment = new TabPMv2Fragment();
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_pm2_main, null);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		
		return rootView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	/**
	 * 解决 ViewPager 中 Fragment 中 HTTP 请求的时机问题。 Fragment 不可见时不发送请求，仅在可见时才发送请求。
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// A request goes out on every change to visible, not only the first, so returning to this
		// page repeats the login and the organization load.
		if (isVisibleToUser) {
			BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
					LoginData.getServerName() + "/orghr.do?method=userLoginForAPP&userId=" + LoginData.getUserId(),
					new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					JSONObject jsonObj = null;
					String sessionId = "";
					try {
						jsonObj = new JSONObject(response);
					} catch (JSONException e1) {
						e1.printStackTrace();
						// If the reply is not JSON, the chain stops here and loadPermission never
						// runs, so the progress bar stays shown.
						return;
					}
					try {
						sessionId = jsonObj.getString("sessionId");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A reply without sessionId still continues, storing the empty string.
					LoginData.setLoginSessionId(sessionId);
					loadPermission();
				}
			}, null);

			// The pager may call this before the fragment is attached (when this is its first
			// page), so the queue is had from the application.
			VolleySingleton.getInstance(App.getContext()).addToRequestQueue(request);
		}
	}

	void loadPermission() {
		BaseStringRequest request = new BaseStringRequest(Request.Method.POST,
				LoginData.getServerName() + "/padPm.do?method=getUserOrgNew",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressBar.setVisibility(View.GONE);

						Map item = Util.getMapForJson(response);
						String orgId = item.get("orgId").toString();
						String orgName = item.get("orgName").toString();

						// The two resource arrays are parallel: a match at index i in orgId
						// replaces the server's orgName with the local name at the same index;
						// with no match, the server's name is kept.
						String[] orgNameArray = getResources().getStringArray(R.array.orgName);
						String[] orgIdArray = getResources().getStringArray(R.array.orgId);

						for (int i = 0; i < orgIdArray.length; i++) {
							if (orgIdArray[i].equals(orgId)) {
								orgName = orgNameArray[i];
								break;
							}
						}

						FragmentManager fm = getChildFragmentManager();
						FragmentTransaction transaction = fm.beginTransaction();
						Fragment fragment;
						// ZTJS05 is tested first, so an id containing both substrings gets
						// PM2OrgFragment5.
						if (orgId.contains("ZTJS05")) {
							fragment = PM2OrgFragment5.newInstance();
						} else if (orgId.contains("ZTJS00")) {
							fragment = PM2GroupFragment.newInstance();
						} else {
							fragment = PM2OrgFragmentOther.newInstance(orgName, orgId);
						}
						// replace removes any child added on an earlier visit, so repeated
						// visibility does not stack fragments.
						transaction.replace(R.id.id_content, fragment);
						transaction.commit();
					}
				}, null);

		Context context = getContext();
		VolleySingleton.getInstance(context).addToRequestQueue(request);
	}
}
