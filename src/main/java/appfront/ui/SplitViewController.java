package appfront.ui;

import appfront.layout.LayoutContainer;
import appfront.layout.LayoutManager;
import appfront.math.Color;
import appfront.math.Rect;
import appfront.property.PropertyChange;

import com.lanrotro.appfront.Preconditions;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The SplitViewController is a container that shows a primary and secondary
 * ViewController next to one another. Manages the layout and presentation of both.
 */
public class SplitViewController extends ViewController {

    /**
     * ShowSecondaryViewControllerAction that replaces the secondary ViewController.
     */
    @Nonnull
    private final ShowSecondaryViewControllerAction showSecondaryViewControllerAction = new SplitSecondaryAction(this);

    /**
     * Default SplitViewControllerDelegate implementation.
     */
    private final class DefaultSplitViewControllerDelegate extends SplitViewControllerDelegate {
    }

    // Layout
    //   updates the layout of the primary and secondary view controllers
    private final class SplitViewLayout extends LayoutManager {
        @Override
        public PropertyChange layoutComponentsOfContainer(LayoutContainer container) {
            PropertyChange change = PropertyChange.EMPTY;
            // All frame and color changes are merged into one PropertyChange so the caller gets a
            // single combined result for the pass.
            change = change.composite(primaryViewController.getView().setFrame(primaryFrame()));
            change = change.composite(secondaryViewController.getView().setFrame(secondaryFrame()));
            change = change.composite(divider.setFrame(dividerFrame()));
            // The color is re-evaluated on every layout, so the divider turns transparent or
            // visible again after a collapse or expand.
            change = change.composite(updateDividerColor());
            return change;
        }
    }

    /**
     * Delegate.
     */
    @Nonnull
    private SplitViewControllerDelegate delegate = new DefaultSplitViewControllerDelegate();

    /**
     * Preferred fraction that the primary ViewController should occupy along the split view axis.
     */
    private float preferredPrimaryViewControllerSizeFraction = 0.5f;

    /**
     * Minimum size that the primary ViewController should occupy along
     * the split view axis.
     */
    private float minimumPrimaryViewControllerSize = 0;

    /**
     * Maximum size that the primary ViewController should occupy along
     * the split view axis.
     */
    private float maximumPrimaryViewControllerSize = 320;

    /**
     * Position of the primary ViewController.
     */
    @Nonnull
    private SplitViewControllerPosition primaryViewControllerPosition = SplitViewControllerPosition.LEFT;

    /**
     * Display mode for the SplitViewController.
     */
    @Nonnull
    private SplitViewControllerDisplayMode displayMode = SplitViewControllerDisplayMode.AUTOMATIC;

    /**
     * Primary child ViewController.
     */
    @Nonnull
    private ViewController primaryViewController;

    /**
     * Secondary child ViewController.
     */
    @Nonnull
    private ViewController secondaryViewController;

    /**
     * Line that split's the two child ViewControllers.
     * Is only visible when not collapsed.
     */
    @Nonnull
    private View divider = new View(Rect.ZERO);

    /**
     * Current divider color.
     */
    @Nonnull
    private Color dividerColor = Color.createWhite(0.5f);

    /**
     * True if collapsed.
     */
    private boolean collapsed;

    /**
     * Construct with a primary ViewController and a secondary ViewController.
     * @param primaryViewController Primary ViewController.
     * @param secondaryViewController Secondary ViewController.
     */
    public SplitViewController(@Nonnull ViewController primaryViewController, @Nonnull ViewController secondaryViewController) {
        this.primaryViewController = primaryViewController;
        this.secondaryViewController = secondaryViewController;

        Preconditions.checkNotNull(primaryViewController, "Null VC");
        // Each child is added and then told it has moved to this parent, in that order.
        addChildViewController(primaryViewController);
        primaryViewController.didMoveToParentViewController(this);

        Preconditions.checkNotNull(secondaryViewController, "Null VC");
        addChildViewController(secondaryViewController);
        secondaryViewController.didMoveToParentViewController(this);
    }

