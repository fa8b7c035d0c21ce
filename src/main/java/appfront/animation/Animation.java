package appfront.animation;

import appfront.executor.Executor;
import appfront.property.PropertyAction;
import appfront.property.PropertyObject;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An animation controls the evaluation of a value over time. For example,
 * {@code Animation}'s are used to change the value of a {@code Property} in a
 * {@code AnimationObject} over a period of time.
 *
 * This base class defines the settings common to all animations.
 */
public abstract class Animation extends PropertyAction {

    /**
     * Timing values are copied from the builder once, so changing the builder later does not
     * affect this animation.
     */
    final double delay;
    final double offset;
    final double duration;
    final float speed;
    final boolean removedOnCompletion;

    @Nullable
    final AnimationDelegate delegate;
    @Nullable
    final Runnable startNotifier, finishedNotifier, stoppedNotifier;
    final double startNotificationDelay, stopNotificationDelay;

    Animation(final AnimationBuilder builder) {
        delay = builder.delay;
        offset = builder.offset;
        duration = builder.duration;
        speed = builder.speed;
        removedOnCompletion = builder.removedOnCompletion;

        // Notifier tasks are built only when a delegate exists. Without one, all three tasks stay
        // null, both delays are 0, and notifyDelegate schedules nothing.
        final AnimationDelegate deleg = delegate = builder.delegate;
        if (deleg == null) {
            startNotifier = null;
            startNotificationDelay = 0;
        } else {
            // Each notifier task is created once per animation and reused every time the event
            // fires.
            startNotifier = new AnimationStartTask(this, deleg);
            startNotificationDelay = builder.startNotificationDelay;
        }
        if (deleg == null) {
            finishedNotifier = null;
            stoppedNotifier = null;
            stopNotificationDelay = 0;
        } else {
            finishedNotifier = new AnimationEndTask(this, deleg);
            stoppedNotifier = new AnimationCancelTask(this, deleg);
            // Finished and stopped runs share one delay; only the start notification has its own.
            stopNotificationDelay = builder.stopNotificationDelay;
        }
    }

    /**
     * The target must be an AnimationObject, otherwise the cast throws ClassCastException. A null
     * key is resolved by addAnimation.
     */
    @Override
    public void executeAnimation(@Nonnull final PropertyObject target,
                                 @Nullable final String key) {
        ((AnimationObject) target).addAnimation(key, this);
    }

    public final double getDelay() {
        return delay;
    }

    public final double getDuration() {
        return duration;
    }

    public final float getSpeed() {
        return speed;
    }

    public final boolean isRemovedOnCompletion() {
        return removedOnCompletion;
    }

    @Nullable
    public final AnimationDelegate getDelegate() {
        return delegate;
    }

    // null notifies the start, true a finished run, false a stopped run
    void notifyDelegate(@Nonnull final Executor executor,
                        @Nullable final Boolean finished) {
        final Runnable task;
        final double delay;
        if (finished == null) {
            task = startNotifier;
            delay = startNotificationDelay;
        } else {
            task = finished ? finishedNotifier : stoppedNotifier;
            delay = stopNotificationDelay;
        }
        // The task is null only when the animation has no delegate.
        if (task != null) {
            executor.execute(task, delay);
        }
    }
}
