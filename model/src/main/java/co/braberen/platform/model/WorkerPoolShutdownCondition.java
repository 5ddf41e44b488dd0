package co.braberen.platform.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * <p>A marker interface for WorkerPool shutdown conditions.</p>
 *
 * @JsonTypeInfo(
 *   use = JsonTypeInfo.Id.CLASS,
 *   property = "type") -- Using Jackson polymorphic deserialization
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "type")
public interface WorkerPoolShutdownCondition extends Serializable { }
