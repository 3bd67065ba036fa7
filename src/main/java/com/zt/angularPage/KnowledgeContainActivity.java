/*
 * Opens the server's knowledge-base page, built on App's base URL from login, in BaseWebActivity's
 * web view.
 */
package com.zt.angularPage;

import android.os.Bundle;

import com.zt.App;
import com.zt.base.BaseWebActivity;

/**
 * 知识库：服务器上的知识库网页，与 OA 页同在 App 的地址下，链接在本页内打开。
 */
public class KnowledgeContainActivity extends BaseWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("知识库");
	}

	@Override
	protected String getUrl() {
		return App.getInstance().getBaseUrl() + "/PadIP/#/knowledgebasemenu";
	}
}
