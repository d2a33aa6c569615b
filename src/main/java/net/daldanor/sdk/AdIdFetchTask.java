/*
 * Looks up the device's advertising ID through Google Play services, stores it in PrefsStore with
 * a limit-tracking flag, and then asks the core object to send its init request. The id and flag
 * are written in the finally block, so they are saved even when the lookup throws. After any
 * caught failure they keep their starting values: an empty id and "0". sendInit runs only once a
 * non-empty "xuniq" value is stored.
 */
package net.daldanor.sdk;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import net.daldanor.sdk.file.Logger;

final class AdIdFetchTask
        implements Runnable {
    private OrcaCore sdk;

    private final Integer mode;

    AdIdFetchTask(OrcaCore sdk, Integer mode) {
        this.sdk = sdk;
        this.mode = mode;
    }

    @Override
    public final void run() {
        OrcaCore.resetAdState(this.sdk);
        String id = "";
        String limit = "0";
        try {
            try {
                id = AdvertisingIdClient.getAdvertisingIdInfo(OrcaCore.appContext).getId();
                // When the user has limited ad tracking, the id is blanked and the flag set to
                // "1", so a real id is stored only when tracking is allowed.
                if (AdvertisingIdClient.getAdvertisingIdInfo(OrcaCore.appContext).isLimitAdTrackingEnabled()) {
                    id = "";
                    limit = "1";
                } else {
                    limit = "0";
                }
            } catch (IllegalStateException e) {
                Logger.error(this.sdk.logTag, "Got IllegalStateException.", e);
            } catch (GooglePlayServicesRepairableException e) {
                Logger.error(this.sdk.logTag, "Got GooglePlayServicesRepairableException.", e);
            } catch (IOException e) {
                Logger.error(this.sdk.logTag, "Got IOException.", e);
            } catch (GooglePlayServicesNotAvailableException e) {
                Logger.error(this.sdk.logTag, "Got GooglePlayServicesNotAvailableException.", e);
            }
        } finally {
            // Runs whether or not the lookup succeeded; "adiddis" ends up "1" only in the
            // limited-tracking case.
            PrefsStore.putString("adid", id);
            PrefsStore.putString("adiddis", limit);
            try {
                // hasValue is true only for a non-empty stored string, so init waits until "xuniq"
                // exists. An exception from sendInit is logged and does not escape run.
                if (PrefsStore.hasValue("xuniq", "")) {
                    this.sdk.sendInit(this.mode);
                }
            } catch (Exception e) {
                Logger.error(this.sdk.logTag, "Got exception sendInit.", e);
            }
        }
    }

}
