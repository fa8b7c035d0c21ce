package appfront.ui;

import java.util.List;

/**
 * Test controller that logs its appearance callbacks as "name callback".
 */
class LoggingController extends ViewController {
    private final String name;
    private final List<String> log;
    /** Whether the view was in a window when viewWillAppear ran. */
    boolean inWindowOnWillAppear;

    LoggingController(String name, List<String> log) {
        this.name = name;
        this.log = log;
    }

    @Override protected void viewWillAppear(boolean animated) {
        inWindowOnWillAppear = getView().getWindow() != null;
        log.add(name + " willAppear");
    }

    @Override protected void viewDidAppear(boolean animated) { log.add(name + " didAppear"); }
    @Override protected void viewWillDisappear(boolean animated) { log.add(name + " willDisappear"); }
    @Override protected void viewDidDisappear(boolean animated) { log.add(name + " didDisappear"); }
    @Override public boolean canBecomeFirstResponder() { return true; }
}
