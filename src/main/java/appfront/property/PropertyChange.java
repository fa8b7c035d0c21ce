package appfront.property;

import appfront.animation.FillMode;
import appfront.animation.TimingFunction;
import appfront.animation.Transaction;

import com.lanrotro.appfront.BitPacking;
import com.lanrotro.appfront.ExecutorPropertyContext;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Identifies a property change which might produce an animation.
 */
public class PropertyChange {
  @Nonnull private static final PropertyAction emptyAction = new EmptyPropertyAction();
  @Nonnull private static final PropertyObject emptyObject = new DefaultPropertyObject();

  /**
   * This is the shared result for changes with no action. It is never put on a context list, and
   * composite() never links anything onto it.
   */
  @Nonnull public static final PropertyChange EMPTY =
      new PropertyChange(emptyAction, emptyObject, PropertyObject.rootProperty);

  /**
   * cacheNext links this change into either the context's pending list or its free list, never
   * both at once. chainNext and chainTail form the composite chain built by composite().
   */
  @Nullable PropertyChange cacheNext;
  @Nullable PropertyChange chainNext;
  /**
   * Only the head's chainTail is kept current; a lone change is its own tail.
   */
  @Nullable PropertyChange chainTail = this;

  boolean disposed;

  @Nonnull PropertyAction action;
  @Nonnull PropertyObject target;
  @Nonnull String propertyName;

  private PropertyChange(@Nonnull PropertyAction action, @Nonnull PropertyObject target,
      @Nonnull Property property) {
    assert action != null;

    this.action = action;
    this.target = target;
    this.propertyName = property.getName();
  }

  /**
   * Applies the action this change represents as an animation.
   *
   * @return <var>this</var> instance
   */
  @Nonnull
  public PropertyChange withAnimation() {
    assert !disposed;

    // Each chained action runs with no transaction of its own, under whatever settings are
    // currently in effect.
    for ( PropertyChange change = this; change != null; change = change.chainNext )
      change.action.executeAnimation(change.target, change.propertyName);

    return this;
  }


  /**
   * Applies the action this change represents as an animation.
   *
   * @return <var>this</var> instance
   */
  @Nonnull
  public PropertyChange withAnimation(double duration) {
    applyAnimation(target, duration, Double.NaN, null, null);
    return this;
  }

  /**
   * Applies the action this change represents as an animation.
   *
   * @return <var>this</var> instance
   */
  @Nonnull
  public PropertyChange withAnimation(double duration, double delay) {
    applyAnimation(target, duration, delay, FillMode.BACKWARDS, null);
    return this;
  }

  /**
   * Applies the action this change represents as an animation.
   *
   * @return <var>this</var> instance
   */
  @Nonnull
  public PropertyChange withAnimation(
      double duration, double delay, boolean useFillBackwards) {
    applyAnimation(target, duration, delay,
        useFillBackwards ? FillMode.BACKWARDS : FillMode.REMOVED, null);
    return this;
  }

  /**
   * Applies the action this change represents as an animation.
   *
   * @param useFillBackwards <var>true</var> if the animation `fill` mode should be set to
   *     `backwards`, or <var>false</var> if it should be set to `removed`.
   * @param timingFunction A function which adjusts the timing of the animation, or <var>null</var>
   *     if the default timing function should be used.
   * @return <var>this</var> instance
   */
  @Nonnull
  public PropertyChange withAnimation(
      double duration,
      double delay, boolean useFillBackwards,
      @Nullable TimingFunction timingFunction) {
    applyAnimation(target, duration, delay,
        useFillBackwards ? FillMode.BACKWARDS : FillMode.REMOVED, timingFunction);
    return this;
  }

  /**
   * Applies the action this change represents as an animation.
   *
   * @return <var>this</var> instance
   */
  @Nonnull
  public PropertyChange withAnimation(
      double duration, @Nullable TimingFunction timingFunction) {
    // Without a delay the fill mode is never applied, so REMOVED has no effect here.
    applyAnimation(target, duration, Double.NaN, FillMode.REMOVED, timingFunction);
    return this;
  }

