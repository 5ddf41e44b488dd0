package co.braberen.platform.interaction.objectstore;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Represents a request to start the upload of an object in chunks.
 */
@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ObjectUploadRequest {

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
     * The number of chunks that the upload is broken into.
     */
    private Integer chunkCount;

}
