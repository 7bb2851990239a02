/*
 * Stand-in for Toutiao's client configuration: the values TeaConfigBuilder was given.
 */
package com.ss.android.common.applog;

public class TeaConfig {
	String appName;
	String channel;
	int aid;
}
