/*
 * Shows one disclosure record that the list screen passes in as a SerializableMap under the extra
 * "map". onCreate sets the layout before init, because init looks up the views with findViewById.
 * init unwraps the map, uses the project name as the title and then calls loadData. loadData makes
 * no data request: it fills three text views with labelled fields and points two NetworkImageViews
 * at image files on the server.
 */
package com.zt.pm2.disclosure;

import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.VolleySingleton;
import com.zt.data.LoginData;
import com.zt.data.SerializableMap;

import java.util.Map;

public class DetailActivity extends BaseActivity {

    TextView text1, text2, text3;
    NetworkImageView text4, text5;
    Map item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm2_disclosure_detail);

        init();
    }

    void init() {
        // The cast expects the SerializableMap that ProjectActivity stores under "map".
        SerializableMap tmpMap = (SerializableMap) getIntent().getExtras().get("map");
        item = tmpMap.getMap();

        // With "" + a missing projectName shows as the title "null".
        setTitle("" + item.get("projectName"));

        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text3 = (TextView) findViewById(R.id.text3);
        text4 = (NetworkImageView) findViewById(R.id.text4);
        text5 = (NetworkImageView) findViewById(R.id.text5);

        loadData();
    }

    void loadData() {
        // Values are concatenated as they are, so any missing field appears as "null" after its
        // label.
        text1.setText("计划交底日期:" + item.get("projectManagePlanDate"));
        text2.setText("交底日期:" + item.get("projectManageActualDate")
                        + "\n交底人:" + item.get("pmDisclosureMan")
                        + "\n集团工程管理工具书:" + item.get("pmReferenceBook")
                        + "\n作业指导书:" + item.get("guideBook")
                        + "\n推荐做法:" + item.get("recommendWork")
                        + "\n项目管理标准化文件、案例:" + item.get("pmStandarDoc")
                        + "\n工程管理类文件:" + item.get("pmDoc")
                        + "\n工程检查表单:" + item.get("pmCheckTable")
                        + "\n其他:" + item.get("otherBook")
        );

        text3.setText("会议室电脑、投影准备:" + item.get("computerPrepared")
                + "\n学习态度:" + item.get("learnAttitude")
                + "\n互动性:" + item.get("interactive")
                + "\n被交底人员:" + item.get("beDisclosedMan")
                + "\n交底会综合评价:" + item.get("evaluation"));

        // The URL is the server name, then "/attachment/PMDisclosure/", then the stored file name.
        // For example a disclosureImgName of "a.jpg" becomes
        // "<server>/attachment/PMDisclosure/a.jpg", fetched through the singleton's shared
        // ImageLoader.
        text4.setImageUrl(LoginData.getServerName() + "/attachment/PMDisclosure/" + item.get("disclosureImgName"), VolleySingleton.getInstance(this).getImageLoader());
        text5.setImageUrl(LoginData.getServerName() + "/attachment/PMDisclosure/" + item.get("disclosureSignImgName"), VolleySingleton.getInstance(this).getImageLoader());

    }


}
