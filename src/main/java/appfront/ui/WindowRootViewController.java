/*
 * Root view controller of a window. It uses the window itself as its view, holds exactly one
 * content controller as a child, and takes part in key and pointer handling. A key press is first
 * offered as a key equivalent to the view tree, from the topmost layer down; only if nothing
 * claims it does it go to a key navigator and the responder chain. The last key and pointer events
 * are recorded, and a map from view key tokens to views supports lookup by key.
 */
package appfront.ui;

import appfront.event.KeyEvent;
import appfront.event.PointerEvent;
import appfront.layer.Layer;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class WindowRootViewController extends ViewController {

    @Nullable
    private PointerEvent lastPointerEvent;

    /**
     * Never null. An EmptyViewController is used whenever no content controller is set.
     */
    @Nonnull
    private ViewController contentController = new EmptyViewController();

    /**
     * Maps each registered view's key token to that view. Registering a second view with the same
     * token replaces the first.
     */
    @Nonnull
    private Map<Object, View> viewsByKey = new HashMap<>();

    @Nonnull
    private Window window;
    @Nullable
    private KeyEvent lastKeyEvent;
    /**
     * Sees every key release, but sees a key press only when no key equivalent handled it. It is
     * also told when views are unregistered.
     */
    @Nonnull
    private KeyNavigator keyDispatcher;

    public WindowRootViewController(@Nonnull Window window) {
        this.window = window;
        keyDispatcher = new KeyNavigator(window);
    }

    /**
     * Must run before the view is used, because loadView throws. It makes the window the view,
     * adds the content view as a subview and registers the controller as a child, announcing the
     * move last.
     */
    void attachContentView() {
        setView(window);
        getView().addSubview(contentController.getView());
        addChildViewController(contentController);
        contentController.didMoveToParentViewController(this);
    }

    @Override
    public boolean canBecomeFirstResponder() {
        return true;
    }

    @Override
    protected void loadView() {
        // The view is always set by attachContentView, so any attempt to load one is an error.
        throw new IllegalStateException();
    }

    @Nullable
    public PointerEvent getLastPointerEvent() {
        return lastPointerEvent;
    }

    /**
     * Drops both references, so getLastPointerEvent returns null until the next pointer event
     * arrives.
     */
    public void clearLastEvents() {
        this.lastKeyEvent = null;
        this.lastPointerEvent = null;
    }

    @Nonnull
    public ViewController getContentController() {
        return contentController;
    }

    public void replaceContentController(@Nonnull ViewController viewController) {
        setContentController(viewController, null);
    }

    public void setContentController(@Nullable ViewController viewController,
            @Nullable ViewTransition transition) {
        // Passing the current controller does nothing. Null is replaced by a new empty controller,
        // which counts as a change even when the current content is already empty.
        if (viewController != contentController) {
            ViewController oldViewController = contentController;
            contentController = (viewController != null) ? viewController : new EmptyViewController();
            // The new controller is added as a child before the transition starts. The completion
            // then finishes its move and removes the old controller.
            addChildViewController(contentController);
            transitionViewController(oldViewController, contentController, transition,
                    new WindowChildTransitionCompletion(this, contentController, oldViewController));
        }
    }

    @Override
    public void keyDown(@Nonnull KeyEvent keyEvent) {
        // A key equivalent handled anywhere in the tree consumes the press entirely: the
        // navigator, the responder chain and lastKeyEvent are all skipped.
        if (!dispatchKeyEquivalent(getView(), keyEvent)) {
            keyDispatcher.onKeyPressed(keyEvent);
            super.keyDown(keyEvent);
            lastKeyEvent = keyEvent;
        }
    }

    @Override
    public void keyUp(@Nonnull KeyEvent keyEvent) {
        // Unlike keyDown, the navigator sees the release before key-equivalent dispatch, even if
        // an equivalent then handles it.
        keyDispatcher.onKeyReleased(keyEvent);
        if (!dispatchKeyEquivalent(getView(), keyEvent)) {
            super.keyUp(keyEvent);
            lastKeyEvent = keyEvent;
        }
    }

    @Override
    public void keyPress(@Nonnull KeyEvent keyEvent) {
        // Key presses skip both key-equivalent dispatch and the navigator.
        super.keyPress(keyEvent);
        lastKeyEvent = keyEvent;
    }

    @Override
    public void pointerStart(@Nonnull PointerEvent pointerEvent) {
        // Each pointer handler runs the base handling first, then records the event for
        // getLastPointerEvent.
        super.pointerStart(pointerEvent);
        lastPointerEvent = pointerEvent;
    }

    @Override
    public void pointerMove(@Nonnull PointerEvent pointerEvent) {
        super.pointerMove(pointerEvent);
        lastPointerEvent = pointerEvent;
    }

    @Override
    public void pointerEnd(@Nonnull PointerEvent pointerEvent) {
        super.pointerEnd(pointerEvent);
        lastPointerEvent = pointerEvent;
    }

    @Override
    public void pointerCancel(@Nonnull PointerEvent pointerEvent) {
        super.pointerCancel(pointerEvent);
        lastPointerEvent = pointerEvent;
    }

    /**
     * Walks the tree depth first from the last sublayer back to the first, so later children are
     * tried before earlier ones and subviews before the view itself. The first true result stops
     * the walk. A non-interactive view skips its whole subtree, and layers with no associated view
     * are passed over.
     */
    private boolean dispatchKeyEquivalent(@Nonnull View view, @Nonnull KeyEvent keyEvent) {
        if (view.isInteractive()) {
            for (Layer layer = view.getChildLayer().getLastSublayer(); layer != null;
                    layer = layer.getPreviousSiblingLayer()) {
                View subview = View.associatedViewProperty.get(layer);
                if (subview != null) {
                    if (dispatchKeyEquivalent(subview, keyEvent)) {
                        return true;
                    }
                    ViewController viewController = subview.getViewController();
                    if ((viewController != null) && (viewController.getPresentingViewController() != null)) {
                        // no special handling for presented view controllers
                    }
                }
            }
            // Once every subview has declined, the view itself is tried, then its controller if it
            // has one.
            if (view.performKeyEquivalent(keyEvent)) {
                return true;
            }
            ViewController viewController = view.getViewController();
            return (viewController != null) && viewController.performKeyEquivalent(keyEvent);
        }
        else {
            return false;
        }
    }

    void registerView(@Nonnull View view) {
        // Replaces any view already stored under the same token.
        viewsByKey.put(view.getKeyToken(), view);
    }

    void unregisterView(@Nonnull View view) {
        // The navigator is notified even if the token was never registered.
        viewsByKey.remove(view.getKeyToken());
        keyDispatcher.onViewRemoved(view);
    }

    @Nullable
    View viewForKey(@Nonnull Object key) {
        return viewsByKey.get(key);
    }
}
