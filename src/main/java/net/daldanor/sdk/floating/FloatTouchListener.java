package net.daldanor.sdk.floating;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import net.daldanor.sdk.file.Logger;

/**
 * Lets the floating icon be dragged, turns short or long still presses into clicks, and dismisses
 * the icon when it is dropped near the edges.
 */
final class FloatTouchListener
  implements View.OnTouchListener
{
  FloatService service;
  private int downWindowX;
  private int downWindowY;
  private long downTime;
  private float downRawX;
  private float downRawY;

  FloatTouchListener(FloatService paramFloatService)
  {
    this.service = paramFloatService;
  }

  @Override
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    try {
      switch (paramMotionEvent.getAction()) {
      // Returning true is needed to receive the later MOVE and UP events.
      case MotionEvent.ACTION_DOWN:
        this.downTime = SystemClock.elapsedRealtime();
        this.downWindowX = this.service.layoutParams.x;
        this.downWindowY = this.service.layoutParams.y;
        this.downRawX = paramMotionEvent.getRawX();
        this.downRawY = paramMotionEvent.getRawY();
        return true;
      case MotionEvent.ACTION_UP:
        long l = SystemClock.elapsedRealtime();
        // A release within 200 ms counts as a tap.
        if (l - this.downTime < 200L) {
          paramView.performClick();
        }
        // A hold over 800 ms also counts as a click if the finger stayed within 20 px of where it
        // went down. Presses of 200–800 ms never click.
        if ((l - this.downTime > 800L) && (this.downRawX + 20.0F > paramMotionEvent.getRawX()) && (this.downRawX - 20.0F < paramMotionEvent.getRawX()) && (this.downRawY + 20.0F > paramMotionEvent.getRawY()) && (this.downRawY - 20.0F < paramMotionEvent.getRawY()))
        {
          paramView.performClick();
        }

        // Dropping beyond the work-area size, or within iconMargin of the top or left edge,
        // dismisses the icon.
        if ((paramMotionEvent.getRawX() > this.service.workMetrics.widthPixels) || (paramMotionEvent.getRawX() < this.service.iconMargin) || (paramMotionEvent.getRawY() > this.service.workMetrics.heightPixels) || (paramMotionEvent.getRawY() < this.service.iconMargin))
        {
          hideWithAnimation();
        }
        return true;
      case MotionEvent.ACTION_MOVE:
        // The window follows the finger's movement since ACTION_DOWN. For example, window (100,
        // 200) with the finger moved by (+30, -10) becomes (130, 190).
        this.service.layoutParams.x = (this.downWindowX + (int)(paramMotionEvent.getRawX() - this.downRawX));
        this.service.layoutParams.y = (this.downWindowY + (int)(paramMotionEvent.getRawY() - this.downRawY));

        this.service.windowManager.updateViewLayout(this.service.floatView, this.service.layoutParams);
        return true;
      }
    }
    catch (Exception localException) {
      Logger.error(this.service.logTag, "Got exception onTouch()", localException);
      // Any failure while touching removes the floating icon entirely.
      this.service.stopSelf();
    }
    return false;
  }

  private void hideWithAnimation() {
    // Shrinks the height to zero around the icon's centre over 500 ms. The service stops when the
    // animation ends.
    ScaleAnimation localScaleAnimation = new ScaleAnimation(1.0F, 1.0F, 1.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
    localScaleAnimation.setDuration(500L);
    localScaleAnimation.setAnimationListener(new FloatAnimationListener(this));
    this.service.iconView.startAnimation(localScaleAnimation);
  }

  private static void noop()
  {
  }
}
