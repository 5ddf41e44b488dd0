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
 * An object store namespace: letters, digits, '_', '.' and '-', starting with a letter or digit
 * and not ending in '.'; at most 60 characters. A null value is valid.
 */
@Pattern(regexp = "[a-zA-Z0-9](?:[\\w.-]*[\\w-])?")
@Size(max = 60)
@ReportAsSingleViolation
@Constraint(validatedBy = {})
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE,
    ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Namespace {

    String message() default "must be a valid namespace";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

}
