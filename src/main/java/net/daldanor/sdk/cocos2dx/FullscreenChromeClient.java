/*
 * Lets web content go full screen by swapping the activity's uiView for its fullscreenView
 * container and back. onShowCustomView stores the content view and callback in activity fields.
 * onHideCustomView reads them to remove the view, report it hidden and restore uiView.
 */
package net.daldanor.sdk.cocos2dx;

import android.view.View;
import android.webkit.WebChromeClient;

/**
 * フルスクリーンChromeクライアントクラス
 *
 */
final class FullscreenChromeClient extends WebChromeClient {
	// アクティビティ
	private Cocos2dxActivity activity = null;
	
	/**
	 * コンストラクタ<br/>
	 * @param activity Activity
	 */
	FullscreenChromeClient(Cocos2dxActivity activity) {
		super();
		this.activity = activity;
	}
	/** {@inheritDoc} */
	@Override
	public final void onHideCustomView() {
		// customView stays null until a view is shown and is cleared below, so a second hide call
		// does nothing.
		if (activity.customView != null) {
			activity.customView.setVisibility(View.GONE);
	          
			activity.fullscreenView.removeView(activity.customView);
			activity.customView = null;
			activity.fullscreenView.setVisibility(View.GONE);
			activity.customViewCallback.onCustomViewHidden();
			activity.uiView.setVisibility(View.VISIBLE);
		}
	}
	/** {@inheritDoc} */
	@Override
	public final void onShowCustomView(View view, CustomViewCallback callback) {
	    activity.customViewCallback = callback;
	    activity.fullscreenView.addView(view);
	    activity.customView = view;
	    activity.uiView.setVisibility(View.GONE);
	    activity.fullscreenView.setVisibility(View.VISIBLE);
	    activity.fullscreenView.bringToFront();
	}
}
