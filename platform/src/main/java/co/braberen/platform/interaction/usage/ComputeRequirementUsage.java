package co.braberen.platform.interaction.usage;

import java.time.Instant;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Value;

/**
 * Usage details for a single compute requirement.
 */
@Value
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PRIVATE, force = true)
public class ComputeRequirementUsage {

  /**
   * The unique identifier for the requirement in the platform.
   *
   * @return the unique identifier for the requirement in the platform
   */
  String computeRequirementId;

  /**
   * The name of the compute requirement.
   *
   * @return the name of the compute requirement
   */
  String name;

  /**
   * The namespace of the compute requirement.
   *
   * @return the namespace of the compute requirement
   */
  String namespace;

  /**
   * The namespace tag of the compute requirement.
   *
   * @return the namespace tag of the compute requirement
   */
  String tag;

  /**
   * The Ydid of the principal who created this compute requirement.
   *
   * @return the Ydid of the principal who created this compute requirement
   */
  String createdById;

  /**
   * The time at which the compute requirement was created.
   *
   * @return the time at which the compute requirement was created
   */
  Instant createdTime;

  /**
   * The time at which the compute requirement was terminated or became
   * withdrawn, or null if it has not yet terminated or become withdrawn.
   *
   * @return the time at which the compute requirement was terminated or
   * became withdrawn, or null if it has not yet terminated or become
   * withdrawn
   */
  Instant terminatedTime;

}
