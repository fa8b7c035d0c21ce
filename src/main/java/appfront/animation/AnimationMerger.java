package appfront.animation;

import com.lanrotro.appfront.TransactionListener;

/**
 * Transaction listener that copies animations from one animation object to
 * another.
 */
class AnimationMerger implements TransactionListener {
  @Override
  public void onTransactionChanged(
          TransactionObject oldTransaction, TransactionObject transaction) {
    // Both objects must be AnimationObject instances; otherwise the casts throw
    // ClassCastException.
    AnimationObject oldLayer = (AnimationObject) oldTransaction;
    AnimationObject currentLayer = (AnimationObject) transaction;
    oldLayer.copyAnimationsTo(currentLayer);
  }
}
