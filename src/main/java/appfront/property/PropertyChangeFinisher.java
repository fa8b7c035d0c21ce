/*
 * A Runnable that, when run, passes its stored executor context to PropertyChange.clearAllChanges,
 * so that step can be scheduled as a task.
 */
package appfront.property;

import com.lanrotro.appfront.ExecutorPropertyContext;

class PropertyChangeFinisher implements Runnable {
    private final ExecutorPropertyContext change;

    PropertyChangeFinisher(ExecutorPropertyContext change) {
        this.change = change;
    }

    @Override
    public void run() {
        PropertyChange.clearAllChanges(this.change);
    }
}
