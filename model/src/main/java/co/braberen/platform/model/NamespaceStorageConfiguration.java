package co.braberen.platform.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * Configures where the objects of a namespace are stored.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "type")
public interface NamespaceStorageConfiguration extends Serializable {

    /**
     * The namespace that the configuration applies to.
     */
    String getNamespace();

}
