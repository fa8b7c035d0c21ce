/*
 * A top-level view that owns a screen-created layer and a WindowRootViewController, tracks the
 * first responder, and routes key and pointer events to responders. Raw pointer input goes through
 * the nested PointerDispatcher, which keeps per-source pointer state in a linked list and builds
 * start, move, end and cancel events with their button sets before handing them to the shared
 * application. sendEvent hit-tests on pointer start and records the chosen target for each pointer
 * id in activePointers, so later moves and ends reach that same target. Key events go to the first
 * responder after the responder chain has had a chance to handle them as key actions.
 * currentResponder is set before each delivery and cleared when sendEvent returns.
 */
package appfront.ui;

import appfront.application.Application;
import appfront.application.ApplicationStateNotification;
import appfront.event.Event;
import appfront.event.EventType;
import appfront.event.KeyEvent;
import appfront.event.NotificationCenter;
import appfront.event.PointerButton;
import appfront.event.PointerEvent;
import appfront.event.PointerEventBuilder;
import appfront.event.PointerType;
import appfront.executor.ExecutorMode;
import appfront.layer.Layer;
import appfront.math.Color;
import appfront.math.EdgeInsets;
import appfront.math.Rect;
import appfront.runtime.Clock;

import com.lanrotro.appfront.AnimationContext;
import com.lanrotro.appfront.EventResponder;
import com.lanrotro.appfront.EventResponderProvider;
import com.lanrotro.appfront.Preconditions;
import com.lanrotro.appfront.layer.LayerNode;
import com.lanrotro.appfront.layer.RootLayer;
import com.lanrotro.appfront.layer.ScheduledTaskQueue.QueueScheduler;
import com.lanrotro.appfront.layer.WindowFactory;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Top-level view shown on a {@link Screen}. It hosts a {@code WindowRootViewController}, created during
 * initialization, and dispatches key and pointer events to its responders.
 */
public class Window extends View {
    /**
     * Static hand-off slot: prepareLayer sets it before the View constructor runs, and createLayer
     * reads it and sets it back to null; outside a Window construction it should be null.
     */
    @Nullable private static Layer pendingLayer;

    @Nonnull private final Screen screen;

    /**
     * The layer the screen factory creates for this window. It is separate from the RootLayer
     * returned by getLayer(), and it is the object returned for the LayerNode adapter and wrapped
     * by the QueueScheduler adapter.
     */
    @Nonnull private final LayerNode layer;

    /**
     * The constructor makes it the first responder, and makeFirstResponder(null) falls back to it.
     */
    @Nonnull final WindowRootViewController rootController;

    /**
     * Receives all key events. After construction it is either rootController or a responder that
     * makeFirstResponder accepted.
     */
    @Nullable private Responder firstResponder;

    /**
     * Set only while the outgoing first responder's resignFirstResponder runs, so code called from
     * that method can find it; the finally block clears it even when resign returns false or
     * throws.
     */
    @Nullable private Responder resigningResponder;
    /**
     * The responder that is receiving the current event; each dispatch step sets it before calling
     * the responder, and sendEvent resets it to null at the end.
     */
    @Nullable Responder currentResponder;
    /**
     * The scroll view enclosing a target while startPendingPointer delivers that target its
     * deferred pointer start; null at all other times.
     */
    @Nullable private Responder deliveringResponder;

    @Nonnull PointerDispatcher pointerDispatcher = new PointerDispatcher();

    /**
     * Maps each pointer id to the responder chosen at pointer start, or to the responder that
     * later captured it. Entries are removed on end or cancel, and the executor goes back to
     * DEFAULT mode once the map is empty.
     */
    @Nonnull private Map<PointerKey, PointerTarget> activePointers = new HashMap<PointerKey, PointerTarget>();
    /**
     * Reused, mutable key for get and remove, so moves and ends need no new key. It is never put
     * into the map, because each put uses a fresh PointerKey; changing a stored key would break
     * its hash lookup.
     */
    @Nonnull private PointerKey lookupKey = new PointerKey(0);

    /**
     * True only during the second hitTestWithEvent pass in hitTestView; hitTestDistance is reset
     * to infinity before that pass and is exposed through accessors while it runs.
     */
    private boolean hitTesting;
    private float hitTestDistance;

    /**
     * Created on the first request for a QueueScheduler adapter and then reused.
     */
    @Nullable private QueueScheduler layerAdapter;

    /**
     * Insets applied to the window frame when laying out the root view controller's view.
     */
    @Nonnull EdgeInsets insets = EdgeInsets.create(0);

    /**
     * When true, getContentFrame() clips the root view frame to the screen's application
     * frame.
     */
    boolean constrainedToApplicationFrame = true;

    private boolean keyInterfaceControlEnabled = true;

    /**
     * Returned as the EventResponderProvider adapter; PointerDispatcher.sendPointerEvent compares
     * its current pointer event with each non-move event it sends.
     */
    @Nonnull private EventResponderProvider interactionAdapter = new WindowEventSource(this);

