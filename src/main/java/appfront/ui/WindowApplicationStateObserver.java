/*
 * Watches application state for a window. When the application is about to resign active, it runs
 * the base behaviour and then cancels the pointers the window's dispatcher is tracking.
 */
package appfront.ui;

import appfront.application.ApplicationStateNotification;
import appfront.application.ApplicationStateObserver;

class WindowApplicationStateObserver extends ApplicationStateObserver {

    final Window window;

    WindowApplicationStateObserver(Window window) {
        this.window = window;
    }

    @Override
    public void applicationWillResignActive(ApplicationStateNotification notification) {
        super.applicationWillResignActive(notification);
        window.pointerDispatcher.cancelAllPointers();
    }
}
