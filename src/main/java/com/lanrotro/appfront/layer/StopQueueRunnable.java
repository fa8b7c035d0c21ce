/*
 * Posted when a queue empties or is suspended; unregisters it from its scheduler.
 */
package com.lanrotro.appfront.layer;

class StopQueueRunnable implements Runnable {

	final ScheduledTaskQueue owner;
	
	StopQueueRunnable(ScheduledTaskQueue owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.scheduler.removeEntry(owner);
	}
}
