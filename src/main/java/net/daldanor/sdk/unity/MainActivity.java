/*
 * Full-screen activity that shows a scene's web content in a RelativeLayout built in code. The
 * layout holds an optional header WebView, an optional black footer bar with four touch buttons,
 * an optional video WebView strip, and the main WebView filling the rest. Each URL and switch
 * comes from OrcaCore scene info or PrefsStore and is read once in onCreate. The lifecycle
 * callbacks report event codes to OrcaCore for the scene id from the launching intent, and pause
 * or resume the main WebView. Back either closes the activity or opens WebDialog and sends the
 * returned rating before finishing.
 */
package net.daldanor.sdk.unity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.math.BigDecimal;

import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.PrefsStore;
import net.daldanor.sdk.file.FileResponseHandler;
import net.daldanor.sdk.file.Logger;
import net.daldanor.sdk.file.Tools;
import net.daldanor.sdk.info.SessionState;
import net.daldanor.sdk.review.WebDialog;

public class MainActivity extends Activity {

	final String logTag = "[ORCA] " + this.getClass().getSimpleName();

	FrameLayout bottomLayout, topLayout;
	WebView mainWebView;
	private WebView videoWebView;
	/**
	 * Static, so it is shared by every instance of this activity; each onCreate overwrites it with
	 * the intent's sceneId extra, and the tracking calls in onPause, onResume and onBackPressed
	 * read it.
	 */
	static String sceneId;
	Context context;
	Boolean isClose = false;
	WebChromeClient.CustomViewCallback customViewCallback;
	View customView;
	private CustomViewChromeClient listener;

	private String callbackObject;
	/**
	 * Both ids stay 0 until their view is added; addMainWebView anchors below videoViewId only
	 * when it is nonzero.
	 */
	private int headerViewId;
	private int videoViewId;
	private WebView headerWebView;
	//終了ボタンを有効化
	private int footerViewId;
	/**
	 * Copy of the wvfooter preference; only the value 1 builds the footer, and addMainWebView
	 * tests it again before adding its ABOVE rule.
	 */
	private int footerEnabled;
	
	//動的ID生成
	private int viewIdCounter = 0;