    /**
     * Called as the argument to super(), so the root layer is stored before the View constructor
     * runs; the frame is returned unchanged.
     */
    @Nonnull private static Rect prepareLayer(@Nonnull Screen screen, @Nonnull Rect frame) {
        pendingLayer = new RootLayer(screen.getFactory(), screen.getHandle());
        return frame;
    }

    public Window(@Nonnull Screen screen, @Nonnull Rect frame, boolean isOpaque) {
        /*
         * The root layer is created before the superclass constructor runs and handed over to createLayer()
         * through a static field.
         */
        super(prepareLayer(screen, frame));
        // A non-null slot here means the superclass constructor never consumed the layer through
        // createLayer(). The slot is cleared so a later Window cannot pick up this stale layer,
        // and construction fails.
        if (pendingLayer != null) {
            pendingLayer = null;
            throw new IllegalStateException();
        }
        this.screen = screen;

        WindowEventListener eventListener = new WindowEventListener(this);

        // When WindowFactory.currentArgument is set, the layer is built around that argument and
        // the frame and isOpaque are not passed to the factory; otherwise a new child layer is
        // made from the frame and opacity.
        Object initLayerArgument = WindowFactory.currentArgument;
        if (initLayerArgument == null) {
            layer = this.screen.getFactory().createChildLayer(this.screen.getHandle(), frame, isOpaque, eventListener);
        } else {
            layer = this.screen.getFactory().createLayerFor(this.screen.getHandle(), initLayerArgument, eventListener);
        }

        // The window is registered with the screen and attached to its root layer before the root
        // controller is created, and the root controller exists before its content view is
        // attached and given a frame.
        this.screen.addWindow(this);
        ((RootLayer) getLayer()).attachWindow(this);

        rootController = new WindowRootViewController(this);
        firstResponder = rootController;

        rootController.attachContentView();

        // The executor starts in DEFAULT mode. A pointer start switches it to INPUT_TRACKING, and
        // it switches back when the last tracked pointer ends.
        getExecutor().setMode(ExecutorMode.DEFAULT);

        setBackgroundColor(isOpaque ? Color.OPAQUE_BLACK : Color.TRANSPARENT);
        // The rectangle returned by getContentFrame() is the root view's frame in
        // window-local coordinates.
        getRootViewController().getView().setFrame(getContentFrame());

        // Registers a WindowApplicationStateObserver for application state notifications; no
        // matching removal appears in this class.
        NotificationCenter.defaultCenter().addObserver(ApplicationStateNotification.TYPE,
            new WindowApplicationStateObserver(this));
    }

    /**
     * Returns the layer left by prepareLayer and clears the slot, so a second call, or a call with
     * no Window being built, throws IllegalStateException.
     */
    @Override
    @Nonnull protected Layer createLayer() {
        Layer layer = pendingLayer;
        pendingLayer = null;
        if (layer == null) throw new IllegalStateException();
        return layer;
    }

    void setCurrentResponder(@Nonnull Responder responder) {
        this.currentResponder = responder;
    }

    /**
     * Shrinks the window frame by insets and, if constrainedToApplicationFrame is set, intersects
     * it with the screen's application frame, then shifts the origin into window-local space.
     * Example with zero insets: frame (100,50,400,300) and application frame (0,20,480,320) give
     * minX 100, minY 50, maxX min(480,500)=480 and maxY min(340,350)=340, so the result is
     * (0,0,380,290). Nothing clamps the result, so frames that do not overlap give a negative
     * width or height.
     */
    @Nonnull Rect getContentFrame() {
        Rect bounds = getFrame();
        Rect marginBounds = insets.insetRect(bounds);

        Rect contentFrame;
        if (constrainedToApplicationFrame) {
            Rect screenFrame = getScreen().getApplicationFrame();
            float minX = Math.max(screenFrame.minX(), marginBounds.minX());
            float minY = Math.max(screenFrame.minY(), marginBounds.minY());
            float maxX = Math.min(screenFrame.maxX(), marginBounds.maxX());
            float maxY = Math.min(screenFrame.maxY(), marginBounds.maxY());

            // Subtracting the window origin assumes the application frame is in the same
            // coordinate space as getFrame().
            contentFrame = Rect.create(minX - bounds.minX(), minY - bounds.minY(), maxX - minX, maxY - minY);
        } else {
            contentFrame =
                Rect.create(marginBounds.minX() - bounds.minX(), marginBounds.minY() - bounds.minY(),
                    marginBounds.size());
        }

        return contentFrame;
    }

    /**
     * Runs before every commit of the screen: pending layout of the window's views is done now, so
     * the commit carries it.
     */
    void prepareForCommit() {
        layoutIfNeeded();
    }

    void refreshFrame() {
        updateRootFrame();
    }

