package co.braberen.platform.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Represents a numeric constraint with a minimum and a maximum value.
 */
@Data
@Builder(builderClassName = "Builder")
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BestComputeSourceReportNumericConstraint implements 
        BestComputeSourceReportConstraint {

    /**
     * Matters only if the constraint interface is Serializable. A null min or max is left out of
     * JSON rather than written as null.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The minimum value of this constraint.
     */
    private Number min;
    
    /**
     * The maximum value of this constraint.
     */
    private Number max;
    
}
