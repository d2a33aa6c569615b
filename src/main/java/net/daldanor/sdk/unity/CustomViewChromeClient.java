/*
 * Shows a page's full-screen video in the activity's topLayout and hides the page in bottomLayout
 * meanwhile; onShowCustomView stores the view and its callback on the activity, and
 * onHideCustomView reads them back to undo it.
 */
package net.daldanor.sdk.unity;

import android.view.View;
import android.webkit.WebChromeClient;

/**
 * フルスクリーンChromeクライアントクラス: a full-screen video goes into topLayout while
 * bottomLayout, the page, is hidden.
 *
 */
final class CustomViewChromeClient extends WebChromeClient {
	// アクティビティ
	private MainActivity activity = null;
	
	/**
	 * コンストラクタ<br/>
	 * @param activity Activity
	 */
	CustomViewChromeClient(MainActivity activity) {
		super();
		this.activity = activity;
	}
	/** {@inheritDoc} */
	@Override
	public final void onHideCustomView() {
		// Null when no video is full screen, so an extra hide call does nothing.
		if (activity.customView != null) {
			activity.customView.setVisibility(View.GONE);
			activity.topLayout.removeView(activity.customView);
			activity.customView = null;
			activity.topLayout.setVisibility(View.GONE);
			activity.customViewCallback.onCustomViewHidden();
			activity.bottomLayout.setVisibility(View.VISIBLE);
		}
	}
	/** {@inheritDoc} */
	@Override
	public final void onShowCustomView(View view, CustomViewCallback callback) {
		activity.customViewCallback = callback;
		activity.topLayout.addView(view);
		activity.customView = view;
		activity.bottomLayout.setVisibility(View.GONE);
		activity.topLayout.setVisibility(View.VISIBLE);
		// Draws topLayout above its siblings.
		activity.topLayout.bringToFront();
	}
}
