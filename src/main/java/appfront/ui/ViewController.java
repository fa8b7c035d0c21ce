package appfront.ui;

import appfront.animation.Transaction;
import appfront.application.Application;
import appfront.executor.Priority;
import appfront.layout.LayoutManager;
import appfront.property.DefaultValue;
import appfront.property.ObjectProperty;
import appfront.property.Property;
import appfront.property.PropertyChange;
import appfront.property.PropertyMetadata;

import com.lanrotro.appfront.AnimationContext;
import com.lanrotro.appfront.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Manages a view: loads it on first use and tells subclasses when it appears and disappears.
 * Controllers form a tree of child view controllers inside containers such as
 * {@link NavigationController}, and may present another controller modally above their window.
 *
 * <p>The appearance callbacks come in the order viewWillAppear, viewDidAppear, viewWillDisappear,
 * viewDidDisappear. When the view enters or leaves a window as part of a transition, viewWillAppear
 * runs once the view is in the window and the did callbacks run when the transition has ended;
 * when it enters or leaves a window otherwise, both callbacks run at once, unanimated.
 */
public class ViewController extends Responder implements TraitEnvironment, AppearanceContainer {

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Nonnull
    public static final ObjectProperty<ViewController, String> titleProperty =
        Property.registerObject("title", String.class, ViewController.class,
            new PropertyMetadata(DefaultValue.NULL, null), new ViewControllerTitleStorage(), null);

    /**
     * Backing field of {@link #titleProperty}.
     */
    @Nullable String title;

    /**
     * True while the view is appearing in a transition, from before it enters the window until the
     * transition ends. It keeps the window callbacks from sending the appearance callbacks again.
     */
    boolean appearing;

    /**
     * True while the view is disappearing in a transition, until it has left the window.
     */
    boolean disappearing;

    boolean appearTransitionRunning;

    boolean disappearTransitionRunning;

    /**
     * Ends the interaction lock taken for this controller's running transition, and then sends its
     * did-callback.
     */
    @Nullable ViewControllerInteractionUnlock pendingInteractionUnlock;

    @Nullable ViewController presentingViewController;

    @Nullable private ViewController presentedViewController;

    @Nullable private ViewController parentViewController;

    @Nonnull private final List<ViewController> childViewControllers = new ArrayList<>();

    @Nullable private View view;

    public ViewController() {
    }

    // =================================================================================
    // View
    // =================================================================================

    /**
     * Returns the view, loading it first if needed: loadView() then viewDidLoad().
     */
    @Nonnull
    public View getView() {
        if (view == null) {
            loadView();
            viewDidLoad();
        }
        return Preconditions.checkNotNull(view, "loadView set no view");
    }

    public void setView(@Nonnull View view) {
        if (this.view != null) {
            this.view.setViewController(null);
        }
        this.view = view;
        view.setViewController(this);
    }

    public boolean isViewLoaded() {
        return view != null;
    }

    /**
     * Creates the view. The default is a plain view the size of the main screen.
     */
    protected void loadView() {
        setView(new View(Screen.getMainScreen().getBounds()));
    }

    protected void viewDidLoad() {
    }

    protected void viewWillAppear(boolean animated) {
    }

    protected void viewDidAppear(boolean animated) {
    }

    protected void viewWillDisappear(boolean animated) {
    }

    protected void viewDidDisappear(boolean animated) {
    }

    /**
     * The view has left its window outside of a transition.
     */
    void viewDidDisappear() {
        if (!disappearing) {
            viewDidDisappear(false);
        }
    }

    protected void viewWillLayoutSubviews() {
    }

    protected void viewDidLayoutSubviews() {
    }

    /**
     * The view is about to enter newWindow, or to leave its window when newWindow is null.
     * viewWillAppear waits until the view is in the window.
     */
    void setWindow(@Nullable Window newWindow) {
        if (newWindow == null && !disappearing) {
            viewWillDisappear(false);
        }
    }

    /**
     * The view has moved into window, or out of its window when window is null.
     */
    void attachedToWindow(@Nullable Window window) {
        if (window != null) {
            if (!appearing) {
                viewWillAppear(false);
                viewDidAppear(false);
            }
        } else {
            viewDidDisappear();
        }
    }

