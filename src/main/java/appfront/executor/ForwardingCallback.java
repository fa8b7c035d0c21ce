/*
 * Done handler that copies another future's outcome and progress into a FutureValue.
 */
package appfront.executor;

import java.util.concurrent.CancellationException;

class ForwardingCallback extends Done {
  ForwardingCallback(FutureValue value) { this.target = value; }

  @Override
  public void didFail(Throwable error) {
    // A CancellationException becomes a cancel of the target rather than a stored error.
    if (error instanceof CancellationException)
      target.cancel(true);
    else
      target.setError(error);
  }

  @Override
  public void didSuccess(Object value) { target.setResult(value); }

  @Override
  public void didProgress(float fraction) { target.setProgress(fraction); }

  final FutureValue target;
}
