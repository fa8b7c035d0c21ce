package com.lanrotro.appfront;

import appfront.executor.ExecutorLocal;

import javax.annotation.Nullable;

/**
 * Base of the per-executor animation schedulers. The executor-local that creates them is installed
 * by the scheduler implementation when it is loaded.
 */
public abstract class AnimationSchedulerBase {
    @Nullable
    public static ExecutorLocal executorLocal;
}
