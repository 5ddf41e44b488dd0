package co.braberen.platform.interaction.scheduler;

import co.braberen.platform.model.NodeDetails;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.Value;

/**
 * Provides the details required to register a Node, including the number of Workers to register with it.
 */
@Value
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(force = true, access = AccessLevel.PRIVATE)
public class NodeRegistration implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Returns the token secret.
     */
    String tokenSecret;

    /**
     * Returns the Node Details.
     */
    @NotNull
    NodeDetails details;

    /**
     * Returns the number of Workers on the Node to register.
     */
    int workerCount;

}
