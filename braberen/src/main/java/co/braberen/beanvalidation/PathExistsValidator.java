package co.braberen.beanvalidation;

import java.io.IOException;
import java.nio.file.AccessMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Validates the existence and/or accessibility of the target path as indicated by the
 * specified {@link PathExists} annotation values.
 * <p>
 * Validates only that a path exists and can be accessed "at the current moment." No locks
 * are taken on the path.
 */
@Slf4j
public class PathExistsValidator implements ConstraintValidator<PathExists, Path> {

  private AccessMode[] access;
  private PathExists.FileType type;

  /**
   * Checks whether the path can be accessed with the specified access mode.
   */
  private static boolean canAccess(Path path, AccessMode accessMode) {
    return switch (accessMode) {
      case READ -> Files.isReadable(path);
      case WRITE -> Files.isWritable(path);
      case EXECUTE -> Files.isExecutable(path);
      default -> {
        log.error("Unrecognised AccessMode value: {}", accessMode);
        yield false;
      }
    };
  }

  private static boolean existsAsType(Path path, PathExists.FileType type) {
    return switch (type) {
      case ANY -> Files.exists(path);
      case FILE -> Files.isRegularFile(path);
      case DIRECTORY -> Files.isDirectory(path);
      default -> {
        log.error("Unrecognised FileType value: {}", type);
        yield false;
      }
    };
  }

  /**
   * Read the values defined in the {@link PathExists} annotation.
   */
  @Override
  public void initialize(@NonNull PathExists pathExists) {
    access = pathExists.access();
    type = pathExists.type();
  }

  /**
   * Validates that the specified path exists and can be accessed as indicated by the parameters
   * of the {@code PathExists} annotation.
   */
  @Override
  public boolean isValid(Path target, ConstraintValidatorContext context) {
    if (target == null) {
      return false;
    }

    try {
      Path path = target.toRealPath();
      return existsAsType(path, type)
        && Arrays.stream(access).allMatch(accessMode -> canAccess(path, accessMode));
    } catch (IOException ex) {
      log.warn("Unable to validate path: {}", target, ex);
      return false;
    }
  }

}
