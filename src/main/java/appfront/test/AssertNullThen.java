/*
 * Continuation step that asserts, without a message, that the prior future's value is null, then
 * yields a completed future holding null.
 */
package appfront.test;

import appfront.executor.Future;
import appfront.executor.Then;

import junit.framework.Assert;

class AssertNullThen extends Then<Object, Void> {

  AssertNullThen(UITestCase testCase) {
    this.testCase = testCase;
  }

  @Override
  public Future<Void> didSuccess(Object value) {
    Assert.assertNull(value);
    return Future.valueOf(null);
  }

  final UITestCase testCase;

}
