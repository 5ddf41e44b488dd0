/*
 * Adds two rules that span fields to any Filter, reading its times through getTarget(); each
 * private boolean method fails its @AssertTrue message when it returns false.
 */
package co.braberen.platform.interaction.usage.validation;

import co.braberen.beanvalidation.CustomValidator;
import co.braberen.platform.interaction.usage.Filter;

import java.time.Instant;

import javax.validation.constraints.AssertTrue;

public class FilterValidator extends CustomValidator<Filter> {
  @AssertTrue(message = "cannot have fromTime after untilTime")
  private boolean isFromTimeNotAfterUntilTime() {
    Instant fromTime = getTarget().getFromTime();
    Instant untilTime = getTarget().getUntilTime();
    // A missing time passes this rule and is left to @NotNull on the fields. Equal instants also
    // pass, so a zero-length window is valid.
    return fromTime == null  || untilTime == null || !fromTime.isAfter(untilTime);
  }

  @AssertTrue(message = "cannot have fromTime in the future")
  private boolean isFromTimeNotAfterNow() {
    Instant fromTime = getTarget().getFromTime();
    // Compared with the clock at validation time; untilTime may still lie in the future.
    return fromTime == null || !fromTime.isAfter(Instant.now());
  }
}
