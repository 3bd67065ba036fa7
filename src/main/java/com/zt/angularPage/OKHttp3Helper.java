/*
 * Holds a single OkHttp client, built once at class load with a cookie jar and 30-second connect
 * and read timeouts, for shared use.
 */
package com.zt.angularPage;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OKHttp3Helper {
	static final OkHttpClient client;

	static {
		client = new OkHttpClient.Builder()
				.cookieJar(new CookieJarHelper())
				.connectTimeout(30, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.build();
	}

	public static OkHttpClient getOKHttp3Client() {
		return client;
	}

}
