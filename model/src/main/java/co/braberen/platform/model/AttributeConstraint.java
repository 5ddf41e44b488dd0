package co.braberen.platform.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * A constraint on an attribute of a Compute Source.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "type")
public interface AttributeConstraint extends Serializable {
}
