package co.braberen.platform.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * An action that a node performs, on request or in response to a node event.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "type")
public interface NodeAction extends Serializable {

    /**
     * Selects the nodes that the action applies to.
     */
    NodeIdFilter getNodeIdFilter();

    void setNodeIdFilter(NodeIdFilter nodeIdFilter);

}
