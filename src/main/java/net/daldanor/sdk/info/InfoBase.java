package net.daldanor.sdk.info;

/**
 * Base of the holders that keep what the server sent.
 */
public abstract class InfoBase {
}
