package co.braberen.platform.clients.objectstore.events;

/**
 * A chunk of a transfer session has been transferred. The session, passed to the listener as the
 * source, holds the statistics so far.
 */
public class SessionProgressEventData {
}
