/*
 * Reloads the page in the activity's sceneWebView on each touch event the view receives.
 */
package net.daldanor.sdk.cocos2dx;

import android.view.MotionEvent;
import android.view.View;

/**
* リロードタッチリスナークラス
*
*/
final class ReloadTouchListener implements View.OnTouchListener {
	// アクティビティ
	private Cocos2dxActivity activity = null;
	
	/**
	 * コンストラクタ<br/>
	 * @param activity Activity
	 */
	ReloadTouchListener(Cocos2dxActivity activity) {
		this.activity = activity;
	}
	/** {@inheritDoc} */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// report the click
		v.performClick();
		activity.sceneWebView.reload();
		// The event is not consumed, so the view still handles it after the reload starts.
		return false;
	}
}
