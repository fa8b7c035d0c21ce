package com.lanrotro.appfront;

import appfront.executor.Executor;

import javax.annotation.Nonnull;

/**
 * Supplies the Executor registered under the given name.
 */
public interface ExecutorProvider {
    @Nonnull Executor getExecutor(@Nonnull String name);
}
