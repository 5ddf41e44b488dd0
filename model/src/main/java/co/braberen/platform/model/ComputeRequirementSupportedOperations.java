package co.braberen.platform.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Describes the operations available for a Compute Requirement.
 */
@lombok.Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@ToString @EqualsAndHashCode
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonDeserialize(builder = ComputeRequirementSupportedOperations.Builder.class)
public class ComputeRequirementSupportedOperations implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The start/stop operation is supported.
     */
    private final boolean canStopStart;
    
    /**
     * The scale-out/scale-in operation is supported.
     */
    private final boolean canScaleOut;
    
    /**
     * The operation to remove instances from a Compute Requirement and then
     * provision new replacement instances(s) is supported.
     */
    private final boolean canReprovision;

    public boolean canStopStart() {
        return canStopStart;
    }

    public boolean canScaleOut() {
        return canScaleOut;
    }

    public boolean canReprovision() {
        return canReprovision;
    }
    
    /**
     * The builder methods carry the property names without a "with" prefix.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }

}
