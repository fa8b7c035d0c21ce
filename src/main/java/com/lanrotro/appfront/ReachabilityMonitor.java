/*
 * Watches one network's reachability: monitoring starts with an executor and a notification source
 * and stops on request.
 */
package com.lanrotro.appfront;

import appfront.executor.Executor;
import appfront.net.ReachabilityStatus;

import javax.annotation.Nonnull;

/**
 * Monitors a network service for connectivity changes.
 *
 */
public interface ReachabilityMonitor {
  boolean startMonitoring(@Nonnull Executor executor, @Nonnull Object source);

  void stopMonitoring();

  @Nonnull
  ReachabilityStatus getReachabilityStatus();

  boolean isUnreachableButAvailable();
}
