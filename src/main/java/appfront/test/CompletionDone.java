/*
 * Completion callback that UITestCase.assertSuccess attaches to each asynchronous assertion: under
 * the test's lock it counts that assertion as finished and wakes the thread waiting in runTest.
 */
package appfront.test;

import appfront.executor.Done;

import javax.annotation.Nonnull;

class CompletionDone extends Done<Object> {

  CompletionDone(@Nonnull UITestCase testCase) {
    this.testCase = testCase;
  }

  @Override
  public void didSuccess(Object value) {
    synchronized (testCase.lock) {
      --testCase.pendingCount;
      testCase.lock.notifyAll();
    }
  }

  @Override
  public void didFail(@Nonnull Throwable thrown) {
    synchronized (testCase.lock) {
      // Each failure overwrites the previous one, so runTest sees only the last.
      testCase.failure = thrown;
      --testCase.pendingCount;
      testCase.lock.notifyAll();
    }
  }

  final UITestCase testCase;

}
