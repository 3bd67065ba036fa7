/*
 * Loads whether the user may edit one project's measures, then fills a four-page tabbed pager. The
 * pages are created with the parent id, a 1-based measure type and that permission flag. onCreate
 * reads the intent extras and binds the views before loadPermission runs, because both request
 * callbacks use them. The adapter is attached only once the request ends, on success or on error,
 * so canAdd is already settled before any page fragment is built.
 */
package com.zt.pm2x.measure;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseFragmentActivity;
import com.zt.base.BaseStringRequest;
import com.zt.base.Util;
import com.zt.base.VolleySingleton;
import com.zt.base.tab.SlidingTabLayout;
import com.zt.data.LoginData;

import java.util.HashMap;
import java.util.Map;

public class CompanyMeasureDetailActivity extends BaseFragmentActivity {

    SlidingTabLayout tab;
    ViewPager viewPager;
    String parentId;
    String projectId;
    HkDialogLoading alert;

    /**
     * Read by getItem as each page is created; pages built after the request keep the value they
     * were given, since the flag is passed into their arguments.
     */
    boolean canAdd = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm2x_company_measure_detail);
        alert = new HkDialogLoading(this);
        // Either extra may be null if the starting intent lacks it; projectId is sent as the
        // request's only form field and parentId goes to every page.
        parentId = getIntent().getStringExtra("parentId");
        projectId = getIntent().getStringExtra("projectId");
        tab = (SlidingTabLayout) findViewById(R.id.tab);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Must come after the findViewById calls, since both callbacks set the adapter on
        // viewPager and link it to tab.
        loadPermission();
    }

    /**
     * Posts projectId to checkPermission. On success it reads canAdd and only then attaches the
     * adapter. On error it closes the dialog, tells the user, and attaches the adapter with canAdd false.
     */
    public void loadPermission(){
        alert.show();
        BaseStringRequest request = new BaseStringRequest(
                Request.Method.POST,
                LoginData.getServerName()+"/padPm2X.do?method=checkPermission",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        alert.dismiss();
                        Map map = Util.getMapForJson(response);
                        // Concatenating with "" turns a missing key into the text "null", which
                        // parses to false; only a value whose text is "true", in any case, grants
                        // editing.
                        canAdd = Boolean.parseBoolean(""+map.get("perUpdate"));
                        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
                        tab.setViewPager(viewPager);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        alert.dismiss();
                        Toast.makeText(CompanyMeasureDetailActivity.this, "权限加载失败", Toast.LENGTH_SHORT).show();
                        canAdd = false;
                        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
                        tab.setViewPager(viewPager);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("projectId", projectId);
                return map;
            }
        };
        // Volley runs the request off the main thread and delivers the listener callbacks on the
        // main thread, so the callbacks may touch the views.
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * The length of this array sets the page count and the tab labels.
         */
        String[] titles = new String[]{"混凝土","砌体","抹灰","观感"};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 2 give CompanyMeasureFragment with types 1 to 3; position 3 gives
            // CompanySenseFragment with type 4. FragmentPagerAdapter calls this only when it holds
            // no fragment for that position yet.
            return position == 3 ?
                    CompanySenseFragment.newInstant(parentId,position+1,canAdd) :
                    CompanyMeasureFragment.newInstant(parentId,position+1,canAdd);
        }
    }
}
