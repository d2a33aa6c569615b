package net.daldanor.sdk;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import net.daldanor.sdk.file.FileResponseHandler;
import net.daldanor.sdk.file.Logger;
import net.daldanor.sdk.info.SessionState;
import net.daldanor.sdk.review.WebDialog;

/**
 * 閉じるボタンタップ時の処理 OnTouchListener
 */
final class CloseTouchListener implements View.OnTouchListener {
  private Orca orca;

  CloseTouchListener(Orca orca) {
    this.orca = orca;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    // Returning false leaves the event unconsumed. isClose lets the page close only once, as the
    // close link in CloseUrlWebViewClient does, so a second tap does not open the review again.
    try {
      if (orca.isClose) {
        return false;
      }
      // View上でのクリックアクション
      view.performClick();
      orca.isClose = true;
      OrcaCore orcaCore = OrcaCore.getInstance();
      orcaCore.trackEvent(orca.mSceneId, 4);
      // レビュー送信済みチェック
      boolean send =  FileResponseHandler.fileContains(OrcaCore.getCurrentSceneId() + "," +
          orcaCore.getSceneInfo("site"),
          SessionState.getReviewHistoryPath());
      if (send) {
        Logger.debug("[ORCA] Orca", "Already review sent, so review hide.");
        orca.finish();
      } else {
        String review = orcaCore.getSceneInfo("review");
        if ("1".equals(review)) {
          // レビュー
          if (OrcaCore.getContext() == null) {
            orca.finish();
          } else {
            orca.startActivityForResult(new Intent(OrcaCore.getContext(), WebDialog.class), 1);
          }
        } else {
          orca.finish();
        }
      }
    } catch (Exception e) {
      Logger.error("[ORCA] Orca", "Got exception onBackPressed", e);
    }
    return false;
  }
}
