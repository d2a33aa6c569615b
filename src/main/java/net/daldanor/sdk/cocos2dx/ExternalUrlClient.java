package net.daldanor.sdk.cocos2dx;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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
		// Stays false for every other scheme and whenever an exception is caught, so the WebView
		// loads those URLs itself.
		boolean result = false;
		try {
			if (url.startsWith("market://") ||
					url.startsWith("vnd:youtube") ||
					url.startsWith("tel:") ||
					url.startsWith("mailto:")) {
				// WebView外で開く
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				// If this throws, for example when no installed app handles the URI, the catch
				// leaves result false.
				activity.startActivity(intent);
				result = true;
			}
		}
		catch (Exception e) {}
		return result;
	}
}