    protected void windowDidChangeFirstResponder(@Nonnull Window window, @Nullable Responder firstResponder) {
    }

    /**
     * The view's superview, else the parent controller, else the presenting controller.
     */
    @Nullable
    @Override
    public Responder nextResponder() {
        View superview = view == null ? null : view.getSuperview();
        if (superview != null) return superview;
        return parentViewController != null ? parentViewController : presentingViewController;
    }

    // =================================================================================
    // Title
    // =================================================================================

    @Nullable
    public String getTitle() {
        return titleProperty.get(this);
    }

    public void setTitle(@Nullable String title) {
        titleProperty.set(this, title);
    }

    // =================================================================================
    // Child view controllers
    // =================================================================================

    @Nullable
    public ViewController getParentViewController() {
        return parentViewController;
    }

    /**
     * A read-only view of the children.
     */
    @Nonnull
    public List<ViewController> getChildViewControllers() {
        return Preconditions.checkNotNull(Collections.unmodifiableList(childViewControllers));
    }

    /**
     * Adds a child, which is first told it will move here and taken from its former parent. A
     * present child is left as it is. The container tells it didMoveToParentViewController.
     */
    public void addChildViewController(@Nonnull ViewController childController) {
        if (childController.parentViewController != this) {
            childController.willMoveToParentViewController(this);
            if (childController.parentViewController != null) {
                childController.removeFromParentViewController();
            }
            childViewControllers.add(childController);
            childController.parentViewController = this;
        }
    }

    /**
     * Removes this controller from its parent, then tells it didMoveToParentViewController(null).
     * The container tells it willMoveToParentViewController(null) before.
     */
    public void removeFromParentViewController() {
        ViewController parent = parentViewController;
        if (parent != null) {
            parent.childViewControllers.remove(this);
            parentViewController = null;
            didMoveToParentViewController(null);
        }
    }

    public void willMoveToParentViewController(@Nullable ViewController parent) {
    }

    public void didMoveToParentViewController(@Nullable ViewController parent) {
    }

    /**
     * Replaces the view of the child from by that of the child to, in place. The container has
     * added to and told from it will move to null; completion finishes the containment. While the
     * view of from is not shown in the container, no view changes: only completion runs.
     */
    protected void transitionViewController(@Nonnull ViewController from, @Nonnull ViewController to,
            @Nullable ViewTransition transition, @Nullable Runnable completion) {
        if (from.view == null || from.view.getSuperview() == null) {
            if (completion != null) completion.run();
            return;
        }
        transitionBetween(from, from.view, to, to.getView(), transition, completion);
    }

    /**
     * Puts toView in the place of fromView, which must have a superview: toView takes fromView's
     * frame and is inserted above it, or below when the transition says so, the transition runs,
     * and fromView is removed when it has ended. A null transition swaps the views at once.
     *
     * <p>If fromView is in a window, the controllers get their appearance callbacks and user
     * interaction is ignored until the transition has ended.
     */
    static void transitionBetween(@Nullable ViewController fromViewController, @Nonnull View fromView,
            @Nullable ViewController toViewController, @Nonnull View toView,
            @Nullable ViewTransition transition, @Nullable Runnable completion) {
        View superview = Preconditions.checkNotNull(fromView.getSuperview(), "Transition from a view without superview");
        boolean visible = fromView.getWindow() != null;
        boolean animated = transition != null;

        // The outgoing view takes no part in its superview's layout while it is animated away.
        LayoutManager layoutManager = superview.getLayout();
        boolean layoutProhibited = fromView.getLayer().isLayoutProhibited();
        if (layoutManager != null) {
            fromView.getLayer().setLayoutProhibited(true);
        }

        Runnable finish = new SequentialRunnable(
            new ViewRemoveTransitionCompletion(fromView, layoutManager, layoutProhibited, transition),
            new ViewTransitionCleanupTask(transition, toView), completion);

        if (fromViewController != null) {
            fromViewController.disappearing = true;
            fromViewController.disappearTransitionRunning = true;
            if (visible) {
                fromViewController.viewWillDisappear(animated);
                lockInteraction(fromViewController, new AppearanceCallback(fromViewController, false, animated));
            }
            finish = new ViewControllerFinishCompletion(finish, fromViewController);
        }
        if (toViewController != null) {
            toViewController.appearing = true;
            toViewController.appearTransitionRunning = true;
        }

        toView.setFrame(fromView.getFrame());
        if (transition == null || transition.shouldInsertAbove()) {
            superview.insertSubviewAbove(toView, fromView);
        } else {
            superview.insertSubviewBelow(toView, fromView);
        }

        if (toViewController != null) {
            if (visible) {
                toViewController.viewWillAppear(animated);
                lockInteraction(toViewController, new AppearanceCallback(toViewController, true, animated));
            }
            finish = new ViewControllerDismissCompletion(finish, toViewController);
        }

        runTransition(transition, fromView, toView, new ViewTransitionOptions(fromViewController, toViewController),
            finish);
    }

