package com.galneza.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class r {
	/**
	 * 读取meta-data中的渠道"sj_agent"，没有时返回""
	 */
	public static String a(Context context) {
		String agent = null;
		try {
			agent = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("sj_agent");
		} catch (Exception e) {
		}
		return agent == null ? "" : agent;
	}

	/**
	 * 盒子安装游戏时把真实渠道保存在外部存储49app/agent/包名.txt，读不到时使用传入的渠道
	 */
	public static String a(Context context, String agent) {
		File file = new File(Environment.getExternalStorageDirectory(), "49app/agent/" + context.getPackageName() + ".txt");
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String boxAgent = reader.readLine();
			if (!TextUtils.isEmpty(boxAgent)) {
				return boxAgent.trim();
			}
		} catch (IOException e) {
		}
		return agent;
	}
}
