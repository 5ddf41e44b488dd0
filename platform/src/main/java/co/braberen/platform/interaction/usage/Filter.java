package co.braberen.platform.interaction.usage;

import java.time.Instant;

/**
 * A filter object for cost and usage API requests.
 */
public interface Filter {

  /**
   * Gets the from time for the filter.
   *
   * @return the from time for the filter
   */
  Instant getFromTime();

  /**
   * Gets the until time for the filter.
   *
   * @return the until time for the filter
   */
  Instant getUntilTime();

}
