package co.braberen.platform.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Represents a source in a best compute source report, along with its
 * ranking and scores.
 */
@Data
@Builder(builderClassName = "Builder")
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BestComputeSourceReportSource implements Serializable {
    
    /**
     * Kept fixed so previously serialized reports still deserialize; changing it makes them fail
     * with InvalidClassException. Java serialization also walks traits and each attributes map
     * value, so their runtime types must be serializable. Null fields are omitted from JSON.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The source template ID.
     */
    private String sourceTemplateId;
    
    /**
     * The provisioned source ID.
     */
    private String provisionedSourceId;
    
    /**
     * The source name.
     */
    private String name;
    
    /**
     * The cloud provider.
     */
    private CloudProvider provider;
    
    /**
     * The region for clouds that offer region placement.
     */
    private String region;
    
    /**
     * The instance type.
     */
    private String instanceType;
    
    /**
     * The traits for this source.
     */
    private ComputeSourceTraits traits;
    
    /**
     * The total score for this source.
     */
    private Double totalScore;
    
    /**
     * The ranking of this source.
     */
    private Integer rank;
    
    /**
     * Additional attributes related to the source and its scores/ranking.
     */
    private Map<String, BestComputeSourceReportSourceAttribute> attributes;
    
}
