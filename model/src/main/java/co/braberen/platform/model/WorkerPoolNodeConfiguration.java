package co.braberen.platform.model;

import co.braberen.beanvalidation.ValidatedBy;
import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.customvalidators.WorkerPoolNodeConfigurationValidator;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.Singular;
import lombok.ToString;

/**
 * <p>Describes the possible configuration of nodes for use in a WorkerPool.
 * </p>
 *
 * <p>Each
 * {@link NodeType} describes a different
 * type of node than can be provisioned into a WorkerPool; multiple
 * <code>NodeTypes</code> are permitted.</p>
 *
 * <p>The <code>nodeEvents</code> section enables groups of actions to be
 * specified that are performed in response to node lifecycle events.</p>
 *
 * @JsonInclude(JsonInclude.Include.NON_NULL) -- exclude members with null values
 * @Getter -- provides the <code>getX()</code> getters
 * @Setter -- for Jackson JSON parsing
 * @ToString -- provides <code>toString()</code>
 * @EqualsAndHashCode -- provides <code>equals()</code> and <code>hashCode()</code>
 * @NoArgsConstructor (access = AccessLevel.PRIVATE) -- for Jackson
 * @Builder -- the validating Builder below, built through <code>buildUnchecked()</code>
 * @ValidatedBy -- specifies the associated validator class
 * @see NodeType
 * @see NodeEvent
 * @see NodeActionGroup
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@JsonInclude(JsonInclude.Include.NON_NULL)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked", toBuilder = true)
@ValidatedBy(WorkerPoolNodeConfigurationValidator.class)
public class WorkerPoolNodeConfiguration implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * The types of nodes that can be requested.
   */
  @Singular
  private List<@NotNull @Valid NodeType> nodeTypes;

  /**
   * The actions to perform in response to node lifecycle events.
   */
  private Map<
      @NotNull NodeEvent,
      @NotEmpty List<
          @NotNull @Valid NodeActionGroup
          >> nodeEvents;

  /**
   * Exposes the Builder from Lombok to allow validation
   */
  public static class Builder extends ValidatedBuilder<WorkerPoolNodeConfiguration> {

    /**
     * Specifies a node type for which a single node is to be requested
     * <p>
     * Note: this can be called multiple times to specify multiple different node
     * types
     *
     * @param name the name of the requested node type
     * @return the <code>WorkerPoolNodeConfiguration.Builder</code> being updated
     */
    public Builder defaultNodeType(String name) {
      return nodeType(
          NodeType.builder()
              .name(name)
              .buildUnchecked());
    }

    /**
     * Specifies how many nodes of a given node type should be requested
     * <p>
     * Note: this can be called multiple times to specify multiple different node
     * types
     *
     * @param name  the name of the requested node type
     * @param count the number of nodes of this type to request
     * @return the <code>WorkerPoolNodeConfiguration.Builder</code> being updated
     */
    public Builder countedNodeType(String name, int count) {
      return nodeType(
          NodeType.builder()
              .name(name)
              .count(count)
              .buildUnchecked());
    }

    /**
     * Specifies a node type whose nodes are to be sourced from a specific
     * named source
     * <p>
     * Note: this can be called multiple times to specify multiple different node
     * types
     *
     * @param name       the name of the requested node type
     * @param sourceName the name of the source used to generate the node
     * @return the <code>WorkerPoolNodeConfiguration.Builder</code> being updated
     */
    public Builder sourceNodeType(String name, String sourceName) {
      return nodeType(
          NodeType.builder()
              .name(name)
              .sourceName(sourceName)
              .buildUnchecked());
    }

    /**
     * Adds a list of events that may be generated during a node lifecycle, and
     * their accompanying actions
     *
     * @param event        the node lifecycle event to consider
     * @param actionGroups the actions to perform in response to this event
     * @return the <code>WorkerPoolNodeConfiguration.Builder</code> being updated
     */
    public Builder nodeEvent(NodeEvent event, List<NodeActionGroup> actionGroups) {
      // A copy, so that a map shared with the source of toBuilder() is not changed
      nodeEvents(nodeEvents == null ? new HashMap<>() : new HashMap<>(nodeEvents));
      nodeEvents.put(event, actionGroups);
      return this;
    }

    /**
     * Adds a list of events that may be generated during a node lifecycle, and
     * their accompanying actions
     *
     * @param event        the node lifecycle event to consider
     * @param actionGroups the actions to perform in response to this event
     * @return the <code>WorkerPoolNodeConfiguration.Builder</code> being updated
     */
    public Builder nodeEvent(NodeEvent event, NodeActionGroup... actionGroups) {
      return nodeEvent(event, Arrays.asList(actionGroups));
    }

    /**
     * Adds a list of events that may be generated during a node lifecycle, and
     * their accompanying actions
     *
     * @param event   the node lifecycle event to consider
     * @param actions the actions to perform in response to this event
     * @return the <code>WorkerPoolNodeConfiguration.Builder</code> being updated
     */
    public Builder nodeEvent(NodeEvent event, NodeAction... actions) {
      return nodeEvent(event, NodeActionGroup.builder().actions(actions).buildUnchecked());
    }

  }

}
