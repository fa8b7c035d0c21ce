/*
 * Builds a MiG Grid over one LayoutContainer and runs it, converting between the float frames of
 * this toolkit and the whole units the grid works in. The constructor wraps the container and its
 * children that are not prohibited from layout, gathers each child's CC and adapts any callbacks.
 * After that, layout rounds the bounds and lets the grid query sizes through the Component
 * wrappers. The grid reports frames through setBounds, which folds each one into the shared change
 * field that getPropertyChange returns. paintDebug sets canvas only while it runs, so that the
 * grid's debug drawing reaches strokeDebugRect.
 */
package appfront.layout.mig;

import appfront.graphics.Context2D;
import appfront.layout.LayoutComponent;
import appfront.layout.LayoutContainer;
import appfront.math.EdgeInsets;
import appfront.math.Rect;
import appfront.property.PropertyChange;
import appfront.ui.Window;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.BoundSize;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.ComponentWrapper;
import net.miginfocom.layout.ContainerWrapper;
import net.miginfocom.layout.Grid;
import net.miginfocom.layout.LC;
import net.miginfocom.layout.UnitValue;

/**
 * Lays out one container with the MiG layout core's {@link Grid}. The container and its children
 * are handed to the grid as its container and component wrappers, with sizes rounded to whole
 * units; the frames the grid sets are collected into one {@link PropertyChange}.
 */
final class LayoutEngine {
    /**
     * Layout units are density-independent pixels, 160 to the inch.
     */
    private static final int DPI = 160;

    /**
     * The wrapper of the laid out container. Component.getParent compares against its component so
     * that it can return this same wrapper instead of a new one.
     */
    @Nonnull
    private final Container container;
    /**
     * Built once in the constructor. Every later layout, size query and debug paint goes to this
     * instance, so children added or removed afterwards are not seen by this engine.
     */
    @Nonnull
    private final Grid grid;
    /**
     * Collects the frame changes that Component.setBounds reports during one layout. It is reset
     * at the start of each layout call, so it holds only the latest run.
     */
    @Nonnull
    private PropertyChange change = PropertyChange.EMPTY;
    /**
     * Set only while paintDebug runs.
     */
    @Nullable
    private Context2D canvas;

    /**
     * Note the row constraints come before the column constraints.
     */
    LayoutEngine(@Nonnull LayoutContainer layoutContainer, @Nonnull LC layoutConstraints, @Nonnull AC rowConstraints,
                 @Nonnull AC columnConstraints, @Nullable ArrayList<LayoutCallback> callbacks) {
        // The container wrapper has to exist first, because its components array supplies the keys
        // of the constraint map.
        container = new Container(this, layoutContainer);
        // Keyed by wrapper. Lookups work because two Component wrappers are equal when they wrap
        // the same component.
        Map<ComponentWrapper, CC> constraints = new HashMap<>();
        for (ComponentWrapper component : container.components) {
            CC cc = MigLayout.getComponentConstraints((LayoutComponent) component.getComponent());
            // A child with no constraints gets a fresh default CC, so every wrapper has an entry.
            constraints.put(component, cc != null ? cc : new CC());
        }
        // Stays null when no callbacks are given, and the grid then receives null.
        ArrayList<net.miginfocom.layout.LayoutCallback> gridCallbacks = null;
        if (callbacks != null) {
            gridCallbacks = new ArrayList<>(callbacks.size());
            for (LayoutCallback callback : callbacks) {
                // Each toolkit callback is wrapped so that the grid can call it with wrappers; the
                // adapter unwraps them back to LayoutComponent.
                gridCallbacks.add(new CallbackAdapter(callback));
            }
        }
        grid = new Grid(container, layoutConstraints, rowConstraints, columnConstraints, constraints, gridCallbacks);
    }

    /**
     * Sets the frames of the components within bounds (x, y, width, height).
     *
     * @return true if the layout should be built and run again, which is only reported when
     *         checkPrefChange is set
     */
    boolean layout(@Nonnull float[] bounds, @Nullable UnitValue alignX, @Nullable UnitValue alignY, boolean debug,
                   boolean checkPrefChange) {
        // Cleared before the grid runs because setBounds composes onto the current value; without
        // this, frames from an earlier layout would be reported again.
        change = PropertyChange.EMPTY;
        // The grid works in ints, so each bound is rounded to the nearest unit, with halves going
        // up; for example, {0.4, 10.5, 99.6, 50.2} becomes {0, 11, 100, 50}.
        int[] gridBounds = new int[] { Math.round(bounds[0]), Math.round(bounds[1]), Math.round(bounds[2]), Math.round(bounds[3]) };
        // grid.layout is evaluated first, so frames are set even when checkPrefChange is false;
        // only the returned flag is suppressed.
        return grid.layout(gridBounds, alignX, alignY, debug) && checkPrefChange;
    }

