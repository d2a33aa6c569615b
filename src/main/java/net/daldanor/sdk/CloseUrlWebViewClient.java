package net.daldanor.sdk;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.daldanor.sdk.file.FileResponseHandler;
import net.daldanor.sdk.file.Logger;
import net.daldanor.sdk.info.SessionState;
import net.daldanor.sdk.review.WebDialog;

/**
 * Webクリエイティブコンテンツでの閉じるボタン押下時の処理 WebViewClient
 */
final class CloseUrlWebViewClient extends WebViewClient {
  private Orca orca;

  CloseUrlWebViewClient(Orca orca) {
    super();
    this.orca = orca;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    boolean ret = false;
    try {
      // Only the first close link acts. isClose is shared with the footer close button, so
      // together they close once, and later close links return false and load normally.
      if (url.startsWith("orca://close") && orca.isClose == false) {
        orca.isClose = true;
        OrcaCore orcaCore = OrcaCore.getInstance();
        orcaCore.trackEvent(orca.mSceneId, 4);
        // レビュー送信済みチェック
        boolean send = FileResponseHandler.fileContains(OrcaCore.getCurrentSceneId() + "," +
            orcaCore.getSceneInfo("site"),
            SessionState.getReviewHistoryPath());
        if (send) {
          Logger.debug("[ORCA] Orca", "Already review sent, so review hide.");
          orca.finish();
        } else {
          String review = orcaCore.getSceneInfo("review");
          if ("1".equals(review)) {
            if (OrcaCore.getContext() == null) {
              orca.finish();
              // Returns false here, so the link still goes to the WebView after finish.
              return ret;
            } else {
              orca.startActivityForResult(new Intent(OrcaCore.getContext(), WebDialog.class), 1);
            }
          } else {
            orca.finish();
          }
          ret = true;
        }
      }
    } catch (Exception e) {
      Logger.error("[ORCA] Orca", "Got exception shouldOverrideUrlLoading", e);
    }
    return ret;
  }
}
