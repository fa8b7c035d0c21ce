package com.lanrotro.appfront;

import appfront.application.Application;
import appfront.event.Event;
import appfront.ui.StatusBarStyle;

import java.net.URI;
import java.util.prefs.Preferences;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The host's services behind {@link Application}: URIs, preferences, directories, background
 * tasks, events, the status bar and the idle timer.
 */
public abstract class ApplicationPlatform {
    /**
     * Returns an adapter the host provides for the application, or null for none.
     */
    @Nullable public abstract <T> T adapt(@Nonnull Application application, @Nonnull Class<T> type);

    /**
     * Hands the URI to the system; false if nothing could open it.
     */
    public abstract boolean openUri(@Nonnull URI uri);

    @Nonnull public abstract Preferences getUserPreferencesRoot();

    @Nonnull public abstract URI getApplicationDataDirectory();

    @Nonnull public abstract URI getApplicationDocumentDirectory();

    @Nonnull public abstract URI getApplicationCacheDirectory();

    /**
     * Returns the id that {@link #endBackgroundTask(int)} takes.
     */
    public abstract int beginBackgroundTask(@Nonnull String taskName, @Nonnull Runnable expirationHandler);

    public abstract void endBackgroundTask(int taskId);

    /**
     * Seconds the application may still run in the background.
     */
    public abstract double getBackgroundTimeRemaining();

    /**
     * Called after the event was dispatched, for the host's default handling.
     */
    public abstract void handleEvent(@Nonnull Application application, @Nonnull Event event);

    @Nonnull public abstract StatusBarStyle getStatusBarStyle();

    public abstract void setStatusBarStyle(@Nonnull StatusBarStyle style, boolean animated);

    public abstract boolean isIdleTimerDisabled();

    public abstract void setIdleTimerDisabled(boolean idleTimerDisabled);
}
