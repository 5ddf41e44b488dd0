package co.braberen.platform.model;

import java.io.Serializable;
import java.time.Instant;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A node (a machine running an agent) registered in a worker pool.
 */
@Data
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class Node implements Identified, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    /**
     * The ID of the worker pool that the node belongs to.
     */
    private String workerPoolId;

    private NodeDetails details;

    private Instant registeredTime;

}
