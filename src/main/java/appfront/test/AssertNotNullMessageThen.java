/*
 * Continuation step that asserts, with the stored message, that the prior future's value is
 * non-null, then yields a completed future holding null.
 */
package appfront.test;

import appfront.executor.Future;
import appfront.executor.Then;

import junit.framework.Assert;

class AssertNotNullMessageThen extends Then<Object, Void> {

  AssertNotNullMessageThen(UITestCase testCase, String message) {
    this.testCase = testCase;
    this.message = message;
  }

  @Override
  public Future<Void> didSuccess(Object value) {
    Assert.assertNotNull(message, value);
    return Future.valueOf(null);
  }

  final UITestCase testCase;
  private final String message;

}
