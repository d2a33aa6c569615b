package net.daldanor.sdk;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebView that keeps the chrome client it was given, so HideCustomViewRunnable can leave full
 * screen through it.
 */
class VideoEnabledWebView extends WebView {
  WebChromeClient chromeClient;

  VideoEnabledWebView(Context context) {
    super(context);
  }

  @Override
  public void setWebChromeClient(WebChromeClient client) {
    chromeClient = client;
    super.setWebChromeClient(client);
  }

  /**
   * The page's script object; it belongs to its web view.
   */
  class JavascriptInterface {
    final VideoEnabledWebView webView = VideoEnabledWebView.this;
  }
}
