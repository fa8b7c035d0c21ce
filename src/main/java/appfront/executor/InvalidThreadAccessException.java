package appfront.executor;

import javax.annotation.Nullable;

/**
 * Unchecked, so callers need not declare it. ExecutorObject.verifyAccess throws it when the object
 * is used from a thread other than its executor's thread.
 */
public class InvalidThreadAccessException extends RuntimeException {
  /**
   * Constructs a new {@code RuntimeException} that includes the current stack
   * trace.
   */
  public InvalidThreadAccessException() {}

  /**
   * Constructs a new {@code RuntimeException} with the current stack trace, the
   * specified detail message and the specified cause.
   *
   * @param detailMessage
   * the detail message for this exception.
   * @param throwable
   * the cause of this exception.
   */
  public InvalidThreadAccessException(@Nullable String detailMessage, @Nullable Throwable throwable) { super(detailMessage, throwable); }

  /**
   * Constructs a new {@code RuntimeException} with the current stack trace and
   * the specified detail message.
   *
   * @param detailMessage
   * the detail message for this exception.
   */
  public InvalidThreadAccessException(@Nullable String detailMessage) { super(detailMessage); }

  /**
   * Constructs a new {@code RuntimeException} with the current stack trace and
   * the specified cause.
   *
   * @param throwable
   * the cause of this exception.
   */
  public InvalidThreadAccessException(@Nullable Throwable throwable) { super(throwable); }
}
