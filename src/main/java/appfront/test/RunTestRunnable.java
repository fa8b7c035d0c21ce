/*
 * Runs UITestCase.runTest on the UI thread, where it takes the super.runTest branch. Any Throwable
 * goes through Throwables.sneakyError and the result is thrown, since Runnable.run declares no
 * checked exceptions.
 */
package appfront.test;

import com.lanrotro.appfront.Throwables;

class RunTestRunnable implements Runnable {

  RunTestRunnable(UITestCase testCase) {
    this.testCase = testCase;
  }

  @Override
  public void run() {
    try {
      testCase.runTest();
    }
    catch (Throwable thrown) {
      throw Throwables.sneakyError(thrown);
    }
  }

  final UITestCase testCase;

}
