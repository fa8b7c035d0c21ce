package appfront.application;

import appfront.event.Notification;
import appfront.event.NotificationType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * ApplicationStateNotification represents information associated with a change in application
 * state. Use this to decide how to handle the change.
 *
 * ApplicationStateNotification is posted when an application starts up or moves between the
 * types of state described in ApplicationState: not running, a period of background execution,
 * present but not currently in use (inactive), and in focused use (active).
 */
public class ApplicationStateNotification
    extends Notification<ApplicationStateObserver> {
    /**
     * One TYPE is shared by all instances and identifies which observers receive this
     * notification.
     */
    @Nonnull public final static NotificationType<ApplicationStateObserver> TYPE =
        new NotificationType<>();
    @Nonnull private final Application application;
    @Nonnull private final ApplicationState oldState;
    @Nonnull private final ApplicationState state;
    @Nullable private final ApplicationLaunchOptions launchOptions;

    public ApplicationStateNotification(@Nonnull Application application,
                                        @Nonnull ApplicationState oldApplicationState,
                                        @Nonnull ApplicationState applicationState,
                                        @Nullable ApplicationLaunchOptions launchOptions) {
        this.application = application;
        oldState = oldApplicationState;
        state = applicationState;
        this.launchOptions = launchOptions;

        // Transitions outside the table in transitionCode are rejected here. For example,
        // NOT_RUNNING to ACTIVE throws, because launch must pass through INACTIVE first.
        if (transitionCode() < 0) {
            throw new IllegalStateException();
        }
    }

    @Override
    @Nonnull public NotificationType<ApplicationStateObserver> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(@Nonnull ApplicationStateObserver observer) {
        switch(transitionCode()) {
        // The constructor guarantees a code from 0 to 5, so every instance reaches exactly one
        // observer callback.
        case 0: observer.applicationDidFinishLaunching(this); break;
        case 1: observer.applicationDidBecomeActive(this); break;
        case 2: observer.applicationWillResignActive(this); break;
        case 3: observer.applicationDidEnterBackground(this); break;
        case 4: observer.applicationWillEnterForeground(this); break;
        case 5: observer.applicationWillTerminate(this); break;
        }
    }

    /**
     * Allowed transitions are: NOT_RUNNING to INACTIVE 0, INACTIVE to ACTIVE 1, ACTIVE to INACTIVE
     * 2, INACTIVE to BACKGROUND 3, BACKGROUND to INACTIVE 4, BACKGROUND to NOT_RUNNING 5. Every
     * other pair, including an unchanged state, gives -1. Keep this table and dispatch in step.
     */
    private int transitionCode() {
        switch(oldState) {
        case NOT_RUNNING:
            switch(state) {
            case INACTIVE: return 0;
            }
            break;

        case BACKGROUND:
            switch(state) {
            case NOT_RUNNING: return 5;
            case INACTIVE: return 4;
            }
            break;

        case INACTIVE:
            switch(state) {
            case BACKGROUND: return 3;
            case ACTIVE: return 1;
            }
            break;

        case ACTIVE:
            switch(state) {
            case INACTIVE: return 2;
            }
            break;
        }

        return -1;
    }

    /** Get the underlying application associated with this notification. */
    @Nonnull public Application getApplication() {
        return application;
    }

    /** Get the state of the application prior to the state change notification. */
    @Nonnull public ApplicationState getOldApplicationState() {
        return oldState;
    }

    /** Get the state the application is transitioning to. */
    @Nonnull public ApplicationState getApplicationState() {
        return state;
    }

    /** Get the application launch options associated with this state change notification. */
    @Nullable public ApplicationLaunchOptions getLaunchOptions() {
        return launchOptions;
    }
}
