/*
 * Spot provisioning settings for an EC2 Fleet request, as a serializable bean whose annotations
 * supply JSON schema titles and descriptions plus bean-validation bounds. Lombok generates
 * accessors, equals and hashCode, and a builder whose build method is named buildUnchecked; its
 * members are added to the nested Builder, which extends ValidatedBuilder. Every field is a
 * wrapper type, so null means the option was not given.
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

@JsonTitle("AWS Fleet Spot Options")
@JsonClassDescription("Options related to provisioning Spot instances using an AWS EC2 Fleet request")
@Data
@lombok.Builder(toBuilder = true, builderClassName = "Builder", buildMethodName = "buildUnchecked")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class AwsFleetSpotOptions implements Serializable {
    /**
     * Fixed so the serialized form stays compatible between builds of this class.
     */
    private static final long serialVersionUID = 1L;

    @JsonTitle("Allocation Strategy")
    @JsonPropertyDescription("Determines the order of the instance overrides to use in fulfilling Spot capacity")
    private AwsFleetSpotAllocationStrategy allocationStrategy;

    @JsonTitle("Instance Pools To Use Count")
    @JsonPropertyDescription("The number of Spot pools across which AWS EC2 Fleet should allocate Spot capacity when using LOWEST_PRICE Spot allocation strategy")
    private Integer instancePoolsToUseCount;

    /**
     * Boolean rather than boolean keeps three states: null (unset), true and false.
     */
    @JsonTitle("Launch Replacement Instance On Rebalance")
    @JsonPropertyDescription("Allow AWS EC2 Fleet to launch a replacement Spot instance when an instance rebalance notification is emitted for an existing Spot instance")
    private Boolean launchReplacementInstanceOnRebalance;

    /**
     * DecimalMin is inclusive by default, so 0.00001 passes and 0.0 fails; a null price passes.
     */
    @DecimalMin("0.00001")
    @JsonTitle("Max Total Price")
    @JsonPropertyDescription("The maximum amount per hour for Spot instances")
    private Double maxTotalPrice;

    @Min(1)
    @JsonTitle("Minimum Instance Count")
    @JsonPropertyDescription("The minimum number of Spot instances that must be provisioned in the fleet")
    private Integer minInstanceCount;

    @JsonTitle("Single Availability Zone")
    @JsonPropertyDescription("AWS EC2 Fleet should provision all Spot instances into a single availability zone")
    private Boolean singleAvailabilityZone;

    @JsonTitle("Single Instance Type")
    @JsonPropertyDescription("AWS EC2 Fleet should use a single instance type to provision all Spot instances")
    private Boolean singleInstanceType;

    // Lombok fills in the fields, setters and buildUnchecked()
    public static class Builder extends ValidatedBuilder<AwsFleetSpotOptions> {
    }
}
