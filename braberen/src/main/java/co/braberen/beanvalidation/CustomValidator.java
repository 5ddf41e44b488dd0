package co.braberen.beanvalidation;

import co.braberen.util.ObjectUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.commons.lang3.reflect.TypeUtils;

/**
 * This class is part of a mechanism used for supporting composite custom validation on
 * beans, with support for field ordering. See {@link ValidatedBy} for more detail.
 * 
 * @param <T> The type of the bean that this validator class will validate.
 */
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public abstract class CustomValidator<T> {

  /**
   * The bean being validated.
   */
  @Getter(value = AccessLevel.PROTECTED)
  private T target;

  /**
   * The target has been set; derived classes can now make use of it to do extra preparatory work.
   */
  protected void onSetTarget() {
    // Do nothing unless a derived class overrides.
  }

  /**
   * Must only be called after the validator has been constructed.
   * 
   * @throws IllegalArgumentException if the specified target is not of the correct type.
   */
  void setTarget(@NonNull Object target) {
    Class<T> validatorForClass = getTargetClass();
    if (validatorForClass.isInstance(target)) {
      this.target = ObjectUtils.uncheckedCast(target);
      onSetTarget();
    } else {
      throw new IllegalArgumentException(
        String.format(
          "Invalid validation target type %s passed to %s (expects %s)",
          target.getClass(),
          getClass().getName(),
          validatorForClass));
    }
  }

  /**
   * Attempts to identify the class of the bean targeted for validation using classes which
   * derive from this one.
   */
  private Class<T> getTargetClass() {
    Type type = TypeUtils.getTypeArguments(this.getClass(), CustomValidator.class)
      .get(CustomValidator.class.getTypeParameters()[0]);

    if (type instanceof final ParameterizedType parameterizedType) {
      type = parameterizedType.getRawType(); // e.g. List<String> becomes List
    }

    return ObjectUtils.uncheckedCast(type);
  }

}
