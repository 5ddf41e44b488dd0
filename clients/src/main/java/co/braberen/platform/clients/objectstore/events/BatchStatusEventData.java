package co.braberen.platform.clients.objectstore.events;

import co.braberen.platform.clients.objectstore.TransferStatus;

import lombok.Value;

/**
 * The new status of a transfer batch.
 */
@Value
public class BatchStatusEventData {

    TransferStatus transferStatus;
}
