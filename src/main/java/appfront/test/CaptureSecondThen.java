/*
 * Second half of UITestCase.pairValues: stores the second future's value in slot 1 of the array
 * shared with CaptureFirstThen and passes the filled array on as a completed future.
 */
package appfront.test;

import appfront.executor.Future;
import appfront.executor.Then;

import javax.annotation.Nonnull;

class CaptureSecondThen extends Then<Object, Object[]> {

  CaptureSecondThen(Object[] pairedValues) {
    this.pairedValues = pairedValues;
  }

  @Nonnull
  @Override
  public Future<Object[]> didSuccess(Object value) {
    pairedValues[1] = value;
    return Future.valueOf(pairedValues);
  }

  private final Object[] pairedValues;

}
