/*
 * Continuation step that takes the [expected, actual] array built by UITestCase.pairValues and
 * asserts, with the stored message, that the two entries are different references. It then yields
 * a completed null future.
 */
package appfront.test;

import appfront.executor.Future;
import appfront.executor.Then;

import junit.framework.Assert;

class AssertNotSameThen extends Then<Object[], Void> {

  AssertNotSameThen(UITestCase testCase, String message) {
    this.testCase = testCase;
    this.message = message;
  }

  @Override
  public Future<Void> didSuccess(Object[] values) {
    return assertNotSameValues(values);
  }

  public Future<Void> assertNotSameValues(Object[] values) {
    Assert.assertNotSame(message, values[0], values[1]);
    return Future.valueOf(null);
  }

  final UITestCase testCase;
  private final String message;

}