    /**
     * Override to return ShowSecondaryViewControllerAction's.
     * @param adapterClass Adapter class.
     * @param <T> Adapter type.
     * @return Adapter instance or null.
     */
    @Nullable
    @Override
    public <T> T getAdapter(Class<T> adapterClass) {
        // Only an exact class match is caught, so the unchecked cast holds; any other request goes
        // to the superclass.
        if (adapterClass == ShowSecondaryViewControllerAction.class) {
            return (T) showSecondaryViewControllerAction;
        }
        return super.getAdapter(adapterClass);
    }

    /**
     * Set delegate.
     * @param delegate delegate (may be null)
     */
    public void setDelegate(@Nullable SplitViewControllerDelegate delegate) {
        // A null argument falls back to the default delegate, so the delegate field is never null
        // and the delegate calls below need no null checks.
        this.delegate = delegate != null ? delegate : new DefaultSplitViewControllerDelegate();
    }

    /**
     * Gets the preferred fraction of the split view's main axis thickness that the
     * primary view controller should occupy. The value is a number between 0 and 1.
     * @return Preferred fraction of the primary view controller.
     */
    public float getPreferredPrimaryViewControllerSizeFraction() {
        return preferredPrimaryViewControllerSizeFraction;
    }

    /**
     * Set the preferred fraction between 0 and 1 that the primary view controller
     * should occupy along the split view's main axis.
     * @param preferredPrimaryViewControllerSizeFraction Preferred fraction, between 0 and 1.
     */
    public void setPreferredPrimaryViewControllerSizeFraction(float preferredPrimaryViewControllerSizeFraction) {
        // Layout is requested only on a real change. The value is not range-checked here;
        // computePrimarySize clamps the resulting size.
        if (this.preferredPrimaryViewControllerSizeFraction != preferredPrimaryViewControllerSizeFraction) {
            this.preferredPrimaryViewControllerSizeFraction = preferredPrimaryViewControllerSizeFraction;
            getView().setNeedsLayout();
        }
    }

    /**
     * Return the minimum size required for the primary view controller.
     * @return Minimum size (points).
     */
    public float getMinimumPrimaryViewControllerSize() {
        return minimumPrimaryViewControllerSize;
    }

    /**
     * Set the minimum size required for the primary view controller.
     * @param minimumPrimaryViewControllerSize Preferred minimum size (points)
     */
    public void setMinimumPrimaryViewControllerSize(float minimumPrimaryViewControllerSize) {
        // No check against the maximum: when the minimum exceeds it, the minimum wins in
        // computePrimarySize (min 400, max 320 gives 400).
        if (this.minimumPrimaryViewControllerSize != minimumPrimaryViewControllerSize) {
            this.minimumPrimaryViewControllerSize = minimumPrimaryViewControllerSize;
            getView().setNeedsLayout();
        }
    }

    /**
     * Return the maximum size allowed for the primary view controller.
     * @return Maximum primary view controller size (in points)
     */
    public float getMaximumPrimaryViewControllerSize() {
        return maximumPrimaryViewControllerSize;
    }

    /**
     * Sets the maximum size allowed for the primary view controller.
     * @param maximumPrimaryViewControllerSize Maximum size in points.
     */
    public void setMaximumPrimaryViewControllerSize(float maximumPrimaryViewControllerSize) {
        if (this.maximumPrimaryViewControllerSize != maximumPrimaryViewControllerSize) {
            this.maximumPrimaryViewControllerSize = maximumPrimaryViewControllerSize;
            getView().setNeedsLayout();
        }
    }

    /**
     * Get the current computed primary ViewController size.
     * @return Primary ViewController size.
     */
    public float getPrimaryViewControllerSize() {
        // Computed from the current bounds even while collapsed, when the primary actually fills
        // the whole view.
        return computePrimarySize(getView().getBounds());
    }

    /**
     * Gets the position of the primary view controller.
     * @return Position of the primary view controller.
     */
    @Nonnull
    public SplitViewControllerPosition getPrimaryViewControllerPosition() {
        return primaryViewControllerPosition;
    }

