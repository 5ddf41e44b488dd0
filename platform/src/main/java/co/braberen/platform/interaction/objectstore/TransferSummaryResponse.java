package co.braberen.platform.interaction.objectstore;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Represents a summary of an object transfer.
 */
@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class TransferSummaryResponse {

    /**
     * The session id.
     */
    private String sessionId;

    /**
     * The account id.
     */
    private String accountId;

    /**
     * The session namespace.
     */
    private String namespace;

    /**
     * The object name.
     */
    private String objectName;

    /**
     * The total size of the object.
     */
    private Long objectSize;

    /**
     * The chunk size.
     */
    private Integer chunkSize;

    /**
     * The number of chunks that the transfer is broken into.
     */
    private Integer chunkCount;

    /**
     * The number of chunks uploaded or downloaded.
     */
    private Integer transferredChunkCount;

}