    /**
     * Runs the transition in a transaction whose end runs finish; without a transition, finish runs
     * at once.
     */
    private static void runTransition(@Nullable ViewTransition transition, @Nullable View fromView,
            @Nullable View toView, @Nonnull ViewTransitionOptions options, @Nonnull Runnable finish) {
        if (transition == null) {
            finish.run();
        } else {
            Transaction.begin();
            AnimationContext.current().addAction(finish, 0, Priority.NORMAL);
            transition.execute(fromView, toView, options);
            Transaction.commit();
        }
    }

    /**
     * Ignores user interaction until the controller's transition ends; then didCallback runs. A
     * controller already locked keeps its one lock, and only the newest callback runs.
     */
    private static void lockInteraction(@Nonnull ViewController controller, @Nonnull Runnable didCallback) {
        if (controller.pendingInteractionUnlock == null) {
            Application.getSharedApplication().beginIgnoringInteractionEvents();
        }
        controller.pendingInteractionUnlock = new ViewControllerInteractionUnlock(controller, didCallback);
    }

    /**
     * Ends the interaction lock of the controller's transition, if any.
     */
    static void endInteraction(@Nonnull ViewController controller) {
        ViewControllerInteractionUnlock unlock = controller.pendingInteractionUnlock;
        if (unlock != null) {
            unlock.run();
        }
    }

    // =================================================================================
    // Modal presentation
    // =================================================================================

    public void presentModalViewController(@Nonnull ViewController viewController, boolean animated) {
        presentModalViewController(viewController, animated ? ViewTransition.MODAL : null);
    }

    /**
     * Shows viewController above everything in this controller's window; a null transition shows it
     * at once. This view must be in a window.
     */
    public void presentModalViewController(@Nonnull ViewController viewController,
            @Nullable ViewTransition transition) {
        presentModal(viewController, transition, null);
    }

    private void presentModal(@Nonnull ViewController viewController, @Nullable ViewTransition transition,
            @Nullable Runnable completion) {
        Window window = Preconditions.checkNotNull(getView().getWindow(), "Presenting view is not in a window");

        presentedViewController = viewController;
        viewController.presentingViewController = this;

        View presentedView = viewController.getView();
        viewController.appearing = true;
        viewController.appearTransitionRunning = true;
        presentedView.setFrame(window.getContentFrame());
        window.addSubview(presentedView);

        boolean animated = transition != null;
        viewController.viewWillAppear(animated);
        lockInteraction(viewController, new AppearanceCallback(viewController, true, animated));

        runTransition(transition, null, presentedView, new ViewTransitionOptions(this, viewController),
            new ViewControllerTransitionCompletion(this, transition, presentedView, viewController, completion));
    }

    public void dismissModalViewController(boolean animated) {
        dismissModalViewController(animated ? ViewTransition.MODAL : null);
    }

    /**
     * Dismisses the controller this one presents, together with any it presents in turn; called
     * on a presented controller that presents none, it dismisses itself. The link is cut at once,
     * and the view leaves the window when the transition has ended. This controller becomes first
     * responder again if it can.
     */
    public void dismissModalViewController(@Nullable ViewTransition transition) {
        ViewController viewController = presentedViewController;
        if (viewController == null) {
            if (presentingViewController != null) {
                presentingViewController.dismissModalViewController(transition);
            }
            return;
        }
        presentedViewController = null;
        if (viewController.presentedViewController != null) {
            viewController.dismissModalViewController((ViewTransition) null);
        }

        if (canBecomeFirstResponder()) {
            becomeFirstResponder();
        }

        View dismissedView = viewController.getView();
        boolean animated = transition != null;
        viewController.disappearing = true;
        viewController.disappearTransitionRunning = true;
        if (dismissedView.getWindow() != null) {
            viewController.viewWillDisappear(animated);
            lockInteraction(viewController, new AppearanceCallback(viewController, false, animated));
        }

        runTransition(transition, dismissedView, null, new ViewTransitionOptions(viewController, this),
            new ViewControllerRemoveTransitionCompletion(this, dismissedView, transition, viewController, null));
    }