    /**
     * Changing insets, constrainedToApplicationFrame or the window frame does not resize the root
     * view by itself; this method, or refreshFrame, has to be called afterwards.
     */
    void updateRootFrame() {
        getRootViewController().getView().setFrame(getContentFrame());
    }

    /**
     * LayerNode requests get this window's own child layer, not getLayer(). The QueueScheduler is
     * built once, bound to the AnimationContext that is current at the first request. All other
     * classes go to the superclass.
     */
    @SuppressWarnings("unchecked")
    @Override
    @Nullable public <T> T getAdapter(@Nonnull Class<T> adapterClass) {
        Object adapter;
        if (adapterClass == LayerNode.class) {
            adapter = layer;
        } else if (adapterClass == EventResponderProvider.class) {
            adapter = interactionAdapter;
        } else if (adapterClass == QueueScheduler.class) {
            if (layerAdapter == null) {
                layerAdapter = new QueueScheduler(AnimationContext.current(), layer);
            }
            adapter = layerAdapter;
        } else {
            adapter = super.getAdapter(adapterClass);
        }
        return (T) adapter;
    }

    public boolean isKeyWindow() {
        return true;
    }

    /**
     * Only unhides the window; key status is not tracked, because isKeyWindow always returns true.
     */
    public void makeKeyAndVisible() {
        setHidden(false);
    }

    @Nonnull public Screen getScreen() {
        return screen;
    }

    @Nullable Responder getFirstResponder() {
        return firstResponder;
    }

    void addView(@Nonnull View view) {
        rootController.registerView(view);
    }

    void removeView(@Nonnull View view) {
        rootController.unregisterView(view);
    }

    @Nullable View findViewFor(@Nonnull Object key) {
        return rootController.viewForKey(key);
    }

    /**
     * Returns true without any callbacks when the responder is already first. Otherwise the
     * current responder can veto through canResignFirstResponder or a false resignFirstResponder,
     * and the candidate can refuse through canBecomeFirstResponder; each of these returns false
     * and leaves firstResponder as it was. A null argument installs rootController. Calling this
     * with null while rootController is first still runs rootController's resign and then
     * reinstalls it.
     */
    boolean makeFirstResponder(@Nullable Responder responder) {
        if (firstResponder == responder) return true;

        if (firstResponder != null && !firstResponder.canResignFirstResponder()) return false;

        if (responder != null && !responder.canBecomeFirstResponder()) return false;

        if (firstResponder != null) {
            try {
                resigningResponder = firstResponder;
                if (!firstResponder.resignFirstResponder()) return false;
            } finally {
                resigningResponder = null;
            }
        }

        if (responder != null) {
            firstResponder = responder;
        } else {
            firstResponder = rootController;
        }

        // Notified only after the old responder has resigned and the field holds its new value.
        updateFirstResponder(this, firstResponder);
        return true;
    }

    @Nullable Responder getResigningResponder() {
        return resigningResponder;
    }

    public boolean isKeyInterfaceControlEnabled() {
        return keyInterfaceControlEnabled;
    }

    public void setKeyInterfaceControlEnabled(boolean keyInterfaceControlEnabled) {
        this.keyInterfaceControlEnabled = keyInterfaceControlEnabled;
    }

    /**
     * Returns the content controller held inside the WindowRootViewController, not the wrapping
     * rootController itself.
     */
    @Nonnull public ViewController getRootViewController() {
        return rootController.getContentController();
    }

    /**
     * Null is rejected by checkNotNull; passing the current content controller returns without any
     * replacement.
     */
    public void setRootViewController(@Nonnull ViewController rootViewController) {
        Preconditions.checkNotNull(rootViewController);
        if (rootController.getContentController() == rootViewController) return;

        rootController.replaceContentController(rootViewController);
    }

