/*
 * First half of UITestCase.pairValues: stores the first future's value in slot 0 of the shared
 * array, then returns the second future so the chain continues with its value.
 */
package appfront.test;

import appfront.executor.Future;
import appfront.executor.Then;

class CaptureFirstThen extends Then<Object, Object> {

  CaptureFirstThen(Object[] pairedValues, Future<Object> future) {
    this.pairedValues = pairedValues;
    this.future = future;
  }

  @Override
  public Future<Object> didSuccess(Object value) {
    pairedValues[0] = value;
    return future;
  }

  private final Object[] pairedValues;
  private final Future<Object> future;

}
