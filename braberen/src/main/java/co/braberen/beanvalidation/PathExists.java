package co.braberen.beanvalidation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.file.AccessMode;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The annotated path must exist as the given file type and be accessible with each of the given
 * access modes. An empty {@link #access()} checks existence only.
 */
@Constraint(validatedBy = PathExistsValidator.class)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE,
  ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface PathExists {

  String message() default "path does not exist or cannot be accessed as required";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};

  FileType type() default FileType.ANY;

  AccessMode[] access() default {};

  /**
   * The kind of file that the path must be.
   */
  enum FileType {
    ANY,
    FILE,
    DIRECTORY
  }

}
