/*
 * Intercepts the close link in the header web view and runs the activity's close flow once. It
 * tracks event 4 for the scene, then checks the review history file. If this scene and site are
 * already in the history, it finishes the activity. Otherwise, when the scene's review flag is
 * "1", it opens WebDialog for a result with request code 1, which
 * Cocos2dxActivity.onActivityResult handles.
 */
package net.daldanor.sdk.cocos2dx;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.info.SessionState;
import net.daldanor.sdk.review.WebDialog;
import net.daldanor.sdk.file.FileResponseHandler;
import net.daldanor.sdk.file.Logger;

final class CloseUrlWebViewClient extends WebViewClient {
    /**
     * Shared state: this client reads and writes the activity's isClose, logTag and
     * activityContext, so it must be built with the activity that hosts the web view.
     */
    private Cocos2dxActivity activity;

    CloseUrlWebViewClient(Cocos2dxActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, String url) {



            try{
                // A null url throws here; the catch below logs it and the method returns false.
                if(url.startsWith("orca://close")){
                    // Once isClose is true, the link is not intercepted and loads like any
                    // other URL.
                    if (!activity.isClose) {
                        activity.isClose = true;
                        OrcaCore core = OrcaCore.getInstance();
                        core.trackEvent(Cocos2dxActivity.sceneId, 4);
                        // The history key is the current scene id, a comma and the scene's site
                        // value; for example, scene "12" on site "a" looks for "12,a".
                        if (FileResponseHandler.fileContains(OrcaCore.getCurrentSceneId() + "," + core.getSceneInfo("site"), SessionState.getReviewHistoryPath())) {
                            // すでに評価してる
                            Logger.debug(activity.logTag, "Already review sent, so review hide.");
                            activity.finish();
                        }else {
                            // 評価する
                            if ("1".equals(core.getSceneInfo("review"))) {
                                // 評価する
                                if (activity.activityContext != null) {
                                    Intent intent = new Intent(activity.activityContext, WebDialog.class);
                                    activity.startActivityForResult(intent, 1);
                                }

                            } else {
                                // 評価しない
                                activity.finish();
                            }
                            // Only this branch returns true, so the WebView does not load the
                            // close link. When a review already exists, the activity finishes but
                            // the method still returns false.
                            return true;
                        }
                    }
                }

            }catch (Exception e){
                Logger.error(activity.logTag, "Got exception shouldOverrideUrlLoading.", e);
            }

        return false;
    }

}
