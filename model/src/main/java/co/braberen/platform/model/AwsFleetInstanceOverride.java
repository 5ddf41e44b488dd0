/*
 * Holds one instance override for an AWS fleet source as a serializable model that Jackson reads
 * and writes and Bean Validation checks. Lombok generates accessors, equals/hashCode, a
 * package-private all-args constructor, a private no-args constructor and a Builder whose
 * toBuilder copies existing values. Only instanceType is required; the other fields stay null when
 * unset.
 */
package co.braberen.platform.model;

import co.braberen.json.JsonTitle;
import co.braberen.platform.model.builders.ValidatedBuilder;

import com.fasterxml.jackson.annotation.JsonClassDescription;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.io.Serializable;

import javax.validation.constraints.DecimalMin;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Pattern;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Specifies further instance options, to apply over those detailed defined in the
 * parent {@link AwsFleetComputeSource}
 */
@Data
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked", toBuilder = true)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@JsonTitle("AWS Fleet Instance Override")
@JsonClassDescription("Specifies further instance options over the main instance detailed defined in " +
                      "the parent AwsFleetComputeSource")
public class AwsFleetInstanceOverride implements Serializable {

    /**
     * Fixed so Java serialization does not derive an id from the class layout; changing it stops
     * earlier serialized instances from deserializing.
     */
    private static final long serialVersionUID = 1L;

    @JsonTitle("Availability Zone")
    @JsonPropertyDescription("The AWS availability zone within the region where instances will be provisioned")
    private String availabilityZone;

    /**
     * NotBlank rejects null, empty and whitespace-only values, and the pattern rejects any value
     * containing an asterisk: "m5.large" passes, "m5.*" fails with the message shown.
     */
    @NotBlank @Pattern(regexp = "[^*]+", message = "must specify an instance type")
    @JsonTitle("Instance Type")
    @JsonProperty(required = true)
    @JsonPropertyDescription("The provider-specific instance type of the instances that will be provisioned")
    private String instanceType;

    /**
     * Null passes because these constraints skip null; 0.0 or a negative price fails.
     */
    @DecimalMin("0.00001")
    @JsonTitle("Spot Max Price")
    @JsonPropertyDescription("The maximum price that will be paid for spot instances")
    private Double spotMaxPrice;

    @JsonTitle("Subnet ID")
    @JsonPropertyDescription("The region-specific subnet ID to use for provisioned instances")
    private String subnetId;

    /**
     * Lombok fills this class with fluent setters and buildUnchecked; only the superclass is
     * declared by hand.
     */
    public static class Builder extends ValidatedBuilder<AwsFleetInstanceOverride> {
    }

}
