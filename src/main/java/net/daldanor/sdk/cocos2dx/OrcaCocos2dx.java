package net.daldanor.sdk.cocos2dx;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;

import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.PrefsStore;
import net.daldanor.sdk.info.SceneInfo;
import net.daldanor.sdk.file.Constants;
import net.daldanor.sdk.file.Logger;

/**
 * Static entry points for the Cocos2d-x side. Every call except getCreativeType catches and logs
 * its own exceptions, so nothing is thrown back into the engine.
 */
public class OrcaCocos2dx {
    private static final String logTag =  "[ORCA] OrcaCocos2dx";

    /**
     * initialize SDK
     *
     * @param clientId
     * @param appId
     */
    public static void configure(String clientId, String appId){
        // This is the engine's org.cocos2dx.lib activity, not the Cocos2dxActivity of this
        // package.
        Context context = org.cocos2dx.lib.Cocos2dxActivity.getContext();
        try{
            // configure sets variant 2 and passes 1 as the last argument. configureFirstStart
            // passes 9 and leaves the variant as it is.
            OrcaCore.setVariant(2);
            OrcaCore.getInstance().configure(context.getApplicationContext(), clientId, appId, 1);
        } catch (IOException e) {
            Logger.error(logTag,"Got IOException.", e);
        }catch (Exception e){
            // 某异常的捕获
            Logger.error(logTag,"Got exception.", e);
        }

    }
    public static void configureFirstStart(final String clientId, final String appId){
        Context context = org.cocos2dx.lib.Cocos2dxActivity.getContext();
        try{
            OrcaCore.getInstance().configure(context.getApplicationContext(), clientId, appId, 9);
        } catch (IOException e) {
            Logger.error(logTag,"Got IOException.", e);
        }catch (Exception e){
            // 某异常的捕获
            Logger.error(logTag,"Got exception.", e);
        }
    }

    public static void showRecommendPage(String sceneId, String optional, int variant){
        Context context = org.cocos2dx.lib.Cocos2dxActivity.getContext();
        int browser = 0;
        try{
           boolean doStart =  OrcaCore.getInstance().showRecommendPage(sceneId, variant, optional);

            if(doStart){
                // A missing preference defaults to 1, the in-app page. 2 opens the scene URL in an
                // external browser. Any other value opens nothing, even though showRecommendPage
                // returned true.
                browser = PrefsStore.getInt("browser", 1);
                if(browser == 1){

                    Intent intent = new Intent(context,Cocos2dxActivity.class);
                    intent.putExtra("sceneId",sceneId);
                    context.startActivity(intent);

                }else if(browser == 2){
                    // A scene missing from the cache gives null here, and the resulting exception
                    // is caught below.
                    SceneInfo sceneInfo = OrcaCore.getInstance().getSceneCache().get(sceneId);
                    Uri uri = Uri.parse(sceneInfo.getSceneContents());
                    Intent intent =new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            Logger.error(logTag,"Got exception.", e);
        }
    }

    public static void getRecommendPage(String sceneId, String level, String exp,String chara){
        try{
            OrcaCore.getInstance().getRecommendPage(sceneId, level, exp, chara, null);
        } catch (Exception e) {
            Logger.error(logTag,"Got IOException getRecommendPage.", e);
        }
    }

    /**
     * Returns 0 when the check throws.
     */
    public static int checkRecommendPage(String sceneId) {
        int res = 0;
        try {
             res = OrcaCore.getInstance().checkRecommendPage(sceneId);
        }catch(Exception e){
            Logger.error(logTag,"Got exception checkRecommendPage.", e);
        }
        return res;
    }
    public static int getCreativeType(String sceneId){
        int creative = 0;
        Logger.debug(logTag,"[getCreativeType] sceneId = " +sceneId);
        // Returns 0 before configure has run, or for a null or empty sceneId.
        if(!Constants.INITIALIZED) {
            // is not initialized
            Logger.debug(logTag,"configure has not been Called");
        }else {
            if (TextUtils.isEmpty(sceneId)) {
                // sceneId is null or empty
            } else {
                // Not inside a try, so a non-numeric creative value throws NumberFormatException
                // to the caller.
                creative = Integer.parseInt(OrcaCore.getInstance().getSceneCreative(sceneId));
            }
        }

        return creative;
    }


    /**
     * Implemented in native code. Calling it before that library is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native void cocos2dxCallback(String callbackObject);

    /**
     * SDK pause
     */
    public static void pause(){
        Logger.debug(logTag, "[pause]");
        try{
            OrcaCore.getInstance().onPause();
        }catch (Exception e){
            Logger.error(logTag, "Got exception.", e);
        }
    }
    /**
     * SDK resume
     */
    public static void resume(){
        Logger.debug(logTag, "[resume]");
        try{
            OrcaCore.getInstance().onResume();
        }catch (Exception e){
            Logger.error(logTag,"Got exception.",e);
        }
    }
    /**
     * 显示一个悬浮图标
     *
     * @param pageId
     *            float icon page id
     * @param sceneId
     *            scene ids the icon opens, joined by "|"
     * @param level
     *            level sent with the scene request
     * @param exp
     *            exp sent with the scene request
     * @param chara
     *            chara sent with the scene request
     * @param optional
     *            optional value sent with the show event
     */
    public static void showFloatIcon(String pageId, String sceneId, String level, String exp, String chara, String optional){
        try {
            OrcaCore.getInstance().showFloatIcon(pageId, sceneId, level, exp, chara, optional);
        } catch (IOException e) {
            Logger.error(logTag,"Got IOException.", e);
        }catch (Exception e){
            // 某异常的捕获
            Logger.error(logTag,"Got exception.", e);
        }
    }
    /**
     * 在指定的位置上显示一个悬浮图标
     *
     * @param pageId
     *            float icon page id
     * @param sceneId
     *            scene ids the icon opens, joined by "|"
     * @param level
     *            level sent with the scene request
     * @param exp
     *            exp sent with the scene request
     * @param chara
     *            chara sent with the scene request
     * @param optional
     *            optional value sent with the show event
     * @param initIconX
     *            icon start x
     * @param initIconY
     *            icon start y
     */
    public static void showFloatIcon(String pageId, String sceneId, String level, String exp, String chara, String optional,int initIconX, int initIconY){

        try {
            // Unlike the overload without offsets, this one sets variant 2 first.
            OrcaCore.setVariant(2);
            OrcaCore.getInstance().showFloatIcon(pageId, sceneId, level, exp, chara, optional,initIconX,initIconY);
        } catch (IOException e) {
            Logger.error(logTag,"Got IOException.", e);
        }catch (Exception e){
            // 某异常的捕获
            Logger.error(logTag,"Got exception.", e);
        }
    }
}
