/*
 * Shows one team's record, received as fifteen string extras, as a single-row list whose text
 * lists every field, and lets the user open one of two detail screens from that row. onCreate sets
 * the layout and finds the list view before init runs. init then reads the extras, copies them
 * into the activity's fields and into one map, and binds the adapter to the list. theClick later
 * reads those same fields and forwards all fifteen values unchanged to the chosen detail screen. A
 * Volley queue is created in init; requests tagged with this activity are cancelled in onStop, and
 * the queue is stopped in onDestroy.
 */
package com.zt.pmstander.measuredteamrank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zt.HkDialogLoading;
import com.zt.R;
import com.zt.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class DetailedInforActivity extends BaseActivity {
  
  /**
   * Backs the adapter; init adds exactly one map to it, so the list shows a single row.
   */
  private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
  private ListAdapter mAdapter;
  private RequestQueue mRequestQueue;
  private ListView listView;
  private HkDialogLoading alert;
 
  //获取参数信息
  private String  orgName = "";
  /**
   * These start as empty strings, but init overwrites each with getStringExtra, which returns null
   * for a missing key. After init any of them may therefore be null, and theClick forwards it as
   * null.
   */
  private String  projectName = "";
  private String  laborManageName = "";
  private String  checkItem = "";
  private String  teamLeader = "";
  private String  identityNumber = "";
  private String  telphone = "";
  private String  dutyMan  = "";
  private String  workScope = "";
  private String  actualScoreCompany = "";
  private String  senseScoreCompany = "";
  private String  countCompany = "";
  private String  actualScoreProject = "";
  private String  senseScoreProject = "";
  private String  countProject = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    
    super.onCreate(savedInstanceState);
    // The layout must be set before findViewById, and listView must be non-null before init calls
    // setAdapter on it, so these three steps keep this order.
    setContentView(R.layout.pmstander_measuredteamrank_detail); 
    listView = (ListView) this.findViewById(R.id.detaillist);
    init();
  }

  //通过Click事件来进行判断
  public void theClick(View v) {
    
    // Only the two label views in the row are handled; a view with any other id falls through the
    // switch and nothing is started.
    switch(v.getId()){
      case R.id.textViewone:
        // Company-check branch: it sends all fifteen fields under the same keys init read them
        // from, so the target screen can read them back by those names.
        Intent intent = new Intent(this,OneDetailedInforActivity.class);
        intent.putExtra("orgName", orgName);
        intent.putExtra("projectName", projectName);
        intent.putExtra("laborManageName", laborManageName);
        intent.putExtra("checkItem", checkItem);
        intent.putExtra("teamLeader", teamLeader);
        intent.putExtra("identityNumber", identityNumber);
        intent.putExtra("telphone", telphone);
        intent.putExtra("dutyMan", dutyMan);
        intent.putExtra("workScope", workScope);
        intent.putExtra("actualScoreCompany", actualScoreCompany);
        intent.putExtra("senseScoreCompany", senseScoreCompany);
        intent.putExtra("countCompany", countCompany);
        intent.putExtra("actualScoreProject", actualScoreProject);
        intent.putExtra("senseScoreProject", senseScoreProject);
        intent.putExtra("countProject", countProject);
        startActivity(intent);
        break;
      case R.id.textViewtwo:
        // Project-check branch: the extras are identical and only the target activity differs.
        Intent intenttwo = new Intent(this,TwoDetailedInforActivity.class);
        intenttwo.putExtra("orgName", orgName);
        intenttwo.putExtra("projectName", projectName);
        intenttwo.putExtra("laborManageName", laborManageName);
        intenttwo.putExtra("checkItem", checkItem);
        intenttwo.putExtra("teamLeader", teamLeader);
        intenttwo.putExtra("identityNumber", identityNumber);
        intenttwo.putExtra("telphone", telphone);
        intenttwo.putExtra("dutyMan", dutyMan);
        intenttwo.putExtra("workScope", workScope);
        intenttwo.putExtra("actualScoreCompany", actualScoreCompany);
        intenttwo.putExtra("senseScoreCompany", senseScoreCompany);
        intenttwo.putExtra("countCompany", countCompany);
        intenttwo.putExtra("actualScoreProject", actualScoreProject);
        intenttwo.putExtra("senseScoreProject", senseScoreProject);
        intenttwo.putExtra("countProject", countProject);
        startActivity(intenttwo); 
        break;
    }
  }
 
  //自定义适配器
  private class ListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Holds the list passed in rather than a copy, so rows added to listData are seen by getCount
     * and getView.
     */
    private List data;
   
    
    public ListAdapter(List data, Context mContext) {
        this.data = data;
        this.mContext = mContext;
    }
    
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      
      // Each element is a map keyed by the extra names.
      final Map item = (Map) data.get(position);
      ViewHolder viewHolder;
      // A row view is inflated only when no recycled view is offered; its three TextViews are
      // looked up once and cached in the tag, so reuse skips findViewById.
      if (convertView == null) {
          convertView = View.inflate(mContext,R.layout.pmstander_measuredteamrank_detailitem, null);
          viewHolder = new ViewHolder();
          viewHolder.textViewSubListItem = (TextView) convertView.findViewById(R.id.textViewSubListItem);
          viewHolder.textViewone = (TextView) convertView.findViewById(R.id.textViewone);
          viewHolder.textViewtwo = (TextView) convertView.findViewById(R.id.textViewtwo);
          convertView.setTag(viewHolder);
      } else {
          viewHolder = (ViewHolder) convertView.getTag();
      }
      // Builds fifteen numbered lines, one per map key. A null value is concatenated as the text
      // "null", so a missing teamLeader extra gives "5、\t班组长:\t\tnull".
      viewHolder.textViewSubListItem.setText("1、\t区域公司:\t\t"+item.get("orgName")+
                                        "\n2、\t项目名称:\t\t"+item.get("projectName")+
                                        "\n3、\t班组名称:\t\t"+item.get("laborManageName")+
                                        "\n4、\t检查项目:\t\t"+item.get("checkItem")+
                                        "\n5、\t班组长:\t\t"+item.get("teamLeader")+
                                        "\n6、\t身份证号码:\t\t"+item.get("identityNumber")+
                                        "\n7、\t联系方式:\t\t"+item.get("telphone")+
                                        "\n8、\t现场负责:\t\t"+item.get("dutyMan")+
                                        "\n9、\t承包范围:\t\t"+item.get("workScope")+
                                        "\n10、\t公司抽测实测平均分: "+item.get("actualScoreCompany")+"\t(不含观感)"+
                                        "\n11、\t公司抽测综合平均分: "+item.get("senseScoreCompany")+"\t(包含观感)"+
                                        "\n12、\t公司抽测次数:\t\t"+item.get("countCompany")+
                                        "\n13、\t项目自测实测平均分: "+item.get("actualScoreProject")+"\t(不含观感)"+
                                        "\n14、\t项目自测综合平均分: "+item.get("senseScoreProject")+"\t(包含观感)"+
                                        "\n15、\t项目自测次数:\t\t"+item.get("countProject"));
      // Fixed labels; these are the views whose ids theClick switches on.
      viewHolder.textViewone.setText("公司抽测详细数据\t>>");
      viewHolder.textViewtwo.setText("项目自测详细数据\t>>");
      return convertView;
    }
  }

  private class ViewHolder {
    
    TextView textViewSubListItem;
    TextView textViewone;
    TextView textViewtwo;
  }

  /**
   * Must run after listView is assigned in onCreate.
   */
  void init() {
    
    mRequestQueue = Volley.newRequestQueue(this);
    alert = new HkDialogLoading(this);
    Intent intent = this.getIntent();
    
    //获取传递的参数信息
    String t = intent.getStringExtra("teamLeader");
    // The title is the team leader name plus a fixed suffix; with no teamLeader extra it reads
    // "null班组".
    this.setTitle(t+"班组");
    orgName= intent.getStringExtra("orgName");
    projectName = intent.getStringExtra("projectName");
    laborManageName = intent.getStringExtra("laborManageName");
    checkItem = intent.getStringExtra("checkItem");
    teamLeader = intent.getStringExtra("teamLeader");
    identityNumber = intent.getStringExtra("identityNumber");
    telphone = intent.getStringExtra("telphone");
    dutyMan = intent.getStringExtra("dutyMan");
    workScope = intent.getStringExtra("workScope");
    actualScoreCompany = intent.getStringExtra("actualScoreCompany");
    senseScoreCompany = intent.getStringExtra("senseScoreCompany");
    countCompany = intent.getStringExtra("countCompany");
    actualScoreProject = intent.getStringExtra("actualScoreProject");
    senseScoreProject = intent.getStringExtra("senseScoreProject");
    countProject = intent.getStringExtra("countProject");
    
    // The map reads the extras again instead of the fields, but both hold the same values. Its
    // keys match the ones getView looks up.
    Map<String,Object> map=new HashMap<String,Object>();
    map.put("orgName", intent.getStringExtra("orgName"));
    map.put("projectName", intent.getStringExtra("projectName"));
    map.put("laborManageName", intent.getStringExtra("laborManageName"));
    map.put("checkItem", intent.getStringExtra("checkItem"));
    map.put("teamLeader", intent.getStringExtra("teamLeader"));
    map.put("identityNumber", intent.getStringExtra("identityNumber"));
    map.put("telphone", intent.getStringExtra("telphone"));
    map.put("dutyMan", intent.getStringExtra("dutyMan"));
    map.put("workScope", intent.getStringExtra("workScope"));
    map.put("actualScoreCompany", intent.getStringExtra("actualScoreCompany"));
    map.put("senseScoreCompany", intent.getStringExtra("senseScoreCompany"));
    map.put("countCompany", intent.getStringExtra("countCompany"));
    map.put("actualScoreProject", intent.getStringExtra("actualScoreProject"));
    map.put("senseScoreProject", intent.getStringExtra("senseScoreProject"));
    map.put("countProject", intent.getStringExtra("countProject"));
    listData.add(map);
    
    // The adapter receives the shared list with its single entry.
    mAdapter = new ListAdapter(listData, DetailedInforActivity.this);
    listView.setAdapter(mAdapter);
  }

  @Override
  public void onStop() {
    
    super.onStop();
    // cancelAll(this) drops queued requests whose tag is this activity and leaves requests with
    // any other tag alone.
    mRequestQueue.cancelAll(this);
  }

  @Override
  public void onDestroy() {
    
    super.onDestroy();
    // Stops the queue's dispatcher threads so they do not outlive this activity.
    mRequestQueue.stop();
  }

}
