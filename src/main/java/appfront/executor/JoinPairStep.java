/*
 * Final step of a pairwise join, wrapping the stored first value and the incoming value in a
 * completed future.
 */
package appfront.executor;

import appfront.util.Pair;

class JoinPairStep extends Then {
  JoinPairStep(Future I) { this.source = I; }

  @Override
  public Future didSuccess(Object value) { return Future.valueOf(Pair.create(first, value)); }

  public Object first;
  final Future source;
}
