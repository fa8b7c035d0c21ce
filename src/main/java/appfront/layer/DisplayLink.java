package appfront.layer;

import appfront.executor.Executor;
import appfront.executor.ExecutorObject;
import appfront.executor.Priority;
import appfront.ui.Window;

import com.lanrotro.appfront.layer.ScheduledTaskQueue;

import javax.annotation.Nonnull;

/**
 * <p> A DisplayLink object allows to you synchronize drawing to the refresh
 * rate of the display.
 */
public class DisplayLink extends ExecutorObject {
	/**
	 * The implementation object.
	 */
	@Nonnull
	private ScheduledTaskQueue nativeLink;

	/**
	 * <p> Creates a display link associated with the window.
	 * @param window the window
	 */
	public DisplayLink(
		@Nonnull
		Window window
	) {
		// The queue is bound to the given window at construction, and this link never replaces it
		// afterwards.
		nativeLink = new ScheduledTaskQueue(window);
	}

	/**
	 * <p> Adds a command to this link.
	 * @param background the executor
	 * @param priority the priority
	 * @param command the command to enqueue
	 */
	public void add(
		@Nonnull
		Executor background,
		@Nonnull
		Priority priority,
		@Nonnull
		Runnable command
	) {
		// Commands are tracked with their executor and priority. Remove takes the same executor,
		// priority and command that were passed to add.
		nativeLink.enqueue(background, priority, command);
	}

	/**
	 * <p> Removes a command from this link.
	 * @param background the executor
	 * @param priority the priority
	 * @param command the command to dequeue
	 */
	public void remove(
		@Nonnull
		Executor background,
		@Nonnull
		Priority priority,
		@Nonnull
		Runnable command
	) {
		nativeLink.dequeue(background, priority, command);
	}

	/**
	 * Invalidation of this link object.
	 */
	public void invalidate() {
		// Cancels every queued command at once rather than one entry.
		nativeLink.cancelAll();
	}

	/**
	 * Access to the duration.
	 * @return the value
	 */
	public double getDuration() {
		return nativeLink.getStart();
	}

	/**
	 * Access to the timestamp.
	 * @return the value
	 */
	public double getTimestamp() {
		return nativeLink.getEnd();
	}

	/**
	 * Access to the frame interval.
	 * @return the value
	 */
	public int getFrameInterval() {
		return nativeLink.getRate();
	}

	/**
	 * Sets the frame interval.
	 * @param value the value
	 */
	public void setFrameInterval(
		int value
	) {
		// Passed through unchanged, with no range check on the interval.
		nativeLink.setRate(value);
	}

	/**
	 * Access to the suspension flag.
	 * @return the value
	 */
	public boolean isPaused() {
		return nativeLink.isSuspended();
	}

	/**
	 * Sets the suspension flag.
	 * @param value the value
	 */
	public void setPaused(
		boolean value
	) {
		// Pausing is forwarded directly to the queue's suspension flag.
		nativeLink.setSuspended(value);
	}
}
