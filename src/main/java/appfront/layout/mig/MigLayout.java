package appfront.layout.mig;

import appfront.animation.AnimationPropertyMetadata;
import appfront.executor.Executor;
import appfront.layout.LayoutComponent;
import appfront.layout.LayoutContainer;
import appfront.layout.LayoutManager;
import appfront.math.EdgeInsets;
import appfront.property.BooleanProperty;
import appfront.property.DefaultValue;
import appfront.property.ObjectProperty;
import appfront.property.Property;
import appfront.property.PropertyChange;
import appfront.property.PropertyMetadata;
import appfront.property.PropertyObject;
import appfront.ui.View;

import com.lanrotro.appfront.layer.LayerSurface;

import java.util.ArrayList;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.ConstraintParser;
import net.miginfocom.layout.LC;
import net.miginfocom.layout.PlatformDefaults;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class MigLayout extends LayoutManager {

    @Nonnull
    static final ObjectProperty<PropertyObject, ContainerLayoutState> layoutStateProperty = Property.registerObjectAttached("layoutState", ContainerLayoutState.class, LayoutOwner.class, new PropertyMetadata(DefaultValue.NULL, null), null);
    @Nonnull
    static final ObjectProperty<PropertyObject, CC> componentConstraintsProperty = Property.registerObjectAttached("constraints", CC.class, LayoutOwner.class, new PropertyMetadata(DefaultValue.NULL, null), null);
    @Nonnull
    static final ObjectProperty<PropertyObject, EdgeInsets> visualPaddingProperty = Property.registerObjectAttached("visualPadding", EdgeInsets.class, LayoutOwner.class, new AnimationPropertyMetadata(DefaultValue.NULL, null, true), null);
    /**
     * Containers read as left to right unless false has been set.
     */
    @Nonnull
    static final BooleanProperty<PropertyObject> leftToRightProperty = Property.registerBooleanAttached("leftToRight", LayoutOwner.class, new PropertyMetadata(new DefaultValue(Boolean.TRUE), null));

    /**
     * The component constraints for the specified view.
     * 
     * @param view
     *            the view
     * 
     * @return the component constraints for the specified view
     */
    @Nullable
    public static CC getComponentConstraints(@Nonnull View view) {
        return componentConstraintsProperty.get(view.getLayer());
    }

    /**
     * Sets the component constraints for the specified view.
     * 
     * @param view
     *            the view
     * @param cc
     *            the constraints to set
     */
    public static void setComponentConstraints(@Nonnull View view, @Nullable CC cc) {
        // Unsetting drops the attached value, so reads return the default null again. The
        // superview is told to relayout because these constraints are used by its layout, not the
        // view's own.
        if (cc == null) {
            componentConstraintsProperty.unset(view.getLayer());
        } else {
            componentConstraintsProperty.set(view.getLayer(), cc);
        }
        View superview = view.getSuperview();
        if (superview != null) {
            superview.setNeedsLayout();
        }
    }

    /**
     * Sets the component constraints for the specified view.
     * 
     * @param view
     *            the view
     * @param cc
     *            the constraints to set
     */
    public static void setComponentConstraints(@Nonnull View view, @Nullable String cc) {
        if (cc == null) {
            componentConstraintsProperty.unset(view.getLayer());
        } else {
            // The string is parsed here and stored as a CC, so getComponentConstraints returns the
            // parsed form.
            componentConstraintsProperty.set(view.getLayer(), ConstraintParser.parseComponentConstraint(cc));
        }
        View superview = view.getSuperview();
        if (superview != null) {
            superview.setNeedsLayout();
        }
    }

    /**
     * The component constraints for the specified component.
     * 
     * @param layoutComponent
     *            the component
     * 
     * @return the component constraints for the specified component
     */
    @Nullable
    public static CC getComponentConstraints(@Nonnull LayoutComponent layoutComponent) {
        // Every LayoutComponent passed in must also be a PropertyObject; otherwise this cast
        // throws ClassCastException.
        return componentConstraintsProperty.get((PropertyObject) layoutComponent);
    }

    /**
     * Sets the component constraints for the specified component.
     * 
     * @param layoutComponent
     *            the component
     * @param cc
     *            the constraints to set
     */
    public static void setComponentConstraints(@Nonnull LayoutComponent layoutComponent, @Nullable CC cc) {
        if (cc == null) {
            componentConstraintsProperty.unset((PropertyObject) layoutComponent);
        } else {
            componentConstraintsProperty.set((PropertyObject) layoutComponent, cc);
        }
        LayoutContainer layoutContainer = layoutComponent.getLayoutContainer();
        if (layoutContainer != null) {
            layoutContainer.setNeedsLayout();
        }
    }

    /**
     * Sets the component constraints for the specified component.
     * 
     * @param layoutComponent
     *            the component
     * @param cc
     *            the constraints to set
     */
    public static void setComponentConstraints(@Nonnull LayoutComponent layoutComponent, @Nullable String cc) {
        if (cc == null) {
            componentConstraintsProperty.unset((PropertyObject) layoutComponent);
        } else {
            componentConstraintsProperty.set((PropertyObject) layoutComponent, ConstraintParser.parseComponentConstraint(cc));
        }
        LayoutContainer layoutContainer = layoutComponent.getLayoutContainer();
        if (layoutContainer != null) {
            layoutContainer.setNeedsLayout();
        }
    }

    /**
     * The component visual padding for the specified view.
     * 
     * @param view
     *            the view
     * 
     * @return the component visual padding for the specified view
     */
    @Nullable
    public static EdgeInsets getComponentVisualPadding(@Nonnull View view) {
        return visualPaddingProperty.get(view.getLayer());
    }

    /**
     * Sets the component visual padding for the specified view.
     * 
     * @param view
     *            the view
     * @param padding
     *            the padding to set
     */
    public static void setComponentVisualPadding(@Nonnull View view, @Nullable EdgeInsets padding) {
        if (padding == null) {
            visualPaddingProperty.unset(view.getLayer());
        } else {
            visualPaddingProperty.set(view.getLayer(), padding);
        }
        View superview = view.getSuperview();
        if (superview != null) {
            superview.setNeedsLayout();
        }
    }

    /**
     * The component visual padding for the specified component.
     * 
     * @param layoutComponent
     *            the component
     * 
     * @return the component visual padding for the specified component
     */
    @Nullable
    public static EdgeInsets getComponentVisualPadding(@Nonnull LayoutComponent layoutComponent) {
        return visualPaddingProperty.get((PropertyObject) layoutComponent);
    }

    /**
     * Sets the component visual padding for the specified component.
     * 
     * @param layoutComponent
     *            the component
     * @param padding
     *            the padding to set
     */
    public static void setComponentVisualPadding(@Nonnull LayoutComponent layoutComponent, @Nullable EdgeInsets padding) {
        if (padding == null) {
            visualPaddingProperty.unset((PropertyObject) layoutComponent);
        } else {
            visualPaddingProperty.set((PropertyObject) layoutComponent, padding);
        }
        LayoutContainer layoutContainer = layoutComponent.getLayoutContainer();
        if (layoutContainer != null) {
            layoutContainer.setNeedsLayout();
        }
    }

    /**
     * Indicates whether the container is a left to right container.
     * 
     * @param view
     *            the view
     * 
     * @return {@code true} if the container is left to right, otherwise {@code false}
     */
    public static boolean isContainerLeftToRight(@Nonnull View view) {
        return leftToRightProperty.get(view.getLayer());
    }

    /**
     * Makes the container a left to right layout container.
     * 
     * @param view
     *            the view
     * @param leftToRight
     *            {@code true} if the container is left to right, otherwise {@code false}
     */
    public static void setContainerLeftToRight(@Nonnull View view, boolean leftToRight) {
        // True is the default, so it is stored by unsetting and only false is ever stored
        // explicitly.
        if (leftToRight) {
            leftToRightProperty.unset(view.getLayer());
        } else {
            leftToRightProperty.set(view.getLayer(), leftToRight);
        }
        View superview = view.getSuperview();
        if (superview != null) {
            superview.setNeedsLayout();
        }
    }

    /**
     * Indicates whether the container is a left to right container.
     * 
     * @param layoutComponent
     *            the component
     * 
     * @return {@code true} if the container is left to right, otherwise {@code false}
     */
    public static boolean isContainerLeftToRight(@Nonnull LayoutComponent layoutComponent) {
        return leftToRightProperty.get((PropertyObject) layoutComponent);
    }

    /**
     * Makes the container a left to right layout container.
     * 
     * @param layoutComponent
     *            the component
     * @param leftToRight
     *            {@code true} if the container is left to right, otherwise {@code false}
     */
    public static void setContainerLeftToRight(@Nonnull LayoutComponent layoutComponent, boolean leftToRight) {
        if (leftToRight) {
            leftToRightProperty.unset((PropertyObject) layoutComponent);
        } else {
            leftToRightProperty.set((PropertyObject) layoutComponent, leftToRight);
        }
        LayoutContainer layoutContainer = layoutComponent.getLayoutContainer();
        if (layoutContainer != null) {
            layoutContainer.setNeedsLayout();
        }
    }

    int changeCount;

    LC layoutConstraints;

    AC columnConstraints;

    AC rowConstraints;

    ArrayList<LayoutCallback> layoutCallbacks;

    /**
     * Constructs a new layout with default constraints.
     */
    public MigLayout() {
        this("", "", "");
    }

    /**
     * Constructs a new layout with default column and row constraints.
     * 
     * @param layoutConstraints
     *            the layout constraints
     */
    public MigLayout(String layoutConstraints) {
        this(layoutConstraints, "", "");
    }

    /**
     * Constructs a new layout with default row constraints.
     * 
     * @param layoutConstraints
     *            the layout constraints
     * @param pColumnConstraints
     *            the column constraints
     */
    public MigLayout(String layoutConstraints, String pColumnConstraints) {
        this(layoutConstraints, pColumnConstraints, "");
    }

    /**
     * Constructs a new layout with the specified constraints.
     * 
     * @param pLayoutConstraints
     *            the parsed layout constraints
     * @param pColumnConstraints
     *            the parsed column constraints
     * @param pRowConstraints
     *            the parsed row constraints
     */
    public MigLayout(LC pLayoutConstraints, AC pColumnConstraints, AC pRowConstraints) {
        // Each setter below increments changeCount, so a new layout starts with changeCount 3
        // whichever constructor is used.
        layoutConstraints = null;
        columnConstraints = null;
        rowConstraints = null;
        layoutCallbacks = null;
        setLayoutConstraints(pLayoutConstraints);
        setColumnConstraints(pColumnConstraints);
        setRowConstraints(pRowConstraints);
    }

    /**
     * Constructs a new layout with the specified constraints.
     * 
     * @param pLayoutConstraints
     *            the layout constraints
     * @param pColumnConstraints
     *            the column constraints
     * @param pRowConstraints
     *            the row constraints
     */
    public MigLayout(String pLayoutConstraints, String pColumnConstraints, String pRowConstraints) {
        layoutConstraints = null;
        columnConstraints = null;
        rowConstraints = null;
        layoutCallbacks = null;
        setLayoutConstraints(pLayoutConstraints);
        setColumnConstraints(pColumnConstraints);
        setRowConstraints(pRowConstraints);
    }

    /**
     * Constructs a new layout with default row and column constraints.
     * 
     * @param pLayoutConstraints
     *            the parsed layout constraints
     */
    public MigLayout(LC pLayoutConstraints) {
        // The null arguments become empty AC objects through the setters, so the getters never
        // return null.
        this(pLayoutConstraints, null, null);
    }

    /**
     * Constructs a new layout with default row constraints.
     * 
     * @param pLayoutConstraints
     *            the parsed layout constraints
     * @param pColumnConstraints
     *            the parsed column constraints
     */
    public MigLayout(LC pLayoutConstraints, AC pColumnConstraints) {
        this(pLayoutConstraints, pColumnConstraints, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void copyComponentConstraints(LayoutComponent fromComponent, LayoutComponent toComponent) {
        // Copies only the component constraints, not the visual padding or the direction flag.
        componentConstraintsProperty.set((PropertyObject) toComponent, componentConstraintsProperty.get((PropertyObject) fromComponent));
    }

    /**
     * Returns the parsed layout constraints.
     * 
     * @return the parsed layout constraints
     */
    public LC getLayoutConstraints() {
        return layoutConstraints;
    }

    /**
     * Sets the layout constraints.
     * 
     * @param pLayoutConstraints
     *            the layout constraints
     */
    public void setLayoutConstraints(String pLayoutConstraints) {
        // The string is parsed at once and only the parsed LC is kept.
        layoutConstraints = ConstraintParser.parseLayoutConstraint(ConstraintParser.prepare(pLayoutConstraints));
        changeCount++;
    }

    /**
     * Sets the parsed layout constraints.
     * 
     * @param pLayoutConstraints
     *            the parsed layout constraints
     */
    public void setLayoutConstraints(LC pLayoutConstraints) {
        // Null is replaced with a fresh LC, so layoutConstraints is never null, which
        // performLayout and resolveDebugMillis rely on.
        layoutConstraints = (pLayoutConstraints != null ? pLayoutConstraints : new LC());
        changeCount++;
    }

    /**
     * Returns the parsed column layout constraints.
     * 
     * @return the parsed column layout constraints
     */
    public AC getColumnConstraints() {
        return columnConstraints;
    }

    /**
     * Sets the column constraints.
     * 
     * @param pColumnConstraints
     *            the column constraints
     */
    public void setColumnConstraints(String pColumnConstraints) {
        columnConstraints = ConstraintParser.parseColumnConstraints(ConstraintParser.prepare(pColumnConstraints));
        changeCount++;
    }

    /**
     * Sets the parsed column constraints.
     * 
     * @param pColumnConstraints
     *            the column constraints
     */
    public void setColumnConstraints(AC pColumnConstraints) {
        columnConstraints = (pColumnConstraints != null ? pColumnConstraints : new AC());
        changeCount++;
    }

    /**
     * Returns the parsed row layout constraints.
     * 
     * @return the parsed row layout constraints
     */
    public AC getRowConstraints() {
        return rowConstraints;
    }

    /**
     * Sets the row constraints.
     * 
     * @param pRowConstraints
     *            the row constraints
     */
    public void setRowConstraints(String pRowConstraints) {
        rowConstraints = ConstraintParser.parseRowConstraints(ConstraintParser.prepare(pRowConstraints));
        changeCount++;
    }

    /**
     * Sets the parsed row constraints.
     * 
     * @param pRowConstraints
     *            the row constraints
     */
    public void setRowConstraints(AC pRowConstraints) {
        rowConstraints = (pRowConstraints != null ? pRowConstraints : new AC());
        changeCount++;
    }

    /**
     * Adds the specified layout callback to the layout callbacks.
     * 
     * @param pCallback
     *            the callback to add
     * 
     * @emphasize Added callbacks are retained.
     */
    public void addLayoutCallback(LayoutCallback pCallback) {
        // Rejected here so a null never reaches the list handed to the layout engine.
        if (pCallback == null)
            throw new NullPointerException();
        // Created on first use with room for one, since most layouts have at most one callback.
        if (layoutCallbacks == null)
            layoutCallbacks = new ArrayList<LayoutCallback>(1);
        layoutCallbacks.add(pCallback);
    }

    /**
     * Removes the specified layout callback from the layout callbacks.
     * 
     * @param pCallback
     *            the callback to remove
     */
    public void removeLayoutCallback(LayoutCallback pCallback) {
        // Removing a callback that was never added, or before any was added, does nothing.
        if (layoutCallbacks != null)
            layoutCallbacks.remove(pCallback);
    }

    /**
     * Returns the global debug milliseconds if set, otherwise those of the layout constraints.
     */
    int resolveDebugMillis() {
        int debugMillis = LayoutGlobals.getDebugMillis();
        // A positive global value wins. Zero or less falls back to the layout constraints' value.
        return (debugMillis <= 0 ? layoutConstraints.getDebugMillis() : debugMillis);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attachContainer(LayoutContainer layoutContainer) {
        super.attachContainer(layoutContainer);
        // One state per container: attaching again without detaching throws, and the check runs
        // after super.attachContainer.
        if (layoutStateProperty.get((PropertyObject) layoutContainer) != null)
            throw new IllegalStateException("already attached");
        layoutStateProperty.set((PropertyObject) layoutContainer, new ContainerLayoutState(layoutContainer));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void detachContainer(LayoutContainer layoutContainer) {
        super.detachContainer(layoutContainer);
        ContainerLayoutState state = layoutStateProperty.get((PropertyObject) layoutContainer);
        if (state == null)
            throw new IllegalStateException("not attached");
        // Cancels any pending update task and releases the adapter before the state is removed.
        // Otherwise a scheduled task would still hold this state.
        state.deactivate();
        layoutStateProperty.unset((PropertyObject) layoutContainer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PropertyChange layoutComponentsOfContainer(LayoutContainer layoutContainer) {
        ContainerLayoutState state = layoutStateProperty.get((PropertyObject) layoutContainer);
        // Containers without attached state get an empty change here and 0 from the size queries
        // below.
        return (state == null ? PropertyChange.EMPTY : state.performLayout());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getMinimumLayoutWidthOfContainer(LayoutContainer layoutContainer, float hHint) {
        ContainerLayoutState state = layoutStateProperty.get((PropertyObject) layoutContainer);
        return (state == null ? 0 : state.minimumWidth(hHint));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getMinimumLayoutHeightOfContainer(LayoutContainer layoutContainer, float wHint) {
        ContainerLayoutState state = layoutStateProperty.get((PropertyObject) layoutContainer);
        return (state == null ? 0 : state.minimumHeight(wHint));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getPreferredLayoutWidthOfContainer(LayoutContainer layoutContainer, float hHint) {
        ContainerLayoutState state = layoutStateProperty.get((PropertyObject) layoutContainer);
        return (state == null ? 0 : state.preferredWidth(hHint));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getPreferredLayoutHeightOfContainer(LayoutContainer layoutContainer, float wHint) {
        ContainerLayoutState state = layoutStateProperty.get((PropertyObject) layoutContainer);
        return (state == null ? 0 : state.preferredHeight(wHint));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getMaximumLayoutWidthOfContainer(LayoutContainer layoutContainer, float hHint) {
        ContainerLayoutState state = layoutStateProperty.get((PropertyObject) layoutContainer);
        return (state == null ? 0 : state.maximumWidth(hHint));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getMaximumLayoutHeightOfContainer(LayoutContainer layoutContainer, float wHint) {
        ContainerLayoutState state = layoutStateProperty.get((PropertyObject) layoutContainer);
        return (state == null ? 0 : state.maximumHeight(wHint));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void invalidateLayoutOfContainer(LayoutContainer layoutContainer) {
        ContainerLayoutState state = layoutStateProperty.get((PropertyObject) layoutContainer);
        if (state != null) {
            state.invalidate();
        }
    }

    /**
     * Returns the global debug milliseconds.
     * 
     * @return the global debug milliseconds
     */
    public static int getGlobalDebugMillis() {
        return LayoutGlobals.getDebugMillis();
    }

    /**
     * Sets the global debug milliseconds.
     * 
     * @param millis
     *            the debug milliseconds
     */
    public static void setGlobalDebugMillis(int millis) {
        LayoutGlobals.setDebugMillis(millis);
    }

    public static String getVersion() {
        return LayoutGlobals.getVersion();
    }

    /**
     * Not static: every container's state reads this layout's constraints, callbacks and
     * changeCount. All containers share one set of constraints but keep separate engines and
     * caches.
     */
    class ContainerLayoutState {

        boolean scheduled;

        private int layoutVersion;

        LayerSurface adapter;

        private Runnable updateTask = new UpdateTask(this);

        private long lastDelayMillis = -1;

        private LayoutContainer container;

        LayoutEngine layoutEngine = null;

        /**
         * Captured at creation, so a platform defaults change made before the first refresh does
         * not trigger an extra rebuild.
         */
        private int platformModCount = PlatformDefaults.getModCount();

        private int childHash = -1;

        private float lastWidth = Float.NaN;

        private float lastHeight = Float.NaN;

        private boolean needsRecheck = false;

        public ContainerLayoutState(LayoutContainer container) {
            this.container = container;
            // Starts layoutVersion at -1, so the first refresh treats this state as stale whatever
            // changeCount is.
            invalidate();
        }

        public void deactivate() {
            updateAnimation(false);
        }

        public PropertyChange performLayout() {
            PropertyChange change;
            // A state can still be referenced after detachContainer has unset it. In that case no
            // layout runs and an empty change is returned.
            if (layoutStateProperty.get((PropertyObject) container) == null) {
                change = PropertyChange.EMPTY;
            } else {
                refreshLayout();
                float[] bounds = new float[] { 0, 0, container.getLayoutClientSize().width(), container.getLayoutClientSize().height() };
                // A true result means the engine wants to be rebuilt. The engine is dropped,
                // rebuilt through refreshLayout and run once more with false as the last argument,
                // and that second result is ignored, so one call runs at most two passes.
                if (layoutEngine.layout(bounds, layoutConstraints.getAlignX(), layoutConstraints.getAlignY(), isScheduled(), true)) {
                    layoutEngine = null;
                    refreshLayout();
                    layoutEngine.layout(bounds, layoutConstraints.getAlignX(), layoutConstraints.getAlignY(), isScheduled(), false);
                }
                change = layoutEngine.getPropertyChange();
                // NaN marks the size as unknown, so the next recheck calls invalidateContainerSize
                // on the engine even if the client size has not changed since this pass.
                lastWidth = Float.NaN;
                lastHeight = Float.NaN;
            }
            return change;
        }

        // Size index: 0 = minimum, 1 = preferred, 2 = maximum.
        public float minimumWidth(float hint) {
            refreshLayout();
            return LayoutGlobals.resolveSize(layoutEngine != null ? layoutEngine.getWidth() : null, 0);
        }

        public float minimumHeight(float hint) {
            refreshLayout();
            return LayoutGlobals.resolveSize(layoutEngine != null ? layoutEngine.getHeight() : null, 0);
        }

        public float preferredWidth(float hint) {
            refreshLayout();
            return LayoutGlobals.resolveSize(layoutEngine != null ? layoutEngine.getWidth() : null, 1);
        }

        public float preferredHeight(float hint) {
            refreshLayout();
            return LayoutGlobals.resolveSize(layoutEngine != null ? layoutEngine.getHeight() : null, 1);
        }

        public float maximumWidth(float hint) {
            refreshLayout();
            return LayoutGlobals.resolveSize(layoutEngine != null ? layoutEngine.getWidth() : null, 2);
        }

        public float maximumHeight(float hint) {
            refreshLayout();
            return LayoutGlobals.resolveSize(layoutEngine != null ? layoutEngine.getHeight() : null, 2);
        }

        public void invalidate() {
            layoutVersion--;
        }

        public void updateAnimation(boolean animate) {

            if (animate && adapter == null) {
                adapter = container.getAdapter(LayerSurface.class);
                if (adapter == null) {
                    // No adapter available.
                    return;
                }
                // Makes the adapter's layer cover the whole container.
                setComponentConstraints(adapter.getLayer(), "pos 0 0 100% 100%");
            } else if (!animate && adapter != null) {
                // When animation stops, the adapter is released and dropped. The next animate
                // call fetches it again from the container.
                adapter.release();
                adapter = null;
            }

            if (animate && adapter != null) {
                adapter.prepareCanvas();
            }

            // Reschedules when nothing is pending or the resolved delay has changed. Cancelling
            // first keeps at most one pending update task.
            if (animate && (!scheduled || lastDelayMillis != resolveDebugMillis())) {

                Executor.currentExecutor().cancelExecution(updateTask, false);

                scheduled = true;
                lastDelayMillis = resolveDebugMillis();
                // The executor takes seconds, so for example 500 ms becomes 0.5.
                Executor.currentExecutor().execute(updateTask, lastDelayMillis / 1000d);

            } else if (!animate && scheduled) {

                Executor.currentExecutor().cancelExecution(updateTask, false);

                scheduled = false;
            }
        }

        public boolean isScheduled() {
            return scheduled;
        }

        /**
         * Refreshes the current layout states.
         */
        public void refreshLayout() {

            if (layoutVersion != changeCount) {
                layoutEngine = null;
            }

            // Platform default changes made anywhere bump this global count. Any difference from
            // the value seen last forces a rebuild of this container's engine.
            int modCount = PlatformDefaults.getModCount();
            if (platformModCount != modCount) {
                layoutEngine = null;
                platformModCount = modCount;
            }

            if (container.needsLayout()) {

                if (!needsRecheck) {

                    needsRecheck = true;

                    // An empty container hashes to 0. That differs from the starting childHash of
                    // -1, so the first check always records it.
                    int newChildHash = 0;

                    LayoutComponent child = container.getLayoutComponentForFirstChild();
                    while (child != null) {
                        // XOR and then add the constant at each step, so the result depends on
                        // child order as well as membership. With hashes a then b it is ((a + K) ^
                        // b) + K. Swapping the children usually gives a different value and forces
                        // a rebuild.
                        newChildHash = (newChildHash ^ child.getLayoutHashCode()) + 285134905;
                        LayoutComponent next = child.getLayoutComponentForNextSibling();
                        child = next;
                    }

                    if (newChildHash != childHash) {
                        layoutEngine = null;
                        childHash = newChildHash;
                    }

                    float newWidth = container.getLayoutClientSize().width();
                    float newHeight = container.getLayoutClientSize().height();

                    // lastWidth is NaN at first and after each performLayout, so this branch also
                    // runs in those cases. The engine is kept and only told the size changed; it
                    // is not rebuilt.
                    if (Float.isNaN(lastWidth) || (lastWidth != newWidth) || (lastHeight != newHeight)) {
                        if (layoutEngine != null) {
                            layoutEngine.invalidateContainerSize();
                        }
                        lastWidth = newWidth;
                        lastHeight = newHeight;
                    }
                }

            } else {
                needsRecheck = false;
            }

            // Runs on every refresh. A positive debug delay starts or keeps the repeating update
            // task, and zero or less stops it.
            updateAnimation(resolveDebugMillis() > 0);

            // Built lazily from the layout's current constraints. Note the row constraints are
            // passed before the column constraints.
            if (layoutEngine == null) {
                layoutEngine = new LayoutEngine(container, layoutConstraints, rowConstraints, columnConstraints, layoutCallbacks);
            }

            // Recorded last, so the next refresh rebuilds only if a setter or invalidate() ran
            // after this point.
            layoutVersion = changeCount;
        }

        /**
         * Clears the recheck flags from the container up to the root.
         * 
         * @param layoutContainer
         *            the container to start with
         */
        @SuppressWarnings("unused")
        private void clearLayoutFlags(LayoutContainer layoutContainer) {
            LayoutContainer container = layoutContainer;
            while (container != null) {
                ContainerLayoutState state = layoutStateProperty.get((PropertyObject) container);
                if (state != null) {
                    state.needsRecheck = false;
                }
                container = container.getLayoutContainer();
            }
        }

    }

    /**
     * Owner type under which the attached properties above are registered.
     */
    static class LayoutOwner extends PropertyObject {
    }

}
