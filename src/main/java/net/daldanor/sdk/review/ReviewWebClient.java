package net.daldanor.sdk.review;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.file.Logger;

final class ReviewWebClient extends WebViewClient
  {
    private WebDialog dialog;

    ReviewWebClient(WebDialog dialog)
      {
        this.dialog = dialog;
      }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url)
      {
        try
          {
            if(url.startsWith("orca://closereview"))
              {
                Intent intent = new Intent();
                this.dialog.setResult(Activity.RESULT_CANCELED, intent);
                this.dialog.finish();
                return true;
              }
            else if (url.startsWith("orca://review/later"))
              {
                this.dialog.setResult(Activity.RESULT_CANCELED, null);
                OrcaCore.getInstance().saveReviewHistory();
                this.dialog.finish();
                return true;
              }
            else if (url.startsWith("orca://review/send"))
              {
                Uri uri = Uri.parse(url);
                String eval = null;
                if (uri != null)
                  {
                    eval = uri.getQueryParameter("eval");
                    // A missing or non-digit eval finishes the dialog without setting a result or
                    // saving history; isDigitsOnly rejects values such as "4.5" or "-1", so only
                    // whole non-negative ratings get through.
                    if ((eval == null) || (!TextUtils.isDigitsOnly(eval)))
                      {
                        this.dialog.finish();
                        return true;
                      }
                  }
                Intent intent = new Intent();
                // The digits are parsed to a double, e.g. "4" becomes 4.0.
                intent.putExtra("eval", Double.parseDouble(eval));
                // The rating is returned in the "eval" extra.
                this.dialog.setResult(Activity.RESULT_OK, intent);
                OrcaCore.getInstance().saveReviewHistory();
                this.dialog.finish();
                return true;
              }
          } catch (Exception e)
          {
            // Any failure, such as a parse error, is logged and finishes the dialog, and the URL
            // is then reported as not handled.
            Logger.error(this.dialog.tag, "Got exception sendReview.", e);
            this.dialog.finish();
          }
        return false;
      }
  }
