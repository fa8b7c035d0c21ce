/*
 * Executor-local slot whose initial value is a new AnimationScheduler bound to
 * Executor.currentExecutor() at creation.
 */
package appfront.animation;

import appfront.executor.Executor;
import appfront.executor.ExecutorLocal;

import com.lanrotro.appfront.AnimationSchedulerBase;

class AnimationSchedulerLocal extends ExecutorLocal {

    @Override
    protected Object initialValue() {
        return createScheduler();
    }

    protected AnimationSchedulerBase createScheduler() {
        return new AnimationScheduler(Executor.currentExecutor());
    }
}
