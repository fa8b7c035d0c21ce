/*
 * A Future whose state and results all come from a NetworkRequest supplied after construction.
 * Cancellation, status checks, peek, done and then are each forwarded to that object, casting
 * between T and Object. getHeader chains the request's response through ResponseHeaderHandler, and
 * getAdapter exposes the NetworkRequest itself.
 */
package appfront.io;

import appfront.executor.Done;
import appfront.executor.Executor;
import appfront.executor.Future;
import appfront.executor.Priority;
import appfront.executor.Then;
import appfront.runtime.IAdaptable;

import com.lanrotro.appfront.NetworkRequest;
import com.lanrotro.appfront.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p> A Resource Access Response object.
 *
 */
public class ResourceResponse<T> extends Future<T> implements IAdaptable {
	/**
	 * The implementation object.
	 */
	@Nonnull
	private NetworkRequest implementation = NetworkRequest.NONE;

	/**
	 * Creates an object associated with the resource
	 */
	ResourceResponse() {
	}

	/**
	 * Sets the implementation object.
	 * @param implementation the object
	 */
	void setImplementation(
		@Nonnull
		NetworkRequest implementation
	) {
		// ResourceRequest.execute calls this right after creating the container and before
		// returning it. Until then the field holds NetworkRequest.NONE.
		this.implementation = implementation;
	}

	/**
	 * <inheritDoc />
	 */
	@Nullable
	@Override
	public <T> T getAdapter(@Nullable
		Class<T> adapter
	) {
		// Only NetworkRequest.class adapts. Any other class, or null, yields null.
		return	(
			adapter == NetworkRequest.class ?
			(T)implementation :
			null
		);
	}

	/**
	 * <inheritDoc />
	 */
	@Nonnull
	@Override
	public <T> T getAdapterOrThrow(
		@Nonnull
		Class<T> adapter
	) {
		return Preconditions.adaptTo(this, adapter);
	}

	/**
	 * <p> Access to the upload completion.
	 * @return Asynchronous indicator
	 */
	@Nonnull
	public Future<Void> getUpload() {
		// Upload completion is the request's finish future, separate from the body result.
		return implementation.finish();
	}

	/**
	 * <p> Access to the response header object.
	 * @return Asynchronous header
	 */
	@Nonnull
	public Future<ResourceResponseHeader> getHeader() {
		// Each call chains a new future on the current executor at SEND priority, in which the raw
		// HttpResponse is wrapped as a ResourceResponseHeader.
		return implementation.getResponse().then(
			new ResponseHeaderHandler(this),
			Executor.currentExecutor(),
			Priority.SEND
		);
	}

	/**
	 * <inheritDoc />
	 */
	@Override
	public boolean cancel(
		boolean flag
	) {
		return implementation.cancel(flag);
	}

	/**
	 * <inheritDoc />
	 */
	@Override
	public boolean isCancelled() {
		return implementation.isCancelled();
	}

	/**
	 * <inheritDoc />
	 */
	@Override
	public boolean isDone() {
		return implementation.isDone();
	}

	/**
	 * <inheritDoc />
	 */
	@Override
	public boolean isSuccess() {
		return implementation.isSuccess();
	}

	/**
	 * <inheritDoc />
	 */
	@Override
	public boolean isError() {
		return implementation.isError();
	}

	/**
	 * <inheritDoc />
	 */
	@Nullable
	@Override
	public T peek() {
		// This unchecked cast holds because ResourceRequest pairs each T with a matching BodyType,
		// for example executeAsString pairs String with BodyType.STRING.
		return (T)implementation.peek();
	}

	/**
	 * <inheritDoc />
	 */
	@Override
	public void done(
		@Nonnull
		Done<? super T> doneTask,
		@Nonnull
		Executor executor,
		@Nonnull
		Priority priority,
		double timeout
	) {
		// The implementation works on Object values, so the typed task is cast to match it.
		implementation.done((Done<Object>)doneTask, executor, priority, timeout);
	}

	/**
	 * <inheritDoc />
	 */
	@Nonnull
	@Override
	public <R> Future<R> then(
		@Nonnull
		Then<? super T, R> thenTask,
		@Nonnull
		Executor executor,
		@Nonnull
		Priority priority,
		double timeout
	) {
		// The same cast as in done, so the typed continuation runs on the untyped request.
		return implementation.then((Then<Object, R>) thenTask, executor, priority, timeout);
	}
}
