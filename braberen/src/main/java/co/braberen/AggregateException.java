package co.braberen;

import co.braberen.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;

/**
 * An exception that represents a collection of one or more {@link Throwable} instances.
 * <p>
 * As well as an array or {@code Collection} of {@code Throwable} objects that represent the
 * underlying exceptions, {@code AggregateException} provides a single {@code Throwable} as the
 * "root cause". The root cause is the first of the specified exceptions, or will be {@code null}
 * if the specified collection of exceptions is empty.
 * 
 * <p>
 * The exception's {@code message} property is also set at construction time. The
 * {@code getMessage()} method may be used to retrieve the aggregate exception's message only.
 * </p>
 * 
 * <p>
 * The aggregate exception's {@code stackTrace} property is set to the stack trace of the point where
 * the exception was created, <em>not</em> the stack traces of the underlying exceptions. Similarly,
 * the aggregate exception's {@code suppressed} property is empty.
 * </p>
 */
public class AggregateException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  @Getter(value = AccessLevel.PUBLIC)
  private final Collection<Throwable> innerExceptions;

  /**
   * Creates a new aggregate exception from zero, one, or more exceptions. The first of
   * the specified exceptions (if available) will be the "root cause".
   */
  public AggregateException(Throwable... innerExceptions) {
    super(CollectionUtils.findFirst(innerExceptions).orElse(null));
    this.innerExceptions = List.of(innerExceptions);
  }

  /**
   * Creates a new aggregate exception from a collection of exceptions. The first of the
   * specified exceptions (if available in the collection) will be the "root cause".
   */
  public AggregateException(@NonNull Collection<? extends Throwable> innerExceptions) {
    super(CollectionUtils.findFirst(innerExceptions).orElse(null));
    this.innerExceptions = Collections.unmodifiableCollection(new ArrayList<>(innerExceptions));
  }

  /**
   * Creates a new aggregate exception from zero, one, or more exceptions. The first of
   * the specified exceptions (if available) will be the "root cause". A message must be specified.
   */
  public AggregateException(String message, Throwable... innerExceptions) {
    super(message, CollectionUtils.findFirst(innerExceptions).orElse(null));
    this.innerExceptions = List.of(innerExceptions);
  }

  /**
   * Creates a new aggregate exception from a collection of exceptions. The first of the
   * specified exceptions (if available in the collection) will be the "root cause". A message
   * must be specified.
   */
  public AggregateException(String message, @NonNull Collection<? extends Throwable> innerExceptions) {
    super(message, CollectionUtils.findFirst(innerExceptions).orElse(null));
    this.innerExceptions = Collections.unmodifiableCollection(new ArrayList<>(innerExceptions));
  }

}
