/*
 * Inverts a future's outcome for UITestCase.assertNotSuccess. A success is reported as a test
 * failure through fail(), and a failure becomes a completed future holding null, which
 * CompletionDone then counts as passed.
 */
package appfront.test;

import appfront.executor.Future;
import appfront.executor.Then;

import junit.framework.AssertionFailedError;

import javax.annotation.Nonnull;

class ExpectFailureThen extends Then<Object, Object> {

  ExpectFailureThen(UITestCase testCase) {
    this.testCase = testCase;
  }

  @Nonnull
  @Override
  public Future<Object> didSuccess(Object value) {
    try {
      UITestCase.fail();
      return Future.errorOf(new AssertionFailedError());
    }
    catch (Exception thrown) {
      return Future.errorOf(thrown);
    }
  }

  @Nonnull
  @Override
  public Future<Object> didFail(Throwable thrown) {
    return Future.valueOf(null);
  }

  final UITestCase testCase;

}
