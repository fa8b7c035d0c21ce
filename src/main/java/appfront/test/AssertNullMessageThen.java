/*
 * Continuation step that asserts, with the stored message, that the prior future's value is null;
 * a non-null value raises the JUnit failure inside didSuccess.
 */
package appfront.test;

import appfront.executor.Future;
import appfront.executor.Then;

import junit.framework.Assert;

class AssertNullMessageThen extends Then<Object, Void> {

  AssertNullMessageThen(UITestCase testCase, String message) {
    this.testCase = testCase;
    this.message = message;
  }

  @Override
  public Future<Void> didSuccess(Object value) {
    Assert.assertNull(message, value);
    return Future.valueOf(null);
  }

  final UITestCase testCase;
  private final String message;

}
