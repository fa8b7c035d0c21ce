/*
 * Holds per-executor animation settings and coordinates commits. forExecutor hands out one context
 * per executor and caches the last one it returned. Settings live in a stack of AnimationState
 * levels: pushState copies the current level into a reusable child, and popState runs the actions
 * added at that level and returns to the parent. commit unwinds to the root and runs the root's
 * actions. If a transaction is pending, the context was marked dirty or the commit is forced, it
 * then calls listeners before and after applying the transaction through its TransactionAdapter.
 * The generation counter advances on every commit.
 */
package com.lanrotro.appfront;

import appfront.animation.FillMode;
import appfront.animation.TimingFunction;
import appfront.animation.TransactionObject;
import appfront.executor.Executor;
import appfront.executor.Priority;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

//=============================================================================
public class AnimationContext
{
	/**
	 * One-entry cache of the most recently returned context. The fast path reads it without
	 * locking, and dispose clears it.
	 */
	private static @Nullable AnimationContext lastUsed;
	
	/**
	 * Keys are held weakly, and every access to the map goes through a lock on the map itself.
	 */
	private static @Nonnull Map<Executor, AnimationContext> contexts = new WeakHashMap<Executor, AnimationContext>();
	
	private @Nullable TransactionObject transaction;
	/**
	 * Set by markDirty so the next commit notifies listeners even without a transaction; cleared
	 * once that commit has notified.
	 */
	private boolean forceCommit;
    /**
     * True from a successful tryBeginImplicit until the next commit, so only one implicit begin
     * happens per commit cycle.
     */
    private boolean beganImplicit;
	private @Nonnull AnimationState state  = new AnimationState();
    /**
     * True only while the transaction adapter runs; listener changes, pushState and new commits
     * throw during that time.
     */
    private boolean committing;
	/**
	 * Counts commits; listeners receive the value from before the increment as the generation
	 * being committed.
	 */
	private int generation = 0;

    /**
     * Head of a singly linked list through CommitListener.next, with the newest listener first.
     */
    private @Nullable CommitListener firstListener;

	private @Nonnull final Executor executor;

	//=========================================================================
	static @Nonnull public AnimationContext current()
   	{
   		return forExecutor(Executor.currentExecutor());
   	}

	//=========================================================================
	static @Nonnull public AnimationContext forExecutor(@Nonnull Executor executor)
	{
		AnimationContext result = lastUsed;

		// Fast path when the cached context belongs to this executor; otherwise the context is
		// looked up, or created, under the map lock.
		if (result == null || result.executor != executor)
		{
			synchronized (contexts)
			{
				result = contexts.get(executor);
				
				if (result == null)
				{
					result = new AnimationContext(executor);
					contexts.put(executor, result);
				}
			}
			
			lastUsed = result;
		}
		
		return result;
	}
	
	//=========================================================================
	private AnimationContext(@Nonnull Executor executor)
	{
		this.executor = executor;
	}

	//=========================================================================
	static class AnimationState
	{
        boolean animating;
		@Nullable AnimationState parent = null;
		@Nullable AnimationState child = null;
		
		/**
		 * Defaults, which flush restores.
		 */
		double duration = 0.25;
		double delay = 0.0;
        @Nonnull FillMode fillMode = FillMode.REMOVED;
        @Nonnull TimingFunction timingFunction = TimingFunction.EASE;
		/**
		 * Head of the action list seen at this level. Tasks link to older ones through
		 * PooledTask.parent, and the list's tail is the parent level's head.
		 */
		@Nullable PooledTask actions = null;

	    //=====================================================================
		public @Nonnull AnimationState push()
	    {
	    	// Child objects are kept after pop and reused, so entering the same depth again
	    	// allocates nothing.
	    	if (child == null)
	    	{
	    		child = new AnimationState();
	    		child.parent = this;
	    	}
	    	
	    	child.duration = duration;
	    	child.delay = delay;
	    	child.fillMode = fillMode;
	    	child.timingFunction = timingFunction;
	    	// Sharing the parent's head means actions added at the child are prepended in front of
	    	// the parent's list, and flush uses this to find where this level's own actions stop.
	    	child.actions = actions;
			
			assert child != null;
			
			return child;
	    }
		