    /**
     * Set position of the primary ViewController.
     * Note: when collapsed, the primary ViewController fills the view,
     *   so this is used to configure where the primary view controller appears
     *   when expanded from a Collapsed state.
     * @param primaryViewControllerPosition ViewController position, non-null.
     */
    public void setPrimaryViewControllerPosition(@Nonnull SplitViewControllerPosition primaryViewControllerPosition) {
        if (this.primaryViewControllerPosition != primaryViewControllerPosition) {
            this.primaryViewControllerPosition = primaryViewControllerPosition;
            // In AUTOMATIC mode the position picks which size class is read, so the collapsed
            // state may flip here.
            updateCollapsedState();
            getView().setNeedsLayout();
        }
    }

    /**
     * Gets the split view controller’s display mode.
     * @return Display mode, non-null.
     */
    @Nonnull
    public SplitViewControllerDisplayMode getDisplayMode() {
        return displayMode;
    }

    /**
     * Set the split view controller display mode. The display mode must be one of:
     * <ul>
     * <li>{@link SplitViewControllerDisplayMode#AUTOMATIC}
     * <li>{@link SplitViewControllerDisplayMode#PRIMARY_HIDDEN}
     * <li>{@link SplitViewControllerDisplayMode#ALL_VISIBLE}
     * </ul>
     * @param displayMode Non-null display mode
     */
    public void setDisplayMode(@Nonnull SplitViewControllerDisplayMode displayMode) {
        if (this.displayMode != displayMode) {
            this.displayMode = displayMode;
            // Re-evaluated before layout so the new frames use the new collapsed state.
            updateCollapsedState();
            getView().setNeedsLayout();
        }
    }

    /**
     * Gets the divider color.
     * @return Divider color.
     */
    @Nonnull
    public Color getDividerColor() {
        return dividerColor;
    }

    /**
     * Sets the divider color.
     * @param dividerColor Non-null divider color.
     * @return Property change.
     */
    @Nonnull
    public PropertyChange setDividerColor(@Nonnull Color dividerColor) {
        // Always stored; while collapsed the divider stays transparent and this color shows only
        // once expanded.
        this.dividerColor = dividerColor;
        return updateDividerColor();
    }

    @Nonnull
    private PropertyChange updateDividerColor() {
        // The divider is hidden by color rather than removed, so its frame is still set while
        // collapsed.
        return divider.setBackgroundColor(isCollapsed() ? Color.TRANSPARENT : dividerColor);
    }

    void presentReplacedController(@Nonnull ViewController newController, @Nullable ViewTransition transition, Runnable completion,  @Nonnull ViewController parent) {
        // While collapsed there is no separate secondary area, so the sender shows the controller
        // in its own way; otherwise the secondary is replaced.
        if (isCollapsed()) {
            parent.showViewController(newController, transition, completion);
        } else {
            setSecondaryViewController(newController, transition, completion);
        }
    }

    /**
     * Gets the primary view controller contained in the split view controller. The
     * display of the primary view controller differs in each presentation style.
     * @return Primary ViewController.
     */
    @Nonnull
    public ViewController getPrimaryViewController() {
        return primaryViewController;
    }

    /**
     * Sets the primary view controller contained in the split view controller. The display
     * of the primary view controller differs in each presentation style.
     * @param primaryViewController Primary ViewController (non-null).
     * @param transition ViewTransition.
     * @param completion Completion block.
     */
    public void setPrimaryViewController(@Nonnull ViewController primaryViewController, @Nullable ViewTransition transition, Runnable completion) {
        // Assigning the same instance does nothing, including no transition.
        if (this.primaryViewController != primaryViewController) {
            // If we are collapsed, and the primary view controller is a NavigationController,
            //   then remove the secondary ViewController from its navigation stack
            if (isCollapsed() && this.primaryViewController instanceof NavigationController) {
                NavigationController navigationController = (NavigationController) this.primaryViewController;
                List<ViewController> filteredViewControllers = new ArrayList<>(navigationController.getViewControllers());
                // The stack is replaced without animation, and only if the secondary was really in
                // it.
                if (filteredViewControllers.remove(secondaryViewController)) {
                    navigationController.setViewControllers(filteredViewControllers, false);
                }
            }

            ViewController oldValue = this.primaryViewController;
            this.primaryViewController = primaryViewController;

            // A controller that is no longer a child (the secondary after a collapse) only has its
            // reference replaced, with no transition and no completion call.
            if (getChildViewControllers().contains(oldValue)) {
                transitionChildViewController(oldValue, primaryViewController, transition, completion);
            }
        }
    }

