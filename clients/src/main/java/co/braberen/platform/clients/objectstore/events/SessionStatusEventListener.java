package co.braberen.platform.clients.objectstore.events;

import co.braberen.platform.clients.localevents.LocalEventListener;
import co.braberen.platform.clients.objectstore.TransferSession;

/**
 * Listener of the status events of a transfer session.
 */
@FunctionalInterface
public interface SessionStatusEventListener extends LocalEventListener<TransferSession, SessionStatusEventData> {
}