	    //=====================================================================
		public @Nonnull AnimationState pop(@Nonnull Executor executor)
	    {
			// Runs only the actions added at this level and resets the level; the child object
			// stays linked for the next push.
			flush(executor);
			
	    	assert parent != null;
			
			return parent;
	    }
		
	    //=====================================================================
		// Runs the actions added at this level and resets to defaults
		public void flush(@Nonnull Executor executor)
	    {
	    	// The parent's head marks the end of this level's own actions. At the root it is null,
	    	// so the whole list runs.
	    	PooledTask top = parent == null ? null : parent.actions;
	    	
	    	// Runs newest first. Example: the parent holds A and the child adds B then C, giving
	    	// C→B→A; flush runs C, then B, and stops at A.
	    	for (PooledTask task = actions, next; task != top; task = next)
	    	{
	    		assert task != null;

	    		// Read before runOrDefer, which may recycle the task and clear its parent.
	    		next = task.parent;
	    		task.runOrDefer(executor);
	    	}

	    	// Same values as the field initializers, so a flushed level matches a fresh one.
	    	duration = 0.25;
	    	delay = 0;
	    	fillMode = FillMode.REMOVED;
	    	timingFunction = TimingFunction.EASE;
	    	actions = null;
            animating = false;
	    }
	}
	
	//=========================================================================
	public void dispose()
	{
		synchronized (contexts)
		{
			// The cache is cleared whichever context it held, so the next lookup goes through the
			// map.
			lastUsed = null;

            AnimationContext old = contexts.remove(executor);
			assert old == this;
		}
	}
	
	//=========================================================================
	public @Nonnull Executor getExecutor()
	{
		return executor;
	}

    //=========================================================================
    public void addCommitListener(@Nonnull CommitListener listener)
    {
        assert listener.next == null;
        checkNotCommitting();

        // Prepending means listeners added later are notified first.
        listener.next = firstListener;
        firstListener = listener;
    }

    //=========================================================================
    public void removeCommitListener(@Nonnull CommitListener listener)
    {
        checkNotCommitting();

        CommitListener prev = null;

        for (CommitListener cur = firstListener; cur != null;)
        {
            if (cur == listener)
            {
                if (prev == null)
                    firstListener = cur.next;
                else
                    prev.next = cur.next;

                // Cleared so the listener can be added again. Removing a listener that is not in
                // the list changes nothing.
                cur.next = null;
                break;
            }

            prev = cur;
            cur = cur.next;
        }
    }

    //=========================================================================
	public void pushState()
	{
        checkNotCommitting();
        state = state.push();
	}
	
	//=========================================================================
	public void popState()
	{
		// The root level cannot be popped.
		if (state.parent == null)
			throw new IllegalStateException();

		state = state.pop(executor);
	}
	
	//=========================================================================
	public void commit()
	{
		commitState(false);
	}

    //=========================================================================
    public void commitForced()
    {
        commitState(true);
    }

	//=========================================================================
	private void commitState(boolean forced)
	{
		assert state.parent == null;
		
		// When assertions are off, any levels still pushed are popped here, each flushing its own
		// actions, before the root is flushed.
		while (state.parent != null)
			state = state.pop(executor);
		
		state.flush(executor);
        // Lets tryBeginImplicit succeed again in the next cycle.
        beganImplicit = false;
		
		notifyCommit(forced);
	}

    //=========================================================================
    public double getDuration()
    {
        return state.duration;
    }

    //=========================================================================
    public void setDuration(double duration)
    {
        state.duration = duration;
    }

    //=========================================================================
    public double getDelay()
    {
        return state.delay;
    }

