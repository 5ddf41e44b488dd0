/*
 * Wraps a @Pattern as the ID constraint: one or more characters, none of them whitespace or '/'. A
 * single violation carries this annotation's message, so "wr:1" passes and "wr 1" fails.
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

/**
 * A platform ID: no whitespace and no '/'. A null value is valid.
 */
@Pattern(regexp = "[^\\s/]+")
@ReportAsSingleViolation
@Constraint(validatedBy = {})
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE,
    ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Ydid {

    // Replaces the pattern's own message for any failing ID.
    String message() default "must be a valid id";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

}
