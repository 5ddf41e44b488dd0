/*
 * Bean Validation constraint for types: the CustomValidator class named in value decides the
 * violations, and ValidatedByValidator applies it. The remaining members are the elements every
 * constraint annotation must declare.
 */
package co.braberen.beanvalidation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The annotated type is validated by the given {@link CustomValidator}.
 */
@Constraint(validatedBy = ValidatedByValidator.class)
@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidatedBy {

  // The CustomValidator subclass whose constraints are checked against the annotated object.
  Class<? extends CustomValidator> value();

  String message() default "invalid";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};

}
