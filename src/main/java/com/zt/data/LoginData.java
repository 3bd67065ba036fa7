/*
 * Keeps the current login session and display size in static fields. One set of values is shared
 * by every caller in the process, so there is no instance to create or pass around.
 */
package com.zt.data;

//用户登录信息
public class LoginData {
	/**
	 * Each field stays null until its setter runs. The sizes are boxed Integers, so unboxing them
	 * before they are set throws NullPointerException.
	 */
	private static String userId;
	private static String password;
	private static String userName;
	private static String loginSessionId;
	private static String serverName;
	/**
	 * Setting any field replaces the value for every reader at once, because the class holds only
	 * one shared copy.
	 */
	private static String baseUrl;
	private static Integer displayWidth;
	private static Integer displayHeight;
	
	public static String getBaseUrl() {
		return baseUrl;
	}
	public static void setBaseUrl(String baseUrl) {
		LoginData.baseUrl = baseUrl;
	}
	public static Integer getDisplayWidth() {
		return displayWidth;
	}
	public static void setDisplayWidth(Integer displayWidth) {
		LoginData.displayWidth = displayWidth;
	}
	public static Integer getDisplayHeight() {
		return displayHeight;
	}
	public static void setDisplayHeight(Integer displayHeight) {
		LoginData.displayHeight = displayHeight;
	}

	public static String getUserId() {
		return userId;
	}
	public static void setUserId(String userId) {
		LoginData.userId = userId;
	}
	public static String getServerName() {
		return serverName;
	}
	public static void setServerName(String serverName) {
		LoginData.serverName = serverName;
	}
	public static String getUserName() {
		return userName;
	}
	public static void setUserName(String userName) {
		LoginData.userName = userName;
	}
	public static String getPassword() {
		return password;
	}
	public static void setPassword(String password) {
		LoginData.password = password;
	}
	public static String getLoginSessionId() {
		return loginSessionId;
	}
	public static void setLoginSessionId(String loginSessionId) {
		LoginData.loginSessionId = loginSessionId;
	}
	
}
