/*
 * Runs an in-game top-up screen. It takes the PaymentInfo passed as the sj_pay_info extra, fills
 * in a missing uid, gameuid and agent, and writes the info back into the intent. It then either
 * shows a notice dialog first or goes straight to a payment fragment chosen by the info's type.
 * For type 1 the activity keeps the fragment so it can forward activity results to it. Destroying
 * the activity sends a close message through SjyxSDK.
 */
package com.galneza.component;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.galneza.common.PaymentInfo;
import com.galneza.config.AppConfig;
import com.galneza.controller.SjyxSDK;
import com.galneza.module.a_2;
import com.galneza.module.c.c.r;
import com.galneza.user.UserManager;
import com.galneza.user.d;
import com.galneza.utils.k;
import com.galneza.wight.am;

/**
 * 此Activity主要是游戏内充值
 */
public class PaymentActivity extends a_2 {
	PaymentInfo info;
	/**
	 * Set only for type 1 on a fresh start. After recreation it is null, so results are no longer
	 * forwarded.
	 */
	r fragment;

	final void gotoFragment(Bundle savedInstanceState) {
		// On recreation the FragmentManager restores the earlier fragment itself, so adding one
		// here again would stack a second fragment in the container.
		if (savedInstanceState == null) {
			if (info.getType() == 1) {
				fragment = new r();
				addFragmentToActivity(
						getFragmentManager(),
						fragment,
						k.a(
								this, "contentFrame", "id"));
			} else {
				addFragmentToActivity(
						getFragmentManager(),
						new com.galneza.module.c.c.a(),
						k.a(
								this, "contentFrame", "id"));
			}
		}
	}

	private boolean hasPayNotice() {
		// The notice shows only when AppConfig.bi exists and both its a and b fields are
		// non-empty. Otherwise onNextPage goes straight to the fragment.
		return AppConfig.bi != null && !TextUtils.isEmpty(AppConfig.bi.a) && !TextUtils.isEmpty(AppConfig.bi.b);
	}

	private void onNextPage(final Bundle savedInstanceState) {
		if (hasPayNotice()) {
			onPayNotice(savedInstanceState);
		} else {
			gotoFragment(savedInstanceState);
		}
	}

	private void onPayNotice(final Bundle savedInstanceState) {
		am payNoticeDialog = new am(this);
		// Registered before show, so closing the dialog continues to the fragment. The direct call
		// below covers the cases where the dialog is not shown, such as a finishing activity or a
		// false from payNoticeDialog.a().
		payNoticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override public void onDismiss(DialogInterface dialog) {
				gotoFragment(savedInstanceState);
			}
		});
		if (isFinishing() || !payNoticeDialog.a() || payNoticeDialog.isShowing()) gotoFragment(savedInstanceState);
		else payNoticeDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPayInfo();
		if (info == null) {
			return;
		}
		// Set before anything runs, so the caller receives this code whenever the activity
		// finishes without a later setResult.
		setResult(49001);
		onNextPage(savedInstanceState);
	}

	private void setPayInfo() {
		Intent intent = getIntent();
		info = intent.getParcelableExtra("sj_pay_info");
		if (info == null) {
			Toast.makeText(this, "充值失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		UserManager manager = UserManager.a();
		d user = manager.c();
		// 尝试从登录中得到uid
		if ("".equals(info.getUid()) && user.d) {
			info.setUid(user.c);
		}
		if ("".equals(info.getGameuid()) && user.d) {
			info.setGameuid(user.c);
		}

		String agent = com.galneza.utils.r.a(this);
		// An agent with either prefix is replaced by the two-argument r.a result before it is
		// stored.
		if (agent.startsWith("appbox") || agent.startsWith("yxhz")) {
			agent = com.galneza.utils.r.a(this, agent);
		}
		info.setAgent(agent);

		// getExtras returns a copy, so the updated info must be put back and the intent reset for
		// later getIntent calls to see it. The bundle is not null here because the info was just
		// read from it.
		Bundle bundle = intent.getExtras();// 获取Bundle
		bundle.putParcelable("sj_pay_info", info);
		intent.putExtras(bundle);
		setIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, including the early finish when no pay info arrived and a
		// recreation after a configuration change.
		SjyxSDK.getInstance().send(2, "close");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public int getContentViewId() {
		return k.a(this,
				"sjactivity_base", "layout");
	}
}
