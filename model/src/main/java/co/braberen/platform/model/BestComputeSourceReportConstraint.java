package co.braberen.platform.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * Base type for all constraint report types.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "type")
public interface BestComputeSourceReportConstraint extends Serializable {
}
