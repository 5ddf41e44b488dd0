package co.braberen.platform.clients.objectstore.events;

import co.braberen.platform.clients.localevents.LocalEventListener;
import co.braberen.platform.clients.objectstore.TransferSession;

/**
 * Listener of the progress events of a transfer session.
 */
@FunctionalInterface
public interface SessionProgressEventListener extends LocalEventListener<TransferSession, SessionProgressEventData> {
}
