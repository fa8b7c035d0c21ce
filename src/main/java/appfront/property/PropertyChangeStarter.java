/*
 * A Runnable that, when run, passes its stored executor context to PropertyChange.recycleChanges,
 * so that step can be scheduled as a task.
 */
package appfront.property;

import com.lanrotro.appfront.ExecutorPropertyContext;

class PropertyChangeStarter implements Runnable {
    private final ExecutorPropertyContext change;

    PropertyChangeStarter(ExecutorPropertyContext change) {
        this.change = change;
    }

    @Override
    public void run() {
        PropertyChange.recycleChanges(this.change);
    }
}
