/*
 * Resolves resource ids by name within the calling app's own package at runtime.
 */
package com.galneza.utils;

import android.content.Context;

public class k {
	/**
	 * 按名称和类型查找资源id，不存在时返回0
	 */
	public static int a(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