    public void sendEvent(Event event) {
        // Runs for every event, including UNKNOWN and those dropped below.
        rootController.clearLastEvents();

        switch (event.getType()) {
            case POINTER_START: {
                // Starts are ignored until the root controller's view is loaded, and a start whose
                // hit test finds no view is dropped without an activePointers entry.
                if (!rootController.isViewLoaded()) break;

                PointerEvent pointerEvent = (PointerEvent) event;

                View targetView = hitTestView(pointerEvent);
                if (targetView == null) break;

                getExecutor().setMode(ExecutorMode.INPUT_TRACKING);

                PointerKey pointerKey = new PointerKey(pointerEvent.getPointerId());

                // Any earlier entry for this pointer id is removed first. If it pointed at a
                // different responder, that responder gets a synthesized cancel, captured to it if
                // the pointer had been captured, before the new start is delivered; with
                // assertions enabled this branch fails at the assert instead.
                PointerTarget pointerTarget = activePointers.remove(pointerKey);
                if (pointerTarget != null && pointerTarget.target != targetView) {
                    assert false;

                    // Cancel the pointer on its previous target
                    PointerEvent cancelEvent = new PointerEventBuilder()
                        .type(EventType.POINTER_CANCEL)
                        .pointerId(pointerEvent.getPointerId())
                        .window(this)
                        .build();

                    currentResponder = pointerTarget.target;

                    if (pointerTarget.captured) {
                        cancelEvent.capturePointer(currentResponder);
                    }

                    EventResponder.fromEvent(cancelEvent).respond(cancelEvent, pointerTarget.target);
                    pointerTarget.target.pointerCancel(cancelEvent);
                }

                // The event's responder bookkeeping is pointed at the hit view before any
                // pointerStart call, even when a scroll view receives the start first.
                EventResponder.fromEvent(pointerEvent).respond(pointerEvent, targetView);

                PointerEventBuilder pendingBuilder = null;

                // Inside a scroll view, the scroll view receives the pointer start first; the start for the target
                // view is kept in a builder and delivered later.
                ScrollView superview = findScrollView(targetView);
                // A hit view that is itself the nearest ScrollView, or has none above it, gets the
                // start directly, and no deferred start is kept.
                if (superview != null && superview != targetView) {
                    PointerEventBuilder pendingPointerBuilder = new PointerEventBuilder(pointerEvent);
                    currentResponder = superview;
                    superview.pointerStart(pointerEvent);

                    pendingBuilder = pendingPointerBuilder;
                } else {
                    currentResponder = targetView;
                    targetView.pointerStart(pointerEvent);
                }

                // If a responder captured the pointer during pointerStart, every responder from
                // the hit view up to, but not including, the capturer gets a cancel. The entry
                // then points at the capturer with captured set, and any deferred start is
                // dropped.
                if (pointerEvent.isPointerCaptured()) {
                    cancelPointers(targetView, pointerEvent.getCurrentTarget(), pointerEvent.getPointerId());

                    activePointers.put(pointerKey,
                        new PointerTarget(Preconditions.checkNotNull(pointerEvent.getCurrentTarget()), true, null));
                } else {
                    pointerTarget = new PointerTarget(targetView, false, pendingBuilder);
                    activePointers.put(pointerKey, pointerTarget);

                    // Both tasks hold this same PointerTarget and are run by the window's executor
                    // after delays of 0.05 and 0.15. If the pointer ends before then, the END case
                    // delivers the pending start itself.
                    if (pendingBuilder != null) {
                        getExecutor().execute(new WindowDeferredRelease(this, pointerTarget), 0.05);
                        getExecutor().execute(new WindowDeferredUpdate(this, pointerTarget), 0.15);
                    }
                }

                break;
            }

            // Only two cases are delivered. A hover (no buttons, no tracked pointer) is hit-tested
            // on every move and creates no entry. A drag (buttons down and a tracked pointer) goes
            // to the recorded target. Moves with buttons but no entry, or with an entry but no
            // buttons, are dropped.
            case POINTER_MOVE: {
                PointerEvent pointerEvent = (PointerEvent) event;

                lookupKey.pointerId = pointerEvent.getPointerId();

                PointerTarget pointerTarget = activePointers.get(lookupKey);
                if (pointerEvent.getButtons().isEmpty() && (pointerTarget == null)) {
                    View targetView = hitTestView(pointerEvent);
                    if (targetView == null) break;

                    currentResponder = targetView;

                    EventResponder.fromEvent(pointerEvent).respond(pointerEvent, targetView);
                    targetView.pointerMove(pointerEvent);
                } else if (!pointerEvent.getButtons().isEmpty() && (pointerTarget != null)) {
                    currentResponder = pointerTarget.target;

                    if (pointerTarget.captured) {
                        pointerEvent.capturePointer(currentResponder);
                    }

                    EventResponder.fromEvent(pointerEvent).respond(pointerEvent, pointerTarget.target);

                    pointerTarget.target.pointerMove(pointerEvent);

                    // Records whether a deferred start was still waiting at this move, before a
                    // capture below can discard it.
                    pointerTarget.hadPendingBuilder = pointerTarget.pendingBuilder != null;
                    // A first capture during a move discards the deferred start, cancels the
                    // pointer for every responder from the old target up to the capturer, and then
                    // for every responder above the capturer. Example: with chain A, B, C, D,
                    // target A and capture by C, responders A, B and D get cancels and only C
                    // keeps the pointer.
                    if (!pointerTarget.captured && pointerEvent.isPointerCaptured()) {
                        pointerTarget.pendingBuilder = null;

                        Responder currentTarget =
                            Preconditions.checkNotNull(pointerEvent.getCurrentTarget());

                        cancelPointers(pointerTarget.target, currentTarget, pointerEvent.getPointerId());
                        cancelPointers(currentTarget.nextResponder(), null, pointerEvent.getPointerId());

                        activePointers.put(new PointerKey(pointerEvent.getPointerId()),
                            new PointerTarget(currentTarget, true, null));
                    }
                }
                break;
            }

            case POINTER_END:
            case POINTER_CANCEL: {
                PointerEvent pointerEvent = (PointerEvent) event;

                lookupKey.pointerId = pointerEvent.getPointerId();

                // lookupKey removes the entry without allocating; a missing entry means the end or
                // cancel is not delivered anywhere.
                PointerTarget pointerTarget = activePointers.remove(lookupKey);
                if (pointerTarget != null) {
                    // Deferred starts for this pointer and for every other tracked pointer are
                    // delivered first, so no target receives an end before its start.
                    startPendingPointer(pointerTarget);

                    for (PointerTarget otherTarget : activePointers.values()) {
                        startPendingPointer(otherTarget);
                    }

                    currentResponder = pointerTarget.target;

                    if (pointerTarget.captured) {
                        pointerEvent.capturePointer(currentResponder);
                    }

                    EventResponder.fromEvent(pointerEvent).respond(pointerEvent, pointerTarget.target);

                    if (event.getType() == EventType.POINTER_END) {
                        pointerTarget.target.pointerEnd(pointerEvent);
                    } else {
                        pointerTarget.target.pointerCancel(pointerEvent);
                    }

                    // If the pointer was first captured during the end or cancel itself, the
                    // responders above the capturer still get a cancel.
                    if (!pointerTarget.captured && pointerEvent.isPointerCaptured()) {
                        cancelPointers(Preconditions.checkNotNull(pointerEvent.getCurrentTarget()).nextResponder(),
                            null, pointerEvent.getPointerId());
                    }
                }

                // Checked even when no entry was found, so an unmatched end can still return the
                // executor to DEFAULT mode.
                if (activePointers.isEmpty()) {
                    getExecutor().setMode(ExecutorMode.DEFAULT);
                }
                break;
            }

            case KEY_DOWN: {
                if (firstResponder != null) {
                    Responder responder = firstResponder;
                    EventResponder.fromEvent(event).respond(event, responder);
                    // A key action handled anywhere along the responder chain stops the event, and
                    // keyDown is then not called on the first responder.
                    if (!dispatchKeyAction(responder, (KeyEvent) event)) {
                        responder.keyDown((KeyEvent) event);
                    }
                }
                break;
            }

            // Key presses skip the key action lookup and always reach keyPress on the first
            // responder.
            case KEY_PRESS: {
                if (firstResponder != null) {
                    Responder responder = firstResponder;
                    EventResponder.fromEvent(event).respond(event, responder);
                    responder.keyPress((KeyEvent) event);
                }
                break;
            }

            case KEY_UP: {
                if (firstResponder != null) {
                    Responder responder = firstResponder;
                    EventResponder.fromEvent(event).respond(event, responder);
                    if (!dispatchKeyAction(responder, (KeyEvent) event)) {
                        responder.keyUp((KeyEvent) event);
                    }
                }
                break;
            }

            case UNKNOWN:
                break;

            default:
                assert false;
        }

        currentResponder = null;
    }

