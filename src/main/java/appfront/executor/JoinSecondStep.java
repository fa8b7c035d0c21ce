/*
 * First step of a pairwise join. It records the first future's value in the shared pair step and
 * returns the second future, so the chain waits on it next.
 */
package appfront.executor;

class JoinSecondStep extends Then {
  JoinSecondStep(Future I, JoinPairStep pairer, Future promiseToJoinAFuture) {
    this.first = I;
    this.pair = pairer;
    this.second = promiseToJoinAFuture;
  }

  @Override
  public Future didSuccess(Object value) {
    this.pair.first = value;
    return this.second;
  }

  final Future first;
  private final JoinPairStep pair;
  private final Future second;
}
