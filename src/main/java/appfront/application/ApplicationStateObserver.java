package appfront.application;

import javax.annotation.Nonnull;

/**
 * Observer for ApplicationStateNotifications.
 */
public abstract class ApplicationStateObserver {

    /** Listen for the application finish launching. */
    public void applicationDidFinishLaunching(@Nonnull ApplicationStateNotification notification) { }

    /** Listen for the application to become active. */
    public void applicationDidBecomeActive(@Nonnull ApplicationStateNotification notification) { }

    /** Listen for the application to resign active. */
    public void applicationWillResignActive(@Nonnull ApplicationStateNotification notification) { }

    /** Listen for the application to enter the background. */
    public void applicationDidEnterBackground(@Nonnull ApplicationStateNotification notification) { }

    /** Listen for the application to enter the foreground. */
    public void applicationWillEnterForeground(@Nonnull ApplicationStateNotification notification) { }

    /** Listen for the application to be terminated. */
    public void applicationWillTerminate(@Nonnull ApplicationStateNotification notification) { }
}
