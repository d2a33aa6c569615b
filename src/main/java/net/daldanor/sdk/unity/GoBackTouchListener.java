/*
 * Each touch event the view gets, down or up alike, moves the activity's main web view one page
 * back.
 */
package net.daldanor.sdk.unity;

import android.view.MotionEvent;
import android.view.View;

/**
* 戻るタッチリスナークラス
*
*/
final class GoBackTouchListener implements View.OnTouchListener {
	// アクティビティ
	private MainActivity activity = null;
	
	/**
	 * コンストラクタ<br/>
	 * @param activity Activity
	 */
	GoBackTouchListener(MainActivity activity) {
		this.activity = activity;
	}
	/** {@inheritDoc} */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// report the click
		v.performClick();
		activity.mainWebView.goBack();
		// False leaves the event unconsumed.
		return false;
	}
}
