package com.zt.pm2.dangerDivision;

import android.os.Bundle;
import android.widget.EditText;

import com.zt.R;
import com.zt.base.PicUploadActivity;
import com.zt.data.SerializableMap;

import okhttp3.MultipartBody;

/**
 * 危大工程问题整改：填写整改措施并上传整改照片，map为问题记录
 */
public class DangerRectificateProblemActivity extends PicUploadActivity {

	private EditText rectificateReplyDesc;
	private String id;
	private String parentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_firstsecond_check_problempic_mainlayout);
		setTitle("问题整改");
		SerializableMap serializableMap = (SerializableMap) getIntent().getExtras().get("map");
		id = "" + serializableMap.getMap().get("id");
		parentId = "" + serializableMap.getMap().get("parentId");
		rectificateReplyDesc = (EditText) findViewById(R.id.changeDiscriableContent);
		rectificateReplyDesc.setHint("整改措施");
	}

	@Override
	protected String confirmMessage() {
		return "整改记录将提交保存，请确认";
	}

	@Override
	protected String method() {
		return "setReplyDescByRectificateForPartial";
	}

	@Override
	protected void addParts(MultipartBody.Builder parts) {
		parts.addFormDataPart("id", id)
				.addFormDataPart("parentId", parentId)
				.addFormDataPart("rectificateReplyDesc", rectificateReplyDesc.getText() + "");
	}
}
