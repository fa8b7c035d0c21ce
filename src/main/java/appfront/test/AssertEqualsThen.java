/*
 * Continuation step that takes the two-element array built by UITestCase.pairValues and checks its
 * first (expected) and second (actual) entries for equality with JUnit. When they match, it yields
 * a completed future holding null.
 */
package appfront.test;

import appfront.executor.Future;
import appfront.executor.Then;

import junit.framework.Assert;

class AssertEqualsThen extends Then<Object[], Void> {

  AssertEqualsThen(UITestCase testCase, String message) {
    this.testCase = testCase;
    this.message = message;
  }

  @Override
  public Future<Void> didSuccess(Object[] values) {
    return assertEqualsValues(values);
  }

  public Future<Void> assertEqualsValues(Object[] values) {
    Assert.assertEquals(message, values[0], values[1]);
    return Future.valueOf(null);
  }

  final UITestCase testCase;
  private final String message;

}
