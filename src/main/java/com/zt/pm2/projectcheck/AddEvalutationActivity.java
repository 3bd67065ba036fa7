/*
 * Shows the project-check evaluation items as a row of tabs, one page per entry that the server
 * returns. loadTitle fetches the entry list, builds one MyFragment per entry and attaches the
 * pager adapter. Each fragment then posts its own parentId and postName to load grouped check
 * items into a list. When the "cando" extra is true, each item row has a button that opens a popup
 * menu. The chosen option either saves a fraction of the item's configured score or marks the item
 * as missing. After the server accepts the change, the fragment updates that row's map in place
 * and refreshes the list.
 */
package com.zt.pm2.projectcheck;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddEvalutationActivity extends BaseFragmentActivity {
    HkDialogLoading alert;
    SlidingTabLayout tab;
    ViewPager viewPager;
    /**
     * Stays null until loadTitle's response arrives. MyPagerAdapter reads it for the page count
     * and titles, so the adapter must not be attached before this field is set.
     */
    List titleList;
    /**
     * Kept index-aligned with titleList: fragment i is built from titleList entry i, and
     * MyPagerAdapter.getItem relies on that pairing.
     */
    List<MyFragment> fragmentList;
    private String parentId;
    /**
     * Read from the intent and defaults to false when the extra is absent. Each fragment gets a
     * copy to decide whether item rows show the scoring button.
     */
    private boolean cando;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm2_check_addevalutation);
        init();
    }

    void init() {
        // The extras are read before loadTitle runs, because its response callback passes parentId
        // and cando into every fragment it creates.
        parentId = getIntent().getStringExtra("parentId");
        cando = getIntent().getBooleanExtra("cando", false);
        alert = new HkDialogLoading(this);
        tab = (SlidingTabLayout) findViewById(R.id.tab);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        fragmentList = new ArrayList<>();
        loadTitle();
    }

    void loadTitle() {
        // This request overrides no getParams, so it posts without form parameters. The response
        // is turned into a list of maps by Util.jsonToList.
        BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=getPMCareerJSONArrayList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                titleList = Util.jsonToList(response);
                for (int i = 0; i < titleList.size(); i++) {
                    Map map = (Map) titleList.get(i);
                    // Every entry must carry a "name" value, since toString() on a missing name
                    // throws. The name becomes the fragment's postName and also its tab title.
                    MyFragment sf = MyFragment.getInstance(parentId, map.get("name").toString(), cando);
                    fragmentList.add(sf);
                }
                // The adapter is created only once both lists are filled. On a failed request this
                // line never runs, so the pager stays empty and only the toast appears.
                viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
                tab.setViewPager(viewPager);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AddEvalutationActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Must be created through getInstance, because onCreate reads parentId, postName and cando
     * from the arguments bundle, which a bare constructor would leave unset.
     */
    public static class MyFragment extends ListFragment {
        boolean cando;

        public static MyFragment getInstance(String parentId, String postName, boolean cando) {
            MyFragment sf = new MyFragment();
            Bundle bundle = new Bundle();
            bundle.putString("parentId", parentId);
            bundle.putString("postName", postName);
            bundle.putBoolean("cando", cando);
            sf.setArguments(bundle);
            return sf;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The list request starts in onCreate, before the list view exists. setListAdapter is
            // only called later, from the response callback.
            cando = getArguments().getBoolean("cando");
            loadListData(getArguments().getString("parentId"), getArguments().getString("postName"));
        }

        void loadListData(final String parentId, final String postName) {
            BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=getProjectEval2", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Groups the response by its "checkItem" value. Maps that carry a "group" key
                    // become headers, which MyAdapter renders differently from item rows.
                    List list = Util.createGroupList(response, "checkItem");
                    MyAdapter adapter = new MyAdapter(getActivity(), list);
                    setListAdapter(adapter);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "检查项加载失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("parentId", parentId);
                    params.put("postName", postName);
                    return params;
                }
            };
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
        }

        /**
         * Renders two row kinds from the same list of maps: view type 0 for group headers and view
         * type 1 for check items.
         */
        class MyAdapter extends BaseAdapter {
            private List mList;
            private Context mContext;

            public MyAdapter(Context context, List list) {
                mContext = context;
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

            @Override
            public int getViewTypeCount() {
                // Reporting two types makes the list recycle a row only into a row of the same
                // type. That keeps the HeaderHolder and ViewHolder tag casts in getView matched.
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                Map map = (Map) getItem(position);
                // A map with no "group" value is an item row (type 1). Any map with a group value
                // is a header (type 0).
                if (map.get("group") == null) {
                    return 1;
                }
                return 0;
            }

            @Override
            public boolean isEnabled(int position) {
                Map map = (Map) getItem(position);
                // Headers return false here, so only item rows respond to selection; headers are
                // shown but cannot be selected.
                if (map.get("group") == null) {
                    return true;
                }
                return false;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final Map item = (Map) getItem(position);
                final String s = item.get("id") + "";
                int type = getItemViewType(position);
                switch (type) {
                    case 0:
                        HeaderHolder headerHolder;
                        if (convertView == null) {
                            convertView = View.inflate(mContext, R.layout.z_base_header1, null);
                            headerHolder = new HeaderHolder();
                            headerHolder.title = (TextView) convertView.findViewById(R.id.title);
                            convertView.setTag(headerHolder);
                        } else {
                            headerHolder = (HeaderHolder) convertView.getTag();
                        }
                        headerHolder.title.setText(item.get("group") + "");
                        break;
                    case 1:
                        ViewHolder viewHolder;
                        if (convertView == null) {
                            convertView = View.inflate(mContext, R.layout.item_pm2_check_evalutation, null);
                            viewHolder = new ViewHolder();
                            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                            viewHolder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
                            viewHolder.button = (TextView) convertView.findViewById(R.id.button);
                            convertView.setTag(viewHolder);
                        } else {
                            viewHolder = (ViewHolder) convertView.getTag();
                        }
                        viewHolder.title.setText(item.get("checkContent") + "");
                        // For example, configScore 10, actualScore 8 and missItem "false" give the
                        // text 分值, 得分 and 缺项:否, with the numbers formatted by Util.formatNum. Any
                        // missItem other than the string "false", including a missing value that
                        // prints as "null", shows 是.
                        viewHolder.subTitle.setText("分值:" + Util.formatNum(item.get("configScore")) + "   得分:" + Util.formatNum(item.get("actualScore")) + "   缺项:" + ("false".equals(item.get("missItem") + "") ? "否" : "是"));
                        // Both visibility and the click listener are set on every bind, because a
                        // recycled row may last have held an item whose button state or target
                        // differed.
                        if (cando) {
                            viewHolder.button.setVisibility(View.VISIBLE);
                            viewHolder.button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The listener captures this bind's item map, so the popup and
                                    // any later save act on the map of the row that was tapped.
                                    MyFragment.this.showFilterPopup(v, item);
                                }
                            });
                        } else {
                            viewHolder.button.setVisibility(View.GONE);
                        }
                        break;
                }
                return convertView;
            }
        }

        /** 设为正常分值 */
        void setScore(final Map item, final String value) {
            // The row's map changes only inside the success callback. On an error the displayed
            // scores stay as they were and only a toast appears.
            BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=updateProjectEval2Normal", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    item.put("actualScore", value);
                    // Clears the missing flag so the row switches back to 缺项:否 together with the
                    // new score.
                    item.put("missItem", "false");
                    ((MyAdapter) getListAdapter()).notifyDataSetChanged();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "打分保存失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // Volley calls getParams when it builds the request body, reading this
                    // fragment's arguments and the captured item and value.
                    params.put("parentId", getArguments().getString("parentId"));
                    params.put("id", item.get("id") + "");
                    params.put("postName", getArguments().getString("postName"));
                    params.put("field", "actualScore");
                    params.put("value", value);
                    return params;
                }
            };
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
        }

        /**
         * Marks an item as missing. It sends status "1" and, on success, sets the local
         * actualScore to "0" and missItem to "true" so the row shows 得分 0 and 缺项:是.
         */
        void setDefault(final Map item) {
            BaseStringRequest request = new BaseStringRequest(Request.Method.POST, LoginData.getServerName() + "/padPm.do?method=updateMissItemNormal", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    item.put("missItem", "true");
                    // The score is stored as the string "0", matching how setScore stores values,
                    // before the list is refreshed.
                    item.put("actualScore", "0");
                    ((MyAdapter) getListAdapter()).notifyDataSetChanged();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "设为缺项失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("parentId", getArguments().getString("parentId"));
                    params.put("id", item.get("id") + "");
                    params.put("postName", getArguments().getString("postName"));
                    params.put("status", "1");
                    return params;
                }
            };
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
        }

        class HeaderHolder {
            TextView title;
        }

        class ViewHolder {
            TextView title;
            TextView subTitle;
            TextView button;
        }

        final void showFilterPopup(View v, final Map item) {
            PopupMenu popup = new PopupMenu(getActivity(), v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.pm2_check_eval_itemmenu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Stays 0.0f when the clicked id matches no case, which then saves a score of
                    // zero rather than marking the item missing.
                    float power = 0.0f;
                    switch (menuItem.getItemId()) {
                        case R.id.a:
                            power = 1.0f;
                            break;
                        case R.id.a1:
                            power = 0.9f;
                            break;
                        case R.id.b:
                            power = 0.8f;
                            break;
                        case R.id.b1:
                            power = 0.7f;
                            break;
                        case R.id.c:
                            power = 0.6f;
                            break;
                        case R.id.c1:
                            power = 0.5f;
                            break;
                        case R.id.d:
                            power = 0.4f;
                            break;
                        case R.id.d1:
                            power = 0.2f;
                            break;
                        case R.id.e:
                            power = 0.0f;
                            break;
                        case R.id.n:
                            // -1 is a flag value, never a multiplier. The check below routes it to
                            // setDefault.
                            power = -1f;
                            break;
                    }
                    // -1 表示设为缺项，其余按分值比例打分
                    if (power == -1f) {
                        setDefault(item);
                    } else {
                        // configScore must parse as a float; a missing value prints as "null", and
                        // Float.parseFloat then throws. For example, configScore 10 with option b
                        // (0.8) sends "8.0".
                        float score = Float.parseFloat(item.get("configScore") + "");
                        setScore(item, score * power + "");
                    }
                    // Returning true tells PopupMenu the click was handled here.
                    return true;
                }
            });
            popup.show();
        }
    }

    /**
     * FragmentPagerAdapter keeps each page's fragment in the FragmentManager once it exists.
     * getItem hands back the instance already built in loadTitle instead of creating a new one.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titleList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Map map = (Map) titleList.get(position);
            // Uses the same "name" value that became the page fragment's postName, so each tab
            // label matches the data its page loads.
            return map.get("name") + "";
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }
    }
}