    @Nullable
    public ViewController getPresentedViewController() {
        return presentedViewController;
    }

    @Nullable
    public ViewController getPresentingViewController() {
        return presentingViewController;
    }

    // =================================================================================
    // Navigation and showing
    // =================================================================================

    /**
     * The nearest navigation controller among this controller and its parents, or null.
     */
    @Nullable
    public NavigationController getNavigationController() {
        for (ViewController controller = this; controller != null; controller = controller.parentViewController) {
            if (controller instanceof NavigationController) {
                return (NavigationController) controller;
            }
        }
        return null;
    }

    @Nonnull
    public NavigationController getNavigationControllerOrThrow() {
        NavigationController navigationController = getNavigationController();
        if (navigationController == null) throw new IllegalStateException("Not in a navigation controller");
        return navigationController;
    }

    /**
     * Shows viewController through the nearest of this controller and its parents that has a
     * {@link ShowViewControllerAction}, e.g. a navigation controller pushes it; without one it is
     * presented modally.
     */
    public void showViewController(@Nonnull ViewController viewController, @Nullable ViewTransition transition,
            @Nullable Runnable completion) {
        for (ViewController controller = this; controller != null; controller = controller.parentViewController) {
            ShowViewControllerAction action = controller.getAdapter(ShowViewControllerAction.class);
            if (action != null) {
                action.showViewController(viewController, transition, completion, this);
                return;
            }
        }
        presentModal(viewController, transition, completion);
    }

    /**
     * Called on the primary controller when a split view controller collapses, to take in the
     * secondary controller. The default does nothing.
     */
    public void collapseSecondaryViewControllerForSplitViewController(@Nonnull ViewController secondaryViewController,
            @Nonnull SplitViewController splitViewController) {
    }

    /**
     * Called on the primary controller when a split view controller expands, to give back a
     * secondary controller. The default returns null.
     */
    @Nullable
    public ViewController separateSecondaryViewControllerForSplitViewController(
            @Nonnull SplitViewController splitViewController) {
        return null;
    }

    // =================================================================================
    // Traits
    // =================================================================================

    /**
     * The parent's trait collection, else that of the view's superview, else the main screen's.
     */
    @Nonnull
    @Override
    public TraitCollection getTraitCollection() {
        if (parentViewController != null) {
            return parentViewController.getTraitCollection();
        }
        View superview = view == null ? null : view.getSuperview();
        return superview != null ? superview.getTraitCollection() : Screen.getMainScreen().getTraitCollection();
    }

    @Nonnull
    @Override
    public PropertyChange traitCollectionDidChange(@Nullable TraitCollection previousTraitCollection) {
        return PropertyChange.EMPTY;
    }

    /**
     * The view's tree, and with it the child controllers in it, is told first, then this
     * controller.
     */
    @Nonnull
    PropertyChange propagateTraitCollection(@Nonnull TraitCollection previousTraitCollection) {
        PropertyChange change = view == null ? PropertyChange.EMPTY : view.propagateTraitCollection(previousTraitCollection);
        return change.composite(traitCollectionDidChange(previousTraitCollection));
    }

    /**
     * Sends viewDidAppear or viewDidDisappear when a transition ends.
     */
    private static class AppearanceCallback implements Runnable {
        private final ViewController controller;
        private final boolean appeared;
        private final boolean animated;

        AppearanceCallback(ViewController controller, boolean appeared, boolean animated) {
            this.controller = controller;
            this.appeared = appeared;
            this.animated = animated;
        }

        @Override
        public void run() {
            if (appeared) {
                controller.viewDidAppear(animated);
            } else {
                controller.viewDidDisappear(animated);
            }
        }
    }
}
