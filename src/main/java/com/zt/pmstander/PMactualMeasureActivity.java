/*
 * Shows a project's actual-measurement record heads in a paged list, with a company view
 * (checkType "0") and a project view ("1") that score rows differently. Each load posts start,
 * limit, projectId and checkType to the server on an AsyncTask thread and parses the JSON reply
 * into MeasureRecordHead objects in listTmp. On the UI thread those objects are then appended to
 * listData, the list the adapter reads. Scrolling to the footer after a full page fetches the next
 * page by advancing start. Adding a record needs a server-side permission, cached in canAdd once
 * granted, and each row's buttons open the add or check screens with that record's data.
 */
package com.zt.pmstander;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.CommonFunction;
import com.zt.data.LoginData;
import com.zt.data.MeasureRecordHead;

import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the list's scroll listener, so onScroll and onScrollStateChanged drive paging.
 */
public class PMactualMeasureActivity extends BaseActivity implements AbsListView.OnScrollListener{

    /**
     * Loading dialog shown while list data loads; each LoadDataAsyncTask dismisses it in
     * onPostExecute.
     */
    private HkDialogLoading alert;
    private ListViewAdapter mListViewAdapter;
    /**
     * Rows shown by the adapter. The same list object is handed to ListViewAdapter, so appending
     * here and then calling notifyDataSetChanged updates the view.
     */
    private List listData = new ArrayList();
    /**
     * Only the page most recently fetched by loadData, filled on the background thread and copied
     * into listData afterwards; its size also tells onScrollStateChanged whether another page may
     * exist.
     */
    private List listTmp = new ArrayList();
    private View listViewFooter;
    private ListView mLisView;
    /**
     * Offset of the next page sent to the server; advanced by limit per page and reset to 0 on
     * refresh or tab change.
     */
    private int start = 0;
    private int limit = 20;
    private int visibleLastIndex=0;   //最后的可视项索引
    private int visibleItemCount;     // 当前窗口可见项总数 
    private ProgressDialog progressDialog ;
    /**
     * Cached result of the server permission check. It starts false, so the first add attempt
     * always asks the server; once true, later add actions skip the check.
     */
    private boolean canAdd;
    private String projectId = "";
    private String projectName = "";
    private String checkItem = "";
    /**
     * Team names from the labor-manage request, sized to the reply; stays null until that request
     * succeeds.
     */
    private String[] laborManageArray;
    /**
     * Order matters: getCheckItemPosition returns the index into this array, which is passed on as
     * checkItemPosition.
     */
    private String[] checkArray = {"混凝土工程","砌体工程","抹灰工程"};
    /**
     * Sent with every list request and read in getView to choose the score formula; resetData
     * changes it before starting the new load.
     */
    private String checkType = "0";//0  company按钮    1  project按钮
    private TextView tip;
    private Button company;
    private Button project;

    /**
     * Prints at most two decimals and drops trailing zeros, so 87.456 becomes "87.46" and 90.0
     * becomes "90".
     */
    DecimalFormat formater = new DecimalFormat("#0.##");

