package co.braberen.platform.interaction.objectstore;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Represents the response when requesting the status of an object transfer.
 */
@Builder(builderClassName = "Builder")
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class TransferStatusResponse {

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
     * The indices of the chunks received.
     */
    private List<Integer> chunksReceived;

}
