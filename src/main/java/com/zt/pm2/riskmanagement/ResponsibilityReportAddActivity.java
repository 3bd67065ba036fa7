/*
 * Sends a report picture for one risk record through the inherited upload, with the record id and
 * the inFlg extra added as form fields.
 */
package com.zt.pm2.riskmanagement;

import android.os.Bundle;

import com.zt.R;
import com.zt.base.PicUploadActivity;
import com.zt.data.SerializableMap;

import java.util.Map;

import okhttp3.MultipartBody;

/**
 * 上传追责报告：为风险记录（Bundle "map"）选一张报告图片，与记录 id、inFlg 一起以 multipart 提交到
 * setResponsibilityReport，提交方式与 AddProblemActivity 相同。
 */
public class ResponsibilityReportAddActivity extends PicUploadActivity {

	private Map record;
	private String inFlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_risk_report_add);
		setTitle("上传追责报告");
		inFlg = getIntent().getStringExtra("inFlg");
		record = ((SerializableMap) getIntent().getExtras().get("map")).getMap();
	}

	@Override
	protected void save() {
		upload();
	}

	@Override
	protected String method() {
		return "setResponsibilityReport";
	}

	@Override
	protected void addParts(MultipartBody.Builder parts) {
		// An absent inFlg extra is sent as the text "null", and so is a missing id.
		parts.addFormDataPart("id", record.get("id") + "").addFormDataPart("inFlg", inFlg + "");
	}
}
