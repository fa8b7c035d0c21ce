package appfront.executor;

import javax.annotation.Nonnull;

/**
 * Modes an Executor can run in, each with the minimum priority it carries.
 */
public enum ExecutorMode {
  /**
   * DEFAULT has no minimum priority. INPUT_TRACKING runs at BACKGROUND or above.
   */
  DEFAULT(Priority.INVALID),
  INPUT_TRACKING(Priority.BACKGROUND);

  ExecutorMode(@Nonnull Priority priority) { this.priority = priority; }

  @Nonnull
  final Priority priority;
}
