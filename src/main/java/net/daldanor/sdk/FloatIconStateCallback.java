/*
 * Callback interface with four no-argument notifications: onSuccess, onFailure, onCache and
 * onDismiss.
 */
package net.daldanor.sdk;

public interface FloatIconStateCallback {
    public void onSuccess();

    public void onFailure();

    public void onCache();

    public void onDismiss();
}
