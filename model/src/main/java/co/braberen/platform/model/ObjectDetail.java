package co.braberen.platform.model;

import java.time.Instant;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Details for each individual object
 */
@Data
@Builder(builderClassName = "Builder")
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class ObjectDetail {

    /**
     * The namespace where the object can be found
     */
    private String namespace;
    
    /**
     * The name of the object
     */
    private String objectName;
    
    /**
     * The size of the object in bytes
     */
    private Long objectSize;
    
    /**
     * The last modified date of the object
     */
    private Instant lastModified;
}
