/*
 * Second-stage callback that FloatIconShowCallback hands to getRecommendPage. On success or on
 * cache it starts the float service, and on failure it does nothing. It reaches the log tag
 * through its owner's sdk field.
 */
package net.daldanor.sdk;

import net.daldanor.sdk.file.Logger;

final class FloatIconRefreshCallback
        implements FloatIconCallback {
    private FloatIconShowCallback owner;

    FloatIconRefreshCallback(FloatIconShowCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onCache() {
        Logger.info(this.owner.sdk.logTag, "[onCache] Show Float Icon");
        OrcaCore.startFloatService();
    }

    @Override
    public final void onFailure() {
    }

    @Override
    public final void onSuccess() {
        Logger.info(this.owner.sdk.logTag, "[onSuccess] Show Float Icon");
        OrcaCore.startFloatService();
    }
}
