/*
 * Static top-up notice; am shows it only when title and body are non-empty.
 */
package com.galneza.config;

public class AppConfig {
	// 充值公告，由SDK初始化时填充
	public static n bi;

	public static class n {
		public String a;    // 标题
		public String b;    // 内容
	}
}
