package co.braberen.platform.clients.objectstore.events;

import co.braberen.platform.clients.localevents.LocalEventListener;
import co.braberen.platform.clients.objectstore.TransferBatch;

/**
 * Listener of the status changes of a transfer batch.
 */
@FunctionalInterface
public interface BatchStatusEventListener extends LocalEventListener<TransferBatch<?>, BatchStatusEventData> {
}
