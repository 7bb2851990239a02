/*
 * Singleton relaying SDK messages to the game's Handler; send silently drops messages until
 * setHandler gives one, and each call replaces the last.
 */
package com.galneza.controller;

import android.os.Handler;

public class SjyxSDK {
	private static final SjyxSDK mSjyxSDK = new SjyxSDK();
	private Handler mHandler;

	public static SjyxSDK getInstance() {
		return mSjyxSDK;
	}

	/**
	 * 游戏传入的Handler，用于接收SDK的消息
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void send(int what, String msg) {
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(what, msg));
		}
	}
}