    /**
     * The frame changes of the last layout.
     */
    @Nonnull
    PropertyChange getPropertyChange() {
        // Stays EMPTY until the first layout runs.
        return change;
    }

    /**
     * Minimum, preferred and maximum width of the laid out container.
     */
    @Nullable
    int[] getWidth() {
        // The grid's array is passed through as is and may be null; LayoutGlobals.resolveSize
        // accepts a null array.
        return grid.getWidth();
    }

    @Nullable
    int[] getHeight() {
        return grid.getHeight();
    }

    void invalidateContainerSize() {
        grid.invalidateContainerSize();
    }

    /**
     * Outlines the cells and components of the last layout on the canvas.
     */
    void paintDebug(@Nonnull Context2D canvas) {
        // The finally clears canvas even if painting throws, so strokeDebugRect calls made later
        // draw nothing.
        this.canvas = canvas;
        try {
            grid.paintDebug();
        } finally {
            this.canvas = null;
        }
    }

    /**
     * Calls that arrive outside paintDebug find canvas null and are ignored.
     */
    private void strokeDebugRect(float x, float y, float width, float height) {
        if (canvas != null) {
            canvas.strokeRect(x, y, width, height);
        }
    }

    /**
     * A child of the laid out container. Wrappers of the same component are equal, as the grid
     * looks up constraints by wrapper.
     */
    static class Component implements ComponentWrapper {
        @Nonnull
        final LayoutEngine engine;
        @Nonnull
        final LayoutComponent component;

        Component(@Nonnull LayoutEngine engine, @Nonnull LayoutComponent component) {
            this.engine = engine;
            this.component = component;
        }

        @Override
        public Object getComponent() {
            return component;
        }

        @Override
        public int getX() {
            // Frame values are floats, and each getter rounds to the nearest whole unit; for
            // example, an x of 12.5 gives 13.
            return Math.round(component.getFrame().x());
        }

        @Override
        public int getY() {
            return Math.round(component.getFrame().y());
        }

        @Override
        public int getWidth() {
            return Math.round(component.getFrame().width());
        }

        @Override
        public int getHeight() {
            return Math.round(component.getFrame().height());
        }

        @Override
        public int getScreenLocationX() {
            // The screen position of the component's local origin, found by converting coordinate
            // 0 to screen space.
            return Math.round(component.convertXToScreen(0));
        }

        @Override
        public int getScreenLocationY() {
            return Math.round(component.convertYToScreen(0));
        }

        @Override
        public int getMinimumWidth(int hHint) {
            // The grid's hint is passed through unchanged, and only the resolved size is rounded.
            return Math.round(component.resolveMinimumWidth(hHint));
        }

        @Override
        public int getMinimumHeight(int wHint) {
            return Math.round(component.resolveMinimumHeight(wHint));
        }

        @Override
        public int getPreferredWidth(int hHint) {
            return Math.round(component.resolvePreferredWidth(hHint));
        }

        @Override
        public int getPreferredHeight(int wHint) {
            return Math.round(component.resolvePreferredHeight(wHint));
        }

        @Override
        public int getMaximumWidth(int hHint) {
            return Math.round(component.resolveMaximumWidth(hHint));
        }

        @Override
        public int getMaximumHeight(int wHint) {
            return Math.round(component.resolveMaximumHeight(wHint));
        }

        @Override
        public void setBounds(int x, int y, int width, int height) {
            // Each frame the grid sets is composed into the engine's change, so after one layout
            // that change covers every component placed in the run.
            engine.change = engine.change.composite(component.setFrame(x, y, width, height));
        }

        @Override
        public boolean isVisible() {
            // Hidden children are still wrapped and handed to the grid, which sees them as not
            // visible.
            return !component.isHidden();
        }

        @Override
        public int getBaseline(int width, int height) {
            return Math.round(component.resolveBaseline(width, height));
        }

        @Override
        public boolean hasBaseline() {
            return component.hasBaseline();
        }

        @Override
        public ContainerWrapper getParent() {
            LayoutContainer parent = component.getLayoutContainer();
            // A null parent, or the laid out container itself, maps to the engine's own wrapper.
            // Any other parent gets a fresh Container, which walks that parent's children again.
            return parent == null || parent == engine.container.component ? engine.container : new Container(engine, parent);
        }

        @Override
        public float getPixelUnitFactor(boolean isHor) {
            // One pixel per layout unit in both directions.
            return 1;
        }

        @Override
        public int getHorizontalScreenDPI() {
            return DPI;
        }

        @Override
        public int getVerticalScreenDPI() {
            return DPI;
        }

