/*
 * Extends Layer2 with an asynchronous prepare step yielding a DecodeResult, and a suspend call.
 */
package com.lanrotro.appfront.layer;

import appfront.executor.Future;
import appfront.executor.Priority;

import javax.annotation.Nonnull;

public interface ManagedLayer extends Layer2 {
  @Nonnull
  Future<DecodeResult> prepare(@Nonnull Priority priority);

  void suspend();
}
