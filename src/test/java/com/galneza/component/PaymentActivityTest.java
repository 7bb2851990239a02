/*
 * Drives PaymentActivity under Robolectric with the shared user record, a Handler collecting SDK
 * messages, and meta-data each test can change. Orders of type 1 are expected to open a page that
 * waits for the payment result, and other types a page that hands the order over and finishes. A
 * notice in AppConfig.bi must be dismissed before any page appears. setUp resets the static notice
 * and user because both outlive a test.
 */
package com.galneza.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.galneza.common.PaymentInfo;
import com.galneza.config.AppConfig;
import com.galneza.controller.SjyxSDK;
import com.galneza.module.c.c.a;
import com.galneza.module.c.c.r;
import com.galneza.user.d;
import com.galneza.user.UserManager;
import com.galneza.utils.k;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> messages = new ArrayList<>();
	/**
	 * This is the same object UserManager hands to everyone, so setting its fields here logs a
	 * user in for the activity.
	 */
	private final d user = UserManager.a().c();
	private final Bundle metaData = new Bundle();

	@Before
	public void setUp() {
		// Messages reach the list only after the main looper is idled.
		SjyxSDK.getInstance().setHandler(new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what + " " + msg.obj)));
		AppConfig.bi = null;
		user.c = null;
		user.d = false;
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;
	}

	/**
	 * setup() runs create, start and resume, so the page or notice exists before the test acts.
	 */
	private ActivityController<PaymentActivity> start(int type, String uid) {
		PaymentInfo info = new PaymentInfo();
		info.setType(type);
		info.setUid(uid);
		Intent intent = new Intent(context, PaymentActivity.class).putExtra("sj_pay_info", info);
		return Robolectric.buildActivity(PaymentActivity.class, intent).setup();
	}

	private PaymentInfo info(Activity activity) {
		return activity.getIntent().getParcelableExtra("sj_pay_info");
	}

	private void pressPay(Activity activity) {
		activity.findViewById(k.a(activity, "sj_pay", "id")).performClick();
	}

	@Test
	public void paidOrderCarriesUserAndAgentAndTellsTheGame() {
		user.c = "u1";
		user.d = true;
		metaData.putString("sj_agent", "sj01");
		// With an empty uid, the order is expected to take the logged-in u1 as both uid and
		// gameuid, and the meta-data channel as agent.
		ActivityController<PaymentActivity> controller = start(1, "");
		PaymentActivity activity = controller.get();
		pressPay(activity);

		Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.galneza.action.PAY", pay.getAction());
		PaymentInfo order = pay.getParcelableExtra("sj_pay_info");
		assertEquals("u1", order.getUid());
		assertEquals("u1", order.getGameuid());
		assertEquals("sj01", order.getAgent());

		// A paid answer is passed on with RESULT_OK and finishes the activity; after destroy the
		// game receives what 2 with "close".
		shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, new Intent());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		controller.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("2 close"), messages);
	}

	@Test
	public void unpaidAnswerShowsToastAndStays() {
		PaymentActivity activity = start(1, "u1").get();
		pressPay(activity);
		Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(pay, Activity.RESULT_CANCELED, null);
		assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
		// After an unpaid answer the result code stays 49001 and the activity keeps running for
		// another try.
		assertEquals(49001, shadowOf(activity).getResultCode());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void otherTypeOpensPageThatHandsOrderOver() {
		PaymentActivity activity = start(2, "u1").get();
		// Type 2 gets the base page a, which starts payment without waiting and then finishes the
		// activity.
		assertEquals(a.class, activity.getFragmentManager().findFragmentById(k.a(activity, "contentFrame", "id")).getClass());
		pressPay(activity);
		// getNextStartedActivity is used here, not the ForResult form, because a.pay calls
		// startActivity.
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.galneza.action.PAY", pay.getAction());
		assertEquals("u1", ((PaymentInfo) pay.getParcelableExtra("sj_pay_info")).getUid());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noticeComesBeforeThePage() {
		AppConfig.bi = new AppConfig.n();
		AppConfig.bi.a = "公告";
		AppConfig.bi.b = "维护中";
		PaymentActivity activity = start(1, "u1").get();
		int frame = k.a(activity, "contentFrame", "id");
		// The notice is showing while the frame is still empty, so the page waits for the dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertNull(activity.getFragmentManager().findFragmentById(frame));

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets work posted by the dismissal run, after which the frame holds the type 1
		// page r.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(activity.getFragmentManager().findFragmentById(frame) instanceof r);
	}

	@Test
	public void givenUidIsKeptAndEmptyOneNeedsLogin() {
		// With no given uid and nobody logged in, the order still opens with an empty uid.
		assertEquals("", info(start(1, "").get()).getUid());
		user.c = "u1";
		user.d = true;
		assertEquals("given", info(start(1, "given").get()).getUid());
	}

	@Test
	public void boxAgentIsResolvedFromItsFile() throws Exception {
		metaData.putString("sj_agent", "appbox_7");
		// With no agent file, the meta-data channel appbox_7 is used as it is.
		assertEquals("appbox_7", info(start(1, "u1").get()).getAgent());

		File dir = new File(Environment.getExternalStorageDirectory(), "49app/agent");
		dir.mkdirs();
		// The trimmed first line of this file on external storage replaces the channel once it
		// exists.
		Files.write(new File(dir, context.getPackageName() + ".txt").toPath(), "sj88".getBytes());
		assertEquals("sj88", info(start(1, "u1").get()).getAgent());
	}

	@Test
	public void missingInfoShowsToastAndFinishes() {
		// Without an sj_pay_info extra, the activity is expected to show the failure toast and
		// finish instead of opening a page.
		PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class, new Intent(context, PaymentActivity.class)).setup().get();
		assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
