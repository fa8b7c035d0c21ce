/*
 * Holds the application object shared per executor: it routes each input event through the
 * delegate, the key equivalents of the focused and main windows, the event's own window and then
 * the platform, and it passes most system services to an optional ApplicationPlatform. Key events
 * that arrive while interaction is ignored are copied into a queue. That queue is drained at the
 * start of any sendEvent call made outside an ignore period, and also by a flush scheduled when
 * the ignore depth drops back to zero. attachWindow must run before setDelegate; without a
 * platform, most service methods throw UnsupportedOperationException.
 */
package appfront.application;

import appfront.event.Event;
import appfront.event.EventType;
import appfront.event.KeyCode;
import appfront.event.KeyEvent;
import appfront.event.KeyEventBuilder;
import appfront.executor.ExecutorLocal;
import appfront.executor.Priority;
import appfront.ui.Responder;
import appfront.ui.StatusBarStyle;
import appfront.ui.Window;

import com.lanrotro.appfront.ApplicationPlatform;
import com.lanrotro.appfront.LifecycleSource;
import com.lanrotro.appfront.Platform2;
import com.lanrotro.appfront.Preconditions;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Application extends Responder {
    /**
     * One instance per executor; getSharedApplication reads it.
     */
    @Nonnull static ExecutorLocal<Application> current = new ExecutorLocal<>();
    @Nullable private ApplicationDelegate delegate;
    @Nullable private Window window;
    @Nullable private Window focusedWindow;
    /**
     * Nesting counter for begin/end ignore calls; interaction is ignored while it is above zero.
     */
    private int ignoreDepth;
    @Nullable private ApplicationPlatform platform;
    @Nullable private LifecycleSource lifecycle;

    /**
     * Holds copies of key events deferred while interaction is ignored, in arrival order.
     */
    @Nonnull List<Event> pendingEvents = new ArrayList<>();
    @Nonnull private Runnable eventFlusher = new Runnable() {
        @Override
        public void run() {
            if (!pendingEvents.isEmpty()) {
                // The list is copied and cleared before dispatch because sendEvent calls this
                // runnable again at its start; iterating the live list would reprocess the same
                // events and risk a ConcurrentModificationException.
                ArrayList<Event> tmp = new ArrayList<>(pendingEvents);
                pendingEvents.clear();
                for (Event event : tmp) {
                    sendEvent(Preconditions.checkNotNull(event));
                    // Each queued event is a copy built in sendEvent, so it is recycled here once
                    // it has been dispatched.
                    event.recycle();
                }
            }
        }
    };

    protected Application() {
    }

    /**
     * Makes the window first responder and focused; setDelegate reads getWindow, so this must come
     * first.
     */
    void attachWindow(@Nonnull Window window) {
        this.window = window;
        window.becomeFirstResponder();
        focusedWindow = window;
    }

    /**
     * A platform-supplied adapter wins; otherwise the Responder lookup is used.
     */
    @Override @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getAdapter(@Nonnull Class<T> type) {
        if (platform != null) {
            Object adapter = platform.adapt(this, type);
            if (adapter != null) {
                return (T) adapter;
            }
        }
        return super.getAdapter(type);
    }

    @Nonnull public ApplicationState getApplicationState() {
        // Reports NOT_RUNNING until a lifecycle source is set.
        return (lifecycle != null? lifecycle.getState(): ApplicationState.NOT_RUNNING);
    }

    @Nonnull public Window getWindow() {
        return Preconditions.checkNotNull(window);
    }

    @Nonnull public StatusBarStyle getStatusBarStyle() {
        // Falls back to DARK_CONTENT without a platform, and the setter below does nothing in that
        // case.
        return (platform != null? platform.getStatusBarStyle(): StatusBarStyle.DARK_CONTENT);
    }

    public void setStatusBarStyle(@Nonnull StatusBarStyle style) {
        if (platform != null) {platform.setStatusBarStyle(style, false);}
    }

    @Nonnull public ApplicationDelegate getDelegate() {
        return Preconditions.checkNotNull(delegate);
    }

    public void setDelegate(@Nonnull ApplicationDelegate delegate) {
        this.delegate = delegate;
        // Throws if no window has been attached yet.
        delegate.setWindow(getWindow());
    }

    public void sendEvent(@Nonnull Event event) {
        // Drains deferred key events first so they are delivered before this one.
        if (!isIgnoringInteractionEvents()) {
            eventFlusher.run();
        }
        switch (event.getType()) {
        case POINTER_START:
        case POINTER_MOVE:
        case POINTER_END:
            // While ignoring, pointer events are dropped; otherwise they fall through to the
            // break. POINTER_CANCEL always passes.
            if (isIgnoringInteractionEvents()) return;
        case POINTER_CANCEL:
            break;
        case KEY_DOWN:
        case KEY_PRESS:
        case KEY_UP:
            if (isIgnoringInteractionEvents()) {
                // Queues a copy built from the event rather than the event itself, then stops
                // dispatch.
                pendingEvents.add(new KeyEventBuilder((KeyEvent) event).build());
                return;
            }
            break;
        case UNKNOWN:
            break;
        default:
            // With assertions off, unlisted types are handled like UNKNOWN.
            assert false;
        }
        if (delegate != null) {
            delegate.applicationWillSendEvent(this, event);
        }
        // A KEY_DOWN goes first to the focused window, then to the main window if it is a
        // different one; if either consumes it, dispatch ends before the delegate's did-send and
        // the platform run.
        if (event.getType() == EventType.KEY_DOWN
            && ((focusedWindow != null && focusedWindow.performKeyEquivalent((KeyEvent) event))
                || (focusedWindow != window && window != null && window.performKeyEquivalent((KeyEvent) event)))) {
            return;
        }
		event.getWindow().sendEvent(event);
		if (delegate != null) {
			delegate.applicationDidSendEvent(this, event);
		}
        // The platform sees the event after the delegate and may prevent the default remapping
        // below.
        if (platform != null) {platform.handleEvent(this, event);}
        if (!event.isDefaultPrevented()) {
            if (event instanceof KeyEvent) {
                KeyCode targetCode = null;
				// If nothing prevents the default, BUTTON_A is resent as ENTER and BUTTON_B as
				// BROWSER_BACK, through the full path including the ignore check. The new codes have
				// no mapping here, so the resend cannot repeat.
				switch (((KeyEvent) event).getCode()) {
				case BUTTON_A:
					targetCode = KeyCode.ENTER;
					break;
				case BUTTON_B:
					targetCode = KeyCode.BROWSER_BACK;
					break;
				}
                if (targetCode != null) {
                    sendEvent(new KeyEventBuilder((KeyEvent) event)
                        .code(targetCode)
                        .build());
                }
			}
        }
    }

    public void beginIgnoringInteractionEvents() {
        ignoreDepth++;
    }

    public void endIgnoringInteractionEvents() {
        assert ignoreDepth > 0;
        // Clamps at zero, so an unmatched end call cannot drive the depth negative when assertions
        // are off.
        ignoreDepth = Math.max(0, ignoreDepth - 1);
        if (!isIgnoringInteractionEvents()) {
            // The flush is scheduled at INPUT priority rather than run inline; for example, at
            // depth 2 the first end leaves 1 with no flush, and the second schedules one.
            getExecutor().execute(eventFlusher, Priority.INPUT);
        }
    }

    public boolean isIgnoringInteractionEvents() {
        return ignoreDepth > 0;
    }

    public boolean openURI(@Nonnull URI uri) {
        // Returns false when there is no platform.
        return platform != null && platform.openUri(uri);
    }

    @Nonnull public Preferences getUserPreferencesRoot() {
        // This and the service methods that follow require a platform.
        if (platform == null) throw new UnsupportedOperationException();
        return platform.getUserPreferencesRoot();
    }

	@Nonnull public URI getApplicationDataDirectory() {
        if (platform == null) throw new UnsupportedOperationException();
        return platform.getApplicationDataDirectory();
	}

	@Nonnull public URI getApplicationDocumentDirectory() {
        if (platform == null) throw new UnsupportedOperationException();
        return platform.getApplicationDocumentDirectory();
	}

	@Nonnull public URI getApplicationCacheDirectory() {
        if (platform == null) throw new UnsupportedOperationException();
        return platform.getApplicationCacheDirectory();
	}

    @Nonnull public BackgroundTaskRegistration beginBackgroundTask(@Nonnull String taskName,
                                                                   @Nonnull Runnable expirationHandler) {
        if (platform == null) throw new UnsupportedOperationException();
        // Keeps the platform's task id together with the platform, so the registration can end the
        // task later.
        return new BackgroundTaskRegistration(platform.beginBackgroundTask(taskName, expirationHandler),
                                              platform);
    }

    public double getBackgroundTimeRemaining() {
        if (platform == null) throw new UnsupportedOperationException();
        return platform.getBackgroundTimeRemaining();
    }

    public void setIdleTimerDisabled(boolean idleTimerDisabled) {
        if (platform == null) throw new UnsupportedOperationException();
        platform.setIdleTimerDisabled(idleTimerDisabled);
    }

    public boolean isIdleTimerDisabled() {
        if (platform == null) throw new UnsupportedOperationException();
        return platform.isIdleTimerDisabled();
    }

    void setPlatform(@Nonnull ApplicationPlatform platform) {
        this.platform = platform;
    }

    void setLifecycle(@Nonnull LifecycleSource lifecycle) {
        this.lifecycle = lifecycle;
    }

    public void debugAbort() {
        // Runs the registered abort callback, or prints a message to stderr if none is set.
        Runnable abort = Platform2.getCallback();
        if (abort == null) {
            System.err.println("!! DEBUG ABORT Failed !!");
        } else {
            abort.run();
        }
    }

    @Nonnull public static Application getSharedApplication() {
        Application result = current.get();
        // This is checked only by the assertion; with assertions off, null can come back if no
        // application is set for this executor.
        assert result != null;
        return result;
    }
}
