package net.daldanor.sdk.info;

/** 
 * Wraps a SceneInfo object.
 */
public final class SceneInfoHolder extends InfoBase {

    /** The wrapped scene info. */
    private SceneInfo sceneInfo;

    private SceneInfo getSceneInfo() {
        return sceneInfo;
    }

    /**
     * Stores the given reference as is, and null is accepted.
     */
    public final void setSceneInfo(SceneInfo sceneInfo) {
        this.sceneInfo = sceneInfo;
    }
}