  private void applyAnimation(@Nonnull PropertyObject target, double duration, double delay,
      @Nullable FillMode fillMode, @Nullable TimingFunction timingFunction) {
    PropertyChange change;

    change = this;

    assert !change.disposed;

    // All chained actions run inside one transaction and so share the same timing settings.
    Transaction.begin();
    // NaN leaves the transaction's own value in place.
    if ( !Double.isNaN(duration) )
      Transaction.setAnimationDuration(duration);
    // The fill mode is only set together with a delay.
    if ( !Double.isNaN(delay) ) {
      Transaction.setAnimationDelay(delay);
      if ( fillMode != null )
        Transaction.setAnimationFillMode(fillMode);
    }
    if ( timingFunction != null )
      Transaction.setAnimationTimingFunction(timingFunction);

    for ( ; change != null; change = change.chainNext ) {
      change.action.executeAnimation(change.target, change.propertyName);
    }
    Transaction.commit();
  }


  @Nonnull
  static PropertyChange createChange(
      @Nullable PropertyAction action, @Nonnull PropertyObject target, @Nonnull Property property) {
    PropertyChange change;

    if ( action == null ) {
      change = EMPTY;
    }
    else {
      ExecutorPropertyContext propertyContext;

      propertyContext = target.propertyContext;

      // Reuse a recycled change when one is available.
      change = propertyContext.currentChange;

      if ( change == null ) {
        change = new PropertyChange(action, target, property);

        // The callback is installed once per context, on the first freshly allocated change.
        if ( propertyContext.pendingCallback == null ) {
          if ( BitPacking.assertionsEnabled )
            propertyContext.pendingCallback = new PropertyChangeFinisher(propertyContext);
          else
            propertyContext.pendingCallback = new PropertyChangeStarter(propertyContext);
        }
      }
      else {
        change.action = action;
        change.target = target;
        change.propertyName = property.getName();
        change.chainNext = null;
        // Recycled changes come back with a null chainTail, so it must point at the change again
        // before composite() can append to it.
        change.chainTail = change;

        // This pops the change from the free list; the lines below push it onto the pending list
        // through the same cacheNext field.
        propertyContext.currentChange = change.cacheNext;
      }

      change.cacheNext = propertyContext.pendingChange;
      propertyContext.pendingChange = change;
    }

    return change;
  }

  static void recycleChanges(ExecutorPropertyContext propertyContext) {
    PropertyChange change, next;

    if ( (change = propertyContext.pendingChange) != null ) {
      next = null;
      do {
        next = change;

        change.action = EMPTY.action;
        change.target = EMPTY.target;
        change.chainNext = null;
        change.chainTail = null;
      }
      while ( (change = change.cacheNext) != null );

      // next is the last pending change, so the whole pending list is spliced in front of the free
      // list in one step. Example: pending A→B with free C gives free A→B→C.
      next.cacheNext = propertyContext.currentChange;
      propertyContext.currentChange = propertyContext.pendingChange;
      propertyContext.pendingChange = null;
    }
  }

  static void clearAllChanges(ExecutorPropertyContext propertyContext) {
    PropertyChange next;

    // Disposed changes are dropped rather than recycled, so a change taken from the free list is
    // never disposed. The free list itself is left as it is.
    for ( PropertyChange change = propertyContext.pendingChange; change != null; change = next ) {
      change.disposed = true;
      next = change.cacheNext;
      change.cacheNext = null;

      change.action = EMPTY.action;
      change.target = EMPTY.target;
      change.chainNext = null;
      change.chainTail = null;
    }

    propertyContext.pendingChange = null;
  }

  /**
   * Composes <var>other</var> with this change, returning an instance representing both the
   * receiving change and <var>other</var>.  Returns <var>other</var> if the receiver is
   * {@link #EMPTY}, otherwise the receiver.
   *
   * @param other The change which happens, logically, after this property change.
   *
   * @return A `PropertyChange` instance representing this change and <var>other</var> as
   *     a composite change.
   */
  @Nonnull
  @CheckReturnValue
  public PropertyChange composite(@Nonnull PropertyChange other) {
    PropertyChange change;

    change = this;
    if ( this == EMPTY )
      change = other;
    else if ( other != EMPTY ) {
      // other is linked in place, so it should head a chain not already reachable from this one.
      // Example: a.composite(b) gives a→b, and a's tail becomes b's tail.
      this.chainTail.chainNext = other;
      this.chainTail = other.chainTail;
    }

    return change;
  }
}