    /**
     * Gets the secondary view controller displayed alongside the primary view
     * controller. The presentation of the secondary view differs in each
     * presentation style.
     * @return Secondary ViewController.
     */
    @Nonnull
    public ViewController getSecondaryViewController() {
        return secondaryViewController;
    }

    /**
     * Sets the secondary view controller displayed alongside the primary view controller.
     * The presentation of the secondary view differs in each presentation style.
     * @param secondaryViewController Secondary ViewController.
     * @param transition ViewTransition.
     * @param completion Completion block.
     */
    public void setSecondaryViewController(@Nonnull ViewController secondaryViewController, @Nullable ViewTransition transition, Runnable completion) {
        if (this.secondaryViewController != secondaryViewController) {
            ViewController oldValue = this.secondaryViewController;
            this.secondaryViewController = secondaryViewController;

            if (getChildViewControllers().contains(oldValue)) {
                transitionChildViewController(oldValue, secondaryViewController, transition, completion);
            }
        }
    }

    /**
     * Replace child ViewController.
     * @param oldChild Original ViewController.
     * @param newChild Destination controller.
     * @param transition ViewTransition
     * @param completion Completion callback.
     */
    private void transitionChildViewController(@Nonnull ViewController oldChild, @Nonnull ViewController newChild,
                                               @Nullable ViewTransition transition, Runnable completion) {

        // Add the new child before transitioning
        addChildViewController(newChild);
        // The new child is added and the old one warned before the transition starts; the
        // completion object receives both children and the caller's completion.
        oldChild.willMoveToParentViewController(null);
        transitionViewController(oldChild, newChild, transition, new SplitTransitionCompletion(this, newChild, oldChild, completion));
    }

    @Override
    protected void viewDidLoad() {
        super.viewDidLoad();

        // Add the primary and secondary view first
        getView().addSubview(primaryViewController.getView());
        getView().addSubview(secondaryViewController.getView());
        // Divider to visually separate the primary and secondary
        //   will be rendered on top of both views
        getView().addSubview(divider);
        // The layout manager is set after all three subviews exist, because it frames each of
        // them.
        getView().setLayout(new SplitViewLayout());
    }

    @Override
    protected void viewWillAppear(boolean animated) {
        super.viewWillAppear(animated);
        // Brings the collapsed state in line with the current traits and display mode before the
        // view is shown.
        updateCollapsedState();
    }

    @Override
    public PropertyChange traitCollectionDidChange(TraitCollection previousTraitCollection) {
        PropertyChange change = super.traitCollectionDidChange(previousTraitCollection);
        updateCollapsedState();
        // The state is updated first so the forced layout places the views for the new collapsed
        // or expanded state.
        change = change.composite(getView().layoutIfNeeded());
        return change;
    }

    /**
     * Update ViewController collapsed state based on size and display mode.
     */
    private void updateCollapsedState() {
        boolean newCollapsed;
        switch (displayMode) {
            case AUTOMATIC:
                UserInterfaceSizeClass sizeClass;
                // The size class is read along the split axis: vertical for a TOP or BOTTOM
                // primary, horizontal for LEFT or RIGHT.
                switch (primaryViewControllerPosition) {
                    case TOP:
                    case BOTTOM:
                        sizeClass = getTraitCollection().getVerticalSizeClass();
                        break;
                    case LEFT:
                    case RIGHT:
                        sizeClass = getTraitCollection().getHorizontalSizeClass();
                        break;
                    default:
                        throw new IllegalStateException();
                }

                // Only COMPACT collapses; any other size class expands.
                if (sizeClass == UserInterfaceSizeClass.COMPACT) {
                    newCollapsed = true;
                } else {
                    newCollapsed = false;
                }

                break;
            case PRIMARY_HIDDEN:
                newCollapsed = true;
                break;
            case ALL_VISIBLE:
                newCollapsed = false;
                break;
            default:
                throw new IllegalStateException();
        }

        // Collapse and expand run only on a change of state, so the repeated calls from appearance
        // and trait changes are harmless.
        if (collapsed != newCollapsed) {
            collapsed = newCollapsed;
            if (collapsed) {
                collapseSplitView();
            } else {
                expandSplitView();
            }
        }
    }

