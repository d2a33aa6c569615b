package net.daldanor.sdk.unity;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.file.FileResponseHandler;
import net.daldanor.sdk.file.Logger;
import net.daldanor.sdk.info.SessionState;
import net.daldanor.sdk.review.WebDialog;

/**
 * The header view's client: the close link runs the review flow once per page.
 */
final class ReviewCloseWebViewClient extends WebViewClient {
	// アクティビティ
	private MainActivity activity = null;

	/**
	 * コンストラクタ<br/>
	 * @param activity Activity
	 */
	ReviewCloseWebViewClient(MainActivity activity) {
		super();
		this.activity = activity;
	}
	/** {@inheritDoc} */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
			// Once isClose is true, the link is not intercepted and loads like any other URL.
			if (url.startsWith("orca://close") && !activity.isClose) {
				activity.isClose = true;
				OrcaCore core = OrcaCore.getInstance();
				core.trackEvent(MainActivity.sceneId, 4);
				if (FileResponseHandler.fileContains(OrcaCore.getCurrentSceneId() + "," + core.getSceneInfo("site"), SessionState.getReviewHistoryPath())) {
					// すでに評価してる
					Logger.debug(activity.logTag, "Already review sent, so review hide.");
					activity.finish();
				} else {
					if ("1".equals(core.getSceneInfo("review"))) {
						// 評価する
						if (activity.context != null) {
							activity.startActivityForResult(new Intent(activity.context, WebDialog.class), 1);
						}
					} else {
						// 評価しない
						activity.finish();
					}
					// True only on the not-yet-reviewed branch; the already-reviewed branch and any
					// exception fall through to false.
					return true;
				}
			}
		} catch (Exception e) {
			Logger.error(activity.logTag, "Got exception shouldOverrideUrlLoading.", e);
		}
		return false;
	}
}
