/*
 * Detail screen for one summary row. It reads the SerializableMap passed under "map" in the intent
 * extras and fills four text views with the team contacts, the measured pass rates and scores, and
 * the eighteen sensory item scores. Nothing is fetched here; every value comes from the map built
 * by MeasureSummaryActivity.
 */
package com.zt.pm2.infonotice;

import android.os.Bundle;
import android.widget.TextView;

import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.Util;
import com.zt.data.SerializableMap;

import java.util.Map;

public class MeasureSummarySubActivity extends BaseActivity {

	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView text4;
	/**
	 * Raw Map, so the values come back as Object and are joined into text through toString; a
	 * missing key prints "null".
	 */
	private Map item;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_info_measuresub);

		// The "map" key must match the one MeasureSummaryActivity puts into the Bundle.
		SerializableMap serializableMap = (SerializableMap) getIntent()
				.getExtras().get("map");
		item = serializableMap.getMap();

		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		text4 = (TextView) findViewById(R.id.text4);

		text1.setText("木工班组:" + item.get("woodTeam") + "\n木工班组联系电话:"
				+ item.get("woodTeamTel"));
		text2.setText("混凝土班组:" + item.get("concreteTeam") + "\n混凝土班组联系电话:"
				+ item.get("concreteTeamTel"));
		// Pass rates are shown as received with "%" appended, while the subtotal score goes
		// through Util.formatNum.
		text3.setText("截面尺寸合格率:" + item.get("sectionPassPercent") + "%\n"
				+"平整度合格率:" + item.get("flatnessPassPercent") + "%\n"
				+"垂直度合格率:" + item.get("verticalPassPercent") + "%\n"
				+"顶板高差合格率:" + item.get("roofBoardPassPercent") + "%\n"
				+"楼面高差合格率:" + item.get("roofFacePassPercent") + "%\n"
				+"实测平均合格率:" + item.get("avgActualMeasurePassPercent") + "%\n"
				+"实测小计得分:" + Util.formatNum(item.get("actualMeasureScore")));
		// senseItem1Score to senseItem18Score are listed in a fixed order, each formatted by
		// Util.formatNum, followed by the average rate and the sensory subtotal.
		text4.setText("整体色泽:" + Util.formatNum(item.get("senseItem1Score")) + "\n"
				+"阴阳角:" + Util.formatNum(item.get("senseItem2Score")) + "\n"
				+" 预留洞:" + Util.formatNum(item.get("senseItem3Score")) + "\n"
				+"模板接缝:" + Util.formatNum(item.get("senseItem4Score")) + "\n"
				+"墙面缺陷:" + Util.formatNum(item.get("senseItem5Score")) + "\n"
				+"烂根:" + Util.formatNum(item.get("senseItem6Score")) + "\n"
				+"楼板收面:" + Util.formatNum(item.get("senseItem7Score")) + "\n"
				+"楼面高差:" + Util.formatNum(item.get("senseItem8Score")) + "\n"
				+"楼板清理:" + Util.formatNum(item.get("senseItem9Score")) + "\n"
				+"墙体接缝:" + Util.formatNum(item.get("senseItem10Score")) + "\n"
				+"踏步尺寸:" + Util.formatNum(item.get("senseItem11Score")) + "\n"
				+"踏步收面:" + Util.formatNum(item.get("senseItem12Score")) + "\n"
				+"外墙污染:" + Util.formatNum(item.get("senseItem13Score")) + "\n"
				+"临边污染:" + Util.formatNum(item.get("senseItem14Score")) + "\n"
				+"预埋钢筋:" + Util.formatNum(item.get("senseItem15Score")) + "\n"
				+"悬挑构件:" + Util.formatNum(item.get("senseItem16Score")) + "\n"
				+"修补色差:" + Util.formatNum(item.get("senseItem17Score")) + "\n"
				+"修补形状:" + Util.formatNum(item.get("senseItem18Score")) + "\n"
				+"观感平均得分率:" + item.get("avgSensePassPercent") + "%\n"
				+"观感小计得分:" + Util.formatNum(item.get("senseScore")));



	}

}
