/*
 * Wraps work sent to the UI thread so that the current AnimationContext is committed once the
 * wrapped runnable returns; if the runnable throws, no commit happens.
 */
package appfront.test;

import com.lanrotro.appfront.AnimationContext;

class RunOnUiThreadRunnable implements Runnable {

  RunOnUiThreadRunnable(UITestCase testCase, Runnable r) {
    this.testCase = testCase;
    this.runnable = r;
  }

  @Override
  public void run() {
    runnable.run();
    AnimationContext.current().commit();
  }

  final UITestCase testCase;
  private final Runnable runnable;

}
