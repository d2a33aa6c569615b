package net.daldanor.sdk;

import net.daldanor.sdk.file.Logger;

final class FloatIconShowTask
        implements Runnable {

    private final String imageUrl;
    private final String trackId;
    private final String fileName;
    private final String label;
    private final String tooltip;
    private final String extra;
    private final Integer offsetX;
    private final Integer offsetY;

    private OrcaCore sdk;

    FloatIconShowTask(OrcaCore sdk, String imageUrl, String trackId, String fileName, String label, String tooltip, String extra, Integer offsetX, Integer offsetY) {
        this.sdk = sdk;
        this.imageUrl = imageUrl;
        this.trackId = trackId;
        this.fileName = fileName;
        this.label = label;
        this.tooltip = tooltip;
        this.extra = extra;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Shows the icon and registers floatState as the callback while holding OrcaCore.lock, so
     * these steps do not interleave with other holders of the lock. Any exception is logged and
     * swallowed.
     */
    @Override
    public final void run() {
        synchronized (OrcaCore.lock) {
            try {
                OrcaCore.floatState.showFloatIcon(this.imageUrl, this.trackId, this.fileName, this.label, this.tooltip, this.extra, this.offsetX, this.offsetY);
                this.sdk.setCallback(OrcaCore.floatState);
            } catch (Exception e) {
                Logger.error(this.sdk.logTag, "Got Exception Show Float Icon", e);
                e.printStackTrace();
            }
        }
    }
}
