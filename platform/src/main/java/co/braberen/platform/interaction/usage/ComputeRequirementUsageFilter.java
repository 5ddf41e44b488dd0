package co.braberen.platform.interaction.usage;

import co.braberen.beanvalidation.ValidatedBy;
import co.braberen.platform.interaction.usage.validation.FilterValidator;
import co.braberen.platform.model.validation.Namespace;
import co.braberen.platform.model.validation.Ydid;

import java.time.Instant;
import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Filter to select compute requirements for cost/usage purposes.
 */
@ValidatedBy(FilterValidator.class)
@NoArgsConstructor
@Data
@ToString
@EqualsAndHashCode
public class ComputeRequirementUsageFilter implements Filter {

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

  /**
   * The list of namespaces to match. If present, each entry must be a
   * non-blank, valid namespace.
   *
   * @param namespaces the list of namespaces to match
   * @return the list of namespaces to match
   */
  private List<@NotBlank @Namespace String> namespaces;

}
