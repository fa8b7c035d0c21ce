/*
 * Checks how a window picks its first responder, routes key events along the responder chain and
 * dispatches pointer events. Recorder views log each event under their own name and then call the
 * View implementation, so a log lists every Recorder an event reached, in order; the content view
 * and root controller log nothing. Flags on Recorder let a test make it focusable, claim key
 * actions or capture the pointer on end. The helpers build events addressed to the window and send
 * them through sendEvent.
 */
package appfront.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import appfront.event.EventType;
import appfront.event.KeyCode;
import appfront.event.KeyEvent;
import appfront.event.KeyEventBuilder;
import appfront.event.PointerButton;
import appfront.event.PointerEvent;
import appfront.event.PointerEventBuilder;
import appfront.math.Rect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The first responder, key routing along the responder chain, and pointer dispatch by the window.
 */
@RunWith(RobolectricTestRunner.class)
public class WindowTest {
    private final List<String> log = new ArrayList<>();
    private TestScreen platform;
    private Window window;
    private View content;

    /** Logs the events it gets, then passes them on as a plain view does. */
    class Recorder extends View {
        final String name;
        /**
         * Returned by canBecomeFirstResponder, so a Recorder refuses first responder until a test
         * sets this.
         */
        boolean focusable;
        /**
         * When set, pointerEnd captures the pointer for this view before passing the event on.
         */
        boolean captureOnEnd;
        /**
         * Returned by performKeyAction; when true, no keyDown reaches the log at all.
         */
        boolean keyAction;

        Recorder(String name, Rect frame) {
            super(frame);
            this.name = name;
        }

        @Override public boolean canBecomeFirstResponder() { return focusable; }
        @Override public boolean performKeyAction(KeyEvent event) { return keyAction; }
        @Override public void keyDown(KeyEvent event) { log.add(name + " keyDown"); super.keyDown(event); }
        @Override public void pointerStart(PointerEvent event) { log.add(name + " start"); super.pointerStart(event); }
        @Override public void pointerMove(PointerEvent event) { log.add(name + " move"); super.pointerMove(event); }
        @Override public void pointerCancel(PointerEvent event) { log.add(name + " cancel"); super.pointerCancel(event); }

