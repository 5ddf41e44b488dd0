package co.braberen.platform.interaction.usage;

import co.braberen.beanvalidation.ValidatedBy;
import co.braberen.platform.interaction.usage.validation.FilterValidator;
import co.braberen.platform.model.validation.Ydid;

import java.time.Instant;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Filter to select compute namespaces for cost/usage purposes.
 */
@ValidatedBy(FilterValidator.class)
@NoArgsConstructor
@Data
@ToString
@EqualsAndHashCode
public class ComputeNamespaceFilter implements Filter {

  /**
   * The from time of the time range filter.
   */
  @NotNull
  Instant fromTime;

  /**
   * The until time of the time range filter.
   */
  @NotNull
  Instant untilTime;

  /**
   * The filter to use for the creating Ydid (optional).
   *
   * @param createdById the creating Ydid
   * @return the creating Ydid
   */
  @Ydid
  private String createdById;

}
