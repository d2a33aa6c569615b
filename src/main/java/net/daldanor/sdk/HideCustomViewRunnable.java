package net.daldanor.sdk;

/**
 * Hides the full-screen custom view of the chrome client, if there is one.
 */
final class HideCustomViewRunnable implements Runnable {
  private VideoEnabledWebView.JavascriptInterface jsInterface;

  HideCustomViewRunnable(VideoEnabledWebView.JavascriptInterface jsInterface) {
    this.jsInterface = jsInterface;
  }

  @Override
  public final void run() {
    // Nothing happens when the web view has no chrome client attached.
    if (jsInterface.webView.chromeClient != null) {
      jsInterface.webView.chromeClient.onHideCustomView();
    }
  }
}
