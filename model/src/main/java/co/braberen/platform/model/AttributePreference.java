package co.braberen.platform.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * A weighted preference on an attribute of a Compute Source.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "type")
public interface AttributePreference extends Serializable {
}
