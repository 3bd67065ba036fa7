/*
 * Shows the full performance record of one project, taken from the map that ProjectActivity puts
 * in the intent extras under "map", with the project name as the title. init binds the ten text
 * views and then loadData fills each with labelled lines built from the map's keys; nothing is
 * fetched or changed.
 */
package com.zt.pm2.performance;

import android.os.Bundle;
import android.widget.TextView;

import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.base.Util;
import com.zt.data.SerializableMap;

import java.util.Map;

public class DetailActivity extends BaseActivity {
    
	/**
	 * Each view shows one group of fields; init binds them all before loadData runs.
	 */
	TextView text1, text2, text3, text4, text5, text6, text7, text8, text9, text10;
	Map item;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm2_performance_detail);
		init();
	}
	
	void init(){
		// Requires extras carrying a SerializableMap under "map"; without it this line throws.
		SerializableMap myMap = (SerializableMap) getIntent().getExtras().get("map");
		item = myMap.getMap();
		// Concatenation gives the title "null" when the project name is missing.
		setTitle(""+item.get("projectName"));
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		text4 = (TextView) findViewById(R.id.text4);
		text5 = (TextView) findViewById(R.id.text5);
		text6 = (TextView) findViewById(R.id.text6);
		text7 = (TextView) findViewById(R.id.text7);
		text8 = (TextView) findViewById(R.id.text8);
		text9 = (TextView) findViewById(R.id.text9);
		text10 = (TextView) findViewById(R.id.text10);
		loadData();
	}
	
	void loadData(){
		// Values are joined with plain concatenation, so a missing key shows as "null", except the
		// branch risk fields, which show empty.
		text1.setText("图纸审查交底:"+item.get("drawingReview")+"\n工程管理交底:"+item.get("pmDisclosure")+"\n文明工地创建交底:"
				+item.get("createCivilizedSite")+"\n标杆工程创建交底:"+item.get("benchmarking")+"\n主体结构实测交底:"
				+item.get("actualMeasure")+"\n竣工达标验评交底:"+item.get("completionUpto"));
		text2.setText("文明工地备案验评:"+item.get("civilizedSite1")+"\n市文明工地创建:"+item.get("civilizedSite2")
				+"\n省文明工地创建:"+item.get("civilizedSite3"));
		text3.setText("正负零阶段得分:"+item.get("benchmarkingScore1")+"\n主体1/3阶段得分:"+item.get("benchmarkingScore2")
				+"\n主体2/3阶段得分:"+item.get("benchmarkingScore3")+"\n标杆工程创建结论:"+item.get("benchmarkingResult1")
				+"\n集团标杆验评结论:"+item.get("benchmarkingResult2"));
		// Each comma in a risk list becomes a line break plus indent, so "A,B" shows A, then an
		// indented B on the next line; a missing value gives an empty list.
		String branchPredictionrisk1 = (item.get("branchPredictionrisk1") == null ? "" : ""+item.get("branchPredictionrisk1")).replaceAll(",", "\n 　　");
		String branchPredictionrisk2 = (item.get("branchPredictionrisk2") == null ? "" : ""+item.get("branchPredictionrisk2")).replaceAll(",", "\n 　　");
		text4.setText("地基与基础分部:\n 　　"+branchPredictionrisk1+"\n主体结构分部:\n 　　"
		+branchPredictionrisk2);
		// These four values reach Util.formatNum as raw objects, while the text7 scores are passed
		// as strings, so a missing score there reaches formatNum as "null".
		text5.setText("主体结构实测得分(上半年):"+Util.formatNum(item.get("measureScoreHalfYear"))
				+"\n主体结构实测排名(上半年):"+Util.formatNum(item.get("measureSortHalfYear"))
				+"\n主体结构实测得分(下半年):"+Util.formatNum(item.get("measureScoreYear"))
				+"\n主体结构实测排名(下半年):"+Util.formatNum(item.get("measureSortYear")));
		text6.setText("竣工验评达标率:"+item.get("completionUptoStandard")
				+"\n分户实测合格率:"+item.get("completionUptoStandardPercent")
				+"\n验评得分:"+item.get("completionUptoStandardScore")
				+"\n验评结论:"+item.get("completionUptoStandardResult"));
		text7.setText("上半年排名:"+item.get("checkRankHalfYear")
				+"\n上半年得分:"+Util.formatNum(""+item.get("areaCheckScoreHalfYear"))
				+"\n上半年奖励:"+item.get("areaCheckRewardHalfYear")
				+"\n上半年罚款:"+item.get("areaCheckPubnishHalfYear")
				+"\n下半年排名:"+item.get("checkRankYear")
				+"\n下半年得分:"+Util.formatNum(""+item.get("areaCheckScoreYear"))
				+"\n下半年奖励:"+item.get("areaCheckRewardYear")
				+"\n下半年罚款:"+item.get("areaCheckPubnishYear"));
		// The last three views show their free-text fields as they are.
		text8.setText(""+item.get("largerHidDanger"));
		text9.setText(""+item.get("lessonsLearned"));
		text10.setText(""+item.get("engineerRecommend"));
	}
	
}
