package co.braberen.platform.clients.objectstore.events;

import lombok.Value;

/**
 * An error in a transfer session.
 */
@Value
public class SessionErrorEventData {

    String namespace;
    String objectName;
    String message;
}
