/*
 * Collects optional On-Demand settings for an AWS EC2 Fleet request as a serializable model that
 * Jackson reads and writes and Bean Validation checks. Lombok generates accessors,
 * equals/hashCode, a package-private all-args constructor, a private no-args constructor and a
 * Builder with toBuilder for copying. Every field is a boxed type, so an option that is not given
 * stays null rather than becoming false or zero.
 */
package co.braberen.platform.model;

import co.braberen.json.JsonTitle;
import co.braberen.platform.model.builders.ValidatedBuilder;

import com.fasterxml.jackson.annotation.JsonClassDescription;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.io.Serializable;

import javax.validation.constraints.DecimalMin;
import javax.validation.constraints.Min;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Options related to provisioning On-Demand instances using an AWS EC2 Fleet request.
 */
@Data
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked", toBuilder = true)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@JsonTitle("AWS Fleet On-Demand Options")
@JsonClassDescription("Options related to provisioning On-Demand instances using an AWS EC2 Fleet request")
public class AwsFleetOnDemandOptions implements Serializable {

    /**
     * Pinned so the serialized form keeps one version id; changing it breaks reading earlier
     * serialized instances.
     */
    private static final long serialVersionUID = 1L;

    @JsonTitle("Allocation Strategy")
    @JsonPropertyDescription("Determines the order of the instance overrides to use in fulfilling On-Demand capacity")
    private AwsFleetOnDemandAllocationStrategy allocationStrategy;

    @JsonTitle("Use Capacity Reservations First")
    @JsonPropertyDescription("AWS EC2 Fleet should use unused Capacity Reservations to fulfill On-Demand capacity")
    private Boolean useCapacityReservationsFirst;

    /**
     * Null is accepted because Bean Validation skips null; 0.0 fails, and 0.00001 is the smallest
     * passing value.
     */
    @DecimalMin("0.00001")
    @JsonTitle("Max Total Price")
    @JsonPropertyDescription("The maximum amount per hour for On-Demand instances")
    private Double maxTotalPrice;

    /**
     * When set, it must be at least 1: 0 fails, 1 passes, and null is accepted.
     */
    @Min(1)
    @JsonTitle("Minimum Instance Count")
    @JsonPropertyDescription("The minimum number of On-Demand instances that must be provisioned in the fleet")
    private Integer minInstanceCount;

    @JsonTitle("Single Availability Zone")
    @JsonPropertyDescription("AWS EC2 Fleet should provision all On-Demand instances into a single availability zone")
    private Boolean singleAvailabilityZone;

    @JsonTitle("Single Instance Type")
    @JsonPropertyDescription("AWS EC2 Fleet should use a single instance type to provision all On-Demand instances")
    private Boolean singleInstanceType;

    /**
     * Lombok adds fluent setters and buildUnchecked, which calls the package-private constructor;
     * only the superclass is written by hand.
     */
    public static class Builder extends ValidatedBuilder<AwsFleetOnDemandOptions> {
    }

}
