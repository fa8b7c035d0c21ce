/*
 * Drives a LifecycleSource through launch, activation, background and termination, logging
 * delegate calls and state notifications from the default center into one list. For each step the
 * delegate is called before the state change is posted, and a transition that skips a state runs
 * every step in between. Requests that don't fit the current state leave no entries. The log is
 * read straight after the calls with no executor dispatch, so calls and notifications are already
 * in it when each transition returns.
 */
package com.lanrotro.appfront;

import static org.junit.Assert.assertEquals;

import appfront.application.Application;
import appfront.application.ApplicationDelegate;
import appfront.application.ApplicationLaunchOptions;
import appfront.application.ApplicationState;
import appfront.application.ApplicationStateNotification;
import appfront.application.ApplicationStateObserver;
import appfront.event.NotificationCenter;
import appfront.event.ObserverRegistration;
import appfront.executor.ExecutorInternal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The application's state machine: delegate calls and state notifications, in order.
 */
public class LifecycleSourceTest {
    private ExecutorInternal executor;
    private ObserverRegistration registration;
    private final List<String> log = new ArrayList<>();
    private LifecycleSource lifecycle;

    /** Logs each delegate call. */
    class LoggingDelegate extends ApplicationDelegate {
        @Override public void applicationWillFinishLaunching(Application app, ApplicationLaunchOptions options) { log.add("willFinish"); }
        @Override public void applicationDidFinishLaunching(Application app, ApplicationLaunchOptions options) { log.add("didFinish"); }
        @Override public void applicationDidBecomeActive(Application app) { log.add("didBecomeActive"); }
        @Override public void applicationWillResignActive(Application app) { log.add("willResign"); }
        @Override public void applicationDidEnterBackground(Application app) { log.add("didEnterBackground"); }
        @Override public void applicationWillEnterForeground(Application app) { log.add("willEnterForeground"); }
        @Override public void applicationWillTerminate(Application app) { log.add("willTerminate"); }
        @Override public boolean applicationOpenUri(Application app, ApplicationLaunchOptions options, String source) {
            log.add("openUri " + options.getUri());
            return true;
        }
        @Override public void applicationDidReceiveBroadcastNotification(Application app, ApplicationLaunchOptions options) {
            log.add("broadcast");
        }
    }

    /** Logs each state notification as old>new. */
    class LoggingObserver extends ApplicationStateObserver {
        void note(ApplicationStateNotification n) { log.add(n.getOldApplicationState() + ">" + n.getApplicationState()); }
        @Override public void applicationDidFinishLaunching(ApplicationStateNotification n) { note(n); }
        @Override public void applicationDidBecomeActive(ApplicationStateNotification n) { note(n); }
        @Override public void applicationWillResignActive(ApplicationStateNotification n) { note(n); }
        @Override public void applicationDidEnterBackground(ApplicationStateNotification n) { note(n); }
        @Override public void applicationWillEnterForeground(ApplicationStateNotification n) { note(n); }
        @Override public void applicationWillTerminate(ApplicationStateNotification n) { note(n); }
    }

    @Before
    public void setUp() {
        executor = new ExecutorInternal(false);
        // The default center outlives this test, so tearDown removes the observer.
        registration = NotificationCenter.defaultCenter().addObserver(ApplicationStateNotification.TYPE, new LoggingObserver());
        lifecycle = new LifecycleSource(new Application() {}, new LoggingDelegate());
    }

    @After
    public void tearDown() {
        registration.removeFromCenter();
        executor.shutdownNow();
    }

    @Test
    public void transitionsCallTheDelegateAndPostInOrder() {
        ApplicationLaunchOptions options = new ApplicationLaunchOptions();
        // finishLaunching takes the app from NOT_RUNNING to INACTIVE, with willFinish and
        // didFinish before the notification.
        lifecycle.finishLaunching(options);
        // From INACTIVE, becoming active needs only didBecomeActive and INACTIVE>ACTIVE.
        lifecycle.becomeActive(options, null, false);
        assertEquals(ApplicationState.ACTIVE, lifecycle.getState());
        // From ACTIVE, going to the background resigns first.
        lifecycle.enterBackground();
        // From BACKGROUND this runs willEnterForeground and BACKGROUND>INACTIVE before becoming
        // active.
        lifecycle.becomeActive(options, null, false);
        // terminate from ACTIVE first resigns and enters the background, then calls willTerminate
        // and posts BACKGROUND>NOT_RUNNING.
        lifecycle.terminate();
        assertEquals(ApplicationState.NOT_RUNNING, lifecycle.getState());
        assertEquals(Arrays.asList(
            "willFinish", "didFinish", "NOT_RUNNING>INACTIVE",
            "didBecomeActive", "INACTIVE>ACTIVE",
            "willResign", "ACTIVE>INACTIVE", "didEnterBackground", "INACTIVE>BACKGROUND",
            "willEnterForeground", "BACKGROUND>INACTIVE", "didBecomeActive", "INACTIVE>ACTIVE",
            "willResign", "ACTIVE>INACTIVE", "didEnterBackground", "INACTIVE>BACKGROUND",
            "willTerminate", "BACKGROUND>NOT_RUNNING"), log);
    }

    @Test
    public void repeatedRequestsDoNothingAndABroadcastLaunchesInTheBackground() {
        ApplicationLaunchOptions options = new ApplicationLaunchOptions();
        // In NOT_RUNNING neither call applies, so nothing is logged.
        lifecycle.resignActive();
        lifecycle.enterForeground();
        assertEquals(Arrays.asList(), log);

        // With no URI on the options, launch goes through INACTIVE to BACKGROUND, and the
        // broadcast delegate call comes last with no notification of its own.
        lifecycle.launch(options);
        assertEquals(ApplicationState.BACKGROUND, lifecycle.getState());
        assertEquals(Arrays.asList("willFinish", "didFinish", "NOT_RUNNING>INACTIVE",
                                   "didEnterBackground", "INACTIVE>BACKGROUND", "broadcast"), log);

        log.clear();
        options.setUri(java.net.URI.create("tankenmaru:open"));
        // From BACKGROUND, becomeActive enters the foreground first; the URI reaches the delegate
        // after BACKGROUND>INACTIVE and before didBecomeActive.
        lifecycle.becomeActive(options, "caller", true);
        // Already ACTIVE, the repeated becomeActive logs nothing, not even openUri.
        lifecycle.becomeActive(options, "caller", false);
        lifecycle.resignActive();
        // Likewise the second resignActive, already INACTIVE, adds nothing.
        lifecycle.resignActive();
        assertEquals(Arrays.asList("willEnterForeground", "BACKGROUND>INACTIVE", "openUri tankenmaru:open",
                                   "didBecomeActive", "INACTIVE>ACTIVE", "willResign", "ACTIVE>INACTIVE"), log);
    }
}
