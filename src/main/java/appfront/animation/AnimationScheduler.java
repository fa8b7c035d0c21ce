/*
 * Keeps two lists. Active animations added by enqueue are drained by one normal-priority flush
 * task per batch, which refreshes their times and commits the context. Animation objects added by
 * schedule are advanced by a render-priority tick task. Each tick applies every object, unlinks
 * those reporting no further time, commits the context, and re-posts itself for the soonest
 * requested delay. nextWakeTime lets schedule re-post the tick only when a new object needs it
 * sooner.
 */
package appfront.animation;

import appfront.executor.Executor;
import appfront.executor.Priority;

import com.lanrotro.appfront.AnimationContext;
import com.lanrotro.appfront.AnimationSchedulerBase;
import com.lanrotro.appfront.Platform2;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Per-executor scheduler that ticks running animation objects and flushes
 * queued active animations.
 */
class AnimationScheduler extends AnimationSchedulerBase {

    static {
        // Installs the executor-local that current() reads, as soon as this class is initialized.
        AnimationSchedulerBase.executorLocal = new AnimationSchedulerLocal();
    }

    @Nonnull
    public static AnimationScheduler current() {
        //noinspection ConstantConditions
        assert executorLocal != null;
        // Throws IllegalStateException instead of returning null when no scheduler is stored.
        Object scheduler = executorLocal.get();
        if (scheduler == null) {
            throw new IllegalStateException();
        }
        return (AnimationScheduler) scheduler;
    }

    @Nonnull
    private final Executor executor;
    @Nonnull
    private final Runnable tickTask;
    @Nonnull
    private final Runnable flushTask;
    @Nonnull
    private final ActiveAnimation.ActiveAnimationPool pendingQueue;
    @Nonnull
    private final AnimationContext context;
    @Nullable
    private AnimationObject animationHead;
    @Nullable
    private ActiveAnimation pendingHead;
    /**
     * True from posting the flush task until it runs, so a burst of enqueue calls posts one flush.
     */
    private boolean flushScheduled;
    /**
     * Absolute time in seconds of the posted tick; positive infinity means none is pending.
     */
    private double nextWakeTime;

    public AnimationScheduler(@Nonnull Executor executor) {
        tickTask = new SchedulerTickTask(this);
        flushTask = new SchedulerFlushTask(this);
        pendingQueue = new ActiveAnimation.ActiveAnimationPool();
        nextWakeTime = Double.POSITIVE_INFINITY;
        this.executor = executor;
        context = AnimationContext.forExecutor(executor);
    }

    @Nonnull
    public ActiveAnimation.ActiveAnimationPool getPendingQueue() {
        return pendingQueue;
    }

    @Nonnull
    public AnimationContext getContext() {
        return context;
    }

    /**
     * An animation whose link is already set is queued and is ignored, so duplicates are not
     * linked twice.
     */
    public void enqueue(@Nonnull ActiveAnimation a) {
        // the first queued animation links to itself and marks the end of the list
        if (a.siblingLink == null) {
            if (pendingHead == null) {
                a.siblingLink = a;
            } else {
                a.siblingLink = pendingHead;
            }
            pendingHead = a;
            if (!flushScheduled) {
                flushScheduled = true;
                Executor.currentExecutor().execute(flushTask, Priority.NORMAL);
            }
        }
    }

    /**
     * Walks from the newest entry, refreshing times and clearing each link so the animation can be
     * enqueued again; the self-linked oldest entry ends the walk. The context is committed even
     * when the queue is empty.
     */
    void flushQueue() {
        flushScheduled = false;
        ActiveAnimation head = pendingHead;
        if (head != null) {
            ActiveAnimation tail = pendingHead;
            for (;;) {
                head.updateTimes();
                ActiveAnimation next = head.siblingLink;
                assert next != null;
                head.siblingLink = null;
                if (head == next) {
                    break;
                }
                head = next;
            }
            assert tail == pendingHead;
            pendingHead = null;
        }
        context.commit();
    }

    /**
     * Pushes the object onto the front of the running list. Example: now 10.0, dt 0.016 and a tick
     * pending at 10.5 give next 10.016, so the tick is cancelled and re-posted after 0.016 s.
     */
    public void schedule(@Nonnull AnimationObject animation, double dt) {
        assert animation.getModel() == animation;
        assert !Double.isNaN(animation.getMediaTime());

        animation.parentObject = animationHead;
        animationHead = animation;

        // wake up executor for running animations
        double next = Platform2.nowSeconds() + dt;
        if (next < nextWakeTime) {
            executor.cancelExecution(tickTask, false);
            executor.execute(tickTask, dt, Priority.RENDER);
            nextWakeTime = next;
        }
    }

    /**
     * applyChanges returns the delay until the object next needs a tick, or infinity when done.
     * Example: 0.016, infinity and 0.5 unlink the middle object and re-post after 0.016 s. An
     * empty list leaves nextWakeTime unchanged.
     */
    void runAnimations() {
        AnimationObject parent = animationHead;
        if (parent != null) {
            double t;
            double nextT = Double.POSITIVE_INFINITY;
            AnimationObject prev = null;
            while (parent != null) {
                t = parent.applyChanges();
                if (t < Double.POSITIVE_INFINITY) {
                    if (t < nextT) {
                        nextT = t;
                    }
                    prev = parent;
                    parent = parent.parentObject;
                } else {
                    // finished animation: unlink it from the list
                    parent.clearNextEndTime();
                    AnimationObject next = parent.parentObject;
                    if (prev == null) {
                        animationHead = next;
                    } else {
                        prev.parentObject = next;
                    }
                    parent.parentObject = null;
                    parent = next;
                }
            }
            // Infinity when every object finished, so the next schedule call posts a fresh tick.
            nextWakeTime = Platform2.nowSeconds() + nextT;
            context.commit();
            if (nextT < Double.POSITIVE_INFINITY) {
                executor.cancelExecution(tickTask, false);
                executor.execute(tickTask, nextT, Priority.RENDER);
            }
        }
    }
}