    /**
     * Delivers a deferred pointer start at most once, because pendingBuilder is cleared whether or
     * not it was delivered. The start is sent only if the target is still a View in this window,
     * since it may have been moved or removed while waiting. The animation context is committed
     * after each pending builder is handled.
     */
    void startPendingPointer(PointerTarget pointerTarget) {
        if (pointerTarget.pendingBuilder == null) return;

        PointerEvent pointerEvent = pointerTarget.pendingBuilder.build();

        if ((pointerTarget.target instanceof View) && (((View) pointerTarget.target).getWindow() == this)) {
            EventResponder.fromEvent(pointerEvent).respond(pointerEvent, pointerTarget.target);

            currentResponder = pointerTarget.target;

            // Exposed through getDeliveringResponder while the target handles this start.
            deliveringResponder = findScrollView((View) pointerTarget.target);
            pointerTarget.target.pointerStart(pointerEvent);
            deliveringResponder = null;
        }

        pointerTarget.pendingBuilder = null;

        AnimationContext.current().commit();
    }

    Responder getDeliveringResponder() {
        return deliveringResponder;
    }

    /**
     * Returns the nearest ScrollView found by walking up the superview chain, starting with the
     * view itself; returns null when there is none.
     */
    private static ScrollView findScrollView(View view) {
        ScrollView scrollView = null;

        View currentView = view;
        while (currentView != null) {
            if (currentView instanceof ScrollView) {
                scrollView = (ScrollView) currentView;
                break;
            }

            currentView = currentView.getSuperview();
        }
        return scrollView;
    }

    /**
     * Walks the responder chain from responder through nextResponder, stopping before
     * targetResponder. Each responder gets its own cancel event captured to itself. When
     * targetResponder is null or not on the chain, the walk goes to the top of the chain; a null
     * starting responder sends nothing.
     */
    private void cancelPointers(@Nullable Responder responder, @Nullable Responder targetResponder,
        int pointerId) {
        while ((responder != targetResponder) && (responder != null)) {
            PointerEvent pointerEvent = new PointerEventBuilder()
                .type(EventType.POINTER_CANCEL)
                .pointerId(pointerId)
                .window(this)
                .build();

            currentResponder = responder;

            pointerEvent.capturePointer(responder);

            EventResponder.fromEvent(pointerEvent).respond(pointerEvent, responder);

            responder.pointerCancel(pointerEvent);

            responder = responder.nextResponder();
        }
    }

