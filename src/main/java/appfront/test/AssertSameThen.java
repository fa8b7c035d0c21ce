/*
 * Continuation step that takes the [expected, actual] array built by UITestCase.pairValues and
 * asserts, with the stored message, that both entries are the same reference (==, not equals). It
 * then yields a completed null future.
 */
package appfront.test;

import appfront.executor.Future;
import appfront.executor.Then;

import junit.framework.Assert;

class AssertSameThen extends Then<Object[], Void> {

  AssertSameThen(UITestCase testCase, String message) {
    this.testCase = testCase;
    this.message = message;
  }

  @Override
  public Future<Void> didSuccess(Object[] values) {
    return assertSameValues(values);
  }

  public Future<Void> assertSameValues(Object[] values) {
    Assert.assertSame(message, values[0], values[1]);
    return Future.valueOf(null);
  }

  final UITestCase testCase;
  private final String message;

}
