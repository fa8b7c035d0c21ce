/*
 * Reusable node for animation action lists. Each task holds a runnable with a delay and priority,
 * links to the next older task through parent, and counts outstanding retains. A task runs only
 * when that count is zero, either immediately from runOrDefer or later from the release that drops
 * the count to zero. After running, it is recycled onto a free stack of at most 10 objects held in
 * an ExecutorLocal, which obtain draws from.
 */
package com.lanrotro.appfront;

import appfront.executor.Executor;
import appfront.executor.ExecutorLocal;
import appfront.executor.Priority;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

//=============================================================================
public class PooledTask
{
    @Nonnull private static final Runnable EMPTY_TASK = new UnsetRunnable();
    @Nonnull private static ExecutorLocal<PooledTask> pool = new ExecutorLocal<>();

    @Nullable private PooledTask nextPooled;
    private int poolDepth; // 0 while in use, else position in the pool stack

    /**
     * Outstanding retain calls that reach this task, directly or through a newer task in the
     * chain; the task cannot run while this is positive.
     */
    private int pendingCount;
    /**
     * Set when runOrDefer found the task pinned; release then retries the task each time its count
     * drops.
     */
    private boolean deferred;

    @Nonnull private Runnable runnable;
    private double delay;
    @Nonnull private Priority priority;
    @Nullable public PooledTask parent;

    //=========================================================================
    private PooledTask(@Nonnull Runnable runnable, double delay, @Nonnull Priority priority, @Nullable PooledTask parent)
    {
        this.runnable = runnable;
        this.delay = delay;
        this.priority = priority;
        this.parent = parent;
    }

    //=========================================================================
    private void initialize(@Nonnull Runnable runnable, double delay, @Nonnull Priority priority, @Nullable PooledTask parent)
    {
        this.runnable = runnable;
        this.delay = delay;
        this.priority = priority;
        this.parent = parent;
    }

    //=========================================================================
    void retain()
    {
        // Pins this task and every older one it links to, so a flush defers them. Example: retain
        // on C in the chain C→B→A raises all three counts by one.
        for (PooledTask t = this; t != null; t = t.parent)
            ++t.pendingCount;
    }

    //=========================================================================
    public void release(Executor executor)
    {
        for (PooledTask t = this; t != null;)
        {
            assert t.pendingCount > 0;
            --t.pendingCount;

            // Parent is read before tryRun, because running recycles the task and that clears
            // parent.
            PooledTask newT = t.parent;
            
            if (t.deferred)
                t.tryRun(executor);
            
            t = newT;
        }
    }

    //=========================================================================
    boolean tryRun(Executor executor)
    {
        if (pendingCount == 0)
        {
            // After scheduling, the object returns to the pool at once, so callers must not touch
            // it after a true result.
            executor.execute(runnable, delay, priority);
            recycle();
            return true;
        }

        return false;
    }

    //=========================================================================
    void runOrDefer(Executor executor)
    {
        if (!tryRun(executor))
            deferred = true;
    }

    //=========================================================================
    private void recycle()
    {
        // A nonzero depth means the object is already in the free stack, and recycling it again
        // would link it in twice.
        if (poolDepth != 0)
            throw new IllegalStateException("Already recycled");

        // Fields are cleared so a pooled task holds no reference to its runnable or chain, and
        // EMPTY_TASK throws if a stale reference ever runs it.
        parent = null;
        runnable = EMPTY_TASK;
        delay = 0;
        priority = Priority.BACKGROUND;
        pendingCount = 0;
        deferred = false;
    
        PooledTask oldPool = pool.get();
        
        // Depth counts stack entries from the bottom, starting at 1. Once the top entry has depth
        // 10, further recycled tasks are not kept, which caps the pool at 10.
        if (oldPool == null)
        {
            poolDepth = 1;
            pool.set(this);
        }
        else if (oldPool.poolDepth < 10)
        {
            poolDepth = oldPool.poolDepth + 1;
            nextPooled = oldPool;
            pool.set(this);
        }
        
        // else, just fall to the wayside
    }

    //=========================================================================
    @Nonnull
    static PooledTask obtain(@Nonnull Runnable runnable, double delay, @Nonnull Priority priority, @Nullable PooledTask parent)
    {
        PooledTask task = pool.get();
        
        if (task == null)
            task = new PooledTask(runnable, delay, priority, parent);
        else
        {
            // Popping resets depth to 0, which marks the task as in use so that recycle accepts it
            // again.
            pool.set(task.nextPooled);
            task.nextPooled = null;
            task.poolDepth = 0;
            task.initialize(runnable, delay, priority, parent);
        }
        
        return task;
    }
}
