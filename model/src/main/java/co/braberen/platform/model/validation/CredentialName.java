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
 * The fully qualified name of a keyring credential: '{keyring name}/{credential name}', each part
 * a valid {@link Name}. A null value is valid.
 */
@Pattern(regexp = "(?:[a-zA-Z]|(?:[a-zA-Z][\\w- ]*[\\w-]))/(?:[a-zA-Z]|(?:[a-zA-Z][\\w- ]*[\\w-]))")
@ReportAsSingleViolation
@Constraint(validatedBy = {})
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE,
    ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface CredentialName {

    String message() default "must be a credential name of the form keyring/credential";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

}
