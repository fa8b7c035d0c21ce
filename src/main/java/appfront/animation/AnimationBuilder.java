/*
 * Collects the settings shared by every animation through chained setters, each of which stores
 * one value and returns this same builder; build is left to subclasses. The Animation constructor
 * reads these package-private fields directly, so the animation keeps whatever the builder holds
 * when build is called.
 */
package appfront.animation;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AnimationBuilder {

    double delay;
    double offset;
    double duration;
    /**
     * Speed starts at 1 and removal on completion at true. Delay, offset, duration and both
     * notification delays start at zero, and no delegate is set.
     */
    float speed = 1.f;
    boolean removedOnCompletion = true;
    @Nullable
    AnimationDelegate delegate;
    double startNotificationDelay, stopNotificationDelay;

    protected AnimationBuilder() {
    }

    @Nonnull
    public AnimationBuilder delay(final double delay) {
        this.delay = delay;
        return this;
    }

    @Nonnull
    public AnimationBuilder duration(final double duration) {
        this.duration = duration;
        return this;
    }

    @Nonnull
    public AnimationBuilder speed(final float speed) {
        this.speed = speed;
        return this;
    }

    @Nonnull
    public AnimationBuilder removedOnCompletion(final boolean flag) {
        this.removedOnCompletion = flag;
        return this;
    }

    @Nonnull
    public AnimationBuilder delegate(@Nullable final
                                     AnimationDelegate delegate) {
        // Both notification delays become zero.
        return delegate(delegate, 0, 0);
    }

    @Nonnull
    public AnimationBuilder delegate(@Nullable final AnimationDelegate delegate,
                                     final double notificationDelay) {
        // One delay serves both notifications, so delegate(d, 0.5) stores the same settings as
        // delegate(d, 0.5, 0.5).
        return delegate(delegate, notificationDelay, notificationDelay);
    }

    @Nonnull
    public AnimationBuilder delegate(@Nullable final AnimationDelegate delegate,
                                     final double startNotificationDelay,
                                     final double stopNotificationDelay) {
        // The delays are stored even when the delegate is null, but the Animation constructor then
        // ignores them and uses zero.
        this.delegate = delegate;
        this.startNotificationDelay = startNotificationDelay;
        this.stopNotificationDelay = stopNotificationDelay;
        return this;
    }

    @Nonnull
    public abstract Animation build();
}
