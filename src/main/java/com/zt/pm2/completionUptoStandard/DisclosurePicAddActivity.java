package com.zt.pm2.completionUptoStandard;

import android.os.Bundle;

import com.zt.R;
import com.zt.base.PicUploadActivity;

import okhttp3.MultipartBody;

/**
 * 交底照片上传：photoType "1" 交底照片，"2" 交底签到单，id为竣工达标记录id
 */
public class DisclosurePicAddActivity extends PicUploadActivity {

	private String photoType;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm2_single_pic_add_layout);
		photoType = getIntent().getStringExtra("photoType");
		id = getIntent().getStringExtra("id");
		if ("1".equals(photoType)) {
			setTitle("交底照片");
		} else {
			setTitle("交底签到单");
		}
	}

	@Override
	protected String method() {
		return "setDisclosurePhotoStore";
	}

	@Override
	protected void addParts(MultipartBody.Builder parts) {
		parts.addFormDataPart("id", id).addFormDataPart("photoType", photoType);
	}
}