	/**
	 * Accepts null, so views that were never added, such as the header or video strip, can be
	 * passed. The view is detached from its parent before destroy(), and both clients are cleared
	 * so no further client callbacks arrive on this activity.
	 */
	private static void destroyWebView(WebView mWebView) {
		if (mWebView != null) {
			ViewGroup parent = (ViewGroup) mWebView.getParent();
			if (parent != null) {
				parent.removeView(mWebView);
			}
			mWebView.stopLoading();
			mWebView.clearHistory();
			mWebView.clearCache(true);
			mWebView.setWebChromeClient(null);
			mWebView.setWebViewClient(null);
			mWebView.destroy();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void addHeaderWebView(RelativeLayout containerView) {
		headerWebView = new WebView(getApplicationContext());
		headerWebView.setWebViewClient(new ReviewCloseWebViewClient(this));
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Uses the longer screen side so sizes do not change with orientation: on a 1080 x 1920
		// display pw is 1920 in both portrait and landscape.
		int pw = Math.max(metrics.widthPixels, metrics.heightPixels);
		// The header URL is the scene's hcontents entry, and the ReviewCloseWebViewClient set
		// above receives this page's events.
		String url = OrcaCore.getInstance().getSceneInfo("hcontents");
		headerWebView.loadUrl(url);
		headerWebView.getSettings().setJavaScriptEnabled(true);
		RelativeLayout.LayoutParams headerLp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Tools.scaleByWidth(pw, 34));
		headerLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// addVideoWebView and addMainWebView anchor BELOW this id, so they must run after this.
		// With no header, the id stays 0, and RelativeLayout reads a 0 anchor as no rule.
		headerViewId = generateViewId();
		headerWebView.setId(headerViewId);
		headerWebView.setLayoutParams(headerLp);
		containerView.addView(headerWebView);
	}

	private void setCallbackObject(String callbackObject) {
		this.callbackObject = callbackObject;
	}

	private String getCallbackObject() {
		return this.callbackObject;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void addVideoWebView(RelativeLayout containerView) {
		DisplayMetrics vis_metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(vis_metrics);
		int pw = Math.max(vis_metrics.widthPixels, vis_metrics.heightPixels);
		// Uses the same longer-side pw as the header, with a fixed 150 passed to
		// Tools.scaleByWidth for the strip height; the content URL is vcontents.
		String sc = OrcaCore.getInstance().getSceneInfo("vcontents");
		videoWebView = new WebView(getApplicationContext());
		videoWebView.loadUrl(sc);
		videoWebView.getSettings().setJavaScriptEnabled(true);
		RelativeLayout.LayoutParams videoLp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Tools.scaleByWidth(pw, 150));
		// Below the header, if any; addMainWebView anchors the main view below this id.
		videoLp.addRule(RelativeLayout.BELOW, headerViewId);
		videoViewId = generateViewId();
		videoWebView.setId(videoViewId);
		videoWebView.setLayoutParams(videoLp);
		containerView.addView(videoWebView);
	}
	
    /**
     * Returns the next counter value that no view in this activity's hierarchy holds, so ids start
     * at 1 and are never 0. Example: on the first call, with nothing using id 1, it returns 1; if
     * some view already has id 2, the next call skips to 3. The counter only grows, so ids stay
     * unique within one activity instance.
     */
    private int generateViewId() {
		while (findViewById(++viewIdCounter) != null)
			;
		return viewIdCounter;
	}
    
	@SuppressLint("SetJavaScriptEnabled")
	private void addMainWebView(RelativeLayout containerView) {
		// The main URL is scontents, the same value onCreate tests when deciding on the header;
		// CloseUrlWebViewClient handles this view's page events.
		String sc = OrcaCore.getInstance().getSceneInfo("scontents");
		mainWebView = new WebView(getApplicationContext());
		mainWebView.loadUrl(sc);
		mainWebView.getSettings().setJavaScriptEnabled(true);
		RelativeLayout.LayoutParams webLp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The main view fills the space between header (or the video strip, when there is one) and
		// footer. footerViewId is only set by addFooterBar, so ABOVE is added under the same
		// footerEnabled == 1 test that created the bar.
		webLp.addRule(RelativeLayout.BELOW, videoViewId != 0 ? videoViewId : headerViewId);
		if (footerEnabled == 1) {
			webLp.addRule(RelativeLayout.ABOVE, footerViewId);
		}
		mainWebView.setLayoutParams(webLp);
		mainWebView.setWebViewClient(new CloseUrlWebViewClient(this));
		containerView.addView(mainWebView);
	}

	/**
	 * Builds a bar pinned to the bottom and split into four equal cells, each with width 0 and
	 * weight 1. Each cell holds one ImageView whose touch listener receives this activity. Its
	 * height and each button's height both come from the same scaled height.
	 */
	private void addFooterBar(RelativeLayout containerView) {
		// バーカラー
		LinearLayout footerBar = new LinearLayout(this);
		footerBar.setBackgroundColor(Color.BLACK);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int pw = Math.max(metrics.widthPixels, metrics.heightPixels);
		
		// 戻る終了ボタン
		int height = Tools.scaleByWidth(pw, 35);
		RelativeLayout.LayoutParams footerBarParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height);
		footerBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footerViewId = generateViewId();
		footerBar.setId(footerViewId);
		footerBar.setLayoutParams(footerBarParams);

		LinearLayout backCell = new LinearLayout(this);

		LinearLayout.LayoutParams backCellParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1);
		backCell.setGravity(Gravity.CENTER_HORIZONTAL);

		ImageView backButton = new ImageView(this);
		// getIdentifier returns 0 when the name resolves to no resource, so each button falls back
		// to a public android.R drawable in that case.
		int backIconId = getResources().getIdentifier(
				"@*android:drawable/ic_menu_close_clear_cancel", null, null);
		if (backIconId == 0) {
			backButton.setImageResource(android.R.drawable.ic_delete);
		} else {
			backButton.setImageResource(backIconId);
		}
		backButton.setScaleType(ScaleType.FIT_CENTER);

