package com.lanrotro.appfront;

import appfront.animation.TransactionObject;

import javax.annotation.Nonnull;

/**
 * A listener that is notified when the current transaction changes.
 *
 */
public interface TransactionListener {
  /**
   * Called with the previous and new transaction; neither is null.
   */
  void onTransactionChanged(@Nonnull TransactionObject oldValue, @Nonnull TransactionObject newValue);
}
