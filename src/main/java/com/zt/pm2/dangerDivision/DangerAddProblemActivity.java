package com.zt.pm2.dangerDivision;

import android.os.Bundle;
import android.widget.EditText;

import com.zt.R;
import com.zt.base.PicUploadActivity;
import com.zt.data.SerializableMap;

import okhttp3.MultipartBody;

/**
 * 危大工程添加问题清单：checkStage "1" 起步检查，"2" 过程检查，"3" 末次检查，map为危大记录
 */
public class DangerAddProblemActivity extends PicUploadActivity {

	private EditText discriableContent;
	private EditText editTextDeposit;
	private EditText editTextPunishment;
	private EditText editTextTimelimit;
	private String parentId;
	private String checkStage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_danger_addproblem_layout);
		setTitle("添加问题清单");
		checkStage = getIntent().getStringExtra("checkStage");
		SerializableMap serializableMap = (SerializableMap) getIntent().getExtras().get("map");
		parentId = "" + serializableMap.getMap().get("id");
		discriableContent = (EditText) findViewById(R.id.addDiscriableContent);
		editTextDeposit = (EditText) findViewById(R.id.editTextOne);
		editTextPunishment = (EditText) findViewById(R.id.editTextTwo);
		editTextTimelimit = (EditText) findViewById(R.id.editTextThree);
	}

	@Override
	protected String confirmMessage() {
		return "检查记录将提交保存，请确认";
	}

	@Override
	protected String method() {
		return "setProjectProblemDescForDangerPartial";
	}

	@Override
	protected void addParts(MultipartBody.Builder parts) {
		parts.addFormDataPart("parentId", parentId)
				.addFormDataPart("checkStage", checkStage)
				.addFormDataPart("problemDescribe", discriableContent.getText() + "")
				.addFormDataPart("deposit", numberOrZero(editTextDeposit))
				.addFormDataPart("punishment", numberOrZero(editTextPunishment))
				.addFormDataPart("endDays", numberOrZero(editTextTimelimit));
	}

	/**
	 * 空栏位按"0"提交
	 */
	private String numberOrZero(EditText editText) {
		String text = editText.getText() + "";
		return "".equals(text) ? "0" : text;
	}
}
