/*
 * Shows an ad scene full screen and exposes static entry points that forward to the OrcaCore
 * singleton. showRecommendPage asks the core whether a scene may be shown. Depending on the stored
 * browser preference, it either starts this activity with the scene id or opens the scene contents
 * in another app. onCreate fills a RelativeLayout with an optional header, an optional footer of
 * close, back, forward and reload buttons, an optional video view and the site view, which is
 * built last because it anchors to the others' ids. Closing tracks an event, then finishes or
 * opens the review dialog, whose result onActivityResult sends.
 */
package net.daldanor.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.math.BigDecimal;

import net.daldanor.sdk.file.FileResponseHandler;
import net.daldanor.sdk.file.Logger;
import net.daldanor.sdk.file.Tools;
import net.daldanor.sdk.info.SessionState;
import net.daldanor.sdk.review.WebDialog;

/**
 * [ORCAサービス] 広告クリエイティブ描画Activityクラス
 */
public class Orca extends Activity {
	private static final String TAG = "[ORCA] Orca";
	/** JavaScriptInterfaceの公開名 */
	public static final String JSI_NAME = "Orca";
	private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	private final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
	/**
	 * Context for starting activities from static calls. configure and configureFirstStart set it,
	 * showRecommendPage fills it from the core when it is null, and onDestroy clears it.
	 */
	static Context mContext;
	/**
	 * Scene id from the launching intent, sent with every event this page tracks.
	 */
	String mSceneId;

	/**
	 * Set by the footer close button and the header close link when either starts closing, so
	 * together they act only once per page.
	 */
	Boolean isClose = false;

	private WebView mWebViewHead;
	WebView mWebViewSite;
	private WebView mWebViewVideo;
	/**
	 * View ids from findUnusedId for the header, footer and video views. Each stays 0 when that
	 * view is not built, and loadSite anchors to them.
	 */
	private int headerViewId;
	private int footerViewId;
	private int videoViewId;
	FrameLayout mContentView;
	FrameLayout mTargetView;

	private int wvFooter;
	/**
	 * Last id handed out by findUnusedId; starting at 0 makes 1 the first id tried.
	 */
	int fID = 0;

