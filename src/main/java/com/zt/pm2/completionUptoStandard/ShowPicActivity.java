package com.zt.pm2.completionUptoStandard;

import android.os.Bundle;

import com.zt.base.PhotoCheckActivity;

/**
 * Shows the server picture whose path ("/attachment/...") comes in the "imageProUrl" extra, full
 * screen and zoomable, through PhotoCheckActivity. The callers' "id" ("") and "openFlg"
 * ("imgProblem", the only value) change nothing.
 */
public class ShowPicActivity extends PhotoCheckActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("photoPath", getIntent().getStringExtra("imageProUrl"));
		getIntent().putExtra("isNetworkImage", true);
		super.onCreate(savedInstanceState);
	}
}
