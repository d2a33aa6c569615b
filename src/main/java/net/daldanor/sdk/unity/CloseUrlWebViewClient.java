package net.daldanor.sdk.unity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.file.FileResponseHandler;
import net.daldanor.sdk.file.Logger;
import net.daldanor.sdk.info.SessionState;
import net.daldanor.sdk.review.WebDialog;

/**
 * The main view's client: external links open outside the page, and the close link runs the
 * review flow.
 */
final class CloseUrlWebViewClient extends WebViewClient {
	// アクティビティ
	private MainActivity activity = null;

	/**
	 * コンストラクタ<br/>
	 * @param activity Activity
	 */
	CloseUrlWebViewClient(MainActivity activity) {
		super();
		this.activity = activity;
	}
	/** {@inheritDoc} */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Stays false for every other URL and when the close flow throws, so the WebView loads
		// those URLs itself.
		boolean result = false;
		try {
			if (url.startsWith("market://") ||
					url.startsWith("vnd.youtube:") ||
					url.startsWith("tel:") ||
					url.startsWith("mailto:")) {
				// WebView外で開く
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				// Set first, so a link no installed app handles is not handed back to the WebView,
				// which cannot load these schemes either.
				result = true;
				activity.startActivity(intent);
			} else if (url.startsWith("orca://close")) {
				OrcaCore core = OrcaCore.getInstance();
				core.trackEvent(MainActivity.sceneId, 4);
				// レビュー送信済みチェック
				if (FileResponseHandler.fileContains(OrcaCore.getCurrentSceneId() + "," + core.getSceneInfo("site"), SessionState.getReviewHistoryPath())) {
					Logger.debug(activity.logTag, "Already review sent, so review hide.");
					activity.finish();
				} else {
					if ("1".equals(core.getSceneInfo("review"))) {
						// レビュー画面表示
						if (activity.context != null) {
							activity.startActivityForResult(new Intent(activity.context, WebDialog.class), 1);
						}
					} else {
						// レビュー機能無効の場合は終了
						activity.finish();
					}
					result = true;
				}
			}
		} catch (Exception e) {
			Logger.error(activity.logTag, "Got exception shouldOverrideUrlLoading.", e);
		}
		return result;
	}
}
