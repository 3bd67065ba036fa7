/*
 * Stores response cookies in memory, keyed by host, and hands back a copy of that host's cookies
 * for each request. Both methods lock the jar, so the map is never read while it is being changed.
 */
package com.zt.angularPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps in memory the cookies the server sets, per host, and sends them back to that host.
 */
public class CookieJarHelper implements CookieJar {

	private final Map<String, List<Cookie>> cookieStore = new HashMap<String, List<Cookie>>();

	@Override
	public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
		List<Cookie> kept = new ArrayList<Cookie>();
		List<Cookie> old = cookieStore.get(url.host());
		if (old != null) {
			for (Cookie cookie : old) {
				boolean replaced = false;
				for (Cookie c : cookies) {
					// An old cookie is dropped only when a new one has the same name. For example,
					// old a and b plus new b and c gives a, the new b, then c.
					replaced |= c.name().equals(cookie.name());
				}
				if (!replaced) {
					kept.add(cookie);
				}
			}
		}
		kept.addAll(cookies);
		cookieStore.put(url.host(), kept);
	}

	@Override
	public synchronized List<Cookie> loadForRequest(HttpUrl url) {
		List<Cookie> cookies = cookieStore.get(url.host());
		return cookies != null ? new ArrayList<Cookie>(cookies) : new ArrayList<Cookie>();
	}
}
