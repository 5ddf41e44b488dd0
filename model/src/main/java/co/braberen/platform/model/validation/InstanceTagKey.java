/*
 * Combines a non-blank @Pattern and @Size(max = 128) into one instance tag key constraint. With
 * @ReportAsSingleViolation, a key that breaks either part yields only this annotation's message,
 * and no validator class of its own runs.
 */
package co.braberen.platform.model.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;
import javax.validation.ReportAsSingleViolation;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

/**
 * The key of an instance tag: not blank, at most 128 characters. A null value is valid.
 */
@Pattern(regexp = ".*\\S.*")
@Size(max = 128)
@ReportAsSingleViolation
@Constraint(validatedBy = {})
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE,
    ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface InstanceTagKey {

    // Reported in place of the composed messages, for example for " ", which has no non-space
    // character, or for a 129-character key.
    String message() default "must be a valid instance tag key";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

}