        @Override
        public int getScreenWidth() {
            Window window = component.getWindow();
            // Screen size is taken from the window's bounds. A component with no window reports 0.
            return window != null ? Math.round(window.getBounds().width()) : 0;
        }

        @Override
        public int getScreenHeight() {
            Window window = component.getWindow();
            return window != null ? Math.round(window.getBounds().height()) : 0;
        }

        @Override
        public String getLinkId() {
            // The component's name acts as the link id that constraints of other components can
            // refer to.
            return component.getName();
        }

        @Override
        public int getLayoutHashCode() {
            return component.getLayoutHashCode();
        }

        /**
         * Top, left, bottom and right, or null for none.
         */
        @Override
        public int[] getVisualPadding() {
            EdgeInsets padding = MigLayout.getComponentVisualPadding(component);
            // Each inset is rounded on its own.
            return padding == null ? null : new int[] { Math.round(padding.top()), Math.round(padding.left()),
                                                        Math.round(padding.bottom()), Math.round(padding.right()) };
        }

        @Override
        public void paintDebugOutline(boolean showVisualPadding) {
            Rect frame = component.getFrame();
            // The outline is drawn from the unrounded float frame.
            engine.strokeDebugRect(frame.x(), frame.y(), frame.width(), frame.height());
        }

        @Override
        public int getComponentType(boolean disregardScrollPane) {
            // Any LayoutContainer reports the container type; every other component reports
            // unknown.
            return component instanceof LayoutContainer ? TYPE_CONTAINER : TYPE_UNKNOWN;
        }

        @Override
        public int getContentBias() {
            return -1;
        }

        @Override
        public boolean equals(Object other) {
            // Equality compares the wrapped components by identity, to match hashCode's use of
            // identityHashCode. This keeps the constraint map consistent even if a component
            // overrides equals.
            return other instanceof Component && ((Component) other).component == component;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(component);
        }
    }

    /**
     * The laid out container. Its components are its children that are not prohibited from
     * layout, in order.
     */
    static class Container extends Component implements ContainerWrapper {
        @Nonnull
        final ComponentWrapper[] components;

        Container(@Nonnull LayoutEngine engine, @Nonnull LayoutContainer container) {
            // The container itself is the wrapped component, so the inherited frame, visibility
            // and baseline methods refer to it.
            super(engine, container);
            ArrayList<ComponentWrapper> children = new ArrayList<>();
            // Children are visited through the first-child and next-sibling links, so the array
            // keeps sibling order.
            for (LayoutComponent child = container.getLayoutComponentForFirstChild(); child != null;
                 child = child.getLayoutComponentForNextSibling()) {
                // Prohibited children are left out entirely: they get no constraints entry and the
                // grid never sets their frames.
                if (!child.isLayoutProhibited()) {
                    children.add(new Component(engine, child));
                }
            }
            // A fixed snapshot; children added later are not seen by this wrapper.
            components = children.toArray(new ComponentWrapper[0]);
        }

        @Override
        public ComponentWrapper[] getComponents() {
            return components;
        }

        @Override
        public int getComponentCount() {
            return components.length;
        }

        /**
         * The container itself: the grid keys its links and caches by this.
         */
        @Override
        public Object getLayout() {
            return component;
        }

        @Override
        public boolean isLeftToRight() {
            return MigLayout.isContainerLeftToRight(component);
        }

        @Override
        public void paintDebugCell(int x, int y, int width, int height) {
            // Cell rectangles already arrive as ints and are drawn as given.
            engine.strokeDebugRect(x, y, width, height);
        }

        /**
         * The client size, since the grid lays out within it.
         */
        @Override
        public int getWidth() {
            // Replaces the frame-based width inherited from Component and is rounded the same way.
            return Math.round(((LayoutContainer) component).getLayoutClientSize().width());
        }

        @Override
        public int getHeight() {
            return Math.round(((LayoutContainer) component).getLayoutClientSize().height());
        }
    }

    /**
     * Hands the grid's callbacks to a MigLayout callback.
     */
    static class CallbackAdapter extends net.miginfocom.layout.LayoutCallback {
        @Nonnull
        private final LayoutCallback callback;

        CallbackAdapter(@Nonnull LayoutCallback callback) {
            this.callback = callback;
        }

        @Override
        public UnitValue[] getPosition(ComponentWrapper comp) {
            // Each method unwraps the wrapper to its LayoutComponent and returns the callback's
            // result unchanged.
            return callback.getPosition((LayoutComponent) comp.getComponent());
        }

        @Override
        public BoundSize[] getSize(ComponentWrapper comp) {
            return callback.getSize((LayoutComponent) comp.getComponent());
        }

        @Override
        public void correctBounds(ComponentWrapper comp) {
            callback.correctBounds((LayoutComponent) comp.getComponent());
        }
    }
}
