/*
 * Full-screen activity that shows a remote site list in a WebView. onCreate updates the pause
 * state in OrcaCore and closes at once if OrcaCore has no context. Otherwise it builds a vertical
 * LinearLayout holding a WebView whose URL carries the common request parameters plus the
 * recommend IDs joined for the float scene. onResume repeats the context check, and onDestroy
 * detaches and tears down the WebView.
 */
package net.daldanor.sdk.floating;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;

import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.file.Logger;
import net.daldanor.sdk.file.Tools;
import net.daldanor.sdk.http.AdParamDispatcher;
import net.daldanor.sdk.http.RequestParams;

public class ContentsActivity extends Activity {

	private WebView webView;
	final String logTag = "[ORCA] " + getClass().getSimpleName();
	private int flags;

	@Override
	public void onBackPressed() {
		// Back closes the activity directly instead of stepping back through the WebView's
		// history.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.debug(logTag, "Called onCreate");

		try {

			OrcaCore.getInstance().setPauseReady(2);

			// 開始前にContextが無ければ閉じる
			final Context currentActivity = OrcaCore.getContext();
			if (currentActivity == null) {
				finish();
				return;
			}

			// Fullscreenとする
			Tools.requestFullscreen(this);

			final LinearLayout linearLayout = new LinearLayout(this.getApplicationContext());
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			// The layout is set only after requestFullscreen, because the window feature must be
			// requested before any content is set.
			this.setContentView(linearLayout);

			this.loadSiteList(linearLayout);
		} catch (Exception e) {
			Logger.error(logTag, "Got exception.", e);
			finish();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadSiteList(LinearLayout linearLayout) throws UnsupportedEncodingException {
	    ContentsWebClient mWbc;

		// need web
		this.webView = new WebView(this.getApplicationContext());

		// 遷移先をシステムではなく、アプリで開くための設定
		mWbc = new ContentsWebClient(this);
		this.webView.setWebViewClient(mWbc);

		// rps
		String recommendIds = OrcaCore.getInstance().joinRecommendIds(OrcaCore.getInstance().getFloatSceneId());

		final RequestParams params = AdParamDispatcher
				.buildCommonParams();
		// rps is added on top of the shared parameters, and the query string comes from
		// params.toString().
		params.putString("rps", recommendIds);
		String strUrl = "https://contents.sdk-host.example/v1/siteList?" + params.toString();

		// load
		this.webView.loadUrl(strUrl);
		this.webView.getSettings().setJavaScriptEnabled(true); // JS Enable

		final LinearLayout.LayoutParams webViewLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		// add
		this.webView.setLayoutParams(webViewLayoutParams);
		linearLayout.addView(this.webView);

		Logger.debug(logTag, strUrl);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			if (this.webView != null) {

				// The WebView is detached from its parent and its clients are cleared before
				// destroy, so no callbacks reach the activity once it is gone.
				final ViewGroup parent = (ViewGroup) this.webView.getParent();

				if (parent != null) {
					parent.removeView(this.webView);
				}

				this.webView.stopLoading();

				this.webView.clearHistory();
				this.webView.clearCache(true);

				this.webView.setWebChromeClient(null);
				this.webView.setWebViewClient(null);
				this.webView.removeAllViews();
				this.webView.destroy();
			}

			this.webView = null;

		} catch (final Exception e) {
			Logger.error(logTag, "Got exception", e);
		} 

	}

	@Override
	public void onResume() {
		super.onResume();

		Logger.debug(logTag, "Called [onResume]");

		try {
			// 現在アプリが生存しているかのチェック
			final Context currentActivity = OrcaCore.getContext();
			// If OrcaCore lost its context while the activity was in the background, it closes on
			// return.
			if (currentActivity == null) {
				finish();
				return;
			}

		} catch (Exception e) {
			Logger.error(logTag, "Got exception", e);
		}
	}

}
