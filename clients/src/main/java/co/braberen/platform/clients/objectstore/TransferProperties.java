package co.braberen.platform.clients.objectstore;

import lombok.Data;

/**
 * Transfer properties
 */
@Data
public class TransferProperties {

    /**
     * Size in bytes of transfer chunks.
     */
    private int chunkSize;

    /**
     * Maximum number of attempts to transfer a file.
     */
    private int fileMaxAttempts;

}
