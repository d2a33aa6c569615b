package net.daldanor.sdk.floating;

import android.net.UrlQuerySanitizer;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.daldanor.sdk.Orca;
import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.common.DialogActivity;
import net.daldanor.sdk.file.Logger;

final class ContentsWebClient extends WebViewClient
  {
    private ContentsActivity activity;

    ContentsWebClient(ContentsActivity parent)
      {
        this.activity = parent;
      }


    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url)
      {
        try
          {
            Logger.debug(activity.logTag, "[shouldOverrideUrlLoading] = " + url);
            // setPauseReady(2) runs for every URL before the link checks, whether or not the link
            // is handled.
            OrcaCore.getInstance().setPauseReady(2);
            if(url.startsWith("orca://close"))
              {
                activity.finish();
                return true;
              }
            if(url.startsWith("orca://showRecommendPage"))
              { 
                String sceneId = new UrlQuerySanitizer(url).getValue("scene");
                // If the scene status is not 1, show the cache error dialog and close instead of
                // opening the recommend page.
                if (OrcaCore.getInstance().checkSceneStatus(sceneId) != 1)
                  {
                    OrcaCore.showDialog(DialogActivity.TYPE_CACHE_ERROR);
                    activity.finish();
                    return true;
                  } 
                Orca.showRecommendPage(sceneId, 
                    OrcaCore.getFloatState().getRecommendType(),
                    OrcaCore.getFloatState().getRecommendOption());
                // With slot type 2 the contents activity finishes after the page is shown; with
                // any other slot type it stays open.
                if (OrcaCore.getConfigCache().get().getSlotType()  == 2) 
                  {
                    activity.finish();
                  }
                return true;
              }
          } catch (Exception exception)
          {
            // After an exception is logged, the method returns false, so the URL loads normally.
            Logger.error(activity.logTag, "Got exception.", exception);
          }
        return false;
      }
  }
