package co.braberen.platform.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serial;
import java.io.Serializable;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BestComputeSourceReport implements Serializable {

    @Serial
    private static final long serialVersionUID = 1L;

    /**
     * Timestamp for when the report was created.
     */
    private Instant createdTime;

    /**
     * The ID of the {@link ComputeRequirementTemplate} that this {@link ComputeRequirement} was
     * dynamically provisioned from.
     */
    private String requirementTemplateId;

    /**
     * The ID of the {@link ProvisionedRequirement} that was created.
     */
    private String provisionedRequirementId;

    /**
     * The namespace of this {@link ComputeRequirement}.
     */
    private String namespace;

    /**
     * The IDs of the {@link ComputeSourceTemplate} objects that were selected for
     * dynamic provisioning.
     */
    private List<String> selectedSourceTemplateIds;
    
    /**
     * The IDs of the {@link ComputeSourceTemplate} objects that were rejected for
     * dynamic provisioning.
     */
    private List<String> rejectedSourceTemplateIds;

    /**
     * The number of {@link ComputeSourceTemplate} objects considered for selection.
     */
    private int sourcesConsidered;

    /**
     * The number of {@link ComputeSourceTemplate} objects selected.
     */
    private int sourcesSelected;

    /**
     * The number of ranks in the dynamically provisioned {@link ComputeRequirement}.
     */
    private int totalRanks;

    /**
     * The image evaluation details.
     */
    private BestComputeSourceReportImage image;

    /**
     * Details of the constraint processing that occurred.
     */
    private Map<String, BestComputeSourceReportConstraint> constraints;

    /**
     * Details of the preference processing that occurred.
     */
    private Map<String, BestComputeSourceReportPreference> preferences;

    /**
     * The sources evaluated during dynamic provisioning, together with an analysis for each.
     */
    private List<BestComputeSourceReportSource> sources;

    /**
     * The operations supported by the dynamically provisioned requirement.
     */
    private ComputeRequirementSupportedOperations requirementSupportedOperations;

}
