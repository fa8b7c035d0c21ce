package com.lanrotro.appfront.layer.displaylist;

import com.lanrotro.appfront.AnimationContext;

class RenderTask implements Runnable {

	@Override
	public void run() {
		// Clearing the flag before committing lets a request made during the commit queue a fresh
		// task.
		DisplayListLayer2.renderPending.set(false);
		AnimationContext.current().commitForced();
	}
}
