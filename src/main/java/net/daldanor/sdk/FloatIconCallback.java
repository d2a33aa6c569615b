/*
 * Callback with three no-argument notifications, onSuccess, onFailure and onCache, which the float
 * icon request handlers report to.
 */
package net.daldanor.sdk;

public interface FloatIconCallback {
    public void onSuccess();

    public void onFailure();

    public void onCache();
}