    /**
     * Order matches the delegate contract: replacement primary first, then the secondary is
     * detached, then merged by the delegate or the primary.
     */
    private void collapseSplitView() {
        // primary
        ViewController replacementPrimaryViewController = delegate.primaryViewControllerForCollapsingSplitViewController(this);
        // A null result or the current primary keeps the primary as it is.
        if (replacementPrimaryViewController != null && replacementPrimaryViewController != primaryViewController) {
            setPrimaryViewController(replacementPrimaryViewController, null, null);
        }

        // secondary
        detachViewController(secondaryViewController);
        // The secondary is already detached here; when the delegate returns false, the primary is
        // asked to absorb it.
        if (!delegate.splitViewControllerCollapseSecondaryViewControllerOntoPrimaryViewController(this, secondaryViewController, primaryViewController)) {
            primaryViewController.collapseSecondaryViewControllerForSplitViewController(secondaryViewController, this);
        }
    }

    private void expandSplitView() {
        ViewController replacementPrimaryViewController = delegate.primaryViewControllerForExpandingSplitViewController(this);
        if (replacementPrimaryViewController != null && replacementPrimaryViewController != primaryViewController) {
            setPrimaryViewController(replacementPrimaryViewController, null, null);
        }

        // The delegate is asked first, then the primary, for the controller to separate out.
        ViewController replacementSecondaryViewController = delegate.splitViewControllerSeparateSecondaryViewControllerFromPrimaryViewController(this, primaryViewController);
        if (replacementSecondaryViewController == null) {
            replacementSecondaryViewController = primaryViewController.separateSecondaryViewControllerForSplitViewController(this);
        }

        // Assign a default vc
        if (replacementSecondaryViewController == null) {
            // The fallback guarantees a non-null secondary after every expand.
            replacementSecondaryViewController = new SplitContentController(this);
        }
        // The old secondary was detached when collapsing, so it is replaced directly rather than
        // through a transition.
        secondaryViewController = replacementSecondaryViewController;
        // Insert secondary view above the primary
        getView().insertSubviewAbove(secondaryViewController.getView(), primaryViewController.getView());

        addChildViewController(secondaryViewController);
        // Added as a child after its view is in place, then notified of the move.
        secondaryViewController.didMoveToParentViewController(this);
    }

    /**
     * A modally presented controller is dismissed without animation by its presenter. A child is
     * told, removed and has its view detached, in that order. Otherwise nothing happens.
     */
    private static void detachViewController(ViewController viewController) {
        ViewController presentingViewController = viewController.getPresentingViewController();
        if (presentingViewController != null) {
            presentingViewController.dismissModalViewController(false);
        } else if (viewController.getParentViewController() != null) {
            viewController.willMoveToParentViewController(null);
            viewController.removeFromParentViewController();
            viewController.getView().removeFromSuperview();
        }
    }

    /**
     * @return True if collapsed, false if both ViewControllers are shown.
     */
    public boolean isCollapsed() {
        return collapsed;
    }

