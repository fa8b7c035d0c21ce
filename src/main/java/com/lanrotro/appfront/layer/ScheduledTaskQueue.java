/*
 * Runs queued tasks on their executors once every few animation ticks. A ScheduledTaskQueue keeps
 * a stack of executor, priority and task entries. While the stack is non-empty and the queue is
 * not suspended, the queue registers with the window's QueueScheduler through start and stop
 * runnables posted to the animation host's executor. The scheduler, listening on its dispatcher
 * node while any queue is registered, calls tick on each queue; a queue fires every rate ticks and
 * posts each task not already pending. All state is guarded by the scheduler's lock.
 */
package com.lanrotro.appfront.layer;

import appfront.executor.Executor;
import appfront.executor.ExecutorObject;
import appfront.executor.Priority;
import appfront.ui.Window;

import com.lanrotro.appfront.AnimationContext;
import com.lanrotro.appfront.LayerCallback;
import com.lanrotro.appfront.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ScheduledTaskQueue extends ExecutorObject {
	
	/**
	 * Times of the last tick; they stay NaN until the first tick, so both getters throw before
	 * then.
	 */
	private double start = Double.NaN, end = Double.NaN;
	volatile boolean suspended;
	@Nonnull final QueueScheduler scheduler;
	/**
	 * activeCount counts ticks down and is reset to rate when it reaches zero or below; with rate
	 * 3 the queue fires on its first tick, then on every third.
	 */
	private int rate = 1, activeCount;
	/**
	 * Records whether a start runnable was posted last, so start and stop postings alternate.
	 */
	private boolean scheduled;
	/**
	 * Newest entry; each entry's previous link points to the one enqueued before it.
	 */
	@Nullable private QueuedTask head;
	@Nonnull private Runnable startTask = new StartQueueRunnable(this), stopTask = new StopQueueRunnable(this);
	/**
	 * nextEntry links registered queues in the scheduler; prevEntry only holds the walk order
	 * during onTick.
	 */
	@Nullable ScheduledTaskQueue nextEntry, prevEntry;

	public ScheduledTaskQueue(final Window w) {
		scheduler = Preconditions.checkNotNull(w.getAdapter(QueueScheduler.class));
	}
	
	public void enqueue(final Executor executor, Priority priority, final Runnable task) {
		if (executor == null || priority == null || task == null)
			throw new NullPointerException();
		
		if (!priority.isValid())
			throw new IllegalArgumentException();
		
		synchronized (scheduler.lock) {
			// New entries are pushed on top, and the same triple may be queued more than once.
			head = new QueuedTask(executor, priority, task, head);
			updateState();
		}
	}
	
	public void dequeue(final Executor executor, Priority priority, final Runnable task) {
		QueuedTask last = null, tmp;
		
		synchronized (scheduler.lock) {
			tmp = head;
			while (tmp != null) {
				// Matches by identity and unlinks only the newest match; with no match the stack
				// is unchanged.
				if (tmp.executor == executor && tmp.priority == priority && tmp.task == task) {
					if (last == null)
						head = tmp.previous;
					else
						last.previous = tmp.previous;
					
					tmp.previous = null;
					break;
				}
				
				last = tmp;
				tmp = tmp.previous;
			}
			
			updateState();
		}
	}
	
	public void cancelAll() {
		synchronized (scheduler.lock) {
			cancelQueued();
			head = null;
			updateState();
		}
	}
	
	public double getStart() {
		synchronized (scheduler.lock) {
			if (Double.isNaN(start))
				throw new IllegalStateException();
			
			return start;
		}
	}
	
	public double getEnd() {
		synchronized (scheduler.lock) {
			if (Double.isNaN(end))
				throw new IllegalStateException();
			
			return end;
		}
	}
	
	public int getRate() {
		synchronized (scheduler.lock) {
			return rate;
		}
	}
	
	public void setRate(int rate) {
		synchronized (scheduler.lock) {
			// Shifts the countdown by the change in rate, e.g. 1 tick left at rate 2, with the
			// rate set to 5, leaves 4.
			activeCount += rate - this.rate;
			this.rate = rate;
		}
	}
	
	public boolean isSuspended() {
		synchronized (scheduler.lock) {
			return suspended;
		}
	}
	
	public void setSuspended(boolean susp) {
		synchronized (scheduler.lock) {
			if (suspended != susp) {
				suspended = susp;
				// Clearing every pending flag makes runs that were already posted skip their task.
				if (susp)
					cancelQueued();
				updateState();
			}
		}
	}
	
	private void updateState() {
		// Posts a runnable only when this condition flips, so registration happens one trip
		// through the host executor later.
		boolean state = !suspended && head != null;
		if (scheduled != state) {
			scheduled = state;
			if (scheduled)
				scheduler.host.getExecutor().execute(startTask, 0, Priority.SEND);
			else
				scheduler.host.getExecutor().execute(stopTask, 0, Priority.SEND);
		}
	}

	boolean tick(double end, double start) {
		this.end = end;
		this.start = start;

		boolean changed = false;
		--activeCount;
		if (activeCount <= 0) {
			activeCount = rate;
			if (!suspended) {
				// The first pass copies previous into next, so the walk keeps its order even if a
				// task run inline dequeues entries; entries enqueued meanwhile wait for the next
				// firing.
				for (QueuedTask tmp = head; tmp != null; tmp = tmp.previous) {
					assert tmp.next == null;
					tmp.next = tmp.previous;
				}
				
				for (QueuedTask tmp = head; tmp != null;) {
					changed |= tmp.tryExecute();
					final QueuedTask next = tmp.next;
					tmp.next = null;
					tmp = next;
				}
			}
		}
		
		return changed;
	}

	private void cancelQueued() {
		for (QueuedTask tmp = head; tmp != null; tmp = tmp.previous)
			tmp.markIdle();
	}
	
	private class QueuedTask implements Runnable {

		@Nonnull final Executor executor;
		@Nonnull final Priority priority;
		@Nonnull final Runnable task;
		@Nullable QueuedTask previous;
		@Nullable QueuedTask next;
		boolean queued;

		QueuedTask(@Nonnull final Executor executor, @Nonnull final Priority priority, @Nonnull final Runnable task, @Nullable final QueuedTask previous) {
			this.executor = executor;
			this.priority = priority;
			this.task = task;
			this.previous = previous;
		}
		
		public void markIdle() {
			queued = false;
		}
		
		/**
		 * Schedules the task on its executor unless it is already pending.
		 */
		public boolean tryExecute() {
			boolean result = true;
			
			if (!queued) {
				queued = true;
				executor.execute(this, 0, priority);
			}
			
			// True only when the flag is already clear again, as when the executor ran the task
			// inline and the reentrant lock let run() clear it; a task still pending gives false.
			result &= !queued;
			return result;
		}
		
		@Override
		public void run() {
			try {
				synchronized (scheduler.lock) {
					// Skips the task if it was cancelled or the queue was suspended after posting;
					// the task runs outside the lock, and finally clears the flag after a skip or
					// an exception too.
					if (!queued || suspended)
						return;
				}
				task.run();
			} finally {
				synchronized (scheduler.lock) {
					queued = false;
				}
			}
		}
	}
	
	public static class QueueScheduler implements LayerCallback {
		
		@Nonnull Object lock = new Object();
		@Nullable ScheduledTaskQueue head;
		@Nonnull final AnimationContext host;
		@Nonnull final LayerNode dispatcher;
		
		public QueueScheduler(@Nonnull final AnimationContext host, @Nonnull final LayerNode dispatcher) {
			this.host = host;
			this.dispatcher = dispatcher;
		}
		
		public void addEntry(@Nonnull final ScheduledTaskQueue entry) {
			synchronized (lock) {
				assert entry.nextEntry == null;
				// The first registered queue makes this scheduler the dispatcher's listener, and
				// removing the last one detaches it.
				if (head == null)
					dispatcher.setListener(this);
				
				entry.nextEntry = head;
				head = entry;
			}
		}
		
		public void removeEntry(@Nonnull final ScheduledTaskQueue entry) {
			ScheduledTaskQueue last = null, tmp;
			
			synchronized (lock) {
				tmp = head;
				while (tmp != null) {
					if (tmp == entry) {
						if (last == null)
							head = tmp.nextEntry;
						else
							last.nextEntry = tmp.nextEntry;
						tmp.nextEntry = null;
						break;
					}
					
					last = tmp;
					tmp = tmp.nextEntry;
				}
				
				if (head == null)
					dispatcher.setListener((LayerCallback) null);
			}
		}
		
		@Override
		public void onTick(double end, double start) {
			boolean updated = false;
			
			synchronized (lock) {
				for (ScheduledTaskQueue tmp = head; tmp != null; tmp = tmp.nextEntry) {
					assert tmp.prevEntry == null;
					tmp.prevEntry = tmp.nextEntry;
				}
				
				for (ScheduledTaskQueue tmp = head; tmp != null;) {
					updated |= tmp.tick(end, start);
					final ScheduledTaskQueue next = tmp.prevEntry;
					tmp.prevEntry = null;
					tmp = next;
				}
			}
			
			// Commits outside the lock, and only when some queue reported a change.
			if (updated)
				host.commit();
		}
	}
}
