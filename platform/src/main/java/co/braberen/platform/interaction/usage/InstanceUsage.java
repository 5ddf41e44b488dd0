package co.braberen.platform.interaction.usage;

import co.braberen.platform.model.CloudProvider;
import co.braberen.platform.model.InstanceStatus;

import java.time.Duration;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.Value;

/**
 * Usage for the instances matching one provider, region, instance type and source. Fields are
 * final, and outside this package instances are made only through the builder. The forced no-args
 * constructor leaves references null and instanceCount zero.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE, force = true)
@Builder(builderClassName = "Builder")
@ToString
public class InstanceUsage {

  /**
   * Cloud provider type of the instance.
   *
   * @return the cloud provider type of the instance
   */
  CloudProvider provider;

  /**
   * Cloud region of the instance.
   *
   * @return the cloud region of the instance
   */
  String region;

  /**
   * Instance type of the instance.
   *
   * @return the instance type of the instance
   */
  String instanceType;

  /**
   * Resource name of the source that provisioned the instance.
   *
   * @return the resource name of the source that provisioned the instance
   */
  String sourceName;

  /**
   * Number of matching instances.
   *
   * @return the number of matching instances
   */
  long instanceCount;

  /**
   * Durations of status for the instance.
   *
   * @return durations of status for the instance
   */
  Map<InstanceStatus, Duration> statusDurations;

}
