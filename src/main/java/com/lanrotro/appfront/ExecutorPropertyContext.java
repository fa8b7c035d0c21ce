/*
 * Keeps one property context per executor, holding the change and callback state shared by
 * property objects on that executor. forExecutor looks up or creates the context and caches the
 * latest result in lastInstance; release runs any pending callback, clears the state and drops the
 * context.
 */
package com.lanrotro.appfront;

import appfront.executor.Executor;
import appfront.property.PropertyChange;
import appfront.property.PropertyClass;
import appfront.property.PropertyObject;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Shared state between property objects that are only accessed on a particular executor.
 */
public class ExecutorPropertyContext {
  @Nullable
  private static ExecutorPropertyContext lastInstance;

  /**
   * Every read and write of this map synchronizes on the map itself.
   */
  @Nonnull
  private static Map<Executor, ExecutorPropertyContext> instances = new WeakHashMap<>();

  @Nonnull
  public final Map<Class<? extends PropertyObject>, PropertyClass> propertyClasses;

  @Nonnull
  private final Executor executor;
  @Nullable
  public PropertyChange currentChange;
  @Nullable
  public PropertyChange pendingChange;
  @Nullable
  public Runnable pendingCallback;

  @Nonnull
  public static ExecutorPropertyContext currentInstance() {
    return ExecutorPropertyContext.forExecutor(Executor.currentExecutor());
  }

  @Nonnull
  public static ExecutorPropertyContext forExecutor(@Nonnull Executor executor) {
    // lastInstance is read without the lock; when it already belongs to this executor it is
    // returned at once.
    ExecutorPropertyContext context = lastInstance;
    if (context == null || context.executor != executor) {
      synchronized (instances) {
        context = instances.get(executor);
        if (context == null) {
          context = new ExecutorPropertyContext(executor);
          instances.put(executor, context);
        }
      }
      lastInstance = context;
    }
    return context;
  }

  private ExecutorPropertyContext(@Nonnull Executor executor) {
    this.propertyClasses = new HashMap<>();
    this.executor = executor;
  }

  public void release() {
    // The pending callback runs before the fields are cleared; the assertion expects it to have
    // left pendingChange null.
    this.runPendingCallback();
    assert this.pendingChange == null;

    this.currentChange = null;
    this.pendingChange = null;
    this.pendingCallback = null;

    synchronized (instances) {
      instances.remove(this.executor);
      // Clearing the cache too keeps forExecutor from handing back this released context.
      lastInstance = null;
    }
  }

  public void runPendingCallback() {
    if (this.pendingCallback != null) {
      this.pendingCallback.run();
    }
  }
}
