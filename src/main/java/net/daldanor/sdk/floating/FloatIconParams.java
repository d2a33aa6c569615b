/*
 * Records the arguments of the last float icon request, then passes itself to
 * OrcaCore.requestPageInfo as the state callback. Each state method logs the event and forwards it
 * to the app callback captured from OrcaCore when showFloatIcon ran. The getters read back the
 * stored values, so they return null until showFloatIcon has run once. getRecommendType is the
 * exception: it reads the engine variant on every call.
 */
package net.daldanor.sdk.floating;

import java.io.UnsupportedEncodingException;

import net.daldanor.sdk.FloatIconStateCallback;
import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.file.Logger;

/**
 * The values of the last showFloatIcon call, in OrcaCore.showFloatIcon's order, read back by the
 * float icon flow, its tap and the retry dialog.
 */
public final class FloatIconParams implements FloatIconStateCallback {

    private final String logTag = "[ORCA] " + getClass().getSimpleName();

    private String pageId;
    private String sceneId;
    private String level;
    private String exp;
    private String chara;
    private String recommendOption;
    private Integer initIconX;
    private Integer initIconY;
    private FloatIconStateCallback appCallback;

    /**
     * Keeps the values and the app's registered callback, which this one then reaches, and asks
     * the server for the page; its reply goes on to the icon.
     */
    public final void showFloatIcon(String pageId, String sceneId, String level, String exp, String chara,
            String recommendOption, Integer initIconX, Integer initIconY) throws UnsupportedEncodingException {
        this.pageId = pageId;
        this.sceneId = sceneId;
        this.level = level;
        this.exp = exp;
        this.chara = chara;
        this.recommendOption = recommendOption;
        this.initIconX = initIconX;
        this.initIconY = initIconY;
        // A null registration also passes this check and clears appCallback. When the registered
        // callback is this object, the earlier appCallback is kept. That keeps the relays below
        // from calling themselves without end.
        FloatIconStateCallback registered = OrcaCore.getInstance().getCallback();
        if (registered != this) {
            this.appCallback = registered;
        }
        // The fields are set before the request starts, so the getters already return this call's
        // values while it runs.
        OrcaCore.getInstance().requestPageInfo(this);
    }

    public final String getPageId() {
        return pageId;
    }

    public final String getSceneId() {
        return sceneId;
    }

    public final String getLevel() {
        return level;
    }

    public final String getExp() {
        return exp;
    }

    public final String getChara() {
        return chara;
    }

    public final String getRecommendOption() {
        return recommendOption;
    }

    /** The engine variant, which showRecommendPage takes. */
    public final int getRecommendType() {
        // This value is not stored by showFloatIcon, so it follows OrcaCore at the moment of the
        // call.
        return OrcaCore.getVariant();
    }

    public final Integer getInitIconX() {
        return initIconX;
    }

    public final Integer getInitIconY() {
        return initIconY;
    }

    @Override
    public final void onSuccess() {
        Logger.info(logTag, "[onSuccess] Float Icon");
        // With no app callback captured, each relay only logs; this null check repeats in all four
        // state methods.
        if (appCallback != null) {
            appCallback.onSuccess();
        }
    }

    @Override
    public final void onFailure() {
        Logger.info(logTag, "[onFailure] Float Icon");
        if (appCallback != null) {
            appCallback.onFailure();
        }
    }

    @Override
    public final void onCache() {
        Logger.info(logTag, "[onCache] Float Icon");
        if (appCallback != null) {
            appCallback.onCache();
        }
    }

    @Override
    public final void onDismiss() {
        Logger.info(logTag, "[onDismiss] Float Icon");
        if (appCallback != null) {
            appCallback.onDismiss();
        }
    }
}
