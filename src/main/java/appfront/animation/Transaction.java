package appfront.animation;

import appfront.executor.Future;
import appfront.executor.FutureValue;
import appfront.executor.Priority;

import com.lanrotro.appfront.AnimationContext;

import javax.annotation.Nonnull;

/**
 * Groups property changes of the current executor so that their animations share one set of
 * timing settings. Transactions nest: begin pushes a level that starts with the enclosing
 * level's settings, and commit pops it again, running the actions added at that level.
 */
public final class Transaction {

    private Transaction() {
    }

    public static void begin() {
        AnimationContext.current().pushState();
    }

    public static void commit() {
        AnimationContext.current().popState();
    }

    /**
     * Returns a future that completes once every animation added in the current transaction has
     * ended, or at commit if it adds none.
     */
    @Nonnull
    public static Future<Void> awaitCompletion() {
        final FutureValue<Void> future = new FutureValue<>();
        AnimationContext.current().addAction(new FutureResolver(future), 0, Priority.NORMAL);
        return future;
    }

    public static double getAnimationDuration() {
        return AnimationContext.current().getDuration();
    }

    public static void setAnimationDuration(final double duration) {
        AnimationContext.current().setDuration(duration);
    }

    public static double getAnimationDelay() {
        return AnimationContext.current().getDelay();
    }

    public static void setAnimationDelay(final double delay) {
        AnimationContext.current().setDelay(delay);
    }

    @Nonnull
    public static FillMode getAnimationFillMode() {
        return AnimationContext.current().getFillMode();
    }

    public static void setAnimationFillMode(@Nonnull final FillMode fillMode) {
        AnimationContext.current().setFillMode(fillMode);
    }

    @Nonnull
    public static TimingFunction getAnimationTimingFunction() {
        return AnimationContext.current().getTimingFunction();
    }

    public static void setAnimationTimingFunction(@Nonnull final TimingFunction timingFunction) {
        AnimationContext.current().setTimingFunction(timingFunction);
    }
}
