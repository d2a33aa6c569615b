package net.daldanor.sdk;

import android.view.MotionEvent;
import android.view.View;

/**
 * 戻るボタンタップ時の処理 OnTouchListener
 */
final class BackTouchListener implements View.OnTouchListener {
  private Orca orca;

  BackTouchListener(Orca orca) {
    this.orca = orca;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    // View上でのクリックアクション
    view.performClick();
    // Runs for every MotionEvent passed in. Returning false leaves the down event unconsumed, and
    // the view is not clickable, so the rest of a tap does not reach it: one step per tap.
    orca.mWebViewSite.goBack();
    return false;
  }
}