    //=========================================================================
    public void setDelay(double delay)
    {
        state.delay = delay;
    }

    //=========================================================================
    public @Nonnull FillMode getFillMode()
    {
        return state.fillMode;
    }

    //=========================================================================
    public void setFillMode(@Nonnull FillMode fillMode)
    {
        state.fillMode = Preconditions.checkNotNull(fillMode);
    }

    //=========================================================================
    public @Nonnull TimingFunction getTimingFunction()
    {
        return state.timingFunction;
    }

    //=========================================================================
    public void setTimingFunction(@Nonnull TimingFunction timingFunction)
    {
        state.timingFunction = Preconditions.checkNotNull(timingFunction);
    }

    //=========================================================================
    public void addAction(@Nonnull Runnable runnable, double delay, @Nonnull Priority priority)
    {
        // New actions go in front of the current head, so they belong to the current level until
        // that level is flushed.
        state.actions = PooledTask.obtain(runnable, delay, priority, state.actions);
    }
    
    //=========================================================================
	public @Nullable PooledTask takeActions()
	{
		// Retaining the head pins the entire chain, including actions from outer levels. Flush
		// then defers those tasks until the caller releases the returned task.
		PooledTask result = state.actions;
		
		if (result != null)
			result.retain();
		
		return result;
	}

    //=========================================================================
    public boolean isAnimating()
    {
        return state.animating;
    }

    //=========================================================================
    public void setAnimating(boolean animating)
    {
        state.animating = animating;
    }

    //=========================================================================
    public int getGeneration()
    {
        return generation;
    }

    //=========================================================================
    public void markDirty()
    {
        // Takes effect only at the next commit.
        forceCommit = true;
    }

    //=========================================================================
    private void notifyCommit(boolean forced)
    {
        checkNotCommitting();

        // With no transaction, no dirty mark and no force, the generation still advances but no
        // listener is called.
        if (transaction != null || forceCommit || forced)
        {
            // Example: with generation 5, onBeforeCommit gets 5, generation then becomes 6, and
            // onAfterCommit gets 5 as the finished generation.
            int gen = generation;

            for (CommitListener listener = firstListener; listener != null; listener = listener.next)
                listener.onBeforeCommit(gen);

            if (transaction != null)
            {
                TransactionAdapter adapter = transaction.getAdapter(TransactionAdapter.class);

                // The flag brackets apply, so code it triggers cannot change listeners, push state
                // or start another commit.
                committing = true;
                assert adapter != null;
                assert transaction != null;
                adapter.apply(transaction);
                committing = false;

                // Cleared so the next commit does not apply the same transaction again.
                transaction = null;
            }

            forceCommit = false;
            ++generation;

            for (CommitListener listener = firstListener; listener != null; listener = listener.next)
                listener.onAfterCommit(gen, forced);
        }
        else
            ++generation;
    }

    //=========================================================================
    public boolean tryBeginImplicit()
    {
        // Succeeds at most once per commit cycle, and only at the root level.
        if (!beganImplicit && state.parent == null)
        {
            checkNotCommitting();
            beganImplicit = true;
            return true;
        }

        return false;
    }

    //=========================================================================
    public TransactionObject setTransaction(final TransactionObject transaction)
    {
        // Setting a transaction starts an implicit cycle when one can begin; otherwise it asserts
        // that no commit is in progress.
        if (!tryBeginImplicit())
            assert isNotCommitting();

        // Returns the previous transaction; the new one replaces it and is applied by the next
        // commit.
        TransactionObject old = this.transaction;
        this.transaction = transaction;
        return old;
    }

    //=========================================================================
    public boolean isNotCommitting()
    {
        return !committing;
    }

    //=========================================================================
    public void checkNotCommitting()
    {
        if (committing)
            throw new IllegalStateException();
    }

    //=========================================================================
    public boolean isCommitting()
    {
        return committing;
    }
}
