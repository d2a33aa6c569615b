/*
 * Static helpers for the SDK: display metrics and the screen-width scale factors built on them,
 * dp-to-pixel conversion, storage paths that prefer external storage when it is mounted, MD5 hex
 * hashing, URL query parsing, network, service and package checks, and Play Store launches. dpToPx
 * reads its density from getDisplayMetrics, whose result depends on the variant that OrcaCore
 * reports. The class keeps no state besides its log tag, so its calls need no order.
 */
package net.daldanor.sdk.file;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.daldanor.sdk.OrcaCore;

/**
 * ユーティリティ
 *
 */
public final class Tools {

	private static final String logTag = "[ORCA] Tools";

	/**
	 * 画面の横幅からスケール調整倍率が取得
	 *
	 * @param widthPixels
	 * @return スケール調整倍率
	 */
	private static float getScaleForWidth(int widthPixels) {
		// Bands are tested from the largest width down, and each width takes the first band it
		// reaches: 1920 gives 0.75, and 1000 gives 0.375.
		if (widthPixels >= 2560) {
			return 1f;
		} else if (widthPixels >= 1920) {
			return 0.75f;
		} else if (widthPixels >= 1280) {
			return 0.5f;
		} else if (widthPixels >= 960) {
			return 0.375f;
		} else if (widthPixels >= 640) {
			return 0.25f;
		} else {
			return 1f;
		}
	}

	/**
	 * 画面の横幅から画像サイズを調整
	 *
	 * @param widthPixels
	 * @param originalSize
	 * @return
	 */
	public static int scaleByWidth(int widthPixels, int originalSize) {
		float scale;

		// The product is truncated toward zero: width 1280 with size 45 gives 2.0 × 45 = 90, and
		// width 1000 with size 45 gives 1.5 × 45 = 67.5, which becomes 67.
		if (widthPixels >= 2560) {
			scale = 4.0f;
		} else if (widthPixels >= 1920) {
			scale = 3.0f;
		} else if (widthPixels >= 1280) {
			scale = 2.0f;
		} else if (widthPixels >= 960) {
			scale = 1.5f;
		} else {
			scale = 1.0f;
		}
		return (int) (scale * originalSize);
	}

	/**
	 * DPをpixelに変換
	 *
	 * @param ctx
	 * @param value
	 * @return
	 */
	public static int dpToPx(Context ctx, int value) {
		DisplayMetrics metric = Tools.getDisplayMetrics(ctx);

		float px = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, value, metric);

