package net.daldanor.sdk;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.daldanor.sdk.file.FileResponseHandler;
import net.daldanor.sdk.file.Logger;
import net.daldanor.sdk.info.SessionState;
import net.daldanor.sdk.review.WebDialog;

/**
 * Webサイトでの外部リンク・閉じるボタン押下時の処理 WebViewClient
 */
final class ExternalLinkWebViewClient extends WebViewClient {
  private Orca orca;

  ExternalLinkWebViewClient(Orca orca) {
    super();
    this.orca = orca;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    boolean ret = false;
    try {
      // These schemes open in another app through ACTION_VIEW. The WebView cannot load them
      // either, so with no app to take them, startActivity throws, the catch logs, and the URL
      // stays consumed.
      if (url.startsWith("market://")
          || url.startsWith("vnd.youtube:")
          || url.startsWith("tel:")
          || url.startsWith("mailto:")) {
        // マーケ、埋込みYoutube、Tel、MailはorcaWebView上で処理せず
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        ret = true;
        orca.startActivity(intent);
      } else if (url.startsWith("orca://close")) {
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
          if ("1".equals(orcaCore.getSceneInfo("review"))) {
            // Show rating page
            // レビュー画面表示
            if (Orca.mContext != null) {
              orca.startActivityForResult(new Intent(Orca.mContext, WebDialog.class), 1);
            }
          } else {
            // レビュー機能無効の場合は終了
            orca.finish();
          }
          // When a review was already sent, ret stays false, so the close URL also goes to the
          // WebView after finish.
          ret = true;
        }
      }
    } catch (Exception e) {
      Logger.error("[ORCA] Orca", "Got exception shouldOverrideUrlLoading.", e);
    }
    return ret;
  }
}
