/*
 * Runnable that shows the float icon using the page, scene, level, exp, chara and optional values
 * and the initial icon position captured at construction. It then registers OrcaCore.floatState as
 * the sdk's callback. Both steps run while holding OrcaCore.lock, so they do not interleave with
 * other code that synchronizes on that lock.
 */
package net.daldanor.sdk;

import net.daldanor.sdk.file.Logger;

final class FloatIconShowTask
        implements Runnable {

    private final String pageId;
    private final String sceneId;
    private final String level;
    private final String exp;
    private final String chara;
    private final String optional;
    private final Integer initIconX;
    private final Integer initIconY;

    private OrcaCore sdk;

    FloatIconShowTask(OrcaCore sdk, String pageId, String sceneId, String level, String exp, String chara, String optional, Integer initIconX, Integer initIconY) {
        this.sdk = sdk;
        this.pageId = pageId;
        this.sceneId = sceneId;
        this.level = level;
        this.exp = exp;
        this.chara = chara;
        this.optional = optional;
        this.initIconX = initIconX;
        this.initIconY = initIconY;
    }

    @Override
    public final void run() {
        synchronized (OrcaCore.lock) {
            try {
                // If showFloatIcon throws, setCallback is skipped; the exception is logged and
                // printed, not rethrown.
                OrcaCore.floatState.showFloatIcon(this.pageId, this.sceneId, this.level, this.exp, this.chara, this.optional, this.initIconX, this.initIconY);
                this.sdk.setCallback(OrcaCore.floatState);
            } catch (Exception e) {
                Logger.error(this.sdk.logTag, "Got Exception Show Float Icon", e);
                e.printStackTrace();
            }
        }
    }
}