    /**
     * Compute the frame of the primary ViewController.
     * @return Primary ViewController frame.
     */
    @Nonnull
    private Rect primaryFrame() {
        Rect bounds = getView().getBounds();

        // While collapsed the primary takes the full bounds.
        if (!isCollapsed()) {
            float primarySize = computePrimarySize(bounds);

            switch (primaryViewControllerPosition) {
                case TOP:
                    bounds = Rect.create(bounds.origin(), bounds.width(), primarySize);
                    break;
                case LEFT:
                    bounds = Rect.create(bounds.origin(), primarySize, bounds.height());
                    break;
                case BOTTOM:
                    // The primary is placed against the bottom edge: height 800 with primary size
                    // 320 gives y = 480.
                    bounds = Rect.create(bounds.x(), bounds.y() + bounds.height() - primarySize, bounds.width(), primarySize);
                    break;
                case RIGHT:
                    bounds = Rect.create(bounds.x() + bounds.width() - primarySize, bounds.y(), primarySize, bounds.height());
                    break;
                default:
                    throw new IllegalStateException();
            }
        }

        return bounds;
    }

    /**
     * Compute the frame of the secondary ViewController.
     * @return Secondary ViewController frame.
     */
    @Nonnull
    private Rect secondaryFrame() {
        Rect bounds = getView().getBounds();

        // While collapsed the secondary frame is also the full bounds.
        if (!isCollapsed()) {
            float primarySize = computePrimarySize(bounds);

            switch (primaryViewControllerPosition) {
                case TOP:
                    // The secondary takes the rest after the primary: height 800 with primary size
                    // 320 gives y = 320 and height 480.
                    bounds = Rect.create(bounds.x(), bounds.y() + primarySize, bounds.width(), bounds.height() - primarySize);
                    break;
                case LEFT:
                    bounds = Rect.create(bounds.x() + primarySize, bounds.y(), bounds.width() - primarySize, bounds.height());
                    break;
                case BOTTOM:
                    bounds = Rect.create(bounds.origin(), bounds.width(), bounds.height() - primarySize);
                    break;
                case RIGHT:
                    bounds = Rect.create(bounds.origin(), bounds.width() - primarySize, bounds.height());
                    break;
                default:
                    throw new IllegalStateException();
            }
        }

        return bounds;
    }

    /**
     * Compute the divider frame.
     * @return Divider frame.
     */
    @Nonnull
    private Rect dividerFrame() {
        Rect bounds = getView().getBounds();
        // One device pixel: at display scale 2 this is 0.5 points.
        float thickness = 1.0f / getTraitCollection().getDisplayScale();
        // Computed even while collapsed; visibility is handled by the divider's color.
        float primarySize = computePrimarySize(bounds);
        Rect frame;
        switch (primaryViewControllerPosition) {
            case TOP:
                // For TOP and LEFT the divider covers the last pixel of the primary. For LEFT with
                // width 1000, primary size 320 and scale 2, x = 319.5.
                frame = Rect.create(bounds.x(), bounds.y() + primarySize - thickness, bounds.width(), thickness);
                break;
            case LEFT:
                frame = Rect.create(bounds.x() + primarySize - thickness, bounds.y(), thickness, bounds.height());
                break;
            case BOTTOM:
                // For BOTTOM and RIGHT the divider starts at the primary's first pixel, so it
                // again lies inside the primary.
                frame = Rect.create(bounds.x(), bounds.y() + bounds.height() - primarySize, bounds.width(), thickness);
                break;
            case RIGHT:
                frame = Rect.create(bounds.x() + bounds.width() - primarySize, bounds.y(), thickness, bounds.height());
                break;
            default:
                throw new IllegalStateException();
        }
        return frame;
    }

    /**
     * Size is the split-axis length times the fraction, clamped to min and max. Width 1000 at 0.5
     * gives 500, clamped to 320. Width 500 gives 250.
     */
    private float computePrimarySize(@Nonnull Rect bounds) {
        float size;

        // Compute the default size
        switch (primaryViewControllerPosition) {
            case TOP:
            case BOTTOM:
                size = bounds.height();
                break;
            case LEFT:
            case RIGHT:
                size = bounds.width();
                break;
            default:
                throw new IllegalStateException();
        }

        // Set the primary size of the primary based on a fraction
        size *= preferredPrimaryViewControllerSizeFraction;

        // Clamp the primary size between the min and max allowed sizes
        size = Math.max(minimumPrimaryViewControllerSize, Math.min(maximumPrimaryViewControllerSize, size));

        return size;
    }
}
