package net.daldanor.sdk.info;

/**
 * Event codes sent to the event API.
 */
public final class EventCode {

    /** The page stay time; the time in seconds goes in "info". */
    public static final int DEFAULT_EVENT = 1;
}
