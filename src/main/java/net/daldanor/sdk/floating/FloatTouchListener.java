/*
 * Drags the floating icon and turns stationary presses into clicks. ACTION_DOWN records the time,
 * window position and raw touch point, and ACTION_MOVE shifts the window by the finger's travel.
 * ACTION_UP decides whether to click and hides the icon when released outside the work area; the
 * hide animation then stops the service.
 */
package net.daldanor.sdk.floating;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import net.daldanor.sdk.file.Logger;

final class FloatTouchListener
  implements View.OnTouchListener
{
  FloatService service;
  private int downWindowX;
  private int downWindowY;
  private long downTime;
  private float downRawX;
  private float downRawY;

  FloatTouchListener(FloatService service)
  {
    this.service = service;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    try {
      switch (event.getAction()) {
      // Returning true is needed to receive the later MOVE and UP events.
      case MotionEvent.ACTION_DOWN:
        this.downTime = SystemClock.elapsedRealtime();
        this.downWindowX = this.service.layoutParams.x;
        this.downWindowY = this.service.layoutParams.y;
        this.downRawX = event.getRawX();
        this.downRawY = event.getRawY();
        return true;
      case MotionEvent.ACTION_UP:
        long upTime = SystemClock.elapsedRealtime();
        // A press under 200 ms counts as a click however far the finger moved.
        if (upTime - this.downTime < 200L) {
          view.performClick();
        }
        // A press over 800 ms also clicks if the finger stayed within 20 px on both axes; a press
        // of 200 to 800 ms never clicks.
        if ((upTime - this.downTime > 800L) && (this.downRawX + 20.0F > event.getRawX()) && (this.downRawX - 20.0F < event.getRawX()) && (this.downRawY + 20.0F > event.getRawY()) && (this.downRawY - 20.0F < event.getRawY()))
        {
          view.performClick();
        }

        // Releasing beyond the work area's size, or nearer than iconMargin to its left or top
        // edge, hides the icon.
        if ((event.getRawX() > this.service.workMetrics.widthPixels) || (event.getRawX() < this.service.iconMargin) || (event.getRawY() > this.service.workMetrics.heightPixels) || (event.getRawY() < this.service.iconMargin))
        {
          hideWithAnimation();
        }
        return true;
      case MotionEvent.ACTION_MOVE:
        // E.g. down at raw x 100 with window x 40, then raw x 130, gives window x 70.
        this.service.layoutParams.x = (this.downWindowX + (int)(event.getRawX() - this.downRawX));
        this.service.layoutParams.y = (this.downWindowY + (int)(event.getRawY() - this.downRawY));

        this.service.windowManager.updateViewLayout(this.service.floatView, this.service.layoutParams);
        return true;
      }
    }
    catch (Exception e) {
      Logger.error(this.service.logTag, "Got exception onTouch()", e);
      this.service.stopSelf();
    }
    return false;
  }

  private void hideWithAnimation() {
    // Height shrinks from 1 to 0 about the centre over 500 ms while width stays unchanged.
    ScaleAnimation animation = new ScaleAnimation(1.0F, 1.0F, 1.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
    animation.setDuration(500L);
    animation.setAnimationListener(new FloatAnimationListener(this));
    this.service.iconView.startAnimation(animation);
  }

  private static void noop()
  {
  }
}