    /**
     * Parses measureDate values in year-month-day form; any other shape throws ParseException
     * inside loadData.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pmstander_actualmeasure_activity);
        setProgressBarIndeterminateVisibility(false);
        alert = new HkDialogLoading(this);
        // The dialog stays up until the first LoadDataAsyncTask finishes.
        alert.show();
        init();
    }

    void init(){
        // The project id arrives under the extra "id", while the screens started from here receive
        // it as "projectId".
        projectId = getIntent().getStringExtra("id");
        projectName = getIntent().getStringExtra("projectName");
        this.setTitle(projectName + "实测实量");
        mLisView = (ListView)findViewById(R.id.pmstander_actualmeasure_listview);
        tip = (TextView)findViewById(R.id.tip);
        company = (Button)findViewById(R.id.company);
        project = (Button)findViewById(R.id.project);
        // Inflated without a parent and added before setAdapter, which older Android versions
        // require for footer views; it starts hidden and onScrollStateChanged toggles it.
        listViewFooter = LayoutInflater.from(this).inflate(R.layout.pull_refresh,null);
        mLisView.addFooterView(listViewFooter);
        listViewFooter.setVisibility(View.GONE);
        mListViewAdapter = new ListViewAdapter(this,listData);
        mLisView.setAdapter(mListViewAdapter);
        mLisView.setOnScrollListener(this);

        // The first load uses the initial checkType "0", the company view.
        LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
        loadDataAsyncTask.execute();

        GetLaborManageAsyncTask getLaborManageAsyncTask = new GetLaborManageAsyncTask();
        getLaborManageAsyncTask.execute("");

        // Row taps only show a hint; the real actions are on each row's add and check buttons.
        mLisView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adv, View view, int position, long id) {
                Toast toast = Toast.makeText(getApplicationContext(), "请选择列表右边的按钮进行操作", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

        company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // True whenever checkType is not "0", so tapping the already selected company
                // button does nothing.
                if(checkType.equals("1") || !checkType.equals("0")){
                    alert.show();
                    resetData(company, project,"0");
                    // Company scoring counts only the measured pass rate, matching the checkType
                    // "0" branch of the score in getView.
                    tip.setText("计分规则:实测分值=实测总点数合格率 x 100,不记观感分值"+"\n"+
                            "亮灯规则:高于目标分值为绿灯，介于最低分值～目标分值为黄灯，低于最低分值为红灯；"+
                            "目标分值:本项目策划值，最低分值:拟创标杆项目要求不低于85分，一般项目要求不低于75分。");
                }
            }
        });

        project.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same guard for the project tab: it reloads only when checkType is not already
                // "1".
                if(checkType.equals("0") || !checkType.equals("1")){
                    alert.show();
                    resetData(project, company,"1");
                    // Project scoring weights measured 80% and visual 20%, as getView computes for
                    // checkType "1".
                    tip.setText("计分规则:实测分值=实测分数占80% + 观感占20%"+"\n"+
                        "亮灯规则:高于目标分值为绿灯，介于最低分值～目标分值为黄灯，低于最低分值为红灯；"+
                        "目标分值:本项目策划值，最低分值:标杆项目要求85分，一般项目要求75分。");
                }
            }
        });



    }
    /**
     * Swaps the two buttons' styles, empties the list and restarts paging at offset 0 for the tab
     * given by mtype. notifyDataSetChanged runs before the load so the old rows vanish at once.
     */
    public void resetData(Button select, Button unselect,String mtype) {
        unselect.setBackgroundResource(R.drawable.x_button_normal);
        unselect.setTextColor(Color.parseColor("#33B5E5"));
        select.setBackgroundResource(R.drawable.x_button_select);
        select.setTextColor(Color.parseColor("#FFFFFF"));

        listData.clear();
        listTmp.clear();
        start = 0;
        limit = 20;
        mListViewAdapter.notifyDataSetChanged();
        LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
        // checkType must be set before execute so the background loadData sends the new tab's
        // value.
        this.checkType = mtype;
        loadDataAsyncTask.execute();
        alert.show();
    }

    /**
     * Maps a check item name to its index in checkArray; for example "砌体工程" gives 1. An unmatched
     * name falls back to 0, the same as the first entry.
     */
    int getCheckItemPosition(String checkItem){
        for(int i=0;i<this.checkArray.length;i++){
            if(checkItem.equals(this.checkArray[i])){
                return i;
            }
        }
        return 0;
    }

