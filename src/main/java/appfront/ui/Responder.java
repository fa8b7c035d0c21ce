package appfront.ui;

import appfront.event.Event;
import appfront.event.KeyEvent;
import appfront.event.PointerEvent;
import appfront.property.PropertyObject;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An object that takes part in the responder chain. Key events, pointer events and control
 * actions that a responder does not handle go on to its {@link #nextResponder next responder}; the
 * window's first responder receives key events first.
 */
public abstract class Responder extends PropertyObject {

    protected Responder() {
    }

    /**
     * Returns the next responder of the chain, or null at its end. The default is null.
     */
    @Nullable
    public Responder nextResponder() {
        return null;
    }

    /**
     * The window this responder's chain leads to: the first Window found along nextResponder(),
     * starting with this responder, or null.
     */
    @Nullable
    Window getResponderWindow() {
        Responder responder = this;
        while (responder != null && !(responder instanceof Window)) {
            responder = responder.nextResponder();
        }
        return (Window) responder;
    }

    public boolean canBecomeFirstResponder() {
        return false;
    }

    /**
     * Makes this responder the first responder of its window. Returns false when it is in no window,
     * or when either it or the current first responder refuses.
     */
    public boolean becomeFirstResponder() {
        Window window = getResponderWindow();
        return window != null && window.makeFirstResponder(this);
    }

    public boolean canResignFirstResponder() {
        return true;
    }

    /**
     * Gives up first-responder status, after which the window's root controller is first responder
     * again. Returns true when this responder is no longer first responder. While the window itself
     * asks this responder to resign, it only agrees.
     */
    public boolean resignFirstResponder() {
        Window window = getResponderWindow();
        if (window == null || window.getFirstResponder() != this || window.getResigningResponder() == this) {
            return true;
        }
        return window.makeFirstResponder(null);
    }

    public boolean isFirstResponder() {
        Window window = getResponderWindow();
        return window != null && window.getFirstResponder() == this;
    }

    /**
     * Key events go on to the next responder unless overridden.
     */
    public void keyDown(@Nonnull KeyEvent event) {
        Responder next = nextResponder();
        if (next != null) next.keyDown(event);
    }

    public void keyUp(@Nonnull KeyEvent event) {
        Responder next = nextResponder();
        if (next != null) next.keyUp(event);
    }

    public void keyPress(@Nonnull KeyEvent event) {
        Responder next = nextResponder();
        if (next != null) next.keyPress(event);
    }

    /**
     * Returns true if the key event was handled as a key equivalent. The default is false.
     */
    public boolean performKeyEquivalent(@Nonnull KeyEvent event) {
        return false;
    }

    /**
     * Returns true if the key event was performed as an action, in which case no keyDown or keyUp
     * follows. The default is false.
     */
    public boolean performKeyAction(@Nonnull KeyEvent event) {
        return false;
    }

    /**
     * Pointer events go on to the next responder, which becomes the event's current responder,
     * until a responder captures the pointer. A held-back start is not passed to the responder that
     * has already received it (the window's delivering responder).
     */
    public void pointerStart(@Nonnull PointerEvent event) {
        Responder next = forwardPointerTo(event);
        if (next != null) next.pointerStart(event);
    }

    public void pointerMove(@Nonnull PointerEvent event) {
        Responder next = forwardPointerTo(event);
        if (next != null) next.pointerMove(event);
    }

    public void pointerEnd(@Nonnull PointerEvent event) {
        Responder next = forwardPointerTo(event);
        if (next != null) next.pointerEnd(event);
    }

    public void pointerCancel(@Nonnull PointerEvent event) {
        Responder next = forwardPointerTo(event);
        if (next != null) next.pointerCancel(event);
    }

    @Nullable
    private Responder forwardPointerTo(@Nonnull PointerEvent event) {
        Responder next = nextResponder();
        if (next == null || event.isPointerCaptured()) return null;

        Window window = event.getWindow();
        if (next == window.getDeliveringResponder()) return null;

        window.setCurrentResponder(next);
        return next;
    }

    /**
     * Receives the actions of controls whose target is null; the default sends them on to the next
     * responder.
     */
    public void controlAction(@Nonnull Control sender, @Nonnull ControlEvent controlEvent, @Nullable Event cause) {
        Responder next = nextResponder();
        if (next != null) next.controlAction(sender, controlEvent, cause);
    }
}
