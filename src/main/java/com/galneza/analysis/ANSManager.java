/*
 * Sets up two analytics SDKs, Umeng and Toutiao's TeaAgent, from manifest meta-data, then forwards
 * lifecycle, event and purchase calls to whichever of them started. Umeng starts whenever an app
 * key is present. Toutiao needs a nonzero aid and, when server extras are given, a percentage draw
 * must also pass. The result of that draw is saved per package as a Base64 "ratio#isTt" record
 * under external storage, so a later launch with the same server ratio reuses the earlier decision
 * instead of drawing again. initAll must run before the forwarding methods, which check the
 * isUmeng and isTt flags it sets.
 */
package com.galneza.analysis;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.galneza.pay.SjyxPaymentInfo;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class ANSManager {
	/**
	 * Lazily created single instance. Every caller shares its flags, so what initAll decided
	 * applies to all later forwarding calls in the process.
	 */
	private static ANSManager mANSManager = null;
	private Context mContext;
	public final static String TTPUSHRATIO = "ttPushRatio";
	/**
	 * Set only after TeaAgent.init returns normally, and it gates every Toutiao call below. It
	 * lives in memory only, while the record file keeps the saved copy.
	 */
	private boolean isTt = false;
	private static final String ANS_TAG = "ANSManager";
	private final static String TT_TAG = "toutiao";
	/**
	 * Evaluated once at class load. Each package's record file sits directly in this directory.
	 */
	private static String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/49app/toutiao";
	/**
	 * Set only after Umeng configuration completes in initAll. onResume, onPause, command and
	 * onKillProcess check it.
	 */
	private boolean isUmeng;

	/**
	 * Creates the directory up front because writeInfo opens the file without creating parent
	 * folders. Without the directory every save would hit a caught FileNotFoundException and store
	 * nothing.
	 */
	private ANSManager(Context context) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Once the instance exists, the context passed on later calls is ignored.
	 */
	public static ANSManager getInstance(Context context) {
		if (mANSManager == null) {
			synchronized (ANSManager.class) {
				if (mANSManager == null) {
					mANSManager = new ANSManager(context);
				}
			}
		}
		return mANSManager;
	}

	/**
	 * The Umeng and Toutiao steps are independent: a failure in the first is caught and the second
	 * still runs. A null extras means no server data, and then Toutiao starts without any draw.
	 */
	public void initAll(Context context, String channel, HashMap<String, Object> extras) {
		Log.v(ANS_TAG, "ANSManager initAll channel is " + channel);
		// 集成友盟统计
		try {
			// metaData can be null when the manifest has none. The resulting NullPointerException
			// is caught below and Umeng stays off. NoClassDefFoundError is caught separately, so a
			// build without the Umeng library keeps running.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String appkey = appInfo.metaData.getString("umeng_sjappkey");
			if (!TextUtils.isEmpty(appkey)) {

				Log.v(ANS_TAG, "umeng_sjappkey is " + appkey);
				UMConfigure.init(context, appkey, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
				MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
				// 设置session 延时
				MobclickAgent.setSessionContinueMillis(30000);
				isUmeng = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (NoClassDefFoundError error) {
			error.printStackTrace();
		}

		// Zero means there is no toutiao_aid meta-data or the lookup failed. Toutiao is then
		// skipped entirely and isTt stays false.
		int aid = getTouTiaoAid(context);
		if (aid != 0) {
			// 集成头条统计
			if (extras != null) { // 已经请求过服务器
				String cacheRatio = getRatio(context);    // 获取本地保存推荐比例数据
				String ratio = null;    // 服务器保存推荐比例数据

				try {
					// A non-String value throws ClassCastException, which is caught and leaves
					// ratio null. initByServer treats null as no data and starts Toutiao.
					ratio = (String) extras.get(TTPUSHRATIO); // "20"表示推荐比例
					Log.v(TT_TAG, "ttPushRatio is " + ratio);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Example: a cached "20#false" with server "20" skips Toutiao this launch without
				// drawing, while server "30" goes to initByServer for a new draw. A null or empty
				// cached ratio always goes to initByServer.
				if (!TextUtils.isEmpty(cacheRatio) && cacheRatio.equals(ratio)) {
					// 本地缓存数据和服务器的数据相同，说明该比例已经在之前处理过，完全根据之前的isTt值来初始化
					if (getIsTt(context)) {
						initTouTiao(context, channel);
						Log.v(TT_TAG, "init by cache");
					}
				} else {
					// 通过服务器比例大小来初始化
					initByServer(context, ratio, channel);
					Log.v(TT_TAG, "init by server");
				}
			} else {
				initTouTiao(context, channel);
			}
		}
	}

	/**
	 * 通过服务器比例大小来初始化
	 * @param ratio  推荐比例
	 */
	private void initByServer(Context context, String ratio, String channel) {
		// 未获取到推荐比例，直接初始化头条推广
		if (TextUtils.isEmpty(ratio)) {
			initTouTiao(context, channel);
			Log.v(TT_TAG, "ratio no data");
		} else {
			// 100 or more always initialises. 1 to 99 initialises at random. 0 or negative never
			// initialises, but the ratio is still saved. The draw starts from false, so a true cached
			// under an earlier ratio is not kept.
			setIsTt(context, false);
			try {
				// Integer.valueOf rejects surrounding spaces and decimals such as "20.5". The
				// resulting NumberFormatException starts Toutiao below, and the raw string is
				// still saved as the ratio.
				int ratioValue = Integer.valueOf(ratio);
				if (ratioValue >= 100) {    // 比例100， 直接头条推广
					initTouTiao(context, channel);
				} else if (ratioValue > 0 && ratioValue < 100) {

					// Math.random()*100 truncated gives 0 to 99, each about 1%. With ratio 20, the
					// test num <= 20 passes for 0 through 20, which is 21 of 100 values, so about
					// 21%. Ratio 99 passes every draw.
					int num = (int) (Math.random() * 100);    // 取一个0~99的随机数
					if (num <= ratioValue) {
						initTouTiao(context, channel);
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				// 比例解析失败，直接初始化头条推广
				initTouTiao(context, channel);
			}

			// This runs after initTouTiao. That call saved the old ratio with isTt true, and this
			// step replaces only the ratio while keeping the draw's isTt.
			setRatio(context, ratio);    // 保存推荐数据
		}
	}

	/**
	 * 读取本地保存isTT数据
	 */
	private boolean getIsTt(Context context) {
		// Reads the second field of the ratio#isTt record. A missing file, a failed decode or a
		// record without exactly one "#" gives false. Boolean.valueOf returns true only for
		// "true", ignoring case.
		boolean isTt = false;
		String info = readInfo(context);
		Log.v(TT_TAG, "get " + info);
		if (!TextUtils.isEmpty(info)) {
			String[] split = info.split("#");
			if (split.length == 2) {
				isTt = Boolean.valueOf(split[1]);
			}
		}

		return isTt;
	}

	/**
	 * 保存isTT数据
	 */
	private void setIsTt(Context context, boolean isTt) {
		// Read-modify-write that keeps the stored ratio and replaces only the flag. With no record
		// yet, getRatio returns null and concatenation stores the text "null" as the ratio, for
		// example "null#true".
		String ratio = getRatio(context);
		String info = ratio + "#" + isTt;
		writeInfo(context, info);
		Log.v(TT_TAG, "set " + info);
	}

	/**
	 * 获取保存ratio数据
	 */
	private String getRatio(Context context) {
		// Returns null rather than an empty string when there is no usable record, and initAll's
		// isEmpty check sends that case to initByServer.
		String ratio = null;
		String info = readInfo(context);
		Log.v(TT_TAG, "get " + info);
		if (!TextUtils.isEmpty(info)) {
			String[] split = info.split("#");
			if (split.length == 2) {
				ratio = split[0];
			}
		}

		return ratio;
	}

	/**
	 * 保存ratio
	 */
	private void setRatio(Context context, String ratio) {
		// Keeps the stored flag and replaces only the ratio. Without a record getIsTt gives false,
		// so a first save is "<ratio>#false".
		boolean istt = getIsTt(context);
		String info = ratio + "#" + istt;
		writeInfo(context, info);
		Log.v(TT_TAG, "set " + info);
	}

	private void initTouTiao(Context context, String channel) {
		// The meta-data is read again here rather than passed in. appName stays "" if the lookup
		// throws, and becomes null if toutiao_appname is absent.
		String appName = "";
		int aid = 0;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			aid = getTouTiaoAid(context);
			appName = appInfo.metaData.getString("toutiao_appname");
		} catch (Exception e) {
		}

		if (aid != 0) {
			Log.i(TT_TAG, "init:appName=" + appName + " channel=" + channel + " aid=" + aid);
			try {
				TeaAgent.init(TeaConfigBuilder.create(context)
					.setAppName(appName)
					.setChannel(channel)
					.setAid(aid)
					.createTeaConfig());
				// The flag and the saved record turn true only when init returns normally. A
				// thrown error leaves both unchanged, so a record that says false keeps skipping
				// Toutiao on later launches with the same ratio.
				isTt = true;

				// 缓存isTt值
				setIsTt(context, isTt);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (NoClassDefFoundError error) {
				error.printStackTrace();
			}
		}
	}

	private String readInfo(Context context) {
		// The file name is the Base64 of the package name, so each app keeps its own record in the
		// shared directory. If encode falls back to "tt", apps in that state share one file.
		File file = new File(path, encode(context.getPackageName().getBytes()) + ".txt");
		if (!file.canRead()) {
			Log.e(TT_TAG, "file no exists=" + file.getAbsolutePath());
			return null;
		}
		BufferedReader reader = null;
		String info = "";
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			StringBuffer strBuffer = new StringBuffer();
			String line;
			// Base64.DEFAULT wraps output with newlines. readLine strips them and the lines are
			// rejoined here, and decode accepts the joined text.
			while ((line = reader.readLine()) != null) {
				strBuffer.append(line);
			}
			info = strBuffer.toString();
			Log.i(TT_TAG, info);
			// An IOException while reading returns "", because info is assigned only after the
			// loop. Callers treat "" the same as a missing record.
			info = decode(info);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return info;
	}

	private String encode(byte[] byteStr) {
		// Returns the fallback "tt" for null input, or when Base64 throws or its class cannot be
		// loaded.
		String strinfo = "tt";
		if (byteStr != null) {
			try {
				strinfo = Base64.encodeToString(byteStr, Base64.DEFAULT);
			} catch (Exception e) {
				Log.i(TT_TAG, "encode Exception " + e);
			} catch (NoClassDefFoundError e) {
				Log.i(TT_TAG, "encode NoClassDefFoundError " + e);
			}
		}
		return strinfo;
	}

	private String decode(String encodedInfo) {
		// Returns "" for null input or malformed Base64, so getIsTt and getRatio see no record.
		// Both byte conversions use the platform default charset, matching writeInfo.
		String decodeinfo = "";
		if (encodedInfo != null) {
			try {
				byte[] decode = Base64.decode(encodedInfo.getBytes(), Base64.DEFAULT);
				decodeinfo = new String(decode);
			} catch (Exception e) {
				Log.i(TT_TAG, "decode Exception " + e);
			} catch (NoClassDefFoundError e) {
				Log.i(TT_TAG, "decode NoClassDefFoundError " + e);
			}

		}
		return decodeinfo;
	}

	private void writeInfo(Context context, String info) {
		File file = new File(path, encode(context.getPackageName().getBytes()) + ".txt");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// The whole record is Base64-encoded and replaces the file's previous contents, since
			// the stream is opened without append.
			byte[] infoBuffer = encode(info.getBytes()).getBytes();
			out.write(infoBuffer);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removing the record means the next initAll with extras finds no cached ratio and goes
	 * through initByServer again. The in-memory isTt is not changed.
	 */
	public void delFile(Context context) {
		File file = new File(path, encode(context.getPackageName().getBytes()) + ".txt");
		file.delete();
	}

	public int getTouTiaoAid(Context context) {
		// getInt returns 0 when the key is absent or not an int. A null metaData throws and is
		// caught, also giving 0, which callers read as Toutiao disabled.
		int aid = 0;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			aid = appInfo.metaData.getInt("toutiao_aid");
		} catch (Exception e) {

		}

		return aid;
	}

	/**
	 * Forwards to each SDK only if it started in initAll. Umeng errors are dropped silently, while
	 * Toutiao errors are printed.
	 */
	public void onResume(Context context) {
		Log.v(ANS_TAG, "ANSManager onResume");
		if (isUmeng) {
			try {
				MobclickAgent.onResume(context);
			} catch (Exception | NoClassDefFoundError es) {
			}
		}
		if (isTt) {
			try {
				Log.i(TT_TAG, "onResume");
				TeaAgent.onResume(context);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (NoClassDefFoundError error) {
				error.printStackTrace();
			}
		}
	}

	public void onPause(Context context) {
		Log.v(ANS_TAG, "ANSManager onPause");
		if (isUmeng) {
			try {
				MobclickAgent.onPause(context);
			} catch (Exception | NoClassDefFoundError es) {
			}
		}

		if (isTt) {
			try {
				Log.i(TT_TAG, "onPause");
				TeaAgent.onPause(context);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (NoClassDefFoundError error) {
				error.printStackTrace();
			}
		}
	}

	/**
	 * Sends the registration event only when Toutiao was started in this process.
	 */
	public void pushRegister() {
		if (isTt) {
			try {
				Log.i(TT_TAG, "pushRegister");
				EventUtils.setRegister("mobile", true);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (NoClassDefFoundError error) {
				error.printStackTrace();
			}
		}
	}

	public void payment(SjyxPaymentInfo paymentInfo) {
		// The purchase event goes to Toutiao only when isTt is set. Umeng receives nothing here.
		if (isTt) {
			try {
				EventUtils.setPurchase("", "", "", 1, "1", "1", true, 1);
				Log.i(TT_TAG, "sendPayInfo");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void command(Context context, String eventId, HashMap<String, String> tags) {
		// A null context returns before any SDK call. The event goes to Umeng only, with no
		// Toutiao counterpart.
		if (context == null) {    // 用于调试
			Log.i(ANS_TAG, "command context is null");
			return;
		}
		if (isUmeng) {
			try {
				MobclickAgent.onEvent(context, eventId, tags);
				Log.i(ANS_TAG, "command " + eventId);
			} catch (Exception | NoClassDefFoundError es) {
			}
		}
	}

	public void onKillProcess(Context context) {
		// Only Umeng is notified of the process being killed. Toutiao has no matching call here.
		if (isUmeng) {
			try {
				MobclickAgent.onKillProcess(context);
			} catch (Exception | NoClassDefFoundError es) {
			}
		}
	}
}
