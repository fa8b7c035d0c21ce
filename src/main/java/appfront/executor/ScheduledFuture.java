/*
 * Future base for scheduled work, comparable with other scheduled futures, exposing its delay and
 * whether it is periodic.
 */
package appfront.executor;

public abstract class ScheduledFuture<V> extends FutureBase<V> implements Comparable<ScheduledFuture<?>> {
  public abstract double getDelay();

  public abstract boolean isPeriodic();
}
