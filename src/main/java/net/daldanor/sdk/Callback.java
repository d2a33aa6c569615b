package net.daldanor.sdk;

/**
 * Single-method completion hook that passes no result or error value to the implementation.
 */
public interface Callback {

    /** Called on completion. */
    void onComplete();

}