    /**
     * Runs two hit tests from the same point in the root controller's view, the first with
     * hitTesting false and the second with hitTesting true and hitTestDistance reset to infinity.
     * The second result is used unless it is null, or unless it lies outside the nearest ancestor
     * of the first result that is not a Label, an ImageView or a plain View. Example: the first
     * pass hits a Label inside a Button, so the climb stops at the Button, and a second-pass view
     * outside that Button loses to the Label.
     */
    @Nullable private View hitTestView(@Nonnull PointerEvent pointerEvent) {
        View baseView = rootController.getView();

        float locationX = baseView.localPointForLocationInWindowX(pointerEvent.getLocationInWindowX());
        float locationY = baseView.localPointForLocationInWindowY(pointerEvent.getLocationInWindowY());

        hitTesting = false;
        View nativeHitView = baseView.hitTestWithEvent(locationX, locationY, pointerEvent);

        hitTesting = true;
        hitTestDistance = Float.POSITIVE_INFINITY;
        View swiftHitView = baseView.hitTestWithEvent(locationX, locationY, pointerEvent);
        hitTesting = false;

        View superview;
        if (nativeHitView != null) {
            if (swiftHitView == null) {
                swiftHitView = nativeHitView;
            } else {
                superview = nativeHitView;
                while ((superview != null)
                    && (superview instanceof Label || superview instanceof ImageView || (superview.getClass() == View.class))) {
                    superview = superview.getSuperview();
                }
                if (!swiftHitView.isDescendantOfView(superview)) {
                    swiftHitView = nativeHitView;
                }
            }
        }
        return swiftHitView;
    }

    boolean isHitTesting() {
        return hitTesting;
    }

    float getHitTestDistance() {
        return hitTestDistance;
    }

    void setHitTestDistance(float hitTestDistance) {
        this.hitTestDistance = hitTestDistance;
    }

    /**
     * Offers the event to the given responder and then to each nextResponder; returns true as soon
     * as one performKeyAction returns true, and false if the chain ends first.
     */
    private static boolean dispatchKeyAction(@Nonnull Responder responder, @Nonnull KeyEvent event) {
        while (responder != null) {
            if (responder.performKeyAction(event)) return true;

            responder = responder.nextResponder();
        }
        return false;
    }

    /**
     * Turns raw pointer input into PointerEvents. It keeps one PointerState for each pair of
     * window and source id in a singly linked list, with the most recently used state at the head,
     * and reuses a single builder for every event it sends.
     */
    static class PointerDispatcher {
        @Nullable private PointerState pointerHead;
        @Nonnull private PointerEventBuilder eventBuilder = new PointerEventBuilder();

        public PointerDispatcher() {
        }

        /**
         * Every tracked state that still has buttons down gets release events ending in a cancel,
         * each stamped with the clock time at its turn; then the whole list is dropped.
         */
        public void cancelAllPointers() {
            for (PointerState pointer = pointerHead; pointer != null; pointer = pointer.next) {
                double timestamp = Clock.time();
                flushPointerButtons(pointer, timestamp);
            }
            pointerHead = null;
        }

