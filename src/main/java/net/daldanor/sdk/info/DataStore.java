package net.daldanor.sdk.info;

/**
 * Keeps the page info of the last accepted page reply: the float icon's settings.
 */
public final class DataStore {

    private PageInfo contents;

    public final void save(PageInfo pageInfo) {
        this.contents = pageInfo;
    }

    public final PageInfo getContents() {
        return contents;
    }
}
