package co.braberen.platform.clients.objectstore;

/**
 * This enum represents the direction of a transfer session.
 */
public enum TransferDirection {
    /**
     * Direction from the local system to the object store.
     */
    UPLOAD,

    /**
     * Direction from the object storage to the local system.
     */
    DOWNLOAD
}