        /**
         * The scan unlinks the state matching this window and source so it can be put back at the
         * head. Every entry reached after the first 17 visited is also unlinked, and its pressed
         * buttons are released. The return value is the result of sendPointerEvent, or false when
         * nothing is sent or the buttons are released directly.
         */
        public boolean dispatch(int sourceId, @Nullable PointerButton button, @Nonnull EventType type,
            @Nonnull Window window, float locationX, float locationY, int modifier, double timestamp, float width,
            float height, float pressure, int pointerId, @Nonnull PointerType pointerType) {
            PointerState pointerState = null;
            PointerState pointerPrevious = null;
            PointerState pointerCurrent = pointerHead;
            int pointerCount = 0;
            while (pointerCurrent != null) {
                boolean remove = false;
                if ((pointerCurrent.window == window) && (pointerCurrent.sourceId == sourceId)) {
                    remove = true;
                    pointerState = pointerCurrent;
                } else if (16 < pointerCount) {
                    remove = true;
                    flushPointerButtons(pointerCurrent, timestamp);
                }

                if (remove) {
                    if (pointerPrevious == null) {
                        pointerHead = pointerCurrent.next;
                    } else {
                        pointerPrevious.next = pointerCurrent.next;
                    }
                } else {
                    pointerPrevious = pointerCurrent;
                }

                pointerCurrent = pointerCurrent.next;
                pointerCount++;
            }

            // A new source gets fresh state. An existing source restarts its pointer id and start
            // point only on POINTER_START; other event types keep the earlier values.
            if (pointerState == null) {
                pointerState = new PointerState(window, sourceId, pointerType, pointerId, locationX, locationY);
            } else if (type == EventType.POINTER_START) {
                pointerState.begin(pointerId, locationX, locationY);
            }

            pointerState.next = pointerHead;
            pointerHead = pointerState;

            // Movement is measured from the location last recorded on the state, and cumulative
            // movement from the start point. Example: start (10,10), previous event at (14,12) and
            // now (20,15) give movement (6,3) and cumulative movement (10,5). A fresh state starts
            // with zero movement because begin sets both points to the current location.
            eventBuilder.reset()
                .pointerId(pointerState.pointerId)
                .type(type)
                .window(window)
                .locationInWindow(locationX, locationY)
                .movement(locationX - pointerState.locationX, locationY - pointerState.locationY)
                .cumulativeMovement(locationX - pointerState.startX, locationY - pointerState.startY)
                .primary(pointerState.primary)
                .timestamp(timestamp)
                .modifier(modifier)
                .width(width)
                .height(height)
                .pressure(pressure)
                .pointerType(pointerType);

            boolean defaultPrevented;
            switch (type) {
                case POINTER_START: {
                    assert button != null;
                    Set<PointerButton> buttons = copyButtons(pointerState.buttons);

                    // A button that is already down is ignored, with nothing sent. The first
                    // button starts a press; a further button is sent as POINTER_MOVE with the
                    // larger button set.
                    if (buttons.add(button)) {
                        eventBuilder.button(button)
                            .buttons(Preconditions.checkNotNull(Collections.unmodifiableSet(buttons)));

                        if (buttons.size() == 1) {
                            boolean primary = true;

                            // The loop includes this state, now at the head, whose recorded
                            // buttons are still empty. The press is primary only when no tracked
                            // pointer has any button down.
                            for (PointerState otherPointer = pointerHead;
                                 otherPointer != null;
                                 otherPointer = otherPointer.next) {
                                primary &= otherPointer.buttons.isEmpty();
                                assert !otherPointer.primary || !otherPointer.buttons.isEmpty();
                            }

                            eventBuilder.primary(primary);
                        } else {
                            eventBuilder.type(EventType.POINTER_MOVE);
                        }
                        defaultPrevented = sendPointerEvent(pointerState, eventBuilder);
                    } else {
                        defaultPrevented = false;
                    }
                    break;
                }

                case POINTER_MOVE: {
                    eventBuilder.buttons(pointerState.buttons);

                    defaultPrevented = sendPointerEvent(pointerState, eventBuilder);
                    break;
                }

                case POINTER_END: {
                    assert button != null;
                    Set<PointerButton> buttons = copyButtons(pointerState.buttons);

                    // Releasing a button that is not down sends nothing. If other buttons stay
                    // down, the release is sent as POINTER_MOVE with the smaller set.
                    if (buttons.remove(button)) {
                        eventBuilder.button(button)
                            .buttons(Preconditions.checkNotNull(Collections.unmodifiableSet(buttons)));

                        if (!buttons.isEmpty()) {
                            eventBuilder.type(EventType.POINTER_MOVE);
                        }

                        // While the application ignores interaction events, every button still
                        // recorded on the state, the released one included, is released through
                        // releaseButtons, ending in a cancel.
                        if (Application.getSharedApplication().isIgnoringInteractionEvents()) {
                            defaultPrevented = false;

                            releaseButtons(pointerState, eventBuilder);
                        } else {
                            defaultPrevented = sendPointerEvent(pointerState, eventBuilder);
                        }

                        // pointerState.buttons was refreshed by the send, so this checks the set
                        // that remains after the release.
                        if (pointerState.buttons.isEmpty()) {
                            pointerState.primary = false;
                        }
                    } else {
                        defaultPrevented = false;
                    }
                    break;
                }

                // The button argument is ignored; all buttons down are released, and the result is
                // always false.
                case POINTER_CANCEL: {
                    defaultPrevented = false;

                    releaseButtons(pointerState, eventBuilder);
                    break;
                }

                default: {
                    throw new IllegalStateException();
                }
            }

            return defaultPrevented;
        }

        /**
         * The empty case is handled separately because EnumSet.copyOf throws on an empty
         * collection that is not an EnumSet, and a new state's buttons start as
         * Collections.emptySet().
         */
        @Nonnull private static EnumSet<PointerButton> copyButtons(@Nonnull Set<PointerButton> buttons) {
            EnumSet<PointerButton> copy =
                buttons.isEmpty() ? EnumSet.noneOf(PointerButton.class) : EnumSet.copyOf(buttons);
            assert copy != null;
            return copy;
        }

