package appfront.application;

import appfront.event.Event;
import appfront.executor.ExecutorObject;
import appfront.location.LocationNotificationOptions;
import appfront.ui.Window;

import com.lanrotro.appfront.Preconditions;

import javax.annotation.Nonnull;

/**
 * ApplicationDelegate serves as an interface that allows an application to customize its
 * runtime behavior.
 *
 * ApplicationDelegate is an ExecutorObject.
 */
public abstract class ApplicationDelegate extends ExecutorObject {
    /**
     * Set by Application.setDelegate; getWindow throws until then.
     */
    private Window window;

    /** Return the main window that this delegate is managing. */
    @Nonnull public Window getWindow() {
        return Preconditions.checkNotNull(window);
    }

    /**
     * Package-private so that only Application assigns the window, at the time it installs the
     * delegate.
     */
    void setWindow(@Nonnull Window window) {
        this.window = window;
    }

    /** Tells the delegate that the launch process is almost done and that the application is
    almost ready to run. */
    public void applicationWillFinishLaunching(@Nonnull Application app,
                                               @Nonnull ApplicationLaunchOptions launchOptions) {
    }

    /** Tells the delegate when the application has been launched. */
    public void applicationDidFinishLaunching(@Nonnull Application app,
                                              @Nonnull ApplicationLaunchOptions launchOptions) {
    }

    /** Tells the delegate that the application has become active. */
    public void applicationDidBecomeActive(@Nonnull Application app) {
    }

    /** Tells the delegate that the application is about to become inactive. */
    public void applicationWillResignActive(@Nonnull Application app) {
    }

    /** Tells the delegate that the application is now in the background. */
    public void applicationDidEnterBackground(@Nonnull Application app) {
    }

    /** Tells the delegate that the application is now in the foreground but not yet active. */
    public void applicationWillEnterForeground(@Nonnull Application app) {
    }

    /** Tells the delegate when the application is about to terminate. */
    @Deprecated public void applicationWillTerminate(@Nonnull Application app) {
    }

    /** Tells the delegate that the application is about to dispatch an event.
    @param event Event that was received */
    public void applicationWillSendEvent(@Nonnull Application app,
                                         @Nonnull Event event) {
    }

    /** Tells the delegate that the application has just dispatched an event.
    @param event Event that was handled */
    public void applicationDidSendEvent(@Nonnull Application app,
                                        @Nonnull Event event) {
    }

    /** Asks the delegate to open a resource, given the launch options */
    public boolean applicationOpenUri(@Nonnull Application app,
                                      @Nonnull ApplicationLaunchOptions launchOptions,
                                      @Nonnull String sourceApplication) {
        // Returns false unless a subclass overrides it. Every other callback here does nothing by
        // default, so a subclass overrides only the ones it needs.
        return false;
    }

    /**
     * Default does nothing.
     */
    public void applicationDidReceiveBroadcastNotification(@Nonnull Application app,
                                                           @Nonnull ApplicationLaunchOptions intent) {
    }

    /** Tells the delegate that the application has received a location notification while in the
    background */
    public void applicationDidReceiveBackgroundLocationNotification(@Nonnull Application app,
                                                                    @Nonnull LocationNotificationOptions options) {
    }
}
