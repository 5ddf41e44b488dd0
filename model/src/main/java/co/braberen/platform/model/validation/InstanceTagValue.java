/*
 * Wraps @Size(max = 256) as a reusable instance tag value constraint with its own message; an
 * empty string passes, as the tests show with the value "".
 */
package co.braberen.platform.model.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;
import javax.validation.ReportAsSingleViolation;
import javax.validation.constraints.Size;

/**
 * The value of an instance tag: at most 256 characters. A null value is valid.
 */
@Size(max = 256)
@ReportAsSingleViolation
@Constraint(validatedBy = {})
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE,
    ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface InstanceTagValue {

    // Stands in for the @Size message, so a 257-character value reports only this text.
    String message() default "must be a valid instance tag value";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

}