		// applyDimension multiplies by the metrics' density, so 10 dp at density 1.33 gives 13.3,
		// which is truncated to 13. Any result under one pixel, including zero or negative input,
		// is raised to 1 so a size never collapses to nothing.
		if (px < 1) {
			return 1;
		} else {
			return (int) px;
		}
	}

	/**
	 * DPをpixelに変換
	 *
	 * @param metric
	 * @param value
	 * @return
	 */
	private static int dpToPxWithMetrics(DisplayMetrics metric, int value) {

		float px = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, value, metric);

		// Same rule as dpToPx, but it uses metrics the caller already holds instead of looking up
		// the display again.
		if (px < 1) {
			return 1;
		} else {
			return (int) px;
		}
	}

	/**
	 * 実画面サイズを取得
	 *
	 * @param context
	 * @return
	 */
	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager myWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display myDisplay = myWindowManager.getDefaultDisplay();

		// Only variant 1 asks for the full physical display size. Every other variant uses
		// getMetrics, which can leave out areas taken by system decorations.
		int variant = OrcaCore.getInstance().getVariant();
		if (variant != 1) {
			myDisplay.getMetrics(metrics);
		} else {
			// On API 17 and later the real-metrics route is tried first and returns at once if it
			// works. A failure is logged, and control falls through to the older route.
			if (android.os.Build.VERSION.SDK_INT >= 17) {
				try {
					java.lang.reflect.Method mGetRealMetrics = Display.class.getMethod("getRealMetrics",
							DisplayMetrics.class);
					mGetRealMetrics.invoke(myDisplay, metrics);
					myDisplay.getRealMetrics(metrics);
					return metrics;
				} catch (Exception e) {
					Logger.error(logTag, "Got exception RealMetrics.", e);
				}
			}
			// Older route: the normal metrics are filled first so that density and the other
			// fields are set. Then only width and height are overwritten with the raw sizes found
			// by reflection. If those methods are absent, the normal sizes stay.
			myDisplay.getMetrics(metrics);
			try {
				java.lang.reflect.Method mGetRawW = Display.class.getMethod("getRawWidth");
				java.lang.reflect.Method mGetRawH = Display.class.getMethod("getRawHeight");
				Integer realWidth = (Integer) mGetRawW.invoke(myDisplay);
				Integer realHeight = (Integer) mGetRawH.invoke(myDisplay);
				metrics.widthPixels = realWidth;
				metrics.heightPixels = realHeight;
			} catch (Exception e) {
				Logger.error(logTag, "Got exception RealMetrics.", e);
			}
		}
		return metrics;
	}

	/**
	 * 縦、横の大きい方から最大スケール倍率を判定する
	 *
	 * @param vertical
	 * @param horizontal
	 * @return
	 */
	public static Float maxScaleFactor(float vertical, float horizontal) {
		// Each axis has its own bands, and the larger factor wins. Vertical 1080 and horizontal
		// 1280 give vScale 3.0 and hScale 2.0, so 3.0 is returned. Values below the lowest band
		// give 1.0.
		float vScale = (vertical >= 1440) ? 4.0f : (vertical >= 1080) ? 3.0f
				: (vertical >= 720) ? 2.0f : (vertical >= 540) ? 1.5f
						: (vertical > 360) ? 1.0f : 1.0f;
		float hScale = (horizontal >= 2560) ? 4.0f : (horizontal >= 1920) ? 3.0f
				: (horizontal >= 1280) ? 2.0f : (horizontal >= 960) ? 1.5f
						: (horizontal > 640) ? 1.0f : 1.0f;

		return Math.max(vScale, hScale);
	}

	@SuppressWarnings("deprecation")
	/**
	 * ストレージパスの取得
	 *
	 * @param context
	 * @param strPath
	 * @return
	 */
	@SuppressLint("SdCardPath")
	public static String getStoragePath(Context context, String strPath) {
		String strDirPath = null;
		String strSdPath = null;
		boolean isSdCard = Tools.isSdCardMounted();

		// strPath is appended as it stands, so it must begin with a separator. With "/Orca/" and
		// mounted external storage, the result is the external root followed by /Orca/. Otherwise
		// the path is built under the app's private data directory, named by its package.
		if (isSdCard) {
			File fDir = Environment.getExternalStorageDirectory();
			strSdPath = fDir.getAbsolutePath();

			strDirPath = strSdPath + strPath;

		} else {
			strDirPath = "/data/data/" + context.getPackageName() + strPath;
		}
		return strDirPath;
	}

	/**
	 * ハッシュ値の生成（MD5 アルゴリズム）
	 *
	 * @param sourceStr
	 *            ハッシュ化対象の文字列
	 * @return 生成したハッシュ値
	 */
	public static String md5(String sourceStr) {
		// Stays null, and is returned as null, when the MD5 algorithm is unavailable.
		String md5Str = null;
		try {
			// 指定されたアルゴリズムのダイジェストを生成するMessageDigestオブジェクトを生成
			MessageDigest md = MessageDigest.getInstance("MD5");

			// 渡されたデータ（バイト配列）で更新
			md.update(sourceStr.getBytes());

			// 結果を格納するバイト配列を生成
			byte[] bd = md.digest();

			// 結果を文字列に変換する
			// バイト型の数値を表現するために8bit以上のデータ型が必要
			StringBuffer bf = new StringBuffer("");
			for (int i = 0; i < bd.length; i++) {
				// 1byte整数に変換
				int bt = bd[i];
				// Java bytes are signed, so negatives are shifted into 0..255: byte -1 becomes 255
				// and prints as ff.
				if (bt < 0) {
					bt += 256;
				}
				// 0～fの16進数に変換(1桁の場合は0をはさむ)
				if (bt < 16) {
					bf.append("0");
				}
				bf.append(Integer.toHexString(bt));
			}
			// The 16 digest bytes become a 32-character lowercase hex string.
			md5Str = bf.toString();
		} catch (NoSuchAlgorithmException e) {
			Logger.error(logTag, "Got exception MessageDigest.", e);
		}
		return md5Str;
	}

	/**
	 * 保存ファイル名 生成
	 *
	 * @param dirName
	 *            ディレクトリ名
	 * @param fileName
	 *            ファイル名
	 *
	 * @return ファイル名
	 */
	public static String buildSdcardPath(String dirName, String fileName) {
		// Always targets external storage, with no mount check; dirName and fileName are joined
		// with single slashes.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + dirName + "/" + fileName;
	}

	/**
	 * クエリー解析
	 *
	 * @param url
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private static Map parseQuery(URL url) throws UnsupportedEncodingException {
		Map params = new LinkedHashMap();
		// Each &-separated pair is split at its first '=' and both halves are URL-decoded as
		// UTF-8. "a=1&b=x%20y" gives {a=1, b=x y}. The LinkedHashMap keeps query order, and a
		// repeated name keeps its last value. A pair with no '=' makes indexOf return -1, and
		// substring then throws.
		for (String param : url.getQuery().split("&")) {
			int i = param.indexOf("=");
			String name = URLDecoder.decode(param.substring(0, i), "UTF-8");
			String value = URLDecoder.decode(param.substring(i + 1), "UTF-8");
			params.put(name, value);
		}
		return params;
	}

	/**
	 * フルスクリーンを設定
	 *
	 * Requires you set the flag prior to calling setContentView.
	 */
	public static void requestFullscreen(Activity activity) {
		// ContentsActivity.onCreate calls this before it sets its layout, since the no-title
		// feature cannot be requested afterwards.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * App Support 4.2 check
	 * @return true/Support 4.2, false/else
	 */
	public static boolean isApi17OrLater() {
		return (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
	}

	/**
	 * 指定サービスの起動状態 取得
	 *
	 * @param context
	 * @param serviceClass
	 *            サービスClass
	 * @return true/起動中, false/停止中
	 */
	public static boolean isServiceRunning(Context context, Class serviceClass) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		boolean isRunning = false;
		// Compares class names and stops at the first match; an empty service list gives false.
		for (RunningServiceInfo serviceInfo : serviceList) {
			if (serviceClass.getName().equals(serviceInfo.service.getClassName())) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * 横軸に応じたスケール計算
	 *
	 * @param widthPixels
	 * @param originalSize
	 * @return
	 */
	private static int scaleByWidthLegacy(int widthPixels, int originalSize) {
		float scale;

		// Uses lower bands than scaleByWidth: width 1080 with size 40 gives 3.0 × 40 = 120.
		if (widthPixels >= 1440) {
			scale = 4.0f;
		} else if (widthPixels >= 1080) {
			scale = 3.0f;
		} else if (widthPixels >= 720) {
			scale = 2.0f;
		} else if (widthPixels >= 540) {
			scale = 1.5f;
		} else {
			scale = 1.0f;
		}
		return (int) (scale * originalSize);
	}

	/**
	 * DPをpixelに変換
	 *
	 * @param ctx
	 * @return
	 */
	private static int dpToPxXdpi(Context ctx, int value) {
		// Scales by the horizontal physical dpi over the default 160 and rounds: xdpi 320 with 10
		// dp gives 20.
		final float scale = ctx.getResources().getDisplayMetrics().xdpi
				/ DisplayMetrics.DENSITY_DEFAULT;
		return Math.round(value * scale);
	}

	/**
	 * タイムゾーン 時間取得
	 *
	 * @return タイムゾーン時間
	 */
	private static long getTimezoneOffsetMillis() {
		Calendar calendar = Calendar.getInstance();
		// Sums the zone offset and the daylight-saving offset in effect now. A zone at UTC+9 with
		// no DST gives 32400000.
		int offset = calendar.get(Calendar.ZONE_OFFSET);
		int dstoffset = calendar.get(Calendar.DST_OFFSET);
		return offset + dstoffset;
	}

	/**
	 * 日時文字列 時刻算出
	 *
	 * @param dateString
	 *            日時文字列
	 * @param format
	 *            日時書式
	 * @return 時刻(msec)
	 * @throws ParseException
	 */
	@SuppressLint("SimpleDateFormat")
	private static long parseDateMillis(String dateString, String format) throws ParseException {

		Calendar calendar = Calendar.getInstance();
		// Parses in the default locale and time zone; a string that does not match the pattern
		// throws ParseException to the caller.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		calendar.setTime(sdf.parse(dateString));
		long timeInMillis1970 = calendar.getTimeInMillis();

		return timeInMillis1970;
	}

	/**
	 * フローティングアイコンを表示するActivityのビューを取得(デフォルトレイアウトのみ)
	 *
	 * @return ViewGroup
	 */
	private static ViewGroup getContentView(Activity activity) {
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}

	/**
	 * 有効期限 文字列チェック
	 *
	 * @param expireTime
	 *            有効期限文字列（フォーマット：yyyy-MM-ddTHH:mm:sszzzz）
	 * @return 判定結果 true/有効期限文字列あり, false/有効期限文字列が空
	 */
	public static Boolean isValidExpireTime(String expireTime) {

		Boolean result = false;

		// Null and empty strings both end here and give false.
		if (TextUtils.isEmpty(expireTime)) {
			Logger.debug(logTag, "parameter error: ExpireTime is null or empty");
		}
		else {
			try {
				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sszzzz");
				calendar.setTime(sdf.parse(expireTime));
				calendar.getTimeInMillis();
			}
			catch (Exception e)
			{
				Logger.error(logTag ,"Got exception.", e);
			}

			result = true;
		}

		return result;
	}

	/**
	 * Play Store 遷移
	 *
	 * @param context
	 * @param pkgName
	 *            対象アプリケーションパッケージ名
	 */
	private static void openPlayStoreWeb(Context context, String pkgName) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id="
						+ pkgName));
		// NEW_TASK lets the activity start from a context that is not an Activity, such as a
		// service.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * インターネット接続 判定
	 *
	 * @param context
	 * @return true/接続あり, false/接続なし
	 */
	public static boolean isNetworkAvailable(Context context) {

		// A null context, or no active network (getActiveNetworkInfo returns null), both give
		// false.
		if (context == null) {
			return false;
		}

		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = null;
		netInfo = conMgr.getActiveNetworkInfo();

		if (netInfo != null) {
			return netInfo.isAvailable();
		}
		else {
			return false;
		}
	}

	/**
	 * デバイスID 取得
	 *
	 * @param context
	 * @return デバイスID
	 */
	private static String getDeviceId(Context context) {
		TelephonyManager telephonyManager =
				(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		return deviceId;
	}

	/**
	 * フルスクリーン ON設定
	 *
	 * @param activity
	 */
	private static void setFullscreenFlag(Activity activity) {
		Window window = activity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Play Storeのアプリ詳細を開く
	 *
	 * @param context
	 * @param appPackage
	 */
	private static void openMarket(Context context, String appPackage ) {

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// No NEW_TASK flag is set here, so the context passed in needs to be an Activity.
		intent.setData(Uri.parse( "market://details?id=" + appPackage ));
		context.startActivity( intent );
	}

	/**
	 * 外部SDカードマウント確認
	 *
	 * @return true/マウント OK
	 */
	private static boolean isSdCardMounted() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * クラス構成確認
	 *
	 * @param className
	 *            クラス名
	 *
	 * @return
	 */
	private static boolean isClassAvailable(String className) {
		boolean isAvailable = false;
		try {
			// forName also initializes the class, so its static initializers run when the check
			// succeeds.
			Class.forName(className);
			isAvailable = true;
		} catch (ClassNotFoundException e) {
			// ignored.
		}
		return isAvailable;
	}

	/**
	 * Playストア アプリ詳細画面 起動
	 *
	 * @param context
	 * @param pkgName
	 */
	private static void openMarketDetails(Context context, String pkgName) {

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + pkgName));
		context.startActivity(intent);

	}

	/**
	 * インストール確認
	 *
	 * @param context
	 * @param packageName
	 * @return
	 */
	private static boolean isPackageInstalled(Context context, String packageName) {

		PackageInfo packageInfo = null;

		try {
			// An unknown package throws NameNotFoundException, which is logged and leaves
			// packageInfo null, so the method returns false.
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(logTag, "Got exception PackageManager.", e);
		}

		if (packageInfo != null) {
			return true;
		} else {
			return false;
		}
	}
}
