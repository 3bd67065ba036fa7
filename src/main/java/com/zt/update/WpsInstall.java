package com.zt.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Stand-in for the office app's install (a device service): it downloads and installs nothing.
 * It offers the install in a dialog and, on 安装, opens the WPS Office page of the device's app
 * store when the device has one, else says to install it by hand.
 */
public class WpsInstall {

	private static final String WPS_MARKET_URI = "market://details?id=cn.wps.moffice_eng";

	private Context context;

	public WpsInstall(Context context) {
		this.context = context;
	}

	public void installWpsApp() {
		new AlertDialog.Builder(context)
				.setTitle("安装WPS")
				.setMessage("打开该文档需要WPS Office，是否安装？")
				.setPositiveButton("安装", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WPS_MARKET_URI));
						if (intent.resolveActivity(context.getPackageManager()) != null) {
							context.startActivity(intent);
						} else {
							Toast.makeText(context, "未找到应用市场，请手动安装WPS Office", Toast.LENGTH_LONG).show();
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
