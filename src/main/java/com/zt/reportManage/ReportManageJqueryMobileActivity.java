package com.zt.reportManage;

import android.os.Bundle;

import com.zt.base.BaseWebActivity;
import com.zt.data.LoginData;

/**
 * 经营报表：服务器上的报表页面（jQuery Mobile），以登录会话为 JSESSIONID，链接在本页内打开。
 */
public class ReportManageJqueryMobileActivity extends BaseWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("经营报表");
	}

	@Override
	protected String getUrl() {
		return LoginData.getServerName() + "/reportManage/index.html";
	}
}
