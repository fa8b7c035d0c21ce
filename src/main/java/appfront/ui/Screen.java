package appfront.ui;

import appfront.executor.ExecutorLocal;
import appfront.math.Rect;

import com.lanrotro.appfront.AnimationContext;
import com.lanrotro.appfront.DisposableRegistry;
import com.lanrotro.appfront.Preconditions;
import com.lanrotro.appfront.graphics.FontProviderHolder;
import com.lanrotro.appfront.layer.LayerGeometry;
import com.lanrotro.appfront.layer.LayerHost;
import com.lanrotro.appfront.layer.WindowFactory;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The display the windows are shown on. Its scale, bounds and brightness come from the platform's
 * screen geometry, the root layer of its layer host. One screen is created per executor, from the
 * layer host that is creating the first window.
 */
public class Screen {
    /**
     * Width in points below which the horizontal size class is compact.
     */
    private static final float compactWidth = 600;

    /**
     * Height in points below which the vertical size class is compact.
     */
    private static final float compactHeight = 480;

    @Nonnull static final ExecutorLocal<Screen> currentScreen = new ExecutorLocal<>();

    @Nonnull private final LayerHost layerHost;

    @Nonnull private final LayerGeometry handle;

    @Nonnull final List<Window> windows = new ArrayList<>();

    @Nullable ScreenDisposable disposable;

    /**
     * Registers for commits, so that every commit lays out and inserts the windows of this screen.
     */
    Screen(@Nonnull LayerHost layerHost) {
        this.layerHost = layerHost;
        this.handle = layerHost.getRootLayer();

        ScreenUpdater updater = new ScreenUpdater(this, layerHost, FontProviderHolder.getProvider());
        AnimationContext.current().addCommitListener(updater);
        disposable = new ScreenDisposable(this, updater, layerHost);
        DisposableRegistry.register(Preconditions.checkNotNull(disposable));
    }

    /**
     * Returns the screen of the current executor. The first call must come while
     * WindowFactory.createWindow runs, which names the layer host.
     */
    @Nonnull
    public static Screen getMainScreen() {
        Screen screen = currentScreen.get();
        if (screen == null) {
            screen = new Screen(Preconditions.checkNotNull(WindowFactory.currentTarget, "No screen"));
            currentScreen.set(screen);
        }
        return screen;
    }

    /**
     * Device pixels per point.
     */
    public float getScale() {
        return handle.getScale();
    }

    /**
     * The whole screen, in points.
     */
    @Nonnull
    public Rect getBounds() {
        return handle.getFrame();
    }

    /**
     * The part of the screen left to the application, in points, e.g. without the status bar.
     */
    @Nonnull
    public Rect getApplicationFrame() {
        return handle.getClipRect();
    }

    /**
     * The screen's traits: an axis shorter than 600 points wide or 480 points high is compact.
     */
    @Nonnull
    public TraitCollection getTraitCollection() {
        Rect bounds = getBounds();
        return new TraitCollection(
            bounds.width() < compactWidth ? UserInterfaceSizeClass.COMPACT : UserInterfaceSizeClass.REGULAR,
            bounds.height() < compactHeight ? UserInterfaceSizeClass.COMPACT : UserInterfaceSizeClass.REGULAR,
            getScale());
    }

    /**
     * Brightness from 0 to 1.
     */
    public float getBrightness() {
        return handle.getBrightness();
    }

    public void setBrightness(float brightness) {
        handle.setBrightness(brightness);
    }

    @Nonnull
    LayerHost getFactory() {
        return layerHost;
    }

    @Nonnull
    LayerGeometry getHandle() {
        return handle;
    }

    void addWindow(@Nonnull Window window) {
        windows.add(window);
    }
}
