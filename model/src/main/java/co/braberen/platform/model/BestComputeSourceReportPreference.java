package co.braberen.platform.model;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Represents a 'best preference' for a source, describing the weight and highest 
 * or lowest value of that preference that the best source has.
 */
@Data
@Builder(builderClassName = "Builder")
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class BestComputeSourceReportPreference implements Serializable {

    /**
     * Unlike sibling report classes, nulls here are written to JSON. The Object-typed lowest and
     * highest values must themselves be serializable, or Java serialization throws
     * NotSerializableException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The weight of this preference.
     */
    private Number weight;
    
    /**
     * The lowest value that this preference has amongst the best sources.
     */
    private Object lowestValue;
    
    /**
     * The highest value that this preference has amongst the best sources.
     */
    private Object highestValue;
    
}
