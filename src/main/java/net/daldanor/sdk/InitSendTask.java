/*
 * Works like AdIdFetchTask but skips the advertising ID lookup. It stores an empty id with the
 * flag "0", then sends init once a non-empty "xuniq" is stored, logging any exception from
 * sendInit.
 */
package net.daldanor.sdk;

import net.daldanor.sdk.file.Logger;

final class InitSendTask
        implements Runnable {
    private OrcaCore sdk;

    private final Integer mode;

    InitSendTask(OrcaCore sdk, Integer mode) {
        this.sdk = sdk;
        this.mode = mode;
    }

    @Override
    public final void run() {
        OrcaCore.resetAdState(this.sdk);
        PrefsStore.putString("adid", "");
        PrefsStore.putString("adiddis", "0");
        try {
            if (PrefsStore.hasValue("xuniq", "")) {
                this.sdk.sendInit(this.mode);
            }
        } catch (Exception e) {
            Logger.error(this.sdk.logTag, "Got exception sendInit.", e);
        }
    }
}
