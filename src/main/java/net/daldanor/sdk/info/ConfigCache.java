package net.daldanor.sdk.info;

/**
 * Keeps the settings of the last accepted init reply.
 */
public final class ConfigCache {

    private InitInfo initInfo;

    public final void save(InitInfo initInfo) {
        this.initInfo = initInfo;
    }

    public final InitInfo get() {
        return initInfo;
    }
}
