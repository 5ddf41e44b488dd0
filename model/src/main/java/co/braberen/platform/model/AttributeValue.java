package co.braberen.platform.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * A value of an attribute of a Compute Source.
 *
 * @param <T> the type of the value
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "type")
public interface AttributeValue<T> extends Serializable {
}
