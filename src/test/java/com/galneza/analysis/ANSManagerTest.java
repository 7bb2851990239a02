/*
 * Checks ANSManager only through what it and the logging stubs write to the log. It covers how
 * meta-data turns each service on, and how a TTPUSHRATIO value decides whether Toutiao starts,
 * with that decision cached in a file until delFile. Each test begins with fresh meta-data, a new
 * instance and no cache file.
 */
package com.galneza.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.galneza.pay.SjyxPaymentInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ANSManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final Bundle metaData = new Bundle();
	private ANSManager ans;

	@Before
	public void setUp() throws Exception {
		// Ties the package's meta-data to this Bundle, so later puts and removes change what
		// ANSManager reads.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;
		metaData.putString("umeng_sjappkey", "key");
		metaData.putInt("toutiao_aid", 1234);
		metaData.putString("toutiao_appname", "game");
		fresh();
		ans.delFile(context);
	}

	// ANSManager keeps its instance in a static, which one Robolectric run keeps between tests
	private void fresh() throws Exception {
		Field field = ANSManager.class.getDeclaredField("mANSManager");
		field.setAccessible(true);
		// Clearing the static makes getInstance build a new object, which mid-test acts as a fresh
		// app start while the cache file stays.
		field.set(null, null);
		ans = ANSManager.getInstance(context);
	}

	private void init(String ratio) {
		HashMap<String, Object> extras = new HashMap<>();
		extras.put(ANSManager.TTPUSHRATIO, ratio);
		ans.initAll(context, "sj01", extras);
	}

	private long logged(String tag, String msg) {
		// Counts exact log messages for a tag, so assertions can compare counts before and after a
		// call.
		return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.equals(msg)).count();
	}

	/**
	 * Treats one more "onResume" line under the toutiao tag as the sign that Toutiao is on.
	 */
	private boolean toutiaoOn() {
		long before = logged("toutiao", "onResume");
		ans.onResume(context);
		return logged("toutiao", "onResume") > before;
	}

	@Test
	public void initTurnsBothOnAndForwardsEvents() {
		ans.initAll(context, "sj01", null);
		assertEquals(1, logged("TeaAgent", "init appName=game channel=sj01 aid=1234"));
		ans.command(context, "login", new HashMap<>());
		assertEquals(1, logged("ANSManager", "command login"));
		ans.pushRegister();
		assertEquals(1, logged("EventUtils", "register method=mobile success=true"));
		ans.payment(new SjyxPaymentInfo());
		assertEquals(1, logged("toutiao", "sendPayInfo"));
		ans.onResume(context);
		ans.onPause(context);
		assertEquals(1, logged("toutiao", "onResume"));
		assertEquals(1, logged("toutiao", "onPause"));
	}

	@Test
	public void missingMetaDataLeavesItsServiceOff() throws Exception {
		// Without toutiao_aid Toutiao stays off; without umeng_sjappkey commands go unlogged while
		// Toutiao still starts.
		metaData.remove("toutiao_aid");
		ans.initAll(context, "sj01", null);
		assertFalse(toutiaoOn());

		fresh();
		metaData.putInt("toutiao_aid", 1234);
		metaData.remove("umeng_sjappkey");
		ans.initAll(context, "sj01", null);
		ans.command(context, "login", new HashMap<>());
		assertEquals(0, logged("ANSManager", "command login"));
		assertTrue(toutiaoOn());
	}

	@Test
	public void fullRatioTurnsOnAndSameRatioUsesCache() throws Exception {
		init("100");
		assertTrue(toutiaoOn());
		fresh();
		init("100");
		// A second init with an unchanged ratio reads the cached decision instead of drawing
		// again.
		assertEquals(1, logged("toutiao", "init by cache"));
		assertTrue(toutiaoOn());
		// a new ratio's draw replaces the cached true
		fresh();
		init("0");
		fresh();
		init("0");
		assertFalse(toutiaoOn());
	}

	@Test
	public void zeroRatioIsCachedUntilDelFile() throws Exception {
		init("0");
		assertFalse(toutiaoOn());
		init("0");
		// Only one "init by server" after two inits, because the first decision for 0 was cached
		// and reused.
		assertEquals(1, logged("toutiao", "init by server"));
		ans.delFile(context);
		init("0");
		// delFile removes that cache, so the next init decides anew and logs it again.
		assertEquals(2, logged("toutiao", "init by server"));
	}

	@Test
	public void ratioThatIsNoNumberTurnsOn() {
		// A ratio that is not a number is expected to turn Toutiao on, not off.
		init("abc");
		assertTrue(toutiaoOn());
	}
}
