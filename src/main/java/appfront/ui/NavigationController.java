package appfront.ui;

import appfront.event.EventType;
import appfront.event.KeyEvent;
import appfront.layout.LayoutContainer;
import appfront.layout.LayoutManager;
import appfront.property.PropertyChange;

import com.lanrotro.appfront.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** 
* NavigationController is an extension of ViewController that maintains a stack of view controllers
* and provides transitions between them with navigation-like animations. New view controllers are
* typically added to the stack with pushViewController(appfront.ui.ViewController, boolean) and
* then removed with popViewController(boolean) or others like popToRootViewController(boolean).
* Multiple view controllers may be set at once with {@link #setViewControllers(List, boolean)}.
* 
* 
* <p>Typical usage of this class may look like this:</p>
* 
*  <pre>
*     static View createViewOne(){ return null; }
*     static View createViewTwo(){ return null; }
*
*     private static class One extends ViewController {
*
*         public One() {
*             setView(createViewOne());
*         }
*     }
*
*     private static class Two extends ViewController {
*
*         public Two() {
*             setView(createViewTwo());
*         }
*     }
*
*     public static void example() {
*         ViewController one = new One();
*         NavigationController nav = new NavigationController(one);
*         ViewController two = new Two();
*     
*         nav.pushViewController(two, animate);
*         ...
*         nav.popViewController(animate);
*     }
* </pre>
* 
* <p>In the above example, View One is used as the <i>root</i> view of the navigation stack.
* That is, it remains at the bottom of the stack and cannot be
* {@link #popViewController(boolean) popped} from the stack with other view controllers. Calling
* popViewController when {@link appfront.ui.NavigationController#getViewControllers() viewControllers}.size is 1
* only logs a warning and view One remains at the top of the stack.</p>
* 
* <p>Most view controller operations also have the option to define a completion
* {@link Runnable}. These can be used to perform arbitrary actions once the navigation
* animation has been completed. Alternatively, a {@link NavigationControllerDelegate} can be
* set to receive callbacks for the view controller transitions handled by the
* NavigationController, rather than other code needing to retain a reference to the specific view
* controllers involved in the operation.</p>
* 
* 
* <h2>Split view controller support</h2>
* 
* <p>When a split view controller collapses, its secondary view controller is pushed onto this
* navigation controller's stack. When it separates, the split view controller's secondary view
* controller is removed from this stack, if present, and returned.</p>
* 
* @see ViewController
 */
public class NavigationController extends ViewController
{
	// =================================================================================
	// Class members
	// =================================================================================
	@Nonnull private static final Logger logger = Preconditions.checkNotNull(Logger.getLogger("NavigationController"));

	// =================================================================================
	// Instance members
	// =================================================================================

	/** Delegate to notify of navigation controller's view transitions */
	@Nullable
	NavigationControllerDelegate delegate;

	/** Current view controllers being managed by this navigation controller */
	@Nonnull private final List<ViewController> viewControllers = new ArrayList<ViewController>();

	/** Default transition to use when popping view controllers from the stack */
	@Nonnull private ViewTransition popViewTransition = ViewTransition.NAVIGATION_POP;

	/** Default transition to use when pushing view controllers onto the stack */
	@Nonnull private ViewTransition pushViewTransition = ViewTransition.NAVIGATION_PUSH;
	
	/** Action returned when this controller is asked for a {@link ShowViewControllerAction} adapter */
	@Nonnull private final ShowViewControllerAction showViewControllerAction= new NavigationShowAction(NavigationController.this);

	/** The layout for the top view controller's view */
	private class TopViewLayout extends LayoutManager {
		/**
		 * Every size query and the layout itself defer to the current top view controller's view,
		 * so this view always takes on the size limits of whatever is on top of the stack.
		 */
		@Override
		public PropertyChange layoutComponentsOfContainer(LayoutContainer container) {
			// The top view fills this view's bounds, and the resulting frame change is returned as
			// this layout's change.
			return getTopViewController().getView().setFrame(getView().getBounds());
		}
		@Override
		public float getMinimumLayoutWidthOfContainer(LayoutContainer container, float hHint) {
			return getTopViewController().getView().getLayer().resolveMinimumWidth(hHint);
		}
		@Override
		public float getMinimumLayoutHeightOfContainer(LayoutContainer container, float wHint) {
			return getTopViewController().getView().getLayer().resolveMinimumHeight(wHint);
		}
		@Override
		public float getPreferredLayoutWidthOfContainer(LayoutContainer container, float hHint) {
			return getTopViewController().getView().getLayer().resolvePreferredWidth(hHint);
		}
		@Override
		public float getPreferredLayoutHeightOfContainer(LayoutContainer container, float wHint) {
			return getTopViewController().getView().getLayer().resolvePreferredHeight(wHint);
		}
		@Override
		public float getMaximumLayoutWidthOfContainer(LayoutContainer container, float hHint) {
			return getTopViewController().getView().getLayer().resolveMaximumWidth(hHint);
		}
		@Override
		public float getMaximumLayoutHeightOfContainer(LayoutContainer container, float wHint) {
			return getTopViewController().getView().getLayer().resolveMaximumHeight(wHint);
		}		
	}
	
	// =================================================================================
	// Public methods
	// =================================================================================

	/**
	 * Public constructor for a navigation controller that initializes its stack with the specified
	 * view controller.
	 *
	 * @param rootViewController Root view controller in the navigation stack
	 */
	public NavigationController(@Nonnull final ViewController rootViewController)
	{
		// The stack is never empty from here on: setViewControllers rejects empty lists and pops
		// always stop at a view controller still in the stack. getTopViewController relies on
		// this.
		Preconditions.checkNotNull(rootViewController, "Null VC");

		// The root goes in at index 0, which popToRootViewController later reads as the root.
		viewControllers.add(rootViewController);

		// The child is registered before it is told its parent, so the parent link exists when
		// didMoveToParentViewController runs.
		addChildViewController(rootViewController);
		rootViewController.didMoveToParentViewController(NavigationController.this);
	}

	// =================================================================================
	// ViewController overrides
	// =================================================================================
	
	/** {@inheritDoc} */
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> adapterType) {
		T result;
		// This is an identity test on the class, so only a request for exactly
		// ShowViewControllerAction gets the navigation action. Subtypes and other types go to the
		// superclass.
		if (adapterType == ShowViewControllerAction.class) {
			result = (T) showViewControllerAction;
		} 
		else {
			result = super.getAdapter(adapterType);
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public boolean performKeyEquivalent(KeyEvent keyEvent) {

		boolean handled = false;

		switch (keyEvent.getCode()) {
			case BROWSER_BACK: // Handle back key by returning to previous view controller
				// Back is handled only on key up and only when something above the root can be
				// popped. Key down, and back on the root alone, fall through to the superclass so
				// an enclosing controller can still react.
				if (keyEvent.getType() == EventType.KEY_UP && 1 < viewControllers.size()) {
					popViewController(true);
					// The default action is suppressed only when the back key actually popped
					// something.
					keyEvent.preventDefault();
					handled = true;
				} else {
					handled = super.performKeyEquivalent(keyEvent);
				}
				break;
			default:
				handled = super.performKeyEquivalent(keyEvent);
				break;
		}

		return handled;
	}

	/** {@inheritDoc} */
	@Override
	protected void viewDidLoad()
	{
		super.viewDidLoad();

		// Only the top view is attached at load time; the views below it in the stack are not
		// added here.
		getView().addSubview(getTopViewController().getView());

		// The layout is installed after the top view is attached, so its first pass sizes that
		// view to this view's bounds.
		getView().setLayout(new TopViewLayout());
	}
	
	// =================================================================================
	// Public methods
	// =================================================================================

	/**
	 * Get the default pop transition in use when popping view controllers off the navigation stack.
	 *
	 * @return The current pop view transition
	 *
	 * @see #setPopViewTransition(ViewTransition popViewTransition)
	 */
	@Nonnull
	public ViewTransition getPopViewTransition()
	{
		return popViewTransition;
	}

	/**
	 * Set the default view transition to use when view controllers are popped from the navigation
	 * stack.
	 *
	 * @param viewTransition New default transition to use when removing top-most view controller
	 */
	public void setPopViewTransition(@Nonnull final ViewTransition viewTransition) { popViewTransition = viewTransition; }

	/**
	 * Get the default push transition in use when pushing view controllers onto the navigation stack.
	 *
	 * @return The current default push view transition
	 *
	 * @see #setPushViewTransition(ViewTransition pushViewTransition)
	 */
	@Nonnull
	public ViewTransition getPushViewTransition()
	{
		return pushViewTransition;
	}

	/**
	 * Set the default view transition to use when new view controllers are pushed onto the navigation
	 * stack.
	 *
	 * @param viewTransition New default transition to use when pushing a new top-most view controller
	 */
	public void setPushViewTransition(@Nonnull final ViewTransition viewTransition)
	{
		pushViewTransition = viewTransition;
	}

	/**
	 * Transition from the current top-most view controller to the given view controller, notifying
	 * the delegate and the involved child view controllers. Does nothing if the given view controller
	 * is already the top-most one.
	 *
	 * @param newViewController New top-most view controller to be added and shown
	 * @param viewTransition View transition for added/removed child view controllers. Passing
	 *                       {@link ViewTransition#DEFAULT} uses the pop transition if the view
	 *                       controller is already in the stack and the push transition otherwise.
	 *                       Passing null performs no animation.
	 * @param completion Completion runnable to execute when animation has finished
	 */
	private void transitionToViewController(
			@Nonnull final ViewController newViewController,
			@Nullable final ViewTransition viewTransition,
			@Nullable final Runnable completion)
	{
		// Callers run this before changing the stack, so this is still the outgoing top, and the
		// contains() check below still sees the old stack.
		final ViewController oldViewController = getTopViewController();
		if (oldViewController != newViewController) {

			// Resolve the default transition if requested
			ViewTransition transition;
			// DEFAULT means "pop if the target is already in the stack, else push". If the stored
			// default is itself DEFAULT, it falls back to the built-in navigation transition, so
			// DEFAULT is never passed on.
			if (viewTransition == ViewTransition.DEFAULT) {
				if (viewControllers.contains(newViewController)) {
					transition = (popViewTransition == ViewTransition.DEFAULT) ? ViewTransition.NAVIGATION_POP : popViewTransition;
				} else {
					transition = (pushViewTransition == ViewTransition.DEFAULT) ? ViewTransition.NAVIGATION_PUSH : pushViewTransition;
				}
			} else {
				transition = viewTransition;
			}

			// Notify delegates of the transition
			if (null != delegate) {
				// A null transition is the only case reported as not animated.
				delegate.navigationControllerWillShowViewController(this, newViewController, (null != transition) /*animated*/);
			}
			// The delegate hears of the change before the subclass hook, and both run before any
			// child bookkeeping.
			willShowViewController(newViewController, (null != transition) /*animated*/);

			// Notify children of changes
			addChildViewController(newViewController);
			oldViewController.willMoveToParentViewController(null /*parent*/);

			// If the new view controller is already on top, none of this runs, so the completion
			// is never invoked in that case.
			transitionViewController(
					oldViewController,
					newViewController,
					transition,
					new TransitionCompletion(this, newViewController, oldViewController, transition, completion));
		}
	}

	/**
	 * Called before transitioning to the specified {@code viewController}, after the delegate has
	 * been notified. Does nothing by default. Override this method to setup custom animated views
	 * when the view controller is being displayed.
	 *
	 * @param viewController Newly shown view controller
	 * @param animated Whether the new view controller will be animated
	 *
	 * @see #didShowViewController(ViewController, boolean)
	 */
	protected void willShowViewController(@Nonnull final ViewController viewController, final boolean animated)
	{
		// This base implementation intentionally left blank for use by subclasses
	}

	/**
	 * Called immediately after the specified {@code viewController} has been displayed, allowing a
	 * subclass to perform cleanup for any setup performed in
	 * {@link #willShowViewController(ViewController, boolean)}. Override this method to
	 * cleanup animated views that were used during the view controller transition.
	 *
	 * @param viewController Newly shown view controller
	 * @param animated Whether the new view controller was animated
	 *
	 * @see #willShowViewController(ViewController, boolean)
	 */
	protected void didShowViewController(@Nonnull final ViewController viewController, final boolean animated)
	{
		// This base implementation intentionally left blank for use by subclasses
	}

	/**
	 * Set the delegate for this instance of {@code NavigationController} to receive callbacks for
	 * view controller operations. Set to null to remove an existing delegate.
	 *
	 * @param delegate Delegate instance to set
	 */
	public void setDelegate(@Nullable final NavigationControllerDelegate delegate) { this.delegate = delegate; }

	/**
	 * Get the current stack of view controllers being managed by this NavigationController
	 *
	 * @return Stack of view controllers in this NavigationController
	 */
	@Nonnull
	public List<ViewController> getViewControllers() {
		// This is a read-only view of the live stack, so it reflects later pushes and pops.
		// Callers that edit or keep a snapshot must copy it first.
		List<ViewController> result = Collections.unmodifiableList(viewControllers);
		assert null != result;
		return result;
	}

	/**
	 * Get the current top view controller on the stack of this NavigationController
	 *
	 * @return Top view controller in this NavigationController's stack
	 */
	@Nonnull
	public ViewController getTopViewController() {
		// This cannot go out of range because the stack always holds at least the root.
		ViewController result = viewControllers.get(viewControllers.size() - 1);
		assert null != result;
		return result;
	}

	/** 
	 * Set the current view controller stack of this NavigationController before transitioning to its
	 * top-most view controller if it is not already the top-most one. Passing false for {@code animated}
	 * will not animate the view transition. The existing stack is replaced by the given one, in the
	 * given order.
	 * 
	 * @param viewControllers Stack to set as current stack. Must not be null, empty or contain null.
	 * @param animated If transition to the top-most view controller will be animated
	 */
	public void setViewControllers(@Nonnull final List<? extends ViewController> viewControllers, final boolean animated) {
		// Validation comes first so an empty list fails with IllegalArgumentException, not with an
		// index error from get(size - 1) below.
		validateViewControllers(viewControllers);
		// The transition is chosen against the current stack, before it is replaced. A new top
		// already in the stack animates as a pop, otherwise as a push. Passing false gives null,
		// meaning no animation.
		setViewControllers(viewControllers,
				animated ? (this.viewControllers.contains(viewControllers.get(viewControllers.size() - 1)) ? popViewTransition : pushViewTransition) : null,
				null /*completion*/);
	}

	/** 
	 * Set the current view controller stack of this NavigationController before transitioning to its
	 * top-most view controller if it is not already the top-most one. The view transition is used to
	 * animate the change. The existing stack is replaced by the given one, in the given order.
	 * 
	 * @param viewControllers Stack to set as current stack. Stack must be valid (not null or empty nor containing null).
	 * @param viewTransition The transition to use for the change in top-most view controller.
	 *                       {@link ViewTransition#DEFAULT} uses the pop transition if the new
	 *                       top-most VC is already part of the existing stack and the push
	 *                       transition otherwise. Null performs no animation.
	 */
	public void setViewControllers(@Nonnull final List<? extends ViewController> viewControllers, @Nullable final ViewTransition viewTransition) {
		setViewControllers(viewControllers, viewTransition, null /*completion*/);
	}

	/** 
	 * Set the current view controller stack of this NavigationController before transitioning to its
	 * top-most view controller if it is not already the top-most one. The view transition is used to
	 * animate the change. The existing stack is replaced by the given one, in the given order. The
	 * completion runnable is executed when the view transition has been completed. 
	 * 
	 * @param viewControllers Stack to set as current stack. Stack must be valid (not null or empty nor containing null).
	 * @param viewTransition The transition to use for the change in top-most view controller.
	 *                       {@link ViewTransition#DEFAULT} uses the pop transition if the new
	 *                       top-most VC is already part of the existing stack and the push
	 *                       transition otherwise. Null performs no animation.
	 * @param completion Completion runnable to execute when the view transition has been finished
	 */
	public void setViewControllers(
			@Nonnull final List<? extends ViewController> viewControllers,
			@Nullable final ViewTransition viewTransition,
			@Nullable final Runnable completion)
	{
		validateViewControllers(viewControllers);

		// The last element becomes the new top; for [A, B, C] the stack shows C.
		final ViewController topViewController = viewControllers.get(viewControllers.size() - 1);
		assert null != topViewController;

		// The transition runs against the old stack, so the outgoing top and the DEFAULT pop/push
		// choice both come from the previous contents.
		transitionToViewController(topViewController, viewTransition, completion);

		// Update the stack
		this.viewControllers.clear();
		// The entries are copied into the owned list, so later edits to the caller's list do not
		// reach the stack.
		this.viewControllers.addAll(viewControllers);
	}

	/**
	 * Ensures the specified list of {@code viewControllers} is valid for using with transitions,
	 * throwing an exception if null, empty, or containing null elements.
	 *
	 * @param viewControllers Stack of view controllers to check
	 *
	 * @throws IllegalArgumentException if {@code viewControllers} is empty or contains any
	 *                                  null elements
	 */
	private static void validateViewControllers(@Nonnull final List<? extends ViewController> viewControllers)
	{
		// Rejects null, empty and null-containing lists, so every accepted stack has a non-null
		// top.
		Preconditions.checkNotNull(viewControllers, "Null VCs");
		if (viewControllers.isEmpty())
		{
			throw new IllegalArgumentException("Empty VCs");
		}

		for (final ViewController viewController : viewControllers)
		{
			if (viewController == null)
			{
				throw new IllegalArgumentException("Null VC");
			}
		}
	}

	/** 
	 * Push a view controller to the top of the view controller stack of this NavigationController
	 * and transition to the new view controller using the default push animation. Passing false for
	 * {@code animated} will not animate the view transition. The added view controller must not
	 * already be part of this navigation controller's stack, or else use
	 * {@link #setViewControllers(List, boolean)} to reposition the view controller's place in the stack.
	 * 
	 * @param viewController The view controller to add
	 * @param animated If transition to the top-most view controller will be animated
	 * 
	 * @see #setViewControllers(List, ViewTransition, Runnable)
	 */
	public void pushViewController(@Nonnull final ViewController viewController, final boolean animated)
	{
		// Passing false maps to a null transition, which performs no animation.
		pushViewController(viewController, animated ? pushViewTransition : null, null /*completion*/);
	}

	/** 
	 * Push a view controller to the top of the view controller stack of this NavigationController
	 * and transition to the new view controller using the specified view transition.
	 * 
	 * @param viewController The view controller to add
	 * @param viewTransition The transition to use for the new view controller.
	 */
	public void pushViewController(@Nonnull final ViewController viewController, @Nullable final ViewTransition viewTransition)
	{
		pushViewController(viewController, viewTransition, null /*completion*/);
	}

	/** 
	 * Push a view controller to the top of the view controller stack of this NavigationController
	 * and transition to the new view controller using the specified view transition. The completion
	 * is executed when the animation to the added view controller is completed.
	 * 
	 * @param viewController The view controller to add
	 * @param viewTransition The transition to use for the new view controller.
	 * @param completion Completion runnable to execute when the view transition has been finished
	 */
	public void pushViewController(
			@Nonnull final ViewController viewController,
			@Nullable final ViewTransition viewTransition,
			@Nullable final Runnable completion)
	{
		Preconditions.checkNotNull(viewController, "Null VC");
		// Duplicates are refused because popping and the top-of-stack checks assume each view
		// controller appears once. Reorder with setViewControllers instead.
		if (viewControllers.contains(viewController))
		{
			throw new IllegalArgumentException("VC already in stack");
		}

		// The transition runs before the add, so the target is not yet in the stack and DEFAULT
		// resolves to the push transition.
		transitionToViewController(viewController, viewTransition, completion);
		viewControllers.add(viewController);
	}

	/** 
	 * Pop a view controller off the top of the view controller stack of this NavigationController
	 * and transition to the next top-most view controller using the default pop animation. Passing
	 * false for {@code animated} will not animate the view transition. Calling this method when
	 * the stack holds only one view controller only logs a warning.
	 * 
	 * @param animated If transition to the top-most view controller will be animated
	 * @return The popped view controller, or null if the stack held only one view controller. 
	 */
	public ViewController popViewController(final boolean animated)
	{
		// Passing false maps to a null transition, which performs no animation.
		return popViewController(animated ? popViewTransition : null, null /*completion*/);
	}

	/** 
	 * Pop a view controller off the top of the view controller stack of this NavigationController
	 * and transition to the next top-most view controller using the specified view transition. The
	 * transition with {@code appfront.ui.ViewTransition.DEFAULT} will use the default pop
	 * animation. Calling this method when the stack holds only one view controller only logs a
	 * warning.
	 * 
	 * @param viewTransition The transition to use for the next view controller.
	 * @return The popped view controller, or null if the stack held only one view controller.
	 */
	public ViewController popViewController(@Nullable final ViewTransition viewTransition)
	{
		return popViewController(viewTransition, null /*completion*/);
	}

	/**
	 * Pop a view controller off the top of the view controller stack of this NavigationController
	 * and transition to the next top-most view controller using the specified view transition. The
	 * transition with {@code appfront.ui.ViewTransition.DEFAULT} will use the default pop
	 * animation. The completion is executed when the animation to the next view controller is
	 * completed. Calling this method when the stack holds only one view controller only logs a
	 * warning.
	 * 
	 * @param viewTransition The transition to use for the next view controller.
	 * @param completion Completion runnable to execute when the view transition has been finished
	 * @return The popped view controller, or null if the stack held only one view controller.
	 */
	public ViewController popViewController(@Nullable final ViewTransition viewTransition, @Nullable final Runnable completion)
	{
		ViewController result = null;
		// Only actually pop a view controller if there is one other than the original in the stack
		if (viewControllers.size() <= 1) {
			logger.warning("Not enough view controllers on stack to pop");
		} else {
			// The top entry is captured here because popToViewController removes it from the
			// stack.
			result = viewControllers.get(viewControllers.size() - 1);
			final ViewController nextVC = viewControllers.get(viewControllers.size() - 2);
			assert null != nextVC;
			// This pops by going to the entry just below the top; the list returned by
			// popToViewController is not used.
			popToViewController(nextVC, viewTransition, completion);
		}
		return result;
	}

	/** 
	 * Pop to the root view controller on the stack using the default pop animation. Passing false for
	 * {@code animated} will not animate the view transition. Calling this method when
	 * the stack holds only the root view controller will do nothing.
	 * 
	 * @param animated If transition to the top-most view controller will be animated
	 * 
	 * @return A list of popped view controllers, from first to last
	 */
	@Nonnull
	public List<ViewController> popToRootViewController(final boolean animated)
	{
		// Passing false maps to a null transition, which performs no animation.
		return popToRootViewController(animated ? popViewTransition : null, null /*completion*/);
	}

	/** 
	 * Pop to the root view controller on the stack using the specified view transition.
	 * 
	 * @param viewTransition The transition to use for the root view controller
	 *
	 * @return A list of popped view controllers, from first to last
	 */
	@Nonnull
	public List<ViewController> popToRootViewController(@Nullable final ViewTransition viewTransition)
	{
		return popToRootViewController(viewTransition, null /*completion*/);
	}

	/**
	 * Pop to the root view controller on the stack using the specified view transition. The completion
	 * is executed when the animation to the root view controller is completed.
	 *
	 * @param viewTransition The transition to use for the root view controller
	 * @param completion Completion runnable to execute when the view transition has been finished
	 * @return A list of popped view controllers, from first to last
	 */
	@Nonnull
	public List<ViewController> popToRootViewController(@Nullable final ViewTransition viewTransition, @Nullable final Runnable completion)
	{
		List<ViewController> result;
		// With only the root there is nothing to pop: no transition runs and the completion is not
		// invoked.
		if (viewControllers.size() == 1) {
			result = new ArrayList<ViewController>();
		} else {
			final ViewController rootViewController = viewControllers.get(0);
			assert null != rootViewController;
			result = popToViewController(rootViewController, viewTransition, completion);
		}
		return result;
	}

	/** 
	 * Pop to the specified view controller in the stack using the default pop animation. Passing false
	 * for {@code animated} will not animate the view transition. The view controller specified
	 * should already be part of the view controller stack.
	 * 
	 * @param viewController The view controller in the stack to pop to
	 * @param animated If transition to the top-most view controller will be animated
	 * 
	 * @return A list of popped view controllers, from first to last
	 */
	@Nonnull
	public List<ViewController> popToViewController(@Nonnull final ViewController viewController, final boolean animated)
	{
		// Passing false maps to a null transition, which performs no animation.
		return popToViewController(viewController, animated ? popViewTransition : null, null /*completion*/);
	}

	/** 
	 * Pop to the specified view controller in the stack using the specified view transition. The
	 * view controller specified should already be part of the view controller stack.
	 *
	 * @param viewController The view controller in the stack to pop to
	 * @param viewTransition The transition to use for the specified view controller
	 *
	 * @return A list of popped view controllers, from first to last
	 */
	@Nonnull
	public List<ViewController> popToViewController(@Nonnull final ViewController viewController, @Nullable final ViewTransition viewTransition)
	{
		return popToViewController(viewController, viewTransition, null /*completion*/);
	}

	/** 
	 * Pop to the specified view controller in the stack using the specified view transition. The view
	 * controller specified should already be part of the view controller stack. The completion is
	 * executed when the view controller transition is completed.
	 * 
	 * @param viewController The view controller in the stack to pop to
	 * @param viewTransition The transition to use for the specified view controller
	 * @param completion Completion runnable to execute when the view transition has been finished
	 * 
	 * @return A list of popped view controllers, from first to last
	 */
	@Nonnull
	public List<ViewController> popToViewController(
			@Nonnull final ViewController viewController,
			@Nullable final ViewTransition viewTransition,
			@Nullable final Runnable completion)
	{
		List<ViewController> result;

		// Cannot pop to a view controller not in the stack
		if (!viewControllers.contains(viewController)) {
			logger.warning("View controller "+viewController+" is not in stack");
			result = new ArrayList<ViewController>();
		} else {
			// The transition runs before trimming so it still sees the popped entries in the stack
			// and resolves DEFAULT to pop.
			transitionToViewController(viewController, viewTransition, completion);
			result = new ArrayList<ViewController>();

			// Entries are removed from the top down, by identity, until the target is on top.
			// Example: for [A, B, C, D], popping to B returns [D, C] and leaves [A, B].
			while (viewControllers.get(viewControllers.size() - 1) != viewController) {
				result.add(viewControllers.remove(viewControllers.size() - 1));
			}
		}
		return result;
	}

	// =================================================================================
	// Overrides for ViewController
	// =================================================================================

	/** {@inheritDoc} */
	@Override
	public void collapseSecondaryViewControllerForSplitViewController(
			ViewController secondaryViewController, SplitViewController splitViewController) {
		// This push is never animated, and it throws if the secondary view controller is already
		// in this stack.
		pushViewController (secondaryViewController, false);
	}

	/** {@inheritDoc} */
	@Override
	public ViewController separateSecondaryViewControllerForSplitViewController(
			SplitViewController splitViewController) {

		// A copy is needed because getViewControllers returns a read-only view of the live stack.
		List<ViewController> viewControllers = new ArrayList<ViewController>(getViewControllers());
		ViewController result = splitViewController.getSecondaryViewController();
		
		// The stack is rebuilt, without animation, only when the secondary view controller was
		// present. The secondary view controller is returned either way.
		if (viewControllers.remove(result)) {
			setViewControllers(viewControllers, false);
		}
		
		return result;
	}
}
