package co.braberen.platform.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Represents the availability of a worker pool image specification on a particular 
 * type of cloud.
 */
@Data
@Builder(builderClassName = "Builder")
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BestComputeSourceReportImageAvailability implements Serializable {
    
    /**
     * Kept fixed so older serialized instances still deserialize after compatible field changes;
     * altering it makes them fail with InvalidClassException. Null fields are omitted from JSON
     * output.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * The cloud provider.
     */
    private CloudProvider provider;
    
    /**
     * The region (for regions based clouds).
     */
    private List<String> region;
    
    /**
     * The instance types supported by this image specification.
     */
    private List<String> supportedInstanceTypes;
    
}
