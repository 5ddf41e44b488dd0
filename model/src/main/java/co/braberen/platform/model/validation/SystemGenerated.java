package co.braberen.platform.model.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;
import javax.validation.ReportAsSingleViolation;
import javax.validation.constraints.Null;

/**
 * The value is set by the platform, so it must be null in a new entity (used with {@code groups =
 * ValidationGroup.NewEntity.class}). A null value is valid.
 */
@Null
@ReportAsSingleViolation
@Constraint(validatedBy = {})
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE,
    ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface SystemGenerated {

    String message() default "is system generated and must not be set";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

}
