package co.braberen.platform.clients.objectstore.events;

import lombok.Value;

/**
 * The progress of a transfer session after a chunk has been transferred.
 */
@Value
public class SessionProgressEventData {

    String namespace;
    String objectName;
    int chunksTransferred;
    int chunkCount;
    long bytesTransferred;
    long objectSize;
}
