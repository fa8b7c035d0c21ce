/*
 * Forwards each view callback to the owning layer and then schedules a render, so any change the
 * layer or its host makes is committed on the UI executor. The owner ignores callbacks from views
 * it no longer holds, but a render is scheduled either way.
 */
package com.lanrotro.appfront.layer.displaylist;

class ForwardingListener implements DisplayItemListener {

	final DisplayListLayer2 owner;

	ForwardingListener(final DisplayListLayer2 owner) {
		this.owner = owner;
	}

	@Override
	public void onStateChanged(final DisplayItem3 view, boolean accepted) {
		owner.dismiss(view, accepted);
		DisplayListLayer2.scheduleRender();
	}

	@Override
	public void onLayoutChanged(final DisplayItem3 view, boolean accepted,
			boolean cancelable, float duration) {
		owner.dismissAnimated(view, accepted, cancelable, duration);
		DisplayListLayer2.scheduleRender();
	}

	@Override
	public boolean onTextInput(final DisplayItem3 view, int start, int count,
			String text) {
		boolean changed = owner.onTextInput(view, start, count, text);
		DisplayListLayer2.scheduleRender();
		return changed;
	}
}
