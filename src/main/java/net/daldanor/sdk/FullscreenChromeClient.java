/*
 * WebChromeClient that swaps the Orca content view for a full-screen custom view supplied by the
 * web view, and swaps back when the page hides it. Showing records the view and its callback on
 * the Orca object. Hiding uses them and then clears the view, so a hide with no view shown returns
 * at once.
 */
package net.daldanor.sdk;

import android.view.View;
import android.webkit.WebChromeClient;

final class FullscreenChromeClient
        extends WebChromeClient {
    private Orca orca;

    private FullscreenChromeClient(Orca orca) {
        this.orca = orca;
    }

    @Override
    public final void onHideCustomView() {
        if (this.orca.mCustomView == null) {
            return;
        }
        this.orca.mCustomView.setVisibility(View.GONE);
        this.orca.mTargetView.removeView(this.orca.mCustomView);
        this.orca.mCustomView = null;
        this.orca.mTargetView.setVisibility(View.GONE);
        // The web view is told the custom view is gone only after that view is removed and the
        // target container hidden.
        this.orca.mCustomViewCallback.onCustomViewHidden();
        this.orca.mContentView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        this.orca.mCustomViewCallback = customViewCallback;
        this.orca.mTargetView.addView(view);
        this.orca.mCustomView = view;
        this.orca.mContentView.setVisibility(View.GONE);
        this.orca.mTargetView.setVisibility(View.VISIBLE);
        // Raises the container above its siblings so the full-screen view is drawn on top.
        this.orca.mTargetView.bringToFront();
    }
}
