/*
 * Implements the ValidatedBy constraint: each call builds a fresh instance of the configured
 * CustomValidator subclass, binds it to the bean, runs standard bean validation on that instance
 * and copies each resulting message onto the outer context. initialize must run first so the
 * validator class is known. Failures while creating or validating are logged and reported as one
 * generic violation rather than thrown.
 */
package co.braberen.beanvalidation;

import java.util.Set;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Backing class for {@link ValidatedBy}.
 */
@Slf4j
public class ValidatedByValidator implements ConstraintValidator<ValidatedBy, Object> {

  /* Log statements used by this validator.
   */
  private static final String LOG_UNABLE_CREATE_VALIDATOR =
    "Unable to initialise custom validator";

  private static final String LOG_UNABLE_VALIDATE_VALIDATOR =
    "Unable to validate using custom validator";

  /* Constraint violation messages for this validator's own failures.
   */
  private static final String CONSMSG_UNABLE_CREATE_VALIDATOR =
    "Unable to initialise custom validator. Please see log for more detail.";

  private static final String CONSMSG_UNABLE_VALIDATE_VALIDATOR =
    "Unable to validate using custom validator. Please see log for more detail.";

  /**
   * Built once and shared by all instances; it checks the constraints declared on the
   * CustomValidator subclass, not on the bean itself.
   */
  private static final Validator VALIDATOR =
    Validation.buildDefaultValidatorFactory().getValidator();

  private Class<? extends CustomValidator> validatorClass;

  @Override
  public void initialize(@NonNull ValidatedBy validatedBy) {
    validatorClass = validatedBy.value();
  }

  /**
   * Validates the instance of a {@link CustomValidator} subtype against its targeted object.
   */
  @Override
  public boolean isValid(Object target, ConstraintValidatorContext context) {
    // Without this the annotation's default message would be reported alongside the specific
    // messages added below.
    context.disableDefaultConstraintViolation();

    CustomValidator customValidator;
    try {
      // Needs a no-argument constructor; a failure here, or in setTarget for a null or wrongly
      // typed target, lands in the catch below.
      customValidator = validatorClass.getDeclaredConstructor().newInstance();
      customValidator.setTarget(target);
    } catch (Exception exAny) {
      log.warn(LOG_UNABLE_CREATE_VALIDATOR, exAny);
      context
        .buildConstraintViolationWithTemplate(CONSMSG_UNABLE_CREATE_VALIDATOR)
        .addConstraintViolation();
      return false;
    }

    Set<ConstraintViolation<CustomValidator>> violations;
    try {
      violations = VALIDATOR.validate(customValidator);
    } catch (Exception exAny) {
      log.warn(LOG_UNABLE_VALIDATE_VALIDATOR, exAny);
      context
        .buildConstraintViolationWithTemplate(CONSMSG_UNABLE_VALIDATE_VALIDATOR)
        .addConstraintViolation();
      return false;
    }

    if (violations.isEmpty()) {
      return true;
    }

    // Only each violation's message is copied, not its property path; for example, two failing
    // validator fields produce two messages.
    for (ConstraintViolation<?> violation : violations) {
      context
        .buildConstraintViolationWithTemplate(violation.getMessage())
        .addConstraintViolation();
    }
    return false;
  }

}
