/*
 * Per-index callback for a list join. Each success stores its value at its slot and decrements the
 * shared count. The target completes with the whole list when the count reaches zero, and any
 * failure sets the target's error.
 */
package appfront.executor;

import java.util.List;

import javax.annotation.Nonnull;

class JoinListCallback extends Done {
  JoinListCallback(List allResults, int finalIdx, int[] outstandingCount, FutureValue result) {
    this.results = allResults;
    this.index = finalIdx;
    this.remaining = outstandingCount;
    this.target = result;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void didSuccess(Object value) {
    this.results.set(index, value);
    assert 0 < remaining[0];
    if (0 == --remaining[0])
      this.target.setResult(this.results);
  }

  @Override
  public void didFail(@Nonnull Throwable error) { this.target.setError(error); }

  private final List results;
  private final int index;
  private final int[] remaining;  // Countdown shared by all callbacks of one join
  private final FutureValue target;
}
