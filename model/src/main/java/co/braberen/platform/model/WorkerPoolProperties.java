package co.braberen.platform.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * Represents a set of implementation-specific worker pool properties.
 *
 * <p>The {@link WorkerPool#getProperties()} can be retrieved through the
 * implementation-specific worker pool classes; these properties encode
 * the WorkerPool's configuration.</p>
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
@JsonInclude(JsonInclude.Include.NON_NULL)
public interface WorkerPoolProperties extends Serializable {

  /**
   * The node configuration of the WorkerPool
   *
   * @return the node configuration of the WorkerPool
   */
  WorkerPoolNodeConfiguration getNodeConfiguration();

}
