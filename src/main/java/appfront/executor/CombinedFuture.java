/*
 * A FutureValue holding two futures, whose cancel tries the second one first.
 */
package appfront.executor;

class CombinedFuture extends FutureValue {
  CombinedFuture(FutureBase future1, FutureBase future2) {
    this.first = future1;
    this.second = future2;
  }

  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    // The || short-circuits, so if second.cancel returns true, super.cancel is never called.
    return second.cancel(mayInterruptIfRunning) || super.cancel(mayInterruptIfRunning);
  }

  final FutureBase first;
  private final FutureBase second;
}
