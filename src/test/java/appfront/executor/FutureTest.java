/*
 * Tests Future chaining on an Executor pumped by drain: FutureValue sources are completed by hand,
 * and a Recorder's list shows each call a Done handler receives, in order. Each test completes or
 * cancels a source and drains before checking the recorded calls. Recorder is also used by
 * ExecutorTest.
 */
package appfront.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Futures: chaining with then, delivery through done, failure, cancel, timeout and progress.
 */
public class FutureTest {
  private Executor executor;

  /** Records every call a Done handler receives. */
  static class Recorder extends Done<Object> {
    /**
     * Successes are stored as "success:" plus the value, failures as the Throwable itself and
     * progress as the Float fraction, so one list shows the order of all three kinds.
     */
    final List<Object> calls = new ArrayList<>();

    @Override public void didSuccess(Object value) { calls.add("success:" + value); }
    @Override public void didFail(Throwable error) { calls.add(error); }
    @Override public void didProgress(float fraction) { calls.add(fraction); }
  }

  static class AddOne extends Then<Integer, Integer> {
    /**
     * Returns an already completed future holding value + 1.
     */
    @Override public Future<Integer> didSuccess(Integer value) { return Future.valueOf(value + 1); }
  }

  @Before
  public void setUp() {
    executor = new Executor(false);
  }

  @After
  public void tearDown() {
    executor.shutdownNow();
  }

  private void drain() {
    while (executor.runNextTask()) {
    }
  }

  @Test
  public void thenChainsValuesAndDoneReceivesTheLast() {
    FutureValue<Integer> source = new FutureValue<>();
    Recorder recorder = new Recorder();
    source.then(new AddOne()).then(new AddOne()).done(recorder);
    drain();
    assertTrue(recorder.calls.isEmpty());

    source.setResult(1);
    drain();
    // Starting from 1, two AddOne links give 3; the late handler on the source still receives the
    // source's own value, 1.
    assertEquals(List.of("success:3"), recorder.calls);
    // A handler added after completion is still called.
    Recorder late = new Recorder();
    source.done(late);
    drain();
    assertEquals(List.of("success:1"), late.calls);
  }

  @Test
  public void failurePassesThroughTheChainUnchanged() {
    FutureValue<Integer> source = new FutureValue<>();
    Future<Integer> chained = source.then(new AddOne()).then(new AddOne());
    Recorder recorder = new Recorder();
    chained.done(recorder);
    RuntimeException error = new RuntimeException("boom");
    source.setError(error);
    drain();
    assertTrue(chained.isError());
    assertEquals(1, recorder.calls.size());
    // The recorder gets the very same exception object that was set on the source, once.
    assertSame(error, recorder.calls.get(0));
  }

  @Test
  public void aThrowingHandlerFailsTheChainedFuture() {
    FutureValue<Integer> source = new FutureValue<>();
    final IllegalStateException error = new IllegalStateException();
    Future<Integer> chained = source.then(new Then<Integer, Integer>() {
      @Override public Future<Integer> didSuccess(Integer value) { throw error; }
    });
    source.setResult(1);
    drain();
    assertTrue(chained.isError());
    // A handler that throws turns into an error on the chained future, not a cancellation.
    assertFalse(chained.isCancelled());
  }

  @Test
  public void cancelPropagatesAsCancelAndOnlyOnce() {
    FutureValue<Integer> source = new FutureValue<>();
    Future<Integer> chained = source.then(new AddOne());
    Recorder recorder = new Recorder();
    chained.done(recorder);
    assertTrue(source.cancel(true));
    assertFalse(source.cancel(true));
    source.setResult(5);
    drain();
    assertTrue(source.isCancelled());
    assertTrue(chained.isCancelled());
    assertEquals(1, recorder.calls.size());
    // Only the first cancel returns true, the later setResult is ignored, and the chained future
    // delivers a single CancellationException.
    assertTrue(recorder.calls.get(0) instanceof CancellationException);
  }

  @Test
  public void progressReachesHandlersUntilDone() {
    FutureValue<Integer> source = new FutureValue<>();
    Recorder recorder = new Recorder();
    source.done(recorder);
    source.setProgress(0.5f);
    drain();
    source.setResult(2);
    source.setProgress(0.9f);
    drain();
    // Progress set before the result is delivered, but progress set after setResult is dropped.
    assertEquals(List.of(0.5f, "success:2"), recorder.calls);
  }

  @Test
  public void timeoutComesOnceAndTheLaterResultIsDropped() {
    FutureValue<Integer> source = new FutureValue<>();
    Recorder recorder = new Recorder();
    source.done(recorder, 0.0);
    drain();
    source.setResult(1);
    drain();
    assertEquals(1, recorder.calls.size());
    // A zero timeout fires on the first drain, and the result set later produces no second call.
    assertTrue(recorder.calls.get(0) instanceof TimeoutException);
  }

  @Test
  public void joinKeepsTheInputOrderAndFailsOnAnyFailure() {
    FutureValue<String> first = new FutureValue<>();
    FutureValue<String> second = new FutureValue<>();
    Recorder recorder = new Recorder();
    Future.join(first, second).done(recorder);
    second.setResult("b");
    first.setResult("a");
    drain();
    // The joined value lists results in argument order even though second completed first; a
    // single failing input makes the joined future an error.
    assertEquals(List.of("success:[a, b]"), recorder.calls);

    FutureValue<String> failing = new FutureValue<>();
    Future<?> joined = Future.join(Future.valueOf("x"), failing);
    failing.setError(new RuntimeException());
    drain();
    assertTrue(joined.isError());
  }
}
