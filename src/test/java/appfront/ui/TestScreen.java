/*
 * Fixture used by the UI tests. Constructing it sets up an executor on the test thread, installs a
 * fresh Application as the current one, a font provider whose methods return defaults, and the
 * Robolectric device info. createWindow makes the main Screen read this object as its display, and
 * dispose undoes this setup. The object is both the layer host, whose child layers are proxies
 * that do nothing, and the root layer geometry, which reports scale 2, a 320x480 frame, its clip
 * rect and a settable brightness. Queued work runs only when a test calls runTasks.
 */
package appfront.ui;

import appfront.application.Application;
import appfront.executor.ExecutorInternal;
import appfront.executor.ExecutorLocal;
import appfront.math.Rect;

import com.lanrotro.appfront.AndroidDeviceInfo;
import com.lanrotro.appfront.DeviceRegistry;
import com.lanrotro.appfront.ExecutorLoop;
import com.lanrotro.appfront.Lifecycle;
import com.lanrotro.appfront.graphics.FontProviderHolder;
import com.lanrotro.appfront.graphics.ResourceFactory;
import com.lanrotro.appfront.graphics.TextRenderer;
import com.lanrotro.appfront.graphics.TextureManager;
import com.lanrotro.appfront.layer.LayerEventHandler;
import com.lanrotro.appfront.layer.LayerGeometry;
import com.lanrotro.appfront.layer.LayerHost;
import com.lanrotro.appfront.layer.LayerListener;
import com.lanrotro.appfront.layer.LayerNode;
import com.lanrotro.appfront.layer.LayerProperties;
import com.lanrotro.appfront.layer.PlatformLayerFactory;
import com.lanrotro.appfront.layer.WindowFactory;
import com.lanrotro.appfront.layer.displaylist.DisplayListContextNative;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;

/**
 * Test fixture: a UI executor on the test thread, a shared application, the Android device, and a stand-in platform
 * screen of 640x960 pixels at scale 2 (320x480 points) whose layers do nothing.
 */
final class TestScreen implements LayerHost, LayerGeometry {
    /**
     * Drained by runTasks on the test thread and shut down by dispose.
     */
    private final ExecutorInternal executor;
    final Application application;
    Screen screen;
    /**
     * Initial value for getBrightness until setBrightness replaces it.
     */
    float brightness = 0.5f;
    /**
     * Returned as the clip rect; ScreenTest expects the application frame and the root view's
     * frame to equal it.
     */
    Rect applicationFrame = Rect.create(0, 20, 320, 460);

    TestScreen() throws Exception {
        executor = new ExecutorInternal(true);
        // scheduleDelayed is ignored, and an error thrown by a task is rethrown as an
        // AssertionError so it fails the running test.
        executor.setSignal(new ExecutorLoop() {
            @Override public void scheduleDelayed(double dispatchTime) {}
            @Override public void handleUncaught(Throwable t) { throw new AssertionError(t); }
        });
        application = new Application() {};
        // Reflection sets the value held by Application's static "current" field to this
        // application; the cast is unchecked.
        Field current = Application.class.getDeclaredField("current");
        current.setAccessible(true);
        ((ExecutorLocal<Application>) current.get(null)).set(application);
        // The font provider is a proxy, so its calls return null, zero or false until
        // useAndroidGraphics replaces it.
        FontProviderHolder.setProvider(stub(ResourceFactory.class));
        DeviceRegistry.setInstance(new AndroidDeviceInfo(RuntimeEnvironment.getApplication()));
    }

    /** Creates the window the way the platform does, which also creates the main screen. */
    Window createWindow() {
        // Set only for the duration of the call so that creating the main screen and window finds
        // this host; the finally block clears it even if construction throws.
        WindowFactory.currentTarget = this;
        try {
            screen = Screen.getMainScreen();
            return new Window(screen, screen.getBounds(), true);
        } finally {
            WindowFactory.currentTarget = null;
        }
    }

    /**
     * Replaces the stand-in resource factory by Android's, for tests that draw images. With no renderer GL
     * context, texture uploads end at once.
     */
    void useAndroidGraphics() {
        TextureManager textures = new TextureManager();
        textures.start(new DisplayListContextNative(new PlatformLayerFactory(), 0, 1) {}, Lifecycle.NO_OP, true, false, false);
        // The current provider is cleared before the Android text renderer is installed in its
        // place.
        FontProviderHolder.clearProvider();
        FontProviderHolder.setProvider(new TextRenderer(textures, RuntimeEnvironment.getApplication(), 2));
    }

    void runTasks() {
        // dispatch returns true while it ran a task, so the loop also drains tasks that those
        // tasks queue.
        while (executor.dispatch()) {
        }
    }

    void dispose() {
        // The screen is null when the test never called createWindow.
        if (screen != null) screen.disposable.dispose();
        FontProviderHolder.clearProvider();
        DeviceRegistry.reset();
        executor.shutdownNow();
    }

    /** An implementation of the interface whose methods do nothing and return null, 0 or false. */
    @SuppressWarnings("unchecked")
    static <T> T stub(Class<T> type) {
        // Primitive return types get 0 or false, because a proxy that returns null for a primitive
        // would throw a NullPointerException when unboxed. LayerProperties gets another stub so
        // callers can chain calls on it, and every other type gets null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            if (r == float.class) return 0f;
            if (r == double.class) return 0d;
            if (r == LayerProperties.class) return stub(LayerProperties.class);
            return null;
        });
    }

    // LayerHost

    @Override public LayerNode createChildLayer(LayerGeometry geometry, Rect bounds, boolean flag, LayerEventHandler handler) {
        return stub(LayerNode.class);
    }

    @Override public LayerNode createLayerFor(LayerGeometry geometry, Object source, LayerEventHandler handler) {
        return stub(LayerNode.class);
    }

    @Override public void clearLayers() {}

    @Override public void removeLayer(int id) {}

    @Override public void setLayerEnabled(int id, boolean enabled) {}

    /**
     * This object is its own root layer, so the Screen reads the scale, frame, clip rect and
     * brightness below.
     */
    @Override public LayerGeometry getRootLayer() {
        return this;
    }

    // LayerGeometry

    @Override public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override public void setListener(LayerListener listener) {}

    @Override public float getBrightness() {
        return brightness;
    }

    @Override public float getScale() {
        // 320x480 points at scale 2 are 640x960 pixels.
        return 2;
    }

    @Override public Rect getFrame() {
        return Rect.create(0, 0, 320, 480);
    }

    @Override public Rect getClipRect() {
        return applicationFrame;
    }
}
