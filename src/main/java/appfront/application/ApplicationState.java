package appfront.application;

import javax.annotation.Nonnull;

/**
 * ApplicationState constants may be used to indicate the state an application is currently in.
 */
public enum ApplicationState {
    /** Indicates the application is not currently running. */
    @Nonnull NOT_RUNNING(false),

    /** Indicates the application is running in the background. */
    @Nonnull BACKGROUND(false),

    /** Indicates the application is running in the foreground. */
    @Nonnull INACTIVE(true),

    /** Indicates the application is running in the foreground and receiving events. */
    @Nonnull ACTIVE(true);

    /**
     * visible is true only for the foreground states INACTIVE and ACTIVE. NOT_RUNNING and
     * BACKGROUND are not visible.
     */
    ApplicationState(boolean visible) {
        this.visible = visible;
    }

    /** Get whether the state is visible. */
    public boolean isVisible() {
        return visible;
    }

    private final boolean visible;
}
