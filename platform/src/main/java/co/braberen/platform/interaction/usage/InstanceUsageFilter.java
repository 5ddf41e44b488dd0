/*
 * Describes which instance usage records to select: a required time window from fromTime to
 * untilTime, plus an optional creator id and optional lists of namespaces and requirement ids.
 * Field annotations check each value, and FilterValidator adds rules that span fields.
 */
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

/**
 * Filter for instance usage records
 */
@ValidatedBy(FilterValidator.class)
@Data
public class InstanceUsageFilter implements Filter {
  @NotNull
  Instant fromTime;
  @NotNull
  Instant untilTime;
  @Ydid
  private String createdById;
  /**
   * Each element must be non-blank and pass the namespace check, but the list itself may be null.
   */
  private List<@NotBlank @Namespace String> namespaces;
  private List<@NotBlank @Ydid String> requirements;
}
