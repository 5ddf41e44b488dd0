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
 * The name of an entity: a single letter, or a letter followed by word characters, hyphens or
 * spaces, ending in a word character or hyphen; at most 50 characters. A null value is valid.
 */
@Pattern(regexp = "[a-zA-Z]|(?:[a-zA-Z][\\w- ]*[\\w-])")
@Size(max = 50)
@ReportAsSingleViolation
@Constraint(validatedBy = {})
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE,
    ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Name {

    String message() default "must be a valid name";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

}
