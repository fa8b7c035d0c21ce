package appfront.executor;

import javax.annotation.Nonnull;

/**
 * Priority - priority levels at which we can service a process
 */
public enum Priority {
  /**
   *  INVALID - Indicates that there is no minimum mode priority.
   */
  INVALID,
  /**
   * INVALID is only the marker for no minimum mode priority.
   */
  INACTIVE,
  SYSTEM_IDLE,
  APPLICATION_IDLE,
  CONTEXT_IDLE,
  BACKGROUND,
  INPUT,
  LOADED,
  RENDER,
  DATA_BIND,
  NORMAL,
  SEND;

  /**
   * Every level except INVALID is valid.
   */
  public boolean isValid() { return this != INVALID; }
}
