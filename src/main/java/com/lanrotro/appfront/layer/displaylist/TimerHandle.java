/*
 * Ties a display entry to a clock and keeps a handle that is nonzero while active. onActivate sets
 * the handle to 1 and so reports success, onDeactivate resets it to 0, and getKey returns it,
 * expecting to be called only between the two.
 */
package com.lanrotro.appfront.layer.displaylist;

public class TimerHandle extends DisplayEntry {

	static final boolean assertionsDisabled = !TimerHandle.class.desiredAssertionStatus();
	private long handle;
	private final NativeDisplayList2 clock;

	public TimerHandle(NativeDisplayList2 clock) {
		super(clock);
		this.clock = clock;
	}

	@Override
	protected boolean onActivate(final int flags) {
		handle = 1;
		return handle != 0;
	}

	@Override
	protected void onDeactivate() {
		if (handle != 0) {
			handle = 0;
		}
	}

	@Override
	public long getKey() {
		assert assertionsDisabled || handle != 0;
		return handle;
	}
}
