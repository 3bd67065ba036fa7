/*
 * Collects a person in charge and a rectification note for one problem record and sends them
 * through the inherited picture upload. save() goes straight to upload(). addParts supplies the
 * form fields that travel with the picture.
 */
package com.zt.pm2.riskmanagement;

import android.os.Bundle;
import android.widget.EditText;

import com.zt.R;
import com.zt.base.PicUploadActivity;
import com.zt.data.SerializableMap;

import java.util.Map;

import okhttp3.MultipartBody;

/**
 * 问题整改：为检查问题（Bundle "map"）填写责任人和整改措施、选一张整改照片，以 multipart 提交到
 * setReplyDescByRectificate2（问题 id、parentId），提交方式与 AddProblemActivity 相同。
 * ProblemDetailActivity 显示的正是这几项：headMan、rectificateReplyDesc、rectificatePicName。
 */
public class RectificateProblemActivity extends PicUploadActivity {

	private Map record;
	private EditText headMan, rectificateReplyDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_risk_rectificate);
		setTitle("问题整改");
		record = ((SerializableMap) getIntent().getExtras().get("map")).getMap();
		headMan = (EditText) findViewById(R.id.headMan);
		rectificateReplyDesc = (EditText) findViewById(R.id.rectificateReplyDesc);
	}

	@Override
	protected void save() {
		upload();
	}

	@Override
	protected String method() {
		return "setReplyDescByRectificate2";
	}

	@Override
	protected void addParts(MultipartBody.Builder parts) {
		// Each value is concatenated with "", so a missing id or parentId is sent as the text
		// "null". The two field texts are sent as typed, even when empty.
		parts.addFormDataPart("id", record.get("id") + "")
				.addFormDataPart("parentId", record.get("parentId") + "")
				.addFormDataPart("headMan", headMan.getText() + "")
				.addFormDataPart("rectificateReplyDesc", rectificateReplyDesc.getText() + "");
	}
}
