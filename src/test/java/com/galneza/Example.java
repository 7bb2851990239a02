/*
 * Walks one game-side session under Robolectric. It seeds manifest meta-data, starts the analytics
 * layer and sends it lifecycle and command calls, logs a user in through the shared UserManager
 * record, and registers a Handler for SDK messages. It then opens PaymentActivity with an order,
 * presses pay, and answers the started payment activity with RESULT_CANCELED. It prints instead of
 * asserting, so it shows the flow's output and fails only on an exception.
 */
package com.galneza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galneza.analysis.ANSManager;
import com.galneza.common.PaymentInfo;
import com.galneza.component.PaymentActivity;
import com.galneza.controller.SjyxSDK;
import com.galneza.user.d;
import com.galneza.user.UserManager;
import com.galneza.utils.k;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/**
 * 游戏一方的示例：统计初始化、登录后充值、支付应用回答未支付
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() {
		ShadowLog.stream = System.out;
		Context context = RuntimeEnvironment.getApplication();
		Bundle metaData = new Bundle();
		metaData.putString("umeng_sjappkey", "example-key");
		metaData.putInt("toutiao_aid", 1234);
		metaData.putString("toutiao_appname", "example");
		metaData.putString("sj_agent", "sj01");
		// Robolectric's package manager now returns this Bundle as the app's meta-data, which is
		// where keys such as sj_agent are read.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;

		ANSManager ans = ANSManager.getInstance(context);
		ans.initAll(context, "sj01", null);
		ans.onResume(context);
		ans.command(context, "start_game", new HashMap<>());
		ans.onPause(context);

		d user = UserManager.a().c();
		user.c = "10086";
		user.d = true;
		// This Handler runs on the main looper, so messages are printed only once the looper is
		// idled, as at the end.
		SjyxSDK.getInstance().setHandler(new Handler(Looper.getMainLooper(), msg -> {
			System.out.println("game received: " + msg.what + " " + msg.obj);
			return true;
		}));

		PaymentInfo info = new PaymentInfo();
		info.setType(1);
		info.setProductName("60元宝");
		info.setMoney("6");
		ActivityController<PaymentActivity> controller = Robolectric.buildActivity(PaymentActivity.class,
				new Intent(context, PaymentActivity.class).putExtra("sj_pay_info", info)).setup();
		PaymentActivity activity = controller.get();
		activity.findViewById(k.a(activity, "sj_pay", "id")).performClick();

		// An order of type 1 leads to the page that starts payment for a result, so the payment
		// Intent is found here and not with getNextStartedActivity.
		Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
		PaymentInfo order = pay.getParcelableExtra("sj_pay_info");
		System.out.println("pay app got: " + pay.getAction() + " uid=" + order.getUid() + " agent=" + order.getAgent());
		shadowOf(activity).receiveResult(pay, Activity.RESULT_CANCELED, null);
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("result code: " + shadowOf(activity).getResultCode());
		controller.destroy();
		// Runs pending main-looper work so that SDK messages sent around destroy reach the Handler
		// above.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
