package net.daldanor.sdk.cocos2dx;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.daldanor.sdk.file.Logger;

/**
 * 外部URLクライアントクラス
 *
 */
final class ExternalUrlClient extends WebViewClient {
	// アクティビティ
	private Cocos2dxActivity activity = null;
	
	/**
	 * コンストラクタ<br/>
	 * @param activity Activity
	 */
	ExternalUrlClient(Cocos2dxActivity activity) {
		super();
		this.activity = activity;
	}
	/** {@inheritDoc} */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Stays false for every other scheme, so the WebView loads those URLs itself.
		boolean result = false;
		try {
			if (url.startsWith("market://") ||
					url.startsWith("vnd.youtube:") ||
					url.startsWith("tel:") ||
					url.startsWith("mailto:")) {
				// WebView外で開く
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				// Set first: the WebView cannot load these schemes either, so even when no installed
				// app handles the URI and this throws, the link is not handed back to it.
				result = true;
				activity.startActivity(intent);
			}
		}
		catch (Exception e) {
			Logger.error(activity.logTag, "Got exception shouldOverrideUrlLoading.", e);
		}
		return result;
	}
}
