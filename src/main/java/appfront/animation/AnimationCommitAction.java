package appfront.animation;

import com.lanrotro.appfront.TransactionAdapter;

/**
 * Transaction adapter that flushes the pending state of a transaction object.
 */
class AnimationCommitAction extends TransactionAdapter {
  @Override
  public void apply(TransactionObject transaction) {
    // Applying this adapter only flushes pending state; nothing else is done.
    transaction.flushPending();
  }
}
