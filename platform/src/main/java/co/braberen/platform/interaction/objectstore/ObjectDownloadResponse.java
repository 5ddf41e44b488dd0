package co.braberen.platform.interaction.objectstore;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Represents the response when starting the download of an object.
 */
@Builder(builderClassName = "Builder")
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ObjectDownloadResponse {

    /**
     * The session id.
     */
    private String sessionId;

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
     * The chunk size chosen by the service.
     */
    private Integer chunkSize;

    /**
     * The number of chunks that the download is broken into.
     */
    private Integer chunkCount;

}
