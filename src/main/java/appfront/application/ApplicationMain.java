/*
 * Runs an application runtime inside an Android NativeActivity, bridging Android lifecycle
 * callbacks to a LifecycleSource. onCreate hands a freshly allocated native context to
 * NativeActivity, registers platform services, builds the rendering stack and creates the runtime.
 * startRuntime instead runs a launch synchronously on a supplied Context and tears it down before
 * returning. Resume, window focus and surface readiness are tracked as flags; only when all three
 * hold does the runtime become active, while pause, stop and surface loss drive resignActive and
 * enterBackground. Teardown is split into shutdownRuntime, which stops services and the executor,
 * and releaseNativeResources, which frees the native context and clears fields.
 */
package appfront.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NativeActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import appfront.event.Event;
import appfront.event.EventType;
import appfront.event.KeyCode;
import appfront.event.KeyEvent;
import appfront.event.NotificationCenter;
import appfront.executor.Executor;
import appfront.executor.ExecutorInternal;
import appfront.executor.Future;
import appfront.executor.Priority;
import appfront.io.ResourceRequest;
import appfront.location.LocationNotificationOptions;
import appfront.math.Rect;
import appfront.runtime.Disposable;
import appfront.runtime.IAdaptable;
import appfront.ui.KeyboardFrameNotification;
import appfront.ui.KeyboardFrameNotificationName;
import appfront.ui.StatusBarStyle;
import appfront.ui.Window;
import appfront.util.Dictionary;

import com.lanrotro.appfront.ActivityLauncher;
import com.lanrotro.appfront.AndroidDeviceInfo;
import com.lanrotro.appfront.AndroidLocationService;
import com.lanrotro.appfront.AnimationContext;
import com.lanrotro.appfront.AppSession;
import com.lanrotro.appfront.ApplicationPlatform;
import com.lanrotro.appfront.DeviceRegistry;
import com.lanrotro.appfront.DisposableRegistry;
import com.lanrotro.appfront.ExecutorPropertyContext;
import com.lanrotro.appfront.FilePreferences;
import com.lanrotro.appfront.HandlerExecutorLoop;
import com.lanrotro.appfront.LifecycleSource;
import com.lanrotro.appfront.LocationServiceRegistry;
import com.lanrotro.appfront.NetworkServices;
import com.lanrotro.appfront.NetworkStatusProvider;
import com.lanrotro.appfront.Platform;
import com.lanrotro.appfront.Platform2;
import com.lanrotro.appfront.Preconditions;
import com.lanrotro.appfront.ResourceSource;
import com.lanrotro.appfront.ServiceHolder;
import com.lanrotro.appfront.graphics.EglSurfaceContext;
import com.lanrotro.appfront.graphics.FontProviderHolder;
import com.lanrotro.appfront.graphics.TextRenderer;
import com.lanrotro.appfront.graphics.TextureManager;
import com.lanrotro.appfront.layer.AndroidRenderContext;
import com.lanrotro.appfront.layer.HostedLayer;
import com.lanrotro.appfront.layer.LayerNode;
import com.lanrotro.appfront.layer.PlatformLayerFactory;
import com.lanrotro.appfront.layer.ScreenLayer;
import com.lanrotro.appfront.layer.WindowFactory;
import com.lanrotro.appfront.layer.displaylist.DisplayListLayer;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Native activity implementation for {@link Application}s.
 */
public abstract class ApplicationMain extends NativeActivity implements IAdaptable {
    private static final String TAG = "ApplicationMain";

