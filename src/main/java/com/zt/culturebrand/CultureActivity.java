package com.zt.culturebrand;

import android.os.Bundle;

import com.zt.base.BaseWebActivity;
import com.zt.data.LoginData;

/**
 * 中天人（企业文化）：显示服务器上的文化页面，链接在本页内打开。
 */
public class CultureActivity extends BaseWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("中天人");
	}

	@Override
	protected String getUrl() {
		return LoginData.getServerName() + "/culturebrand/culture.html";
	}
}
