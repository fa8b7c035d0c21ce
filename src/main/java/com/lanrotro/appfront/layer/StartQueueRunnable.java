/*
 * Posted when a queue becomes runnable; registers that queue with its scheduler.
 */
package com.lanrotro.appfront.layer;

class StartQueueRunnable implements Runnable {

	final ScheduledTaskQueue owner;
	
	StartQueueRunnable(ScheduledTaskQueue owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.scheduler.addEntry(owner);
	}
}