	/**
	 * When this is not null and review is off, onBackPressed hides the view through mClient
	 * instead of finishing.
	 */
	View mCustomView;
	private FullscreenChromeClient mClient;
	WebChromeClient.CustomViewCallback mCustomViewCallback;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Request code 1 is the review dialog opened by the close paths. On RESULT_OK the eval
			// extra, 0 when absent, is sent as a BigDecimal built from the double, so 4.5 is sent
			// as 4.5. The page finishes whatever the result, and also when anything here throws.
			switch (requestCode) {
				case 1:
					if (resultCode == RESULT_OK) {
						// 評価値取得
						double eval = data.getDoubleExtra("eval", 0);
						// 評価送信
						OrcaCore orcaCore = OrcaCore.getInstance();
						// A failed send is only logged, so finish below still runs.
						try {
							orcaCore.sendEval(new BigDecimal(eval));
						} catch (Exception e) {
							Logger.error(TAG, "Got exception sendEvalution.", e);
						}
					}
					finish();
					break;
			}
		} catch (Exception e) {
			Logger.error(TAG, "Got exception onActivityResult", e);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		Logger.debug(TAG, "Called [onBackPressed]");
		try {
			OrcaCore orcaCore = OrcaCore.getInstance();
			// The event is tracked before any branch, so a back press that only leaves full screen
			// also records it, and isClose is not checked here.
			orcaCore.trackEvent(mSceneId, 4);
			// The key is "<current scene id>,<site>", for example "s1,shop", looked up in the
			// review history. A hit means a review was already sent for this pair, so the review page
			// is skipped.
			boolean send = FileResponseHandler.fileContains(OrcaCore.getCurrentSceneId() + "," +
					orcaCore.getSceneInfo("site"),
					SessionState.getReviewHistoryPath());
			// A missing or non-numeric review value counts as no review.
			if (send) {
				// レビュー送信済みチェック
				Logger.debug(TAG, "Already review sent, so review hide.");
				finish();
			} else if ("1".equals(orcaCore.getSceneInfo("review"))) {
				// レビュー
				if (OrcaCore.getContext() == null) {
					// Without the core's context the dialog cannot be started, so the page just
					// closes.
					finish();
				} else {
					startActivityForResult(new Intent(OrcaCore.getContext(), WebDialog.class), 1);
				}
			} else {
				if (mCustomView != null) {
					// フルスクリーン解除
					mClient.onHideCustomView();
				} else {
					finish();
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "Got exception onBackPressed", e);
		}
	}

	@SuppressLint("JavascriptInterface")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(TAG, "Called [WebView onCreate]");

		try {
			Intent intent = getIntent();
			mSceneId = intent.getStringExtra("sceneId");

			// フルスクリーン表示
			Tools.requestFullscreen(this);

			// ルートレイアウト作成
			RelativeLayout layout = new RelativeLayout(this);
			setContentView(layout);

			// ORCAゲーム情報を取得
			OrcaCore orcaCore = OrcaCore.getInstance();
			OrcaCore.setPauseReady(2);
			String header = orcaCore.getSceneInfo("header");

			// ヘッダー描画
			if (header == null) {
				// With no header setting, the header is drawn only when the site contents URL
				// lacks this prefix.
				if(!orcaCore.getSceneInfo("scontents").startsWith("https://static.adserver.example/")){
					loadHeader(layout);
				}
			}else{
				// With a setting, only the exact string "1" draws it.
				if("1".equals(header)){
					loadHeader(layout);
				}
			}

			// フッダー描画
			int app_footer = PrefsStore.getInt("wvfooter", 1);
			wvFooter = app_footer;
			// The footer is built before the site view because loadSite reads footerViewId, which
			// stays 0 until loadFooterView sets it.
			if (app_footer == 1) {
				loadFooterView(layout);
			}

			// 動画描画
			String creative = orcaCore.getSceneInfo("creative");
			// Types "2" and "3" get a video view, and only on API 17 or later. It is built before
			// the site view so that videoViewId is set when loadSite anchors to it.
			if ((creative.equals("2") || creative.equals("3"))
					&& Tools.isApi17OrLater()) {
				loadVideo(layout);
			}

			// サイトURL描画
			loadSite(layout);

		} catch (Exception e) {
			Logger.error(TAG, "Got exception onCreate", e);
			// Any failure while building the page closes it rather than showing a partial layout.
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.debug(TAG, "Called [onDestroy]");

		try {
			destroyWebView(mWebViewHead);
			destroyWebView(mWebViewSite);
			destroyWebView(mWebViewVideo);
			// With the static context cleared, showRecommendPage next falls back to the core's
			// context.
			mContext = null;
		} catch (Exception e) {
			Logger.error(TAG, "Got exception onDestroy", e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.debug(TAG, "Called [SDK onPause]");

		try {
			// 滞在時間を計測
			OrcaCore orcaCore = OrcaCore.getInstance();
			orcaCore.trackEvent(mSceneId, 2);
		} catch (Exception e) {
			Logger.error(TAG, "Got exception sendReviewPageStayTime.", e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug(TAG, "Called [SDK onResume]");

		try {
			// When the core has no context, the page closes instead of tracking the resume event.
			if (OrcaCore.getContext() == null) {
				finish();
			} else {
				// 滞在時間計測の再開
				OrcaCore orcaCore = OrcaCore.getInstance();
				orcaCore.trackEvent(mSceneId, 3);
			}
		} catch (Exception e) {
			Logger.error(TAG, "Got exception sendReviewPageStayTime.", e);
		}
	}

	/**
	 * WebViewを完全に破棄
	 */
	private void destroyWebView(WebView webView) {
		// The view is detached from its parent, stopped and cleared, and both clients are unset
		// before destroy, so neither client stays attached to it.
		if (webView != null) {
			ViewGroup parent = (ViewGroup) webView.getParent();
			if (parent != null) {
				parent.removeView(webView);
			}
			webView.stopLoading();
			webView.clearHistory();
			webView.clearCache(true);
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.destroy();
		}
	}

	/**
	 * ヘッダーのレイアウト作成
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadHeader(RelativeLayout layout) {
		mWebViewHead = new WebView(this);
		// Links in the header go through CloseUrlWebViewClient, which acts on close links only
		// once via isClose.
		mWebViewHead.setWebViewClient(new CloseUrlWebViewClient(this));

		// ヘッダーの高さ
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The longer screen side is passed, so the height is the same in portrait and landscape; a
		// 1080 by 1920 screen passes 1920 either way.
		int grids = Tools.scaleByWidth(Math.max(metrics.widthPixels, metrics.heightPixels), 34);

		OrcaCore orcaCore = OrcaCore.getInstance();
		String url_hcontents = orcaCore.getSceneInfo("hcontents");
		mWebViewHead.loadUrl(url_hcontents);

		WebSettings settings = mWebViewHead.getSettings();
		settings.setJavaScriptEnabled(true);

		RelativeLayout.LayoutParams paramHead = new RelativeLayout.LayoutParams(MP, grids);
		paramHead.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The id is taken here, before loadVideo and loadSite anchor their views below it.
		headerViewId = findUnusedId();
		mWebViewHead.setId(headerViewId);
		mWebViewHead.setLayoutParams(paramHead);
		layout.addView(mWebViewHead);
	}

	/**
	 * Webサイトのレイアウト作成
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadSite(RelativeLayout layout) {
		OrcaCore orcaCore = OrcaCore.getInstance();
		String site_url = orcaCore.getSceneInfo("scontents");
		mWebViewSite = new WebView(this);
		mWebViewSite.loadUrl(site_url);

		WebSettings settings = mWebViewSite.getSettings();
		settings.setJavaScriptEnabled(true);

		RelativeLayout.LayoutParams paramSite = new RelativeLayout.LayoutParams(MP, MP);
		// headerViewId is 0 when no header was built, and RelativeLayout treats an anchor of 0 as
		// no anchor. When a video view was built, the site view goes below it instead.
		paramSite.addRule(RelativeLayout.BELOW, videoViewId != 0 ? videoViewId : headerViewId);
		// footerViewId is set only when the footer was built, which follows the same wvFooter
		// value.
		if (wvFooter == 1) {
			paramSite.addRule(RelativeLayout.ABOVE, footerViewId);
		}
		mWebViewSite.setLayoutParams(paramSite);

		// Links in the site go through ExternalLinkWebViewClient; the footer's back, forward and
		// reload buttons also act on this view.
		mWebViewSite.setWebViewClient(new ExternalLinkWebViewClient(this));
		layout.addView(mWebViewSite);
	}

	/**
	 * 動画Webページのレイアウトを作成
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadVideo(RelativeLayout layout) {
		// 画面サイズに応じて動画再生枠の高さを設定
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int cheight = Tools.scaleByWidth(Math.max(metrics.widthPixels, metrics.heightPixels), 150);

		// 動画ページ
		OrcaCore orcaCore = OrcaCore.getInstance();
		String url_vcontents = orcaCore.getSceneInfo("vcontents");
		mWebViewVideo = new WebView(this);
		mWebViewVideo.loadUrl(url_vcontents);

		WebSettings settings = mWebViewVideo.getSettings();
		settings.setJavaScriptEnabled(true);

		RelativeLayout.LayoutParams paramVideo = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, cheight
		);
		// Below the header, if any; loadSite anchors the site view below this id.
		paramVideo.addRule(RelativeLayout.BELOW, headerViewId);
		videoViewId = findUnusedId();
		mWebViewVideo.setId(videoViewId);
		mWebViewVideo.setLayoutParams(paramVideo);
		layout.addView(mWebViewVideo);
	}

	/**
	 * Returns the core's answer for the scene, or 0 when the core throws.
	 */
	public static int checkRecommendPage(String sceneId) {
		int ret = 0;
		try {
			ret = OrcaCore.getInstance().checkRecommendPage(sceneId);
		} catch (Exception e) {
			Logger.error(TAG, "Got exception checkRecommendPage.", e);
		}
		return ret;
	}

	static public void configure(Context context, String clientId, String appId) {
		// The context is stored before the core call, so it stays set even when configure fails.
		// The variant is set to 3 first.
		Orca.mContext = context;
		try {
			OrcaCore.setVariant(3);
			OrcaCore.getInstance().configure(context, clientId, appId, Integer.valueOf(1));
		} catch (IOException e) {
			Logger.error(TAG, "Got IOException.", e);
		} catch (Exception e) {
			Logger.error(TAG, "Got exception.", e);
		}
	}

	/**
	 * Like configure, but passes 9 instead of 1 and leaves the variant unchanged.
	 */
	static public void configureFirstStart(Context context, String clientId, String appId) {
		Orca.mContext = context;
		try {
			OrcaCore orcaCore = OrcaCore.getInstance();
			orcaCore.configure(context, clientId, appId, Integer.valueOf(9));
		} catch (IOException e) {
			Logger.error(TAG, "Got IOException.", e);
		} catch (Exception e) {
			Logger.error(TAG, "Got exception.", e);
		}
	}

	/**
	 * Passes null as the last argument; a failure is only logged.
	 */
	public static void getRecommendPage(String sceneId, String level, String exp, String chara) {
		try {
			OrcaCore.getInstance().getRecommendPage(sceneId, level, exp, chara, null);
		} catch (Exception e) {
			Logger.error(TAG, "Got exception getRecommendPage.", e);
		}
	}

	/**
	 * Forwards to the core's pause hook; a failure is logged, not thrown to the caller.
	 */
	static public void pause() {
		try {
			Logger.debug(TAG, "Called [onPause]");
			OrcaCore orcaCore = OrcaCore.getInstance();
			orcaCore.onPause();
		} catch (Exception e) {
			Logger.error(TAG, "Got exception onPause.", e);
		}
	}

	static public void resume() {
		try {
			Logger.debug(TAG, "Called [onResume]");
			OrcaCore orcaCore = OrcaCore.getInstance();
			orcaCore.onResume();
		} catch (Exception e) {
			Logger.error(TAG, "Got exception onResume.", e);
		}
	}

	/**
	 * Logs both values, then forwards them to the core; a failed send is only logged.
	 */
	@JavascriptInterface
	public static void sendVideoTracking(Context context, int status, int progress) {
		Logger.debug(TAG, "[sendVideoTracking] trackingType = " + status + ", trackingTime = " + progress);
		OrcaCore orcaCore = OrcaCore.getInstance();
		try {
			orcaCore.sendTrack(status, progress);
		} catch (Exception e) {
			Logger.error(TAG, "Got exception sendVideoTracking.", e);
		}
	}

	/**
	 * The variant is set to 3 before the callback is registered, as in configure.
	 */
	static public void setOrcaCallback(FloatIconStateCallback callback) {
		try {
			OrcaCore.setVariant(3);
			OrcaCore.getInstance().setCallback(callback);
		} catch (Exception e) {
			Logger.error(TAG, "Got exception setOrcaCallback.", e);
		}
	}

	static public void showFloatIcon(String pageId, String sceneId, String level, String exp, String chara, String optional) {
		try {
			OrcaCore orcaCore = OrcaCore.getInstance();
			orcaCore.showFloatIcon(pageId, sceneId, level, exp, chara, optional);
		} catch (IOException e) {
			Logger.error(TAG, "Got IOException.", e);
		} catch (Exception e) {
			Logger.error(TAG, "Got exception.", e);
		}
	}

	/**
	 * Sets the variant to 3, then passes the initial icon position through to the core.
	 */
	static public void showFloatIcon(
			String pageId, String sceneId, String level, String exp, String chara, String optional, int initIconX, int initIconY) {
		try {
			OrcaCore.setVariant(3);
			OrcaCore.getInstance().showFloatIcon(pageId, sceneId, level, exp, chara, optional, initIconX, initIconY);
		} catch (IOException e) {
			Logger.error(TAG, "Got IOException.", e);
		} catch (Exception e) {
			Logger.error(TAG, "Got exception.", e);
		}
	}

	@JavascriptInterface
	public static void showRecommendPage(String sceneId, int variant, String optional) {
		try {
			// 表示判定
			OrcaCore orcaCore = OrcaCore.getInstance();
			// The core decides whether this scene may be shown now; false launches nothing.
			boolean ret = orcaCore.showRecommendPage(sceneId, variant, optional);
			if (ret) {
				// mContext is null before configure or after onDestroy, so the core's context is
				// used instead.
				if (mContext == null) {
					mContext = OrcaCore.getContext();
				}
				// 広告表示方法の取得
				int browser = PrefsStore.getInt("browser", 1);
				// The browser preference defaults to 1. A value of 1 opens this activity with
				// the sceneId extra set. A value of 2 opens the scene contents in another app
				// through ACTION_VIEW. Any other value shows nothing.
				if (browser == 1) {
					// 広告表示 - WebView(Orcaエンジン)
					Intent intent = new Intent(mContext, Orca.class);
					intent.putExtra("sceneId", sceneId);
					// NEW_TASK lets the start work from a context that is not an Activity, such as
					// the application context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else if (browser == 2) {
					// 広告表示 - 標準ブラウザ
					// A scene missing from the cache throws here and is only logged.
					Uri uri = Uri.parse(OrcaCore.getSceneCache().get(sceneId).getSceneContents());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "Got exception.", e);
		}
	}

	/**
	 * Pre-increments fID and probes findViewById until no view has that id. With fID at 0 and ids
	 * 1 and 2 free, two calls return 1 then 2. Because fID only grows, an id is not handed out
	 * twice, even before its view is added to the layout.
	 */
	public int findUnusedId() {
		while (findViewById(++fID) != null);
		return fID;
	}

	/**
	 * フッダーのレイアウト作成
	 */
	public void loadFooterView(RelativeLayout layout) {
		// フッダー

		LinearLayout footer = new LinearLayout(this);
		footer.setBackgroundColor(Color.BLACK);

		// 画面サイズに応じたフッダーの高さの取得
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int grids = Tools.scaleByWidth(Math.max(metrics.widthPixels, metrics.heightPixels), 35);

		RelativeLayout.LayoutParams footerParam = new RelativeLayout.LayoutParams(MP, grids);
		footerParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footerViewId = findUnusedId();
		footer.setId(footerViewId);
		footer.setLayoutParams(footerParam);

		// 閉じるボタン

		LinearLayout wClose = new LinearLayout(this);
		// Each of the four button cells has width 0 and weight 1, so they share the footer width
		// equally.
		LinearLayout.LayoutParams wparamClose = new LinearLayout.LayoutParams(0, WC, 1);
		wClose.setGravity(Gravity.CENTER_HORIZONTAL);

		ImageView close = new ImageView(this);
		String resCloseString = "@*android:drawable/ic_menu_close_clear_cancel";
		// getIdentifier returns 0 when this device has no drawable by that name, and a public
		// platform icon is used instead; the same check applies to each button.
		final int resClose = getResources().getIdentifier(resCloseString, null, null);
		if (resClose == 0) {
			close.setImageResource(android.R.drawable.ic_delete);
		} else {
			close.setImageResource(resClose);
		}
		close.setScaleType(ImageView.ScaleType.FIT_CENTER);

		LinearLayout.LayoutParams paramClose = new LinearLayout.LayoutParams(WC, grids);
		paramClose.gravity = Gravity.CENTER;
		wClose.addView(close, paramClose);
		footer.addView(wClose, wparamClose);

		// 戻るボタン

		LinearLayout wBack = new LinearLayout(this);
		LinearLayout.LayoutParams paramBack = new LinearLayout.LayoutParams(0, WC, 1);
		wBack.setGravity(Gravity.CENTER_HORIZONTAL);

		ImageView back = new ImageView(this);

		String resBackString = "@*android:drawable/ic_go";
		final int resBack = getResources().getIdentifier(resBackString, null, null);
		if (resBack == 0) {
			back.setImageResource(android.R.drawable.ic_menu_revert);
		} else {
			// The back icon is the forward arrow mirrored: preScale(-1, 1) flips the bitmap across
			// its vertical axis.
			Bitmap bitmapOriginal = BitmapFactory.decodeResource(getResources(), resBack);
			Matrix matrix = new Matrix();
			matrix.preScale(-1.0f, 1.0f);
			Bitmap bitmapFlipped = Bitmap.createBitmap(bitmapOriginal, 0, 0, bitmapOriginal.getWidth(),
					bitmapOriginal.getHeight(), matrix, false);
			back.setImageBitmap(bitmapFlipped);
		}
		back.setScaleType(ImageView.ScaleType.FIT_CENTER);

		LinearLayout.LayoutParams paramBackTmp = new LinearLayout.LayoutParams(WC, grids);
		wBack.addView(back, paramBackTmp);
		footer.addView(wBack, paramBack);

		// 進むボタン

		LinearLayout wForward = new LinearLayout(this);
		LinearLayout.LayoutParams wparamForward = new LinearLayout.LayoutParams(0, WC, 1);
		wForward.setGravity(Gravity.CENTER_HORIZONTAL);

		ImageView forward = new ImageView(this);
		String resForwardString = "@*android:drawable/ic_go";
		final int resForward = getResources().getIdentifier(resForwardString, null, null);
		if (resForward == 0) {
			forward.setImageResource(android.R.drawable.ic_media_play);
		} else {
			forward.setImageResource(resForward);
		}
		forward.setScaleType(ImageView.ScaleType.FIT_CENTER);

		LinearLayout.LayoutParams paramForward = new LinearLayout.LayoutParams(WC, grids);
		wparamForward.gravity = Gravity.CENTER;
		wForward.addView(forward, paramForward);
		footer.addView(wForward, wparamForward);

		// 更新ボタン

		LinearLayout wReload = new LinearLayout(this);
		LinearLayout.LayoutParams paramReload = new LinearLayout.LayoutParams(0, WC, 1);
		wReload.setGravity(Gravity.CENTER_HORIZONTAL);

		ImageView reload = new ImageView(this);
		String resStringReload = "@*android:drawable/ic_menu_refresh";
		final int resReload = getResources().getIdentifier(resStringReload, null, null);
		if (resReload == 0) {
			reload.setImageResource(android.R.drawable.ic_menu_rotate);
		} else {
			reload.setImageResource(resReload);
		}
		reload.setScaleType(ImageView.ScaleType.FIT_CENTER);

		LinearLayout.LayoutParams paramReloadTmp = new LinearLayout.LayoutParams(WC, grids);
		paramReload.gravity = Gravity.CENTER;
		wReload.addView(reload, paramReloadTmp);
		footer.addView(wReload, paramReload);

		// メニューイベントリスナー登録
		close.setOnTouchListener(new CloseTouchListener(this));
		// Listeners are set only after all four buttons exist. Back, forward and reload act on
		// mWebViewSite, which loadSite creates after this method returns.
		back.setOnTouchListener(new BackTouchListener(this));
		forward.setOnTouchListener(new ForwardTouchListener(this));
		reload.setOnTouchListener(new ReloadTouchListener(this));
		layout.addView(footer);

	}
}
