/*
 * Shows the review page as a dimmed, fixed-size activity and returns the user's choice through its
 * result. onCreate sizes the content from the display and builds a web view with JavaScript, the
 * JSI bridge and ReviewWebClient. It then loads the review URL from the scene info. The bridge and
 * the URL links end the activity with RESULT_OK plus an eval extra, or with RESULT_CANCELED, and
 * back also cancels. Touches that no view handles are consumed, and the activity closes itself on
 * resume if the core has no context.
 */
package net.daldanor.sdk.review;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.file.Logger;
import net.daldanor.sdk.file.Tools;

public class WebDialog extends Activity
  implements View.OnClickListener
{
  /**
   * ReviewWebClient also reads this tag for its error log.
   */
  final String tag = "[ORCA] " + getClass().getSimpleName();
  /**
   * Web view size in pixels, set by the density step in onCreate.
   */
  private int contentWidth;
  private int contentHeight;

  // Scales the dialog size by the larger factor of the screen's short and long side
  private void computeDialogSize()
  {
    float basePixel = 0.0F;
    float baseDpi = 0.0F;

    DisplayMetrics displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

    float width = displayMetrics.widthPixels;
    float height = displayMetrics.heightPixels;

    float shortSide = Math.min(width, height);
    float longSide = Math.max(width, height);

    if (shortSide >= 1440.0F)
      baseDpi = 4.0F;
    else if (shortSide >= 1080.0F)
      baseDpi = 3.0F;
    else if (shortSide >= 720.0F)
      baseDpi = 2.0F;
    else if (shortSide >= 540.0F)
      baseDpi = 1.5F;
    else if (shortSide > 360.0F)
      baseDpi = 1.0F;
    else {
      baseDpi = 1.0F;
    }

    if (longSide >= 2560.0F)
      basePixel = 4.0F;
    else if (longSide >= 1920.0F)
      basePixel = 3.0F;
    else if (longSide >= 1280.0F)
      basePixel = 2.0F;
    else if (longSide >= 960.0F)
      basePixel = 1.5F;
    else if (longSide > 640.0F)
      basePixel = 1.0F;
    else {
      basePixel = 1.0F;
    }

    float density = Math.max(baseDpi, basePixel);

    contentWidth = (int)(density * 300.0F);
    contentHeight = (int)(density * 312.0F);
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void addWebView(LinearLayout layout)
  {
    WebView webView = new WebView(WebDialog.this);

    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);

    webView.addJavascriptInterface(new JSHandler(this), "JSI");
    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    webView.setFocusable(true);
    webView.setFocusableInTouchMode(false);

    webView.setWebViewClient(new ReviewWebClient(this));
    webView.loadUrl(OrcaCore.getInstance().getSceneInfo("rcontents"));

    webView.setLayoutParams(new LinearLayout.LayoutParams(
      contentWidth, contentHeight));
    layout.addView(webView);
  }

  @Override
  public void onClick(View view) {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      Tools.requestFullscreen(this);

      WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
      // Dims whatever lies behind the dialog by dimAmount 0.7.
      layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
      layoutParams.dimAmount = 0.7F;
      getWindow().setAttributes(layoutParams);

      LinearLayout parentLayout = new LinearLayout(WebDialog.this);
      parentLayout.setOrientation(LinearLayout.VERTICAL);

      parentLayout.setAlpha(1.0F);
      setContentView(parentLayout);

      DisplayMetrics displayMetrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

      float width = displayMetrics.widthPixels;
      float height = displayMetrics.heightPixels;

      float shortSide = Math.min(width, height);
      float longSide = Math.max(width, height);
      float baseDpi;
      // Short-side buckets: 1440 px or more gives 4, 1080 gives 3, 720 gives 2, 540 gives 1.5, and
      // anything smaller gives 1, since the last two branches agree.
      if (shortSide >= 1440.0F)
        baseDpi = 4.0F;
      else if (shortSide >= 1080.0F)
        baseDpi = 3.0F;
      else if (shortSide >= 720.0F)
        baseDpi = 2.0F;
      else if (shortSide >= 540.0F)
        baseDpi = 1.5F;
      else if (shortSide > 360.0F)
        baseDpi = 1.0F;
      else {
        baseDpi = 1.0F;
      }

      float basePixel;
      // Long-side buckets map 2560, 1920, 1280 and 960 px to 4, 3, 2 and 1.5, with 1 below that.
      if (longSide >= 2560.0F)
        basePixel = 4.0F;
      else if (longSide >= 1920.0F)
        basePixel = 3.0F;
      else if (longSide >= 1280.0F)
        basePixel = 2.0F;
      else if (longSide >= 960.0F)
        basePixel = 1.5F;
      else if (longSide > 640.0F)
        basePixel = 1.0F;
      else {
        basePixel = 1.0F;
      }

      // The larger factor wins. E.g. 1080×1920 gives 3 from both sides, so the view is 900×936 px;
      // 800×1920 gives 2 and 3, so 3 is used and the size is the same.
      float density = Math.max(baseDpi, basePixel);

      contentWidth = (int)(density * 300.0F);
      contentHeight = (int)(density * 312.0F);

      WebView webView = new WebView(WebDialog.this);

      webView.getSettings().setJavaScriptEnabled(true);

      // The page reaches JSHandler as the global "JSI", e.g. a script call JSI.sendReview(4).
      webView.addJavascriptInterface(new JSHandler(this), "JSI");
      webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      webView.setFocusable(true);
      webView.setFocusableInTouchMode(false);

      webView.setWebViewClient(new ReviewWebClient(this));
      // The review URL is the core's "rcontents" scene info value.
      webView.loadUrl(OrcaCore.getInstance().getSceneInfo("rcontents"));

      webView.setLayoutParams(new LinearLayout.LayoutParams(contentWidth, 
        contentHeight));
      parentLayout.addView(webView);
    } catch (Exception e) {
      // A setup failure is logged and the activity closes without a result being set.
      Logger.error(this.tag, "Got exception onCreate.", e);
      finish();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    Logger.debug(this.tag, "Called [SDK onResume]");
    try
    {
      // A null core context on resume closes the dialog; an exception here is only logged.
      if (OrcaCore.getContext() == null)
        finish(); 
    } catch (Exception e) { 
      Logger.error(this.tag, "Got exception onResume.", e);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Returning true without adding items leaves the options menu empty.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Every touch that the web view leaves is consumed here, so the default Activity handling,
    // which can finish the activity on an outside touch, never runs.
    return true;
  }

  @Override
  public void onBackPressed() {
    try {
      Intent intent = new Intent();
      // Back counts as a dismissal but is still recorded in the review history.
      setResult(RESULT_CANCELED, intent);
      OrcaCore.getInstance().saveReviewHistory();
      finish();
    } catch (Exception e) {
      // A failure is logged and the activity stays open.
      Logger.error(this.tag, "Got exception onBackPressed.", e);
    }
  }
}
