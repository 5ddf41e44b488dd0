package co.braberen.platform.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An attribute of a source in a best compute source report, with its contribution to the
 * source's score.
 */
@Data
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BestComputeSourceReportSourceAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The value of the attribute for the source; must be Serializable.
     */
    private Object value;

    /**
     * The score the attribute contributes.
     */
    private Double score;

}
