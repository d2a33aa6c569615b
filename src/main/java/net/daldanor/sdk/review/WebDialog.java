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
   * This tag is also read by ReviewWebClient for its error logging.
   */
  final String tag = "[ORCA] " + getClass().getSimpleName();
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

    float pixelG1 = Math.min(width, height);
    float pixelG2 = Math.max(width, height);

    if (pixelG1 >= 1440.0F)
      baseDpi = 4.0F;
    else if (pixelG1 >= 1080.0F)
      baseDpi = 3.0F;
    else if (pixelG1 >= 720.0F)
      baseDpi = 2.0F;
    else if (pixelG1 >= 540.0F)
      baseDpi = 1.5F;
    else if (pixelG1 > 360.0F)
      baseDpi = 1.0F;
    else {
      baseDpi = 1.0F;
    }

    // The long side uses its own breakpoints. The larger of the two factors is used, so an
    // unusually long screen can raise the size.
    if (pixelG2 >= 2560.0F)
      basePixel = 4.0F;
    else if (pixelG2 >= 1920.0F)
      basePixel = 3.0F;
    else if (pixelG2 >= 1280.0F)
      basePixel = 2.0F;
    else if (pixelG2 >= 960.0F)
      basePixel = 1.5F;
    else if (pixelG2 > 640.0F)
      basePixel = 1.0F;
    else {
      basePixel = 1.0F;
    }

    Float density = Float.valueOf(Math.max(baseDpi, basePixel));

    contentWidth = (int)(density.floatValue() * 300.0F);
    contentHeight = (int)(density.floatValue() * 312.0F);
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void addWebView(LinearLayout layout)
  {
    WebView webView = new WebView(WebDialog.this);

    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);

    // The page calls closeReview and sendReview through the object name "JSI".
    webView.addJavascriptInterface(new JSHandler(this), "JSI");
    // 1 is View.LAYER_TYPE_SOFTWARE.
    webView.setLayerType(1, null);
    webView.setFocusable(true);
    webView.setFocusableInTouchMode(false);

    webView.setWebViewClient(new ReviewWebClient(this));
    webView.loadUrl(OrcaCore.getInstance().getSceneInfo("rcontents"));

    webView.setLayoutParams(new LinearLayout.LayoutParams(
      contentWidth, contentHeight));
    layout.addView(webView);
  }

  @Override
  public void onClick(View paramView) {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      Tools.requestFullscreen(this);

      WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
      // 2 is FLAG_DIM_BEHIND. It dims whatever lies behind the dialog by dimAmount 0.7.
      layoutParams.flags = 2;
      layoutParams.dimAmount = 0.7F;
      getWindow().setAttributes(layoutParams);

      LinearLayout parentLayout = new LinearLayout(WebDialog.this);
      // 1 is LinearLayout.VERTICAL.
      parentLayout.setOrientation(1);

      parentLayout.setAlpha(1.0F);
      setContentView(parentLayout);

      DisplayMetrics displayMetrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

      float width = displayMetrics.widthPixels;
      float height = displayMetrics.heightPixels;

      float pixelG1 = Math.min(width, height);
      float pixelG2 = Math.max(width, height);
      float baseDpi;
      // The short side picks a factor of 1 to 4. Anything of 540 px or less gets 1.
      if (pixelG1 >= 1440.0F)
        baseDpi = 4.0F;
      else if (pixelG1 >= 1080.0F)
        baseDpi = 3.0F;
      else if (pixelG1 >= 720.0F)
        baseDpi = 2.0F;
      else if (pixelG1 >= 540.0F)
        baseDpi = 1.5F;
      else if (pixelG1 > 360.0F)
        baseDpi = 1.0F;
      else {
        baseDpi = 1.0F;
      }

      float basePixel;
      if (pixelG2 >= 2560.0F)
        basePixel = 4.0F;
      else if (pixelG2 >= 1920.0F)
        basePixel = 3.0F;
      else if (pixelG2 >= 1280.0F)
        basePixel = 2.0F;
      else if (pixelG2 >= 960.0F)
        basePixel = 1.5F;
      else if (pixelG2 > 640.0F)
        basePixel = 1.0F;
      else {
        basePixel = 1.0F;
      }

      // The base size of 300x312 is scaled by the larger factor. For 1080x1920, both factors are
      // 3, giving 900x936. For 720x1920, the factors are 2 and 3, so 3 is used.
      Float basePixel2 = Float.valueOf(Math.max(baseDpi, basePixel));

      contentWidth = (int)(basePixel2.floatValue() * 300.0F);
      contentHeight = (int)(basePixel2.floatValue() * 312.0F);

      WebView webView = new WebView(WebDialog.this);

      webView.getSettings().setJavaScriptEnabled(true);

      webView.addJavascriptInterface(new JSHandler(this), "JSI");
      // This view renders in software, like the one built in addWebView.
      webView.setLayerType(1, null);
      webView.setFocusable(true);
      webView.setFocusableInTouchMode(false);

      webView.setWebViewClient(new ReviewWebClient(this));
      webView.loadUrl(OrcaCore.getInstance().getSceneInfo("rcontents"));

      webView.setLayoutParams(new LinearLayout.LayoutParams(contentWidth, 
        contentHeight));
      parentLayout.addView(webView);
    } catch (Exception localException) {
      // Any failure during setup closes the dialog instead of leaving an empty window.
      Logger.error(this.tag, "Got exception onCreate.", localException);
      finish();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    Logger.debug(this.tag, "Called [SDK onResume]");
    try
    {
      // With no core context, the dialog closes on resume.
      if (OrcaCore.getContext() == null)
        finish(); 
    } catch (Exception localException) { 
      Logger.error(this.tag, "Got exception onResume.", localException);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu paramMenu) {
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
    return super.onOptionsItemSelected(paramMenuItem);
  }

  @Override
  public boolean onTouchEvent(MotionEvent paramMotionEvent) {
    // Every touch on the activity itself is consumed, whatever its action.
    switch (paramMotionEvent.getAction()) {
    case 0:
    }
    return true;
  }

  @Override
  public void onBackPressed() {
    try {
      Intent localIntent = new Intent();
      // 0 is RESULT_CANCELED. Back counts as a dismissal but is still recorded in the review
      // history.
      setResult(0, localIntent);
      OrcaCore.getInstance().saveReviewHistory();
      finish();
    } catch (Exception localException) {
      Logger.error(this.tag, "Got exception onBackPressed.", localException);
    }
  }
}
