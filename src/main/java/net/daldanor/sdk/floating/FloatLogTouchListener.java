/*
 * Logs each touch on its view and returns false, so the event is not consumed and the view's own
 * touch and click handling still runs.
 */
package net.daldanor.sdk.floating;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import net.daldanor.sdk.file.Logger;

final class FloatLogTouchListener implements View.OnTouchListener {
	private FloatService service;

	FloatLogTouchListener(FloatService service) {
		this.service = service;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		Logger.debug(this.service.logTag, "onClickListener()");
		return false;
	}
}
