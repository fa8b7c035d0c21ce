/*
 * Runnable the scheduler posts at normal priority to drain its pending queue through flushQueue.
 */
package appfront.animation;

class SchedulerFlushTask implements Runnable {

    final AnimationScheduler scheduler;

    SchedulerFlushTask(AnimationScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.flushQueue();
    }
}
