/*
 * First-stage callback for showing the float icon. On success it stores the page id from its
 * FloatIconParams, then requests the recommended page with the params' scene id, level, exp and
 * chara. It passes a FloatIconRefreshCallback, which starts the float service once that request
 * reports back.
 */
package net.daldanor.sdk;

import net.daldanor.sdk.file.Logger;
import net.daldanor.sdk.floating.FloatIconParams;

final class FloatIconShowCallback
        implements FloatIconCallback {
    /**
     * Package-visible so FloatIconRefreshCallback can read the log tag through it.
     */
    final OrcaCore sdk;
    private final FloatIconParams params;

    FloatIconShowCallback(OrcaCore sdk, FloatIconParams params) {
        this.sdk = sdk;
        this.params = params;
    }

    @Override
    public final void onCache() {
    }

    @Override
    public final void onSuccess() {
        try {
            PrefsStore.putString("pageid", this.params.getPageId());
            this.sdk.getRecommendPage(this.params.getSceneId(), this.params.getLevel(), this.params.getExp(), this.params.getChara(), new FloatIconRefreshCallback(this));
        } catch (Exception e) {
            // Any exception from storing the page id or making the request is logged as a warning,
            // without the throwable.
            Logger.warn(this.sdk.logTag, "Got Exception Show Float Icon");
        }
    }

    @Override
    public final void onFailure() {
        Logger.info(this.sdk.logTag, "[onFailure] Show Float Icon");
    }
}