		LinearLayout.LayoutParams backButtonParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, height);
		backButtonParams.gravity = Gravity.CENTER;

		backCell.addView(backButton, backButtonParams);
		footerBar.addView(backCell, backCellParams);

		// 次へ
		LinearLayout.LayoutParams forwardCellParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1);
		LinearLayout forwardCell = new LinearLayout(this);
		forwardCell.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView forwardButton = new ImageView(this);
		int forwardIconId = getResources().getIdentifier("@*android:drawable/ic_go",
				null, null);
		if (forwardIconId == 0) {
			forwardButton.setImageResource(android.R.drawable.ic_menu_revert);
		} else {
			// Only used when the resource was found. Decoding it into a Bitmap is what lets the
			// Matrix transform apply, which setImageResource alone would not allow; the fallback
			// drawable is shown unflipped.
			Bitmap goBitmap = BitmapFactory.decodeResource(getResources(), forwardIconId);
			Matrix matrix = new Matrix();
			// 左右反転
			matrix.preScale(-1, 1);
			// 重新绘制图片
			Bitmap mirroredBitmap = Bitmap.createBitmap(goBitmap, 0, 0,
					goBitmap.getWidth(), goBitmap.getHeight(), matrix, false);
			forwardButton.setImageBitmap(mirroredBitmap);
		}
		forwardButton.setScaleType(ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams forwardButtonParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, height);
		forwardCell.addView(forwardButton, forwardButtonParams);
		footerBar.addView(forwardCell, forwardCellParams);

		// 画面リロード
		LinearLayout.LayoutParams reloadCellParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1);
		LinearLayout reloadCell = new LinearLayout(this);
		reloadCell.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView reloadButton = new ImageView(this);
		int reloadIconId = getResources().getIdentifier("@*android:drawable/ic_go",
				null, null);

		if (reloadIconId == 0) {
			reloadButton.setImageResource(android.R.drawable.ic_media_play);
		} else {
			reloadButton.setImageResource(reloadIconId);
		}
		reloadButton.setScaleType(ScaleType.FIT_CENTER);

		LinearLayout.LayoutParams reloadButtonParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, height);
		reloadCellParams.gravity = Gravity.CENTER;

		reloadCell.addView(reloadButton, reloadButtonParams);
		footerBar.addView(reloadCell, reloadCellParams);

		// 閉じる
		LinearLayout.LayoutParams closeCellParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1);
		LinearLayout closeCell = new LinearLayout(this);
		closeCell.setGravity(Gravity.CENTER_HORIZONTAL);

		ImageView closeButton = new ImageView(this);
		int closeIconId = getResources().getIdentifier(
				"@*android:drawable/ic_menu_refresh", null, null);

		if (closeIconId == 0) {
			closeButton.setImageResource(android.R.drawable.ic_menu_rotate);
		} else {
			closeButton.setImageResource(closeIconId);
		}

		closeButton.setScaleType(ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams closeButtonParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, height);
		closeCellParams.gravity = Gravity.CENTER;

		closeCell.addView(closeButton, closeButtonParams);
		footerBar.addView(closeCell, closeCellParams);

		// リスナーを追加する
		backButton.setOnTouchListener(new GoBackTouchListener(this));
		forwardButton.setOnTouchListener(new GoForwardTouchListener(this));
		reloadButton.setOnTouchListener(new ReloadTouchListener(this));
		closeButton.setOnTouchListener(new ReviewBackTouchListener(this));

		containerView.addView(footerBar);
	}

	/**
	 * Reports event 4 for sceneId and then takes one of three paths. If the review-history file
	 * already contains the key currentSceneId + "," + site (scene "12" and site "abc" give
	 * "12,abc"), the activity finishes. Otherwise, when the scene's review entry is "1", WebDialog
	 * starts with request code 1. In every other case a shown custom view is hidden, or the
	 * activity finishes. An exception is logged and leaves the activity open.
	 */
	@Override
	public void onBackPressed() {
		Logger.debug(logTag, "Called [onBackPressed]");
		try {
			OrcaCore mCore = OrcaCore.getInstance();
			mCore.trackEvent(sceneId, 4);
			if (FileResponseHandler
					.fileContains(
							OrcaCore.getCurrentSceneId() + ","
									+ mCore.getSceneInfo("site"),
							SessionState.getReviewHistoryPath())) {
				Logger.debug(logTag, "Already review sent, so review hide.");
				finish();
			} else if ("1".equals(mCore.getSceneInfo("review"))) {
				// context is cleared in onDestroy; when it is null no dialog starts and the
				// activity stays open.
				if (context != null) {
					startActivityForResult(new Intent(context,
							WebDialog.class), 1);
				}
			} else {
				if (customView != null) {
					listener.onHideCustomView();
				} else {
					finish();
				}
			}
		} catch (Exception e) {
			Logger.error(logTag, "Got exception onBackPressed", e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(logTag, "Called [onCreate]");
		try {
			// Build order matters: header, footer and video strip must exist before the main view,
			// whose layout rules use their ids.
			Tools.requestFullscreen(this);
			// Kept so onBackPressed can build the WebDialog Intent; onDestroy sets it back to
			// null.
			context = this;
			Intent intent = getIntent();
			sceneId = intent.getStringExtra("sceneId");
			callbackObject = intent.getStringExtra("callbackObject");

			RelativeLayout containerView = new RelativeLayout(getApplicationContext());
			setContentView(containerView);

			OrcaCore mCore = OrcaCore.getInstance();
			
			// A null header entry adds the header unless scontents starts with the fixed prefix,
			// and "1" adds it; any other value leaves it out. The two tests cannot both pass, so
			// at most one header is added.
			String header = mCore.getSceneInfo("header");
			if (header == null && !mCore.getSceneInfo("scontents").startsWith("https://contents.cdn.example/")) {
				addHeaderWebView(containerView);
			}

			if ("1".equals(header)) {
				addHeaderWebView(containerView);
			}
			
			// When the preference is unset the footer is shown; any stored value other than 1,
			// such as 0, hides it.
			footerEnabled = PrefsStore.getInt("wvfooter", 1);
			if (footerEnabled == 1) {
				addFooterBar(containerView);
			}
			//新クリエイティブ簡易対応
			String creative = mCore.getSceneInfo("creative");
			// The video strip is added only for creative "2" or "3" on API 17 or later.
			if ((creative.equals("2") || creative.equals("3")) && Tools.isApi17OrLater()) {
	 			addVideoWebView(containerView);
	 		}
			addMainWebView(containerView);

		} catch (Exception e) {
			// A failure anywhere while building the layout closes the activity rather than leaving
			// it half built.
			Logger.error(logTag, "Got exception onCreate", e);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.debug(logTag, "Called [onDestroy]");
		// Each view is passed even if it was never created, because destroyWebView accepts null.
		try {
			destroyWebView(headerWebView);
			destroyWebView(mainWebView);
			destroyWebView(videoWebView);
			context = null;
		} catch (Exception e) {
			Logger.error(logTag, "Got exception onDestroy", e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.debug(logTag, "Called [SDK onPause]");
		try {
			OrcaCore.getInstance().trackEvent(sceneId, 2);
			// WebView.onPause is called through reflection. Any failure, including a null
			// mainWebView, lands in the same catch as the tracking call and is only logged.
			WebView.class.getMethod("onPause").invoke(mainWebView);
		} catch (Exception e) {
			Logger.error(logTag, "Got exception sendReviewPageStayTime.", e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug(logTag, "Called [SDK onResume]");
		try {
			OrcaCore.getInstance().trackEvent(sceneId, 3);
			// Same as onPause, with event 3 and WebView.onResume.
			WebView.class.getMethod("onResume").invoke(mainWebView);
		} catch (Exception e) {
			Logger.error(logTag, "Got exception sendReviewPageStayTime.", e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

			// Request code 1 is the WebDialog started from onBackPressed.
			case 1: {
				try {
					if (resultCode == Activity.RESULT_OK) {
						// Reads the rating, 0.0 when absent. new BigDecimal(double) keeps the
						// exact binary value, so 4.0 becomes 4 but 0.1 becomes a long expansion
						// just above 0.1. A failed send is only logged, and finish() runs for
						// every result code.
						double eval = data.getDoubleExtra("eval", 0.0d);
						OrcaCore mCore = OrcaCore.getInstance();
						try {
							mCore.sendEval(new BigDecimal(eval));
						} catch (Exception e) {
							Logger.error(logTag, "Got exception sendEvalution.", e);
						}
					}
					finish();
				} catch (Exception e) {
					Logger.error(logTag, "Got exception onActivityResult", e);
					finish();
				}
				break;
			}

		}
	}
}
