package co.braberen.platform.clients.objectstore.events;

import co.braberen.platform.clients.objectstore.TransferStatus;

import lombok.Value;

/**
 * The new status of a transfer session.
 */
@Value
public class SessionStatusEventData {

    String namespace;
    String objectName;
    TransferStatus transferStatus;
}