        /**
         * Builds a base event with no type or window; releaseButtons supplies the type and
         * buttons, and sendPointerEvent supplies the window.
         */
        private void flushPointerButtons(@Nonnull PointerState pointer, double timestamp) {
            if (!pointer.buttons.isEmpty()) {
                eventBuilder.reset()
                    .pointerId(pointer.pointerId)
                    .primary(pointer.primary)
                    .locationInWindow(pointer.locationX, pointer.locationY)
                    .cumulativeMovement(pointer.locationX - pointer.startX, pointer.locationY - pointer.startY)
                    .timestamp(timestamp)
                    .pointerType(pointer.pointerType);
                releaseButtons(pointer, eventBuilder);
            }
        }

        /**
         * The state is updated from the event before it is sent. The result is the event's
         * default-prevented flag; for any type but POINTER_MOVE it is also true when the window's
         * EventResponderProvider no longer holds this event as its current pointer event. The
         * event is recycled before returning, so it must not be kept.
         */
        private boolean sendPointerEvent(@Nonnull PointerState pointer, @Nonnull PointerEventBuilder eventBuilder) {
            PointerEvent pointerEvent = eventBuilder.window(pointer.window).build();

            pointer.update(pointerEvent);

            Application.getSharedApplication().sendEvent(pointerEvent);

            boolean isActive = pointerEvent.isDefaultPrevented();
            if ((pointerEvent.getType() != EventType.POINTER_MOVE) && (Preconditions
                .checkNotNull(pointer.window.getAdapter(EventResponderProvider.class))
                .getPointerEvent() != pointerEvent)) {
                isActive = true;
            }

            pointerEvent.recycle();

            return isActive;
        }

        private void releaseButtons(@Nonnull PointerState pointer, @Nonnull PointerEventBuilder eventBuilder) {
            EnumSet<PointerButton> buttons = copyButtons(pointer.buttons);

            // Buttons are released from last to first; the final release is sent as a cancel.
            PointerButton[] buttonOrder = buttons.toArray(new PointerButton[buttons.size()]);

            for (int buttonIndex = buttonOrder.length - 1; buttonIndex >= 0; buttonIndex--) {
                PointerButton button = buttonOrder[buttonIndex];
                assert button != null;

                buttons.remove(button);

                eventBuilder.type((buttonIndex == 0) ? EventType.POINTER_CANCEL : EventType.POINTER_MOVE)
                    .button(button)
                    .buttons(Preconditions.checkNotNull(Collections.unmodifiableSet(buttons)));

                sendPointerEvent(pointer, eventBuilder);
            }
            pointer.primary = false;
        }
    }

    /**
     * Equality and hash depend only on pointerId; the field is mutable so sendEvent can reuse a
     * single lookup key.
     */
    private static class PointerKey {
        public int pointerId;

        public PointerKey(int pointerId) {
            super();
            this.pointerId = pointerId;
        }

        @Override public int hashCode() {
            return 31 + pointerId;
        }

        @Override public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;

            if (getClass() != obj.getClass()) return false;
            PointerKey other = (PointerKey) obj;
            if (pointerId != other.pointerId) return false;
            return true;
        }
    }

    /**
     * The responder a tracked pointer is delivered to. pendingBuilder holds a start not yet
     * delivered to the target and is cleared once that start is delivered or discarded.
     */
    static class PointerTarget {
        @Nonnull public final Responder target;
        public final boolean captured;
        @Nullable public PointerEventBuilder pendingBuilder;
        public boolean hadPendingBuilder;

        public PointerTarget(@Nonnull Responder target, boolean captured,
            @Nullable PointerEventBuilder pendingBuilder) {
            super();
            this.target = target;
            this.captured = captured;
            this.pendingBuilder = pendingBuilder;
        }
    }

    /**
     * Per-source pointer record in PointerDispatcher's list. begin resets the pointer id and start
     * point; update copies primary, buttons, location and pointer type from each event after it is
     * built.
     */
    private static class PointerState {
        @Nonnull public final Window window;
        public final int sourceId;
        @Nonnull public PointerType pointerType;
        public int pointerId;
        public boolean primary;
        @Nonnull public Set<PointerButton> buttons;
        public float locationX;
        public float locationY;
        public float startX;
        public float startY;
        @Nullable public PointerState next;

        public PointerState(@Nonnull Window window, int sourceId, @Nonnull PointerType pointerType, int pointerId,
            float locationX, float locationY) {
            super();
            // Set before begin so buttons is never null.
            buttons = Collections.emptySet();
            this.window = window;
            this.sourceId = sourceId;
            this.pointerType = pointerType;
            begin(pointerId, locationX, locationY);
        }

        public void begin(int pointerId, float locationX, float locationY) {
            this.pointerId = pointerId;
            this.locationX = locationX;
            this.locationY = locationY;
            this.startX = locationX;
            this.startY = locationY;
        }

        public void update(PointerEvent pointerEvent) {
            this.primary = pointerEvent.isPrimary();
            this.buttons = pointerEvent.getButtons();
            this.locationX = pointerEvent.getLocationInWindowX();
            this.locationY = pointerEvent.getLocationInWindowY();
            this.pointerType = pointerEvent.getPointerType();
        }
    }
}
