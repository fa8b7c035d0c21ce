/*
 * Continuation step that asserts, without a message, that the prior future's value is non-null,
 * then yields a completed future holding null.
 */
package appfront.test;

import appfront.executor.Future;
import appfront.executor.Then;

import junit.framework.Assert;

class AssertNotNullThen extends Then<Object, Void> {

  AssertNotNullThen(UITestCase testCase) {
    this.testCase = testCase;
  }

  @Override
  public Future<Void> didSuccess(Object value) {
    Assert.assertNotNull(value);
    return Future.valueOf(null);
  }

  final UITestCase testCase;

}
