package com.lanrotro.appfront;

import appfront.application.Application;
import appfront.application.ApplicationDelegate;
import appfront.application.ApplicationLaunchOptions;
import appfront.application.ApplicationState;
import appfront.application.ApplicationStateNotification;
import appfront.event.NotificationCenter;
import appfront.location.LocationNotificationOptions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The application's state machine. Each step tells the delegate and posts an
 * {@link ApplicationStateNotification}. Only the steps NOT_RUNNING to INACTIVE, INACTIVE to and
 * from ACTIVE and BACKGROUND, and BACKGROUND to NOT_RUNNING are taken: a request that needs
 * several steps takes them in order, and a request that the current state already satisfies does
 * nothing.
 */
public class LifecycleSource {
    @Nonnull private final Application application;
    @Nonnull private final ApplicationDelegate delegate;
    @Nonnull private ApplicationState state = ApplicationState.NOT_RUNNING;

    public LifecycleSource(@Nonnull Application application, @Nonnull ApplicationDelegate delegate) {
        this.application = application;
        this.delegate = delegate;
    }

    @Nonnull public ApplicationState getState() {
        return state;
    }

    /**
     * NOT_RUNNING to INACTIVE.
     */
    public void finishLaunching(@Nonnull ApplicationLaunchOptions launchOptions) {
        if (state == ApplicationState.NOT_RUNNING) {
            delegate.applicationWillFinishLaunching(application, launchOptions);
            state = ApplicationState.INACTIVE;
            delegate.applicationDidFinishLaunching(application, launchOptions);
            post(ApplicationState.NOT_RUNNING, ApplicationState.INACTIVE, launchOptions);
        }
    }

    /**
     * Hands a broadcast to the delegate. An application that is not running is launched into the
     * background first.
     */
    public void launch(@Nonnull ApplicationLaunchOptions launchOptions) {
        launchInBackground(launchOptions);
        delegate.applicationDidReceiveBroadcastNotification(application, launchOptions);
    }

    /**
     * Hands a background location notification to the delegate. An application that is not
     * running is launched into the background first.
     */
    public void launchForLocation(@Nonnull LocationNotificationOptions options) {
        launchInBackground(new ApplicationLaunchOptions());
        delegate.applicationDidReceiveBackgroundLocationNotification(application, options);
    }

    private void launchInBackground(@Nonnull ApplicationLaunchOptions launchOptions) {
        if (state == ApplicationState.NOT_RUNNING) {
            finishLaunching(launchOptions);
            enterBackground();
        }
    }

    /**
     * Steps up to ACTIVE. With uriLaunch the delegate is first asked to open the launch URI.
     */
    public void becomeActive(@Nonnull ApplicationLaunchOptions launchOptions, @Nullable String callingActivity,
                             boolean uriLaunch) {
        finishLaunching(launchOptions);
        enterForeground();
        if (uriLaunch) {
            delegate.applicationOpenUri(application, launchOptions, callingActivity);
        }
        if (state == ApplicationState.INACTIVE) {
            state = ApplicationState.ACTIVE;
            delegate.applicationDidBecomeActive(application);
            post(ApplicationState.INACTIVE, ApplicationState.ACTIVE, launchOptions);
        }
    }

    /**
     * ACTIVE to INACTIVE.
     */
    public void resignActive() {
        if (state == ApplicationState.ACTIVE) {
            delegate.applicationWillResignActive(application);
            state = ApplicationState.INACTIVE;
            post(ApplicationState.ACTIVE, ApplicationState.INACTIVE, null);
        }
    }

    /**
     * Steps down to BACKGROUND, resigning first when ACTIVE.
     */
    public void enterBackground() {
        resignActive();
        if (state == ApplicationState.INACTIVE) {
            state = ApplicationState.BACKGROUND;
            delegate.applicationDidEnterBackground(application);
            post(ApplicationState.INACTIVE, ApplicationState.BACKGROUND, null);
        }
    }

    /**
     * BACKGROUND to INACTIVE.
     */
    public void enterForeground() {
        if (state == ApplicationState.BACKGROUND) {
            delegate.applicationWillEnterForeground(application);
            state = ApplicationState.INACTIVE;
            post(ApplicationState.BACKGROUND, ApplicationState.INACTIVE, null);
        }
    }

    /**
     * Steps down to BACKGROUND, then to NOT_RUNNING.
     */
    @SuppressWarnings("deprecation")
    public void terminate() {
        enterBackground();
        if (state == ApplicationState.BACKGROUND) {
            delegate.applicationWillTerminate(application);
            state = ApplicationState.NOT_RUNNING;
            post(ApplicationState.BACKGROUND, ApplicationState.NOT_RUNNING, null);
        }
    }

    /**
     * Posts the step from oldState to newState.
     */
    private void post(@Nonnull ApplicationState oldState, @Nonnull ApplicationState newState,
                      @Nullable ApplicationLaunchOptions launchOptions) {
        NotificationCenter.defaultCenter().postNotification(
            new ApplicationStateNotification(application, oldState, newState, launchOptions));
    }
}
