/*
 * Handles a tap on the floating icon. It notifies the game side through the callback that matches
 * the core's variant, then opens either the contents activity or the float scene's recommend page,
 * and hands the icon's window position to the core. The service's enabled flag gates all of this,
 * so once enabled is true, later taps do nothing here. Without a network, or with a bad scene
 * status, a dialog is shown and the service is stopped instead. Any exception is logged and
 * swallowed.
 */
package net.daldanor.sdk.floating;

import android.content.Intent;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import net.daldanor.sdk.Orca;
import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.cocos2dx.OrcaCocos2dx;
import net.daldanor.sdk.common.DialogActivity;
import net.daldanor.sdk.file.Logger;
import net.daldanor.sdk.file.Tools;

import org.json.JSONObject;

final class FloatClickListener implements View.OnClickListener
  {
    private FloatService service;
    /**
     * Width and height are passed to the FloatPosition built after a successful tap.
     */
    private final int iconWidth;
    private final int iconHeight;

    FloatClickListener(FloatService service, int iconWidth, int iconHeight)
      {
        this.service = service;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
      }

    @Override
    public final void onClick(View view)
      {
        try
          {
            // The flag is set before any other work, so a second tap that arrives while this one's
            // dialog or page opens is ignored; nothing here sets it back to false.
            if (!service.enabled)
              {
                this.service.enabled = true;
                // With no network, show the network dialog and remove the floating icon.
                if (!Tools.isNetworkAvailable(OrcaCore.getContext()))
                  {
                    Logger.debug(this.service.logTag, "isNetworkConnected");
                    OrcaCore.getInstance().showDialog(DialogActivity.TYPE_NETWORK_DISABLE);
                    this.service.stopSelf();
                  }
                else
                  {
                    // The payload looks like {"type":"tap_float","page_id":...} and is sent
                    // unchanged to whichever callback the variant selects.
                    JSONObject json = new JSONObject();
                    json.put("type", "tap_float");
                    json.put("page_id", OrcaCore.getInstance().getFloatState().getPageId());

                    // Variant 1 goes to Unity, 2 to Cocos2d-x and 3 to the native state callback;
                    // any other value sends nothing but still goes on to open a page.
                    int middlewareType = OrcaCore.getInstance().getVariant();
                    Logger.debug(this.service.logTag, "middlewareType:" + middlewareType);

                    if (middlewareType == 1)
                      {
                        String callbackObjectName = OrcaCore.getInstance().getCallbackObjectName();
                        Logger.debug(this.service.logTag, callbackObjectName + 
                            "[Callback] for Unity:param=" + json.toString());
                        // A Unity message needs a target object name, so nothing is sent when the
                        // callback object name is null or empty.
                        if ((callbackObjectName != null) && (callbackObjectName.length() != 0))
                          {
                            UnityPlayer.UnitySendMessage(callbackObjectName, 
                                "OnOrcaCallback", json.toString());
                          }
                      }
                    else if (middlewareType == 2)
                      {
                        Logger.debug(this.service.logTag, 
                            "[Callback] for Cocos2d-x: param=" + json.toString());
                        OrcaCocos2dx.cocos2dxCallback(json.toString());
                      }
                    else if (middlewareType == 3)
                      {
                        Logger.debug(this.service.logTag, "[Callback] for Native: param=" + json.toString());
                        OrcaCore.getInstance().notifyStateCallback(json.toString());
                      }
                    // In multi-scene mode the contents activity opens in place of a single scene's
                    // page; otherwise the float scene id is checked and its recommend page is
                    // shown.
                    if (OrcaCore.getInstance().isMultiScene())
                      {
                        Intent intent = new Intent(OrcaCore.getContext(), ContentsActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is required when starting an
                        // activity from a non-activity context such as this service's.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        OrcaCore.getContext().startActivity(intent);
                      }
                    else
                      {
                        String s = OrcaCore.getInstance().getFloatSceneId();
                        // Any status but 1 shows the cache error dialog and removes the icon without
                        // opening a page or saving the position.
                        if (OrcaCore.getInstance().checkSceneStatus(s) != 1)
                          {
                            OrcaCore.getInstance().showDialog(DialogActivity.TYPE_CACHE_ERROR);
                            this.service.stopSelf();
                            return;
                          } 
                        // All four branches make the same showRecommendPage call with the same
                        // arguments, so the page shown does not depend on the variant.
                        if (middlewareType == 1)
                          {
                            Orca.showRecommendPage(s, 
                                OrcaCore.getInstance().getFloatState().getRecommendType(), 
                                OrcaCore.getInstance().getFloatState().getRecommendOption());
                          }
                        else if (middlewareType == 2)
                          {
                            Orca.showRecommendPage(s, 
                                OrcaCore.getInstance().getFloatState().getRecommendType(), 
                                OrcaCore.getInstance().getFloatState().getRecommendOption());
                          } 
                        else if (middlewareType == 3)
                          {
                            Orca.showRecommendPage(s, 
                            OrcaCore.getInstance().getFloatState().getRecommendType(), 
                            OrcaCore.getInstance().getFloatState().getRecommendOption());
                          } 
                        else
                          {
                            Orca.showRecommendPage(s, 
                                OrcaCore.getInstance().getFloatState().getRecommendType(), 
                                OrcaCore.getInstance().getFloatState().getRecommendOption());
                          }
                      }
                    // The current window coordinates from the service's layout params are copied
                    // into a FloatPosition and passed to setScreenSize. This runs after both the
                    // multi-scene and single-scene paths, but the cache-error return skips it.
                    FloatPosition floatPosition = new FloatPosition(this.iconWidth, iconHeight);
                    floatPosition.x = this.service.layoutParams.x;
                    floatPosition.y = this.service.layoutParams.y;
                    OrcaCore.getInstance().setScreenSize(floatPosition);
                  }
              }
          }
        catch (Exception e)
          {
            // A failure such as a JSON or callback error is logged, and the tap is dropped with
            // enabled left true.
            Logger.error(this.service.logTag, "Got exception Floating Icon onClick.", e);
          }
      }
  }