    /**
     * Runs on the LoadDataAsyncTask thread and fills only listTmp; the visible list changes later
     * in onPostExecute. Each JSON object in the reply becomes one MeasureRecordHead.
     */
    public void loadData() throws JSONException, ParseException {
        // Clearing first keeps listTmp to this page alone, which the paging check in
        // onScrollStateChanged relies on.
        listTmp.clear();
        String strReturn="";
        CommonFunction cf = new CommonFunction();
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("start", ((Integer)start).toString());
        map.put("limit", ((Integer) limit).toString());
        map.put("projectId", projectId);
        map.put("os", "android");
        map.put("checkType",this.checkType);
        // If post throws, strReturn stays empty and new JSONArray on an empty string throws
        // JSONException, so the task logs it and appends nothing.
        try {
            strReturn = cf.post(LoginData.getServerName() + "/pad.do?method=getActualMeasureList",map,LoginData.getLoginSessionId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the literal reply "failure" counts as a server error; any other text is parsed as a
        // JSON array.
        if(!strReturn.equals("failure")){
            //拿到服务端传送过来的值  放到json对象中
            JSONArray jsonArray= new JSONArray(strReturn);
            Boolean isInstrumentRight=false;
            Boolean isRunRight=false;
            Boolean isTeamRight=false;
            // A JSONException or ParseException partway through stops the loop, but the items
            // already added to listTmp are still appended and shown.
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObj=(JSONObject)jsonArray.get(i);
                String id=jsonObj.getString("id");
                String floorNo=jsonObj.getString("floorNo");
                String isProjectDeptStr = jsonObj.getString("isProjectDept");
                String measureDate=jsonObj.getString("measureDate");
                String buildingName=jsonObj.getString("buildingName");
                String checkItem=jsonObj.getString("checkItem");
                String checkMan=jsonObj.getString("checkMan");
                String checkName=jsonObj.getString("checkName");
                String targetScore=jsonObj.getString("targetScore");
                String actualScoreCompany=jsonObj.getString("actualScoreCompany");
                String isTeamRightStr=jsonObj.getString("isTeamRight");
                String isInstrumentRightStr=jsonObj.getString("isInstrumentRight");
                String isRunRightStr=jsonObj.getString("isRunRight");
                String light=jsonObj.getString("light");
                String senseScore=jsonObj.getString("senseScore");

                // Only values ending in "true" count, so "true" gives true while "false", "" or
                // "1" give false.
                isTeamRight = isTeamRightStr!=null&&isTeamRightStr.endsWith("true")?true:false;
                isInstrumentRight = isInstrumentRightStr!=null&&isInstrumentRightStr.endsWith("true")?true:false;
                isRunRight = isRunRightStr!=null&&isRunRightStr.endsWith("true")?true:false;

                MeasureRecordHead item = new MeasureRecordHead();
                item.setId(id);
                // Scores must parse as doubles; Double.valueOf throws an unchecked
                // NumberFormatException otherwise, which the task's catch blocks do not cover.
                item.setTargetScore(Double.valueOf(targetScore));
                item.setActualScoreCompany(Double.valueOf(actualScoreCompany));
                item.setSenseScore(Double.valueOf(senseScore));
                item.setCheckItem(checkItem);
                item.setCheckMan(checkMan);
                item.setCheckName(checkName);
                item.setBuildingName(buildingName);
                item.setFloorNo(floorNo);
                item.setMeasureDate(sdf.parse(measureDate));
                item.setLight(light);
                // parseBoolean accepts "true" in any letter case; any other value gives false.
                item.setIsProjectDept(Boolean.parseBoolean(isProjectDeptStr));
                item.setIsInstrumentRight(isInstrumentRight);
                item.setIsRunRight(isRunRight);
                item.setIsTeamRight(isTeamRight);
                // Every item gets this activity's projectId, not a value from the reply.
                item.setProjectId(projectId);
                listTmp.add(item);
            }
        }
    }


    /**
     * Records one past the last visible position; with 20 rows plus the footer and the list
     * scrolled to the end, first 12 and count 9 give 21.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        visibleLastIndex = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = mListViewAdapter.getCount(); //数据集最后一项的索引 
        int lastIndex = itemsLastIndex + 1;             //加上底部的loadMoreView项 

        // Loads the next page only when scrolling has stopped, the footer is in view
        // (visibleLastIndex equals rows plus one), the last fetch returned a full page and at
        // least one page is listed. For example, 20 rows, a 20-item listTmp and a visible footer
        // move start from 0 to 20 and fetch rows 20 to 39; a short final page of, say, 7 items
        // stops further loading.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && listTmp.size() == limit  && itemsLastIndex >= limit){
            //如果是自动加载,可以在这里放置异步加载数据的代码 
            start +=limit;
            listViewFooter.setVisibility(View.VISIBLE);
            alert.show();
            LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
            loadDataAsyncTask.execute("loadData");
            // execute returns at once, so the footer is hidden again while the page is still
            // loading; the loading dialog shows progress instead.
            listViewFooter.setVisibility(View.GONE);
        }else{
            listViewFooter.setVisibility(View.GONE);
        }

        // A touch scroll shows the footer until the next state change, where both branches above
        // hide it.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
            listViewFooter.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pmstander_projectcheck_list_problem_menu, menu);
        // setMenuIconVisible declares several reflection exceptions; each is only logged, and the
        // menu is still returned.
        CommonFunction function  = new CommonFunction();
        try {
            function.setMenuIconVisible(menu,true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_pm_projectcheck_list_problem_refresh: {
                // Refresh restarts at offset 0 but keeps checkType, so it reloads the current tab;
                // listTmp need not be cleared here because loadData clears it.
                start = 0;
                listData.clear();
                mListViewAdapter.notifyDataSetChanged();
                alert.show();
                LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
                loadDataAsyncTask.execute("");
                return true;
            }
            case R.id.menu_pm_projectcheck_list_problem_new: {
                // A cached true permission opens the header add screen directly; otherwise the
                // server is asked first, and CheckAddAsyncTask opens the screen on success.
                if(canAdd){
                    Intent intent = new Intent();
                    intent.putExtra("projectId",projectId);
                    intent.putExtra("projectName",projectName);
                    intent.setClass(PMactualMeasureActivity.this, PMactualMeasureHeaderAddActivity.class);
                    startActivity(intent);
                }else{
                    // progressDialog must exist before the task starts, since the task's
                    // onPostExecute dismisses it.
                    progressDialog = ProgressDialog.show(PMactualMeasureActivity.this, "正在检查权限...", "请稍等...", true, false);
                    CheckAddAsyncTask checkAddAsyncTask = new CheckAddAsyncTask();
                    checkAddAsyncTask.execute("");

                }

                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }

    }


    /**
     * Runs on the GetLaborManageAsyncTask thread and stores each element's teamName in
     * laborManageArray, in reply order. A failed request leaves strReturn empty, new JSONArray
     * throws, and the array keeps its old value.
     */
    public void getLaborManage() throws JSONException, ParseException {
        String strReturn="";
        CommonFunction cf = new CommonFunction();
        Map<String,String> map = new HashMap<String, String>();
        map.put("projectId",projectId);
        try {
            strReturn = cf.sendRequest(LoginData.getServerName() + "/pad.do?method=getLaborManageList",map,LoginData.getLoginSessionId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!strReturn.equals("failure")){
            //拿到服务端传送过来的值  放到json对象中
            JSONArray jsonArray= new JSONArray(strReturn);
            laborManageArray = new String[jsonArray.length()];
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObj=(JSONObject)jsonArray.get(i);
                String laborManageItem=jsonObj.getString("teamName");
                laborManageArray[i] = new String(laborManageItem);
            }
        }
    }

    /**
     * Asks the server whether this user may add records for the project, stores the answer in
     * canAdd and returns it. Boolean.valueOf is true only for "true" in any case. An exception
     * from sendRequest leaves strReturn empty, which new JSONObject rejects with JSONException, so
     * callers see the same failure as a "failure" reply.
     */
    public boolean checkAdd() throws JSONException, ParseException {

        String strReturn="";
        CommonFunction cf = new CommonFunction();
        Map<String,String> map = new HashMap<String, String>();
        map.put("projectId",projectId);
        try {
            strReturn = cf.sendRequest(LoginData.getServerName() + "/pad.do?method=checkPMactualMeasureAdd",map,LoginData.getLoginSessionId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!strReturn.equals("failure")){
            //拿到服务端传送过来的值  放到json对象中
            JSONObject jsonObject= new JSONObject(strReturn);
            // A missing canAdd gives false. A "failure" reply throws JSONException.
            canAdd = Boolean.valueOf(jsonObject.optString("canAdd"));
        }else{
            throw new JSONException("failure");
        }
        return canAdd;
    }

    /**
     * Permission check before adding detail under an existing record head. It expects four
     * arguments in this order: record head id, project id, check item position and check name. It
     * returns them with canAdd so onPostExecute can build the intent.
     */
    class CheckAddDetailAsyncTask extends AsyncTask<String,Integer,Map>
    {

        @Override
        protected Map doInBackground(String... arg0) {
            String measureRecordHeadId = arg0[0];
            String projectId = arg0[1];
            String checkItemPosition = arg0[2];
            String checkName = arg0[3];
            Map map = new HashMap();
            try {
                // The values go into the map only after checkAdd succeeds, so after a
                // JSONException the map is empty.
                canAdd = checkAdd();
                map.put("measureRecordHeadId",measureRecordHeadId);
                map.put("projectId",projectId);
                map.put("checkItemPosition",checkItemPosition);
                map.put("checkName",checkName);
                map.put("canAdd",canAdd);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map result)
        {
            progressDialog.dismiss();
            // For an empty map, result.get("canAdd")+"" yields "null", which Boolean.valueOf reads
            // as false.
            if(Boolean.valueOf(result.get("canAdd")+"")){
                Intent intent = new Intent();
                intent.putExtra("measureRecordHeadId",result.get("measureRecordHeadId").toString());
                intent.putExtra("projectId",result.get("projectId").toString());
                intent.putExtra("checkItemPosition",result.get("checkItemPosition").toString());
                intent.putExtra("checkName",result.get("checkName").toString());
                intent.setClass(PMactualMeasureActivity.this, PMactualMeasureAddActivity.class);
                startActivity(intent);
            }else{
                // A missing canAdd means the check itself failed, so the retry message is shown; a
                // false value means the user lacks the permission.
                Toast toast = Toast.makeText(getApplicationContext(), result.get("canAdd") == null ? "检查权限失败，请稍后重试" : "您没有该权限", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Permission check before creating a new record head. It returns null when checkAdd throws
     * JSONException, which includes a "failure" reply, and otherwise the canAdd field.
     */
    class CheckAddAsyncTask extends AsyncTask<String,Integer,Boolean>
    {

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                canAdd = checkAdd();
            } catch (JSONException e) {
                e.printStackTrace();
                // null, unlike false, lets onPostExecute tell a failed check from a denied one.
                return null;
            } catch (ParseException e) {
                // A ParseException falls through and returns the field's current value.
                e.printStackTrace();
            }
            return canAdd;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            progressDialog.dismiss();
            // Checking for null first avoids unboxing a failed result.
            if(result != null && result){
                Intent intent = new Intent();
                intent.putExtra("projectId",projectId);
                intent.putExtra("projectName",projectName);
                intent.setClass(PMactualMeasureActivity.this, PMactualMeasureHeaderAddActivity.class);
                startActivity(intent);
            }else{
                Toast toast = Toast.makeText(getApplicationContext(), result == null ? "检查权限失败，请稍后重试" : "您没有该权限", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Fetches team names in the background; the result is kept only in laborManageArray, and
     * nothing runs on completion.
     */
    class GetLaborManageAsyncTask extends AsyncTask<String,Integer,String>
    {
        @Override
        protected String doInBackground(String... arg0) {

            try {
                getLaborManage();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Loads one page. The execute argument is ignored, so callers pass "loadData", "" or nothing;
     * the start, limit and checkType fields at run time decide which page and tab are fetched.
     */
    class LoadDataAsyncTask extends AsyncTask<String,Integer,String>
    {
        @Override
        protected String doInBackground(String... arg0) {

            try {
                loadData();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Runs on the UI thread, so listData changes here rather than in doInBackground.
            // Appending keeps earlier pages, and an empty listTmp after a failure adds nothing.
            listData.addAll(listTmp);
            mListViewAdapter.notifyDataSetChanged();
            // Closes the dialog whether or not the load worked.
            alert.dismiss();
            super.onPostExecute(result);
        }
    }


    /**
     * Adapter over the shared listData; positions are indexes into that list, and item ids equal
     * positions.
     */
    public class ListViewAdapter extends BaseAdapter {

        private Context mContext;
        private List data;

        /**
         * This constructor leaves data null, so getCount and getItem need the two-argument
         * constructor.
         */
        public ListViewAdapter(Context context) {
            this.mContext = context;
        }
        public ListViewAdapter(Context context, List items)
        {
            mContext = context;
            this.data = items;
        }
        /**
         * Appends to the shared list; the caller must still call notifyDataSetChanged for the row
         * to appear.
         */
        public void addData(MeasureRecordHead item)
        {
            this.data.add(item);
        }
        public int getCount()
        {
            return data.size();
        }
        public Object getItem(int position)
        {
            return data.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Builds each row from scratch without reusing convertView. Each row shows the check name,
         * a light icon, a score line and the add and check buttons.
         */
        public View getView(final int position, View convertView, ViewGroup parent)
        {

            View view = View.inflate(PMactualMeasureActivity.this, R.layout.pmstander_actualmeasure_list_item, null);
            TextView tv=(TextView)view.findViewById(R.id.textViewMainListItem);
            TextView stv=(TextView)view.findViewById(R.id.textViewSubListItem);
            TextView check=(TextView)view.findViewById(R.id.check);
            TextView add=(TextView)view.findViewById(R.id.add);
            ImageView lightImg=(ImageView)view.findViewById(R.id.light);

            // Reads listData directly rather than data; both refer to the same list in this
            // activity.
            final MeasureRecordHead item = (MeasureRecordHead)listData.get(position);
            tv.setText(item.getCheckName());
            String checkMan = item.getCheckMan();
            String light = item.getLight();
            // Any value other than "0", "2" or "3" leaves the image the layout defines.
            if(light.equals("0")){
                lightImg.setImageResource(R.drawable.icon_light_red);
            }else if(light.equals("2")){
                lightImg.setImageResource(R.drawable.icon_light_yellow);
            }else if(light.equals("3")){
                lightImg.setImageResource(R.drawable.icon_light_green);
            }
            String scoreCompany = formater.format(item.getActualScoreCompany());
            String senseScore = formater.format(item.getSenseScore());
            // Weighted score: 80% measured plus 20% visual. For example, 90 and 80 give 72 + 16 =
            // 88, and formater prints it as "88". On the company tab only the measured score
            // counts.
            String score = formater.format(checkType.equals("0") ? item.getActualScoreCompany() : item.getActualScoreCompany() * 0.8 + item.getSenseScore() * 0.2);
            // Building name and floor number are joined with no separator between them.
            stv.setText("检查部位:" + item.getBuildingName() + item.getFloorNo() +"   得分:" + score +"    目标分值:" + item.getTargetScore() + "   实测得分:" + scoreCompany+ "   观感得分:" + senseScore  + "    检查人:" + checkMan);

            add.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The item is looked up again by position when the button is clicked.
                    final MeasureRecordHead item = (MeasureRecordHead)listData.get(position);
                    // With canAdd cached, this opens the detail add screen at once; otherwise
                    // CheckAddDetailAsyncTask checks on the server and opens it with the same four
                    // values.
                    if(canAdd){
                        Intent intent = new Intent();
                        intent.putExtra("measureRecordHeadId",item.getId());
                        intent.putExtra("projectId",projectId);
                        intent.putExtra("checkItemPosition",String.valueOf(getCheckItemPosition(item.getCheckItem())));
                        intent.putExtra("checkName",item.getCheckName());
                        intent.setClass(PMactualMeasureActivity.this, PMactualMeasureAddActivity.class);
                        startActivity(intent);
                    }else{
                        progressDialog = ProgressDialog.show(PMactualMeasureActivity.this, "正在检查权限...", "请稍等...", true, false);
                        CheckAddDetailAsyncTask checkAddDetailAsyncTask = new CheckAddDetailAsyncTask();
                        // The argument order must match the order in which CheckAddDetailAsyncTask
                        // reads arg0.
                        checkAddDetailAsyncTask.execute(item.getId(),projectId,String.valueOf(getCheckItemPosition(item.getCheckItem())),item.getCheckName());
                    }

                }
            });

            check.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final MeasureRecordHead item = (MeasureRecordHead)listData.get(position);
                    Intent intent = new Intent();
                    Bundle mBundle = new Bundle();
                    // The whole record head is passed as a Serializable extra, so
                    // MeasureRecordHead must implement Serializable.
                    mBundle.putSerializable("measureRecordHead", item);
                    intent.putExtras(mBundle);
                    intent.setClass(PMactualMeasureActivity.this, PMactualMeasureCheckActivity.class);
                    startActivity(intent);
                }
            });

            return view;
        }
    }

}
