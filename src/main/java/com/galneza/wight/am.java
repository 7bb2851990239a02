/*
 * Dialog for the top-up notice in AppConfig.bi. a() fills the title and message and reports
 * whether there was anything to show, while showing the dialog is left to the caller.
 */
package com.galneza.wight;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.galneza.config.AppConfig;

/**
 * 充值公告对话框
 */
public class am extends AlertDialog {

	public am(Context context) {
		super(context);
		// A null listener still lets the button dismiss the dialog, as AlertDialog buttons do.
		setButton(BUTTON_POSITIVE, "知道了", (OnClickListener) null);
	}

	/**
	 * 填入公告，没有公告时返回false
	 */
	public boolean a() {
		AppConfig.n notice = AppConfig.bi;
		if (notice == null || TextUtils.isEmpty(notice.a) || TextUtils.isEmpty(notice.b)) {
			return false;
		}
		setTitle(notice.a);
		setMessage(notice.b);
		return true;
	}
}
