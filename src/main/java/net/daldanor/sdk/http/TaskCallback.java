/*
 * Callback pair signalling when a task starts and when it ends.
 */
package net.daldanor.sdk.http;

public interface TaskCallback {

    public void onStart();

    public void onEnd();
}
