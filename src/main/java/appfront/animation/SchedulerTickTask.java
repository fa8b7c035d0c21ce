/*
 * Runnable the scheduler posts at render priority to advance running animations through
 * runAnimations.
 */
package appfront.animation;

class SchedulerTickTask implements Runnable {

    final AnimationScheduler scheduler;

    SchedulerTickTask(AnimationScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.runAnimations();
    }
}
