/*
 * Abstract hooks that schedule an executor's next dispatch at an absolute time and report uncaught
 * throwables.
 */
package com.lanrotro.appfront;

import javax.annotation.Nonnull;

public abstract class ExecutorLoop {
    public abstract void scheduleDelayed(double dispatchTime);

    public abstract void handleUncaught(@Nonnull Throwable t);

}