    static {
        // Runs once per class load, before any instance exists; a load failure is only printed, so
        // class initialization still succeeds.
        try {
            System.loadLibrary("main");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Always throws UnsupportedOperationException, whatever the arguments.
     */
    public void applicationMain(String[] arguments) {
        throw new UnsupportedOperationException();
    }

    public ApplicationMain() {
        // The abort handler (Application.debugAbort) kills this process at once.
        Platform2.setCallback(new Runnable() {
            @Override
            public void run() {
                // Killing the own pid ends the process without onPause, onStop or onDestroy, so
                // neither preferences flush in those methods runs.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    /**
     * Only Context is supported; it returns baseContext, which is null before
     * initializeApplication and again after shutdownRuntime.
     */
    @Override
    public <T> T getAdapter(Class<T> type) {
        if (type == Context.class) {
            return type.cast(baseContext);
        }
        return null;
    }

    @Nonnull
    @Override
    public <T> T getAdapterOrThrow(@Nonnull Class<T> type) {
        return Preconditions.adaptTo(this, type);
    }

    /**
     * Overridable factory; the result must not be null, since initializeApplication passes it
     * through checkNotNull.
     */
    protected Application createApplication() {
        return new Application();
    }

    /**
     * Called once each time a runtime is built, in onCreate or startRuntime; returning null fails
     * with the given message.
     */
    protected abstract ApplicationDelegate createApplicationDelegate();

    /**
     * Only the instance registered in current may apply options; the AnimationContext commit then
     * flushes whatever the launch changed.
     */
    void applyLaunchOptions(@Nonnull Context baseContext, @Nonnull ApplicationLaunchOptions launchOptions) {
        if (current != this) {
            throw new IllegalStateException();
        }
        runtime.launch(launchOptions);
        AnimationContext.current().commit();
    }

    /**
     * Same rule as applyLaunchOptions, but the runtime is launched for a location event.
     */
    void applyLocationOptions(@Nonnull Context baseContext, @Nonnull LocationNotificationOptions locationOptions) {
        if (current != this) {
            throw new IllegalStateException();
        }
        runtime.launchForLocation(locationOptions);
        AnimationContext.current().commit();
    }

    /**
     * Runs a whole launch synchronously on a supplied Context without any window: launch, commit,
     * shutdown and release all happen inside this call. It requires that no instance is registered
     * in current, and it never registers itself, so current must still be null at the end.
     */
    void startRuntime(@Nonnull Context baseContext, @Nonnull ApplicationLaunchOptions launchOptions, @Nullable LocationNotificationOptions locationOptions, @Nonnull ComponentName component) {
        if (current != null) {
            throw new IllegalStateException();
        }
        // Binds this object to the given Context, so Context calls made on it work even though the
        // system has not created the activity.
        attachBaseContext(baseContext);

        Application application = initializeApplication(baseContext, launchOptions, component);

        ApplicationDelegate delegate = Preconditions.checkNotNull(createApplicationDelegate(), "createApplicationDelegate() returned null");

        this.runtime = new LifecycleSource(application, delegate);
        application.setDelegate(delegate);

        // Location options, when given, replace the plain launch; only one of the two launch calls
        // is made.
        if (locationOptions == null) {
            runtime.launch(launchOptions);
        } else {
            runtime.launchForLocation(locationOptions);
        }

        AnimationContext.current().commit();
        // initializeRendering never runs on this path, so nativeContext is still 0 and
        // releaseNativeResources only clears fields and the launcher.
        shutdownRuntime();
        releaseNativeResources();

        // Checks that nothing registered an instance in current while the launch ran.
        if (current != null) {
            throw new IllegalStateException();
        }
    }

    /**
     * Sets up process-wide services in a fixed order: the launcher as Platform instance, an
     * executor driven by a Handler on the calling thread, location, device, network and asset
     * sources, activity metadata, preferences, and finally the Application with its
     * ApplicationPlatform.
     */
    @Nonnull
    private Application initializeApplication(@Nonnull Context context, @Nonnull ApplicationLaunchOptions initialLaunchOptions, @Nonnull ComponentName component) {
        this.baseContext = context;

        this.activityResultDispatcher = new ActivityLauncher(context);
        Platform.setInstance(activityResultDispatcher);

        this.executor = new ExecutorInternal(true);
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one.
        this.executorSignal = new HandlerExecutorLoop(new Handler(), executor, "main");
        this.executor.setSignal(executorSignal);

        // Called only to obtain the default center early; its result is discarded.
        NotificationCenter.defaultCenter();

        if (context.getApplicationContext() == null) {
            System.err.println("**********************************************************");
        }

        // The location service is installed at most once per process, so a later runtime keeps the
        // first one.
        if (!LocationServiceRegistry.isInstalled()) {
            LocationServiceRegistry.install(new AndroidLocationService(context.getApplicationContext()));
        }

        // Unlike the location service, device info and network status are replaced on every
        // initialization.
        DeviceRegistry.setInstance(new AndroidDeviceInfo(context.getApplicationContext()));
        NetworkServices.setProvider(new NetworkStatusProvider(context.getApplicationContext()));

        final AssetManager assets = context.getApplicationContext().getAssets();
        AppSession.setResourceSource(new ResourceSource() {
            @Override
            public String getRoot() {
                return "/android_asset/";
            }

            @Override
            public InputStream openStream(String fileName) throws IOException {
                InputStream stream = assets.open(fileName);
                if (stream == null) {
                    throw new FileNotFoundException();
                } else {
                    return stream;
                }
            }

            @Override
            public long getLength(String fileName) throws IOException {
                // AssetManager.openFd works only for assets stored uncompressed in the package, so
                // lengths of compressed assets fail with an IOException.
                AssetFileDescriptor fd = assets.openFd(fileName);
                try {
                    return fd.getLength();
                } finally {
                    fd.close();
                }
            }

            @Override
            public InputStream openRaw(String uri) throws IOException {
                // Resolves content, file and android.resource URI strings through the
                // ContentResolver instead of the asset manager.
                InputStream stream = context.getContentResolver().openInputStream(Uri.parse(uri));
                if (stream == null) {
                    throw new FileNotFoundException();
                } else {
                    return stream;
                }
            }

            @Override
            public long getRawLength(String uri) throws IOException {
                AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(Uri.parse(uri), "r");
                try {
                    long length = fd.getLength();
                    // AssetFileDescriptor reports -1 (UNKNOWN_LENGTH) when the provider cannot
                    // tell the size; that case is turned into an IOException.
                    if (length == -1) {
                        throw new IOException();
                    }
                    return length;
                } finally {
                    fd.close();
                }
            }
        });

        // Reset before reading metadata so that a missing key means scaling stays enabled.
        this.scalingDisabled = false;

        try {
            ActivityInfo info = context.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                String resourceBase = info.metaData.getString("appfront.resource.base");
                if (resourceBase != null) {
                    // An invalid URI string here makes URI.create throw IllegalArgumentException
                    // out of initialization.
                    ResourceRequest.setBaseUri(URI.create(resourceBase));
                }

                scalingDisabled = info.metaData.getBoolean("appfront.scaling.disable", false);
                launchImagePath = info.metaData.getString("appfront.launch.image");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The component belongs to this package, so a missing entry is treated as a broken
            // state rather than a recoverable error.
            throw new IllegalStateException(e);
        }

        this.userPreferences = new FilePreferences(context.getFileStreamPath(".appfront.userPrefs").getAbsolutePath(), true);
        this.application = Preconditions.checkNotNull(createApplication(), "createApplication() returned null");
        // Publishes the new application through Application.current before the platform is
        // attached.
        Application.current.set(application);

        application.setPlatform(new ApplicationPlatform() {
            @Override
            public boolean openUri(URI uri) {
                try {
                    // FLAG_ACTIVITY_NEW_TASK is required by Android when an activity is started
                    // from a Context that is not an Activity, as on the startRuntime path.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                    return true;
                } catch (Throwable t) {
                    Logger.getLogger("Application").log(Level.INFO, "openURI failed: " + uri, t);
                    return false;
                }
            }

            @Override
            public Preferences getUserPreferencesRoot() {
                return Preconditions.checkNotNull(userPreferences);
            }

            @Override
            public URI getApplicationDataDirectory() {
                // getDir creates the directory if absent; mode 0 is MODE_PRIVATE.
                File file = context.getDir("AppData", 0);
                return Preconditions.checkNotNull(file.toURI());
            }

            @Override
            public URI getApplicationDocumentDirectory() {
                File file = context.getDir("Documents", 0);
                return Preconditions.checkNotNull(file.toURI());
            }

            @Override
            public URI getApplicationCacheDirectory() {
                File file = context.getCacheDir();
                return Preconditions.checkNotNull(file.toURI());
            }

            @Override
            public int beginBackgroundTask(String key, Runnable runnable) {
                // Ids come from a pre-increment, so the first id is 1; each open id keeps
                // releaseResourcesIfIdle from pausing the executor.
                int requestID;
                synchronized (pendingRequests) {
                    requestID = ++nextRequestId;
                    pendingRequests.put(requestID, key);
                }
                return requestID;
            }

            @Override
            public void endBackgroundTask(int requestID) {
                synchronized (pendingRequests) {
                    // Removing an unknown id is a no-op; the idle check is then retried on the UI
                    // executor, and if none exists no retry happens here.
                    pendingRequests.remove(requestID);
                }
                Executor uiExecutor = Executor.uiExecutor();
                if (uiExecutor != null) {
                    uiExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            releaseResourcesIfIdle();
                        }
                    });
                }
            }

            @Override
            public double getBackgroundTimeRemaining() {
                // Reports unlimited time by returning Double.MAX_VALUE.
                return Double.MAX_VALUE;
            }

            @Override
            public <T> T adapt(Application object, Class<T> type) {
                if (type == Context.class) {
                    return type.cast(context);
                } else {
                    return null;
                }
            }

            @Override
            public void handleEvent(Application application, Event event) {
                // Finishes the activity on release of BROWSER_BACK unless interaction is ignored
                // or a handler called preventDefault.
                if (!application.isIgnoringInteractionEvents() && !event.isDefaultPrevented() &&
                        event.getType() == EventType.KEY_UP && ((KeyEvent)event).getCode() == KeyCode.BROWSER_BACK) {
                    finish();
                }

                if (!event.isDefaultPrevented() && event instanceof KeyEvent) {
                    KeyCode keyCode = ((KeyEvent)event).getCode();
                    switch (keyCode) {
                        case VOLUME_UP:
                        case VOLUME_DOWN: {
                            AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
                            switch (event.getType()) {
                                case KEY_DOWN: {
                                    // KEY_DOWN steps the volume and shows the system volume UI;
                                    // KEY_UP then uses ADJUST_SAME only to play the feedback sound
                                    // once the key is released.
                                    audioManager.adjustSuggestedStreamVolume(keyCode == KeyCode.VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, volumeControlStream, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_VIBRATE);
                                    break;
                                }
                                case KEY_UP: {
                                    audioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_SAME, volumeControlStream, AudioManager.FLAG_PLAY_SOUND);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public StatusBarStyle getStatusBarStyle() {
                // Fixed at DARK_CONTENT; setStatusBarStyle below leaves it unchanged.
                return StatusBarStyle.DARK_CONTENT;
            }

            @Override
            public void setStatusBarStyle(StatusBarStyle style, boolean animated) {
            }

            @Override
            public boolean isIdleTimerDisabled() {
                // The idle timer maps onto FLAG_KEEP_SCREEN_ON of this activity's window, whatever
                // context was passed in.
                return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
            }

            @Override
            public void setIdleTimerDisabled(boolean keepAwake) {
                if (keepAwake) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });

        this.launchOptions = initialLaunchOptions;
        // Cleared so the first becomeActive is not reported as a URI launch or a call from another
        // activity.
        this.callingActivity = null;
        this.pendingUriLaunch = false;

        return application;
    }

    /**
     * Must run after initializeApplication, because it reads scalingDisabled and attaches the root
     * window to application. The root window's layer node is installed into the render context,
     * and the cast fails if it is not a DisplayListLayer.
     */
    private void initializeRendering(long nativeContext) {
        this.graphicsSystem = new TextureManager();
        this.graphicsContext = new PlatformLayerFactory();
        this.displayHandler = new ScreenLayer(graphicsContext, computeViewport(), getWindowManager().getDefaultDisplay(), getWindow(), this, scalingDisabled);

        FontProviderHolder.setProvider(new TextRenderer(graphicsSystem, this, displayHandler.getDensity()));

        renderContext = new AndroidRenderContext(graphicsContext, nativeContext);
        graphicsSystem.start(renderContext, new EglSurfaceContext(renderContext.getEGLContext2()), !PlatformLayerFactory.isTcc892, false, false);

        rootWindow = WindowFactory.createWindow(graphicsContext, renderContext.getScreen());
        renderContext.setLayer((DisplayListLayer) rootWindow.getAdapterOrThrow(LayerNode.class));
        application.attachWindow(Preconditions.checkNotNull(rootWindow));
    }

    /**
     * Before the first layout the decor view has width 0, so the display size is used; afterwards
     * each axis takes the larger of display and decor size. For example a display reporting
     * 1080x1920 with a 1080x2040 decor gives a 1080x2040 viewport.
     */
    final Rect computeViewport() {
        Display defaultDisplay = this.getWindowManager().getDefaultDisplay();

        int actualWidth = defaultDisplay.getWidth();
        int actualHeight = defaultDisplay.getHeight();

        int viewportWidth;
        int viewportHeight;

        if (this.getWindow().getDecorView().getWidth() == 0) {
            if (PlatformLayerFactory.isTcc892 && actualWidth == 1280 && actualHeight == 672) {
                // a reported 1280x672 display is treated as 720 lines high
                viewportWidth = actualWidth;
                viewportHeight = 720;
            } else {
                viewportWidth = actualWidth;
                viewportHeight = actualHeight;
            }
        } else {
            viewportWidth = Math.max(actualWidth, this.getWindow().getDecorView().getWidth());
            viewportHeight = Math.max(actualHeight, this.getWindow().getDecorView().getHeight());
        }
        return Rect.create(0.0f, 0.0f, (float)viewportWidth, (float)viewportHeight);
    }

    /**
     * The single registered instance, set by setCurrent in onCreate and cleared by
     * releaseNativeResources of that same instance.
     */
    static ApplicationMain current;

    /**
     * True only while super.onCreate runs, which switches getPackageManager into its special path.
     */
    private boolean inSuperOnCreate;
    /**
     * Pointer from AndroidRenderContext.alloc; 0 means nothing is allocated, and it is freed at
     * most once.
     */
    private long nativeContext;

    private LifecycleSource runtime;
    private Context baseContext;
    private boolean scalingDisabled;
    private String launchImagePath;
    private ExecutorInternal executor;
    private HandlerExecutorLoop executorSignal;
    private ActivityLauncher activityResultDispatcher;

    private Application application;
    private AndroidRenderContext renderContext;
    private PlatformLayerFactory graphicsContext;
    private TextureManager graphicsSystem;

    /**
     * The delayed idle release scheduled in onStop, cancelled again by onRestart.
     */
    private Future<?> backgroundTask;

    Window rootWindow;
    ScreenLayer displayHandler;
    Preferences userPreferences;
    @Nonnull
    private ApplicationLaunchOptions launchOptions = new ApplicationLaunchOptions();
    /**
     * resumed, windowFocused and surfaceReady must all be true for dispatchLaunchWhenReady to
     * activate the runtime.
     */
    private boolean resumed;
    private boolean windowFocused;
    /**
     * Integer.MIN_VALUE is AudioManager.USE_DEFAULT_STREAM_TYPE, so by default the system picks
     * the stream the volume keys adjust.
     */
    int volumeControlStream = Integer.MIN_VALUE;
    private boolean surfaceReady;
    /**
     * Set by onNewIntent when the intent has a URI, and cleared by becomeActive, onPause or
     * onStop.
     */
    private boolean pendingUriLaunch;
    private String callingActivity;
    @Nonnull
    @SuppressLint("UseSparseArrays")
    Map<Integer, String> pendingRequests = new HashMap<Integer, String>();
    int nextRequestId;

    /**
     * When a new instance is created while another is registered, the old runtime is shut down and
     * finished first. The old instance's later releaseNativeResources then sees current pointing
     * at the new one and leaves Platform's instance alone.
     */
    private static synchronized void setCurrent(ApplicationMain current) {
        if (ApplicationMain.current != null) {
            Log.d(TAG, "force destroy #" + Integer.toHexString(System.identityHashCode(ApplicationMain.current)) + " by #" + Integer.toHexString(System.identityHashCode(current)));
            ApplicationMain.current.shutdownRuntime();
            ApplicationMain.current.finish();
            ApplicationMain.current = null;
        }
        ApplicationMain.current = current;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        Log.d(TAG, "onCreate #" + Integer.toHexString(System.identityHashCode(this)));
        setCurrent(this);
        inSuperOnCreate = true;
        try {
            // NativeActivity passes the bytes stored under "android:native_state" to native code
            // as saved state, so the 8-byte pointer, in native byte order, reaches the native side
            // this way; any real saved state under that key is overwritten.
            nativeContext = AndroidRenderContext.alloc();
            ByteBuffer nativeContextBuffer = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder());
            // The absolute putLong leaves the buffer position at 0, so the following get copies
            // exactly bytes 0 to 7.
            nativeContextBuffer.putLong(0, nativeContext);
            byte[] nativeState = new byte[8];
            nativeContextBuffer.get(nativeState);

            if (bundle == null) {
                bundle = new Bundle();
            }

            bundle.putByteArray("android:native_state", nativeState);
            super.onCreate(bundle);
        } finally {
            // Cleared in finally so getPackageManager returns to normal even if super.onCreate
            // throws.
            inSuperOnCreate = false;
        }

        ApplicationLaunchOptions launchOptions = optionsFromIntent(getIntent());

        Application application = initializeApplication(this, launchOptions, Preconditions.checkNotNull(getIntent().getComponent()));
        initializeRendering(nativeContext);

        ApplicationDelegate delegate = Preconditions.checkNotNull(createApplicationDelegate(), "createApplicationDelegate() returned null");
        this.runtime = new LifecycleSource(application, delegate);

        application.setLifecycle(Preconditions.checkNotNull(this.runtime));
        application.setDelegate(delegate);
        AnimationContext.current().commit();

        // With a launch image configured, finishLaunching is left to the first becomeActive, and
        // onRestart skips enterForeground until surfaceCreated has consumed the image path.
        if (launchImagePath == null) {
            runtime.finishLaunching(launchOptions);
        }

        // Each layout pass posts updateLayout to the current executor instead of doing the work
        // inside the layout callback.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Nonnull
            private Rect lastKeyboardFrame = Rect.ZERO;

            @Override
            public void onGlobalLayout() {
                Executor.currentExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        updateLayout();
                    }
                }, Priority.NORMAL);
            }

            void updateLayout() {
                // Skipped until initializeRendering has created the root window.
                if (rootWindow != null) {
                    Rect viewport = computeViewport();
                    displayHandler.setViewport(viewport);

                    android.graphics.Rect visibleDisplayFrame = new android.graphics.Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleDisplayFrame);
                    float scale = rootWindow.getScreen().getScale();
                    // Pixel values are divided by the screen scale to get points: with scale 2,
                    // frame origin (0,50) and a 1080x1920 decor, the display frame is
                    // (0,25,540,935).
                    displayHandler.setDisplayFrame(Rect.create(visibleDisplayFrame.left / scale, visibleDisplayFrame.top / scale, (getWindow().getDecorView().getWidth() - visibleDisplayFrame.left) / scale, (getWindow().getDecorView().getHeight() - visibleDisplayFrame.top) / scale));

                    notifyKeyboardFrameChange(viewport, visibleDisplayFrame, scale);

                    LayerNode layerNode = rootWindow.getAdapter(LayerNode.class);
                    if (layerNode instanceof HostedLayer) {
                        ((HostedLayer)layerNode).setBounds(0, 0, getWindow().getDecorView().getWidth(), getWindow().getDecorView().getHeight(), 0);
                    }

                    AnimationContext.current().commit();
                }
            }

            private void notifyKeyboardFrameChange(Rect viewport, android.graphics.Rect visibleDisplayFrame, float scale) {
                // The keyboard is taken as the strip below the visible frame: decor height 1920,
                // visible bottom 1100 and scale 2 give a frame at y 550 with height 410.
                Rect keyboardFrame = Rect.create(0, visibleDisplayFrame.bottom / scale, getWindow().getDecorView().getWidth() / scale, (getWindow().getDecorView().getHeight() - visibleDisplayFrame.bottom) / scale);
                // Heights under 100 points count as hidden, and lastKeyboardFrame starts as
                // Rect.ZERO, so the first tall frame is a show. On show, the start frame is the
                // same size placed at the viewport bottom; on hide, that off-screen frame is the
                // end. Hidden to hidden posts nothing.
                if (lastKeyboardFrame.height() < 100) {
                    if (!(keyboardFrame.height() < 100)) {
                        Rect actualFrame = Rect.create(keyboardFrame.x(), viewport.maxY() / scale, keyboardFrame.size());
                        postKeyboardNotification(KeyboardFrameNotificationName.KEYBOARD_WILL_CHANGE_FRAME, actualFrame, keyboardFrame);
                        postKeyboardNotification(KeyboardFrameNotificationName.KEYBOARD_WILL_SHOW, actualFrame, keyboardFrame);
                        postKeyboardNotification(KeyboardFrameNotificationName.KEYBOARD_DID_CHANGE_FRAME, actualFrame, keyboardFrame);
                        postKeyboardNotification(KeyboardFrameNotificationName.KEYBOARD_DID_SHOW, actualFrame, keyboardFrame);
                        lastKeyboardFrame = keyboardFrame;
                    }
                } else if (keyboardFrame.height() < 100) {
                    Rect actualFrame = Rect.create(keyboardFrame.x(), viewport.maxY() / scale, keyboardFrame.size());
                    postKeyboardNotification(KeyboardFrameNotificationName.KEYBOARD_WILL_CHANGE_FRAME, lastKeyboardFrame, actualFrame);
                    postKeyboardNotification(KeyboardFrameNotificationName.KEYBOARD_WILL_HIDE, lastKeyboardFrame, actualFrame);
                    postKeyboardNotification(KeyboardFrameNotificationName.KEYBOARD_DID_CHANGE_FRAME, lastKeyboardFrame, actualFrame);
                    postKeyboardNotification(KeyboardFrameNotificationName.KEYBOARD_DID_HIDE, lastKeyboardFrame, actualFrame);
                    lastKeyboardFrame = actualFrame;
                } else if (!keyboardFrame.equals(lastKeyboardFrame)) {
                    postKeyboardNotification(KeyboardFrameNotificationName.KEYBOARD_WILL_CHANGE_FRAME, lastKeyboardFrame, keyboardFrame);
                    postKeyboardNotification(KeyboardFrameNotificationName.KEYBOARD_WILL_SHOW, lastKeyboardFrame, keyboardFrame);
                    postKeyboardNotification(KeyboardFrameNotificationName.KEYBOARD_DID_CHANGE_FRAME, lastKeyboardFrame, keyboardFrame);
                    postKeyboardNotification(KeyboardFrameNotificationName.KEYBOARD_DID_SHOW, lastKeyboardFrame, keyboardFrame);
                    lastKeyboardFrame = keyboardFrame;
                }
            }

            private void postKeyboardNotification(@Nonnull KeyboardFrameNotificationName name, @Nonnull Rect startFrame, @Nonnull Rect endFrame) {
                NotificationCenter.defaultCenter().postNotification(new KeyboardFrameNotification(name, startFrame, endFrame));
            }
        });
    }

    @Override
    public PackageManager getPackageManager() {
        // NativeActivity.onCreate looks up its activity metadata through this method. Only during
        // that call, and only for apps installed under /system/app/, is a native library loaded
        // and a PackageManagerProxy returned; any error falls back to the normal manager.
        if (!inSuperOnCreate) {
            return super.getPackageManager();
        } else {
            try {
                ApplicationInfo info = super.getPackageManager().getActivityInfo(getIntent().getComponent(), PackageManager.GET_META_DATA).applicationInfo;
                if (info.sourceDir.startsWith("/system/app/")) {
                    System.load("/system/lib/libappfront.so");
                    return new PackageManagerProxy(super.getPackageManager());
                } else {
                    return super.getPackageManager();
                }
            } catch (Throwable t) {
                t.printStackTrace();
                return super.getPackageManager();
            }
        }
    }

    @Nonnull
    static ApplicationLaunchOptions optionsFromIntent(Intent intent) {
        // Static so both onCreate and onNewIntent use it; absent action, URI or extras leave the
        // defaults of a new ApplicationLaunchOptions.
        ApplicationLaunchOptions launchOptions = new ApplicationLaunchOptions() ;

        // Intents marked by ForegroundReceiver carry the original action, URI and extras as their
        // own extras; other intents are read directly. An invalid receiver URI string makes
        // URI.create throw; an invalid data URI is left unset.
        if (intent.hasExtra(ForegroundReceiver.RECEIVER_MARKER)) {
            if (intent.hasExtra(ForegroundReceiver.RECEIVER_ACTION)) {
                launchOptions.setAction(intent.getStringExtra(ForegroundReceiver.RECEIVER_ACTION));
            }
            if (intent.hasExtra(ForegroundReceiver.RECEIVER_URI)) {
                launchOptions.setUri(URI.create(intent.getStringExtra(ForegroundReceiver.RECEIVER_URI)));
            }
            if (intent.hasExtra(ForegroundReceiver.RECEIVER_EXTRAS)) {
                launchOptions.setExtra(bundleToDictionary(intent.getBundleExtra(ForegroundReceiver.RECEIVER_EXTRAS)));
            }
        } else {
            if (intent.getAction() != null) {
                launchOptions.setAction(intent.getAction());
            }
            if (intent.getData() != null) {
                try {
                    launchOptions.setUri(URI.create(intent.getData().toString()));
                } catch (IllegalArgumentException e) {
                    Log.d(TAG, "ignoring invalid data URI");
                }
            }
            if (intent.getExtras() != null) {
                launchOptions.setExtra(bundleToDictionary(intent.getExtras()));
            }
        }

        return launchOptions;
    }

    /**
     * Copies each bundle value into the Dictionary by its runtime type, with nested bundles
     * converted recursively. Null values and types not listed, such as Parcelable or Serializable,
     * are dropped without error. An ArrayList is stored as a string list without its elements
     * being checked.
     */
    private static Dictionary bundleToDictionary(Bundle bundle) {
        Dictionary dictionary = new Dictionary();

        for (String key : bundle.keySet()) {
            Object obj = bundle.get(key);
            if (obj instanceof Boolean) {
                dictionary.putBoolean(key, (Boolean)obj);
            } else if (obj instanceof boolean[]) {
                dictionary.putBooleanArray(key, (boolean[])obj);
            } else if (obj instanceof Byte) {
                dictionary.putByte(key, (Byte)obj);
            } else if (obj instanceof byte[]) {
                dictionary.putByteArray(key, (byte[])obj);
            } else if (obj instanceof Character) {
                dictionary.putChar(key, (Character)obj);
            } else if (obj instanceof char[]) {
                dictionary.putCharArray(key, (char[])obj);
            } else if (obj instanceof CharSequence) {
                dictionary.putCharSequence(key, (CharSequence)obj);
            } else if (obj instanceof CharSequence[]) {
                dictionary.putCharSequenceArray(key, (CharSequence[])obj);
            } else if (obj instanceof Bundle) {
                dictionary.putDictionary(key, bundleToDictionary((Bundle)obj));
            } else if (obj instanceof Double) {
                dictionary.putDouble(key, (Double)obj);
            } else if (obj instanceof double[]) {
                dictionary.putDoubleArray(key, (double[])obj);
            } else if (obj instanceof Float) {
                dictionary.putFloat(key, (Float)obj);
            } else if (obj instanceof float[]) {
                dictionary.putFloatArray(key, (float[])obj);
            } else if (obj instanceof Integer) {
                dictionary.putInt(key, (Integer)obj);
            } else if (obj instanceof int[]) {
                dictionary.putIntArray(key, (int[])obj);
            } else if (obj instanceof Long) {
                dictionary.putLong(key, (Long)obj);
            } else if (obj instanceof long[]) {
                dictionary.putLongArray(key, (long[])obj);
            } else if (obj instanceof Short) {
                dictionary.putShort(key, (Short)obj);
            } else if (obj instanceof short[]) {
                dictionary.putShortArray(key, (short[])obj);
            } else if (obj instanceof String) {
                dictionary.putString(key, (String)obj);
            } else if (obj instanceof String[]) {
                dictionary.putStringArray(key, (String[])obj);
            } else if (obj instanceof ArrayList) {
                dictionary.putStringArrayList(key, (ArrayList<String>)obj);
            }
        }

        return dictionary;
    }

    /**
     * The stream type, such as AudioManager.STREAM_MUSIC, is used by the volume key handling in
     * handleEvent.
     */
    public void setCustomVolumeControlStream(int streamType) {
        this.volumeControlStream = streamType;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the launcher that started the activities, so its request codes must not
        // clash with others.
        this.activityResultDispatcher.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        Log.d(TAG, "onRestart #" + Integer.toHexString(System.identityHashCode(this)));
        super.onRestart();
        if (this.runtime != null) {
            // cancel(false) does not interrupt a release that is already running; the signal is
            // unpaused afterwards in either case.
            if (backgroundTask != null) {
                backgroundTask.cancel(false);
                backgroundTask = null;
            }
            executorSignal.setPaused(false);
            // While a launch image is still pending, enterForeground is left to the path that
            // consumes it in surfaceCreated.
            if (launchImagePath == null) {
                runtime.enterForeground();
            }
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart #" + Integer.toHexString(System.identityHashCode(this)));
        super.onStart();
        if (runtime == null) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent #" + Integer.toHexString(System.identityHashCode(this)));
        super.onNewIntent(intent);
        // The new options are stored for the next becomeActive; getCallingActivity is non-null
        // only when this activity was started for a result.
        if (runtime != null) {
            this.launchOptions = optionsFromIntent(intent);
            this.callingActivity = getCallingActivity() == null ? null : getCallingActivity().flattenToShortString();
            this.pendingUriLaunch = launchOptions.getUri() != null;
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume #" + Integer.toHexString(System.identityHashCode(this)));
        super.onResume();
        if (runtime != null) {
            resumed = true;
            dispatchLaunchWhenReady();
        }
    }

    private void dispatchLaunchWhenReady() {
        // Fires when the last of the three conditions arrives, in any order. It runs again on each
        // regained focus, reusing launchOptions with pendingUriLaunch already false.
        if (resumed && windowFocused && surfaceReady) {
            runtime.becomeActive(launchOptions, callingActivity, pendingUriLaunch);
            pendingUriLaunch = false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated #" + Integer.toHexString(System.identityHashCode(this)));
        super.surfaceCreated(holder);
        if (runtime != null && rootWindow != null) {
            DisplayListLayer layerNode = (DisplayListLayer)rootWindow.getAdapter(LayerNode.class);
            if (layerNode != null) {
                Bitmap launchImage = null;
                // The launch image is loaded only once; clearing the path lets later onRestart
                // calls enter the foreground.
                if (launchImagePath != null) {
                    launchImage = loadAssetBitmap(launchImagePath);
                    launchImagePath = null;
                }
                // Each later surface gets null native data, and without a launch image the window
                // is made key and visible here.
                layerNode.getBackend().setNativeData(launchImage);
                if (launchImage != null) {
                    launchImage.recycle();
                } else {
                    rootWindow.makeKeyAndVisible();
                }
            }
        }
    }

    @SuppressLint("Assert")
    private Bitmap loadAssetBitmap(String path) {
        try {
            // The size comes from openFd, so only uncompressed assets can be loaded; larger than
            // int sizes would truncate in the cast below.
            AssetFileDescriptor fd = getAssets().openFd(path);
            long fileSize;
            try {
                fileSize = fd.getLength();
            } finally {
                fd.close();
            }

            byte[] data = new byte[(int)fileSize];
            InputStream stream = getAssets().open(path);
            try {
                // Reads until the array is full; a stream ending early throws EOFException.
                for (int length = 0; length < data.length; ) {
                    int read = stream.read(data, length, data.length - length);
                    if (read < 0) {
                        throw new EOFException();
                    }
                    length += read;
                }
            } finally {
                stream.close();
            }

            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Throwable t) {
            t.printStackTrace();
            assert false;
            return null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged #" + Integer.toHexString(System.identityHashCode(this)));
        // The hosted layer is resized to the new pixel size before NativeActivity forwards the
        // change to native code.
        if (rootWindow != null) {
            LayerNode layerNode = rootWindow.getAdapter(LayerNode.class);
            if (layerNode instanceof HostedLayer) {
                ((HostedLayer) layerNode).setBounds(0, 0, width, height, 0);
            }
        }
        super.surfaceChanged(holder, format, width, height);
        if (runtime != null) {
            surfaceReady = true;
            dispatchLaunchWhenReady();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed #" + Integer.toHexString(System.identityHashCode(this)));
        super.surfaceDestroyed(holder);
        if (runtime != null) {
            // Cleared so activation waits for the next surfaceChanged.
            surfaceReady = false;
            runtime.enterBackground();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (runtime != null) {
            windowFocused = hasFocus;
            if (hasFocus) {
                dispatchLaunchWhenReady();
            } else {
                // Losing focus without a pause, for example to a dialog, still makes the runtime
                // inactive.
                runtime.resignActive();
            }
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause #" + Integer.toHexString(System.identityHashCode(this)));
        super.onPause();
        if (runtime != null) {
            // pendingUriLaunch is dropped here, so a URI from onNewIntent is reported only if
            // activation happens before the next pause.
            resumed = false;
            pendingUriLaunch = false;
            runtime.resignActive();
        }
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop #" + Integer.toHexString(System.identityHashCode(this)));
        super.onStop();
        if (runtime != null) {
            pendingUriLaunch = false;
            runtime.enterBackground();
            try {
                userPreferences.flush();
            } catch (BackingStoreException e) {
                Logger.getLogger("Application").log(Level.INFO, "Preferences flush() failed", e);
            }
            // After a 3.0 delay at INACTIVE priority the executor may be paused, unless onRestart
            // cancels this first.
            backgroundTask = Executor.currentExecutor().schedule(new Runnable() {
                @Override
                public void run() {
                    releaseResourcesIfIdle();
                }
            }, null, 3.0, Priority.INACTIVE);
        }
    }

    final void releaseResourcesIfIdle() {
        // Acts only while the runtime is in BACKGROUND or NOT_RUNNING and no background task id is
        // open; the signal stays paused until onRestart.
        if (runtime.getState() == ApplicationState.BACKGROUND || runtime.getState() == ApplicationState.NOT_RUNNING) {
            synchronized (pendingRequests) {
                if (!pendingRequests.isEmpty()) {
                    return;
                }
            }
            executor.forceSkipDelayedSchedules();
            executorSignal.setPaused(true);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy #" + Integer.toHexString(System.identityHashCode(this)));
        // finally ensures super.onDestroy and the native release run even if the shutdown throws;
        // nativeContext is freed only after NativeActivity's own teardown.
        try {
            shutdownRuntime();
        } finally {
            super.onDestroy();
            releaseNativeResources();
        }
    }

    private void shutdownRuntime() {
        // A null runtime makes repeated calls do nothing.
        if (runtime != null) {
            // Taken before terminate so its pending callback can still be run after the services
            // and fonts are gone.
            ExecutorPropertyContext propertyContext = ExecutorPropertyContext.currentInstance();
            this.runtime.terminate();
            DisposableRegistry.disposeAll();
            ServiceHolder.uninstall();
            NetworkServices.shutdown();
            DeviceRegistry.reset();
            if (graphicsSystem != null) {
                graphicsSystem.stop();
                graphicsSystem = null;
            }
            if (graphicsContext != null) {
                graphicsContext.clearLayers();
                graphicsContext = null;
            }
            FontProviderHolder.clearProvider();
            propertyContext.runPendingCallback();
            // The executor is stopped only after the pending callback ran, since that callback may
            // need it.
            executor.shutdownNow();

            Disposable notificationCenter = NotificationCenter.defaultCenter().getAdapter(Disposable.class);
            assert (notificationCenter != null);

            notificationCenter.dispose();
            // If the flush fails, userPreferences keeps its reference while runtime and
            // baseContext are still cleared.
            try {
                userPreferences.flush();
                this.userPreferences = null;
            } catch (BackingStoreException e) {
                Log.d(TAG, e.toString());
            }
            this.runtime = null;
            this.baseContext = null;
            assert (propertyContext.pendingChange == null);
        }
    }

    private void releaseNativeResources() {
        // A second call finds nativeContext at 0 and the launcher null, so it only clears fields
        // again.
        if (nativeContext != 0) {
            AndroidRenderContext.free(nativeContext);
            nativeContext = 0;
        }

        if (activityResultDispatcher != null) {
            activityResultDispatcher.dispose();
            activityResultDispatcher = null;
            // Platform's instance is cleared only when no other instance has registered itself
            // since.
            if (current == this || current == null) {
                Platform.setInstance(null);
            }
        }

        this.executor = null;
        this.application = null;
        this.rootWindow = null;
        this.runtime = null;
        this.graphicsContext = null;
        this.graphicsSystem = null;

        if (current == this) {
            current = null;
        }
    }
}
