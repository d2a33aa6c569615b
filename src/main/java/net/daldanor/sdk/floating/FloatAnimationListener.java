/*
 * Waits for the icon's hide animation to end, then stops the floating service through the touch
 * listener's service field; start and repeat events do nothing.
 */
package net.daldanor.sdk.floating;

import android.view.animation.Animation;

final class FloatAnimationListener implements Animation.AnimationListener {
	private FloatTouchListener touchListener ;
	
	FloatAnimationListener (FloatTouchListener listener) {
		this.touchListener = listener;		
	}
	
	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.touchListener.service.stopSelf();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

}
