package co.braberen.platform.interaction.objectstore;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Represents a request to start the download of an object in chunks.
 */
@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ObjectDownloadRequest {

    /**
     * The object name.
     */
    private String objectName;

    /**
     * The requested chunk size.
     */
    private Integer chunkSize;

}