        @Override public void pointerEnd(PointerEvent event) {
            log.add(name + " end");
            if (captureOnEnd) event.capturePointer(this);
            super.pointerEnd(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        platform = new TestScreen();
        window = platform.createWindow();
        window.makeKeyAndVisible();
        content = window.getRootViewController().getView();
    }

    @After
    public void tearDown() {
        platform.dispose();
    }

    private void key(EventType type) {
        // Every key event is ENTER; only the type varies.
        window.sendEvent(new KeyEventBuilder().type(type).code(KeyCode.ENTER).window(window).build());
    }

    private void pointer(EventType type, float x, float y) {
        // Pointer 1 is used throughout; START and MOVE report the left button down, END and CANCEL
        // report no buttons.
        window.sendEvent(new PointerEventBuilder().type(type).pointerId(1).window(window).locationInWindow(x, y)
            .buttons(type == EventType.POINTER_END || type == EventType.POINTER_CANCEL
                ? Collections.<PointerButton>emptySet() : EnumSet.of(PointerButton.LEFT))
            .build());
    }

    @Test
    public void onlyAWillingResponderBecomesFirstAndResigningReturnsToTheRoot() {
        Recorder field = new Recorder("field", Rect.create(0, 0, 100, 40));
        content.addSubview(field);

        assertFalse(field.becomeFirstResponder());
        field.focusable = true;
        assertTrue(field.becomeFirstResponder());
        assertTrue(field.isFirstResponder());

        assertTrue(field.resignFirstResponder());
        assertFalse(field.isFirstResponder());
        // Resigning hands first responder back to the window's root controller rather than leaving
        // none.
        assertSame(window.rootController, window.getFirstResponder());
    }

    @Test
    public void removingTheFirstResponderFromTheWindowResignsIt() {
        Recorder field = new Recorder("field", Rect.create(0, 0, 100, 40));
        field.focusable = true;
        content.addSubview(field);
        field.becomeFirstResponder();

        field.removeFromSuperview();

        assertSame(window.rootController, window.getFirstResponder());
    }

    @Test
    public void aViewMovedToAnotherSuperviewInTheSameWindowStaysRegistered() {
        Recorder first = new Recorder("first", Rect.create(0, 0, 100, 100));
        Recorder second = new Recorder("second", Rect.create(100, 0, 100, 100));
        Recorder moved = new Recorder("moved", Rect.create(10, 10, 50, 50));
        content.addSubview(first);
        content.addSubview(second);
        first.addSubview(moved);
        // Re-adding moved under second shifts it between superviews inside one window; its key
        // token must still resolve to it.
        second.addSubview(moved);
        assertSame(moved, window.findViewFor(moved.getKeyToken()));
    }

    @Test
    public void keysGoToTheFirstResponderAndUpTheChain() {
        Recorder outer = new Recorder("outer", Rect.create(0, 0, 200, 200));
        Recorder inner = new Recorder("inner", Rect.create(10, 10, 50, 50));
        inner.focusable = true;
        content.addSubview(outer);
        outer.addSubview(inner);
        inner.becomeFirstResponder();

        key(EventType.KEY_DOWN);

        // inner gets the event first as first responder; its call to super.keyDown passes it to
        // its superview outer, which logs next.
        assertEquals(Arrays.asList("inner keyDown", "outer keyDown"), log);
    }

    @Test
    public void aPerformedKeyActionSkipsKeyDown() {
        Recorder outer = new Recorder("outer", Rect.create(0, 0, 200, 200));
        Recorder inner = new Recorder("inner", Rect.create(10, 10, 50, 50));
        inner.focusable = true;
        outer.keyAction = true;
        content.addSubview(outer);
        outer.addSubview(inner);
        inner.becomeFirstResponder();

        // outer's performKeyAction returns true, and not even inner, the first responder, logs
        // keyDown: the action check runs before keyDown dispatch.
        key(EventType.KEY_DOWN);

        assertEquals(Collections.emptyList(), log);
    }

    @Test
    public void pointerGoesToTheTopmostViewHitAndUpTheChain() {
        Recorder below = new Recorder("below", Rect.create(0, 0, 100, 100));
        Recorder above = new Recorder("above", Rect.create(50, 50, 100, 100));
        content.addSubview(below);
        content.addSubview(above);

        // The content view starts at y = 20 in the window.
        pointer(EventType.POINTER_START, 60, 90);
        // The start at (60, 90) is (60, 70) in the content view, inside both Recorders, and above,
        // added last, is hit. This move and the end at (200, 300) fall outside both but still go
        // to above, which tracks pointer 1 from its start.
        pointer(EventType.POINTER_MOVE, 200, 300);
        pointer(EventType.POINTER_END, 200, 300);
        // After the end a new start is hit-tested again: (10, 30) is (10, 10) in the content view,
        // inside below only.
        pointer(EventType.POINTER_START, 10, 30);

        // No below entries follow above's: above's superview is the content view, which does not
        // log.
        assertEquals(Arrays.asList("above start", "above move", "above end", "below start"), log);
    }

    @Test
    public void startAndMovesBubbleButCaptureOnEndCancelsTheResponderAbove() {
        Recorder parent = new Recorder("parent", Rect.create(0, 0, 200, 200));
        Recorder child = new Recorder("child", Rect.create(10, 10, 50, 50));
        child.captureOnEnd = true;
        content.addSubview(parent);
        parent.addSubview(child);

        // (20, 40) is (20, 20) in the content view and in parent, and (10, 10) in child, so child
        // is hit.
        pointer(EventType.POINTER_START, 20, 40);
        pointer(EventType.POINTER_MOVE, 25, 45);
        pointer(EventType.POINTER_END, 25, 45);

        // Start and move reach child then its superview parent; at the end child captures the
        // pointer, so parent gets pointerCancel in place of pointerEnd.
        assertEquals(Arrays.asList("child start", "parent start", "child move", "parent move", "child end",
            "parent cancel"), log);
    }

    @Test
    public void cancelGoesToTheTrackedView() {
        Recorder child = new Recorder("child", Rect.create(10, 10, 50, 50));
        content.addSubview(child);

        pointer(EventType.POINTER_START, 20, 40);
        // The cancel at (300, 400) misses child yet reaches it as the tracked view.
        pointer(EventType.POINTER_CANCEL, 300, 400);
        // Although (25, 45) lies inside child, a move after the cancel with no new start is not
        // delivered to it.
        pointer(EventType.POINTER_MOVE, 25, 45);

        assertEquals(Arrays.asList("child start", "child cancel"), log);
    }
}
