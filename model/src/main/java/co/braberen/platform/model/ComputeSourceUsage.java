package co.braberen.platform.model;

import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.Ydid;

import javax.validation.constraints.NotBlank;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Defines how a Compute Source should be used to create instances for the
 * requirement specified by a Compute Requirement.
 */
@Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked", toBuilder = true)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter @Setter
@ToString @EqualsAndHashCode
public class ComputeSourceUsage {

    /**
     * The source template to be used when allocating compute.
     */
    @NotBlank
    @Ydid
    private String sourceTemplateId;
    
    /**
     * The provider-specific instance type to be used when allocating compute.
     */
    private String instanceType;

    /**
     * The provider-specific image ID to be used when allocating compute.
     */
    private String imageId;
    
    public static class Builder extends ValidatedBuilder<ComputeSourceUsage> {

        /**
         * Produces a new ComputeSourceUsage object without checking the
         * constraints.
         * 
         * @return The new object.
         */
        @Override
        public ComputeSourceUsage buildUnchecked() {
            return new ComputeSourceUsage(
                sourceTemplateId,
                instanceType,
                imageId
            );
        }

    }

}
