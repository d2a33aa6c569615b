/*
 * Each touch event the view gets, down or up alike, reloads the page in the activity's main web
 * view.
 */
package net.daldanor.sdk.unity;

import android.view.MotionEvent;
import android.view.View;

/**
* リロードタッチリスナークラス
*
*/
final class ReloadTouchListener implements View.OnTouchListener {
	// アクティビティ
	private MainActivity activity = null;
	
	/**
	 * コンストラクタ<br/>
	 * @param activity Activity
	 */
	ReloadTouchListener(MainActivity activity) {
		this.activity = activity;
	}
	/** {@inheritDoc} */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// report the click
		v.performClick();
		activity.mainWebView.reload();
		// False leaves the event unconsumed.
		return false;
	}
}
