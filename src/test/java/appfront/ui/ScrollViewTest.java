/*
 * Sends pointer start, move and end events straight to a 100x100 scroll view whose content is 300
 * high, and checks its content offset, pointer capture and delegate calls. Moves within a
 * threshold are not captured. Past it, the drag starts from the capturing point and follows the
 * pointer, clamped to 0..200 with stretch off. With stretch on, overscroll moves at half the
 * pointer's speed and springs back on release.
 */
package appfront.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import appfront.event.EventType;
import appfront.event.PointerEvent;
import appfront.event.PointerEventBuilder;
import appfront.math.Point;
import appfront.math.Rect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Dragging a scroll view: the threshold, following the pointer, the content bounds and the return
 * from a stretch.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollViewTest {
    private TestScreen platform;
    private ScrollView scrollView;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        platform = new TestScreen();
        // The view is 100 high and the content 300, so the vertical offset ranges from 0 to 300 -
        // 100 = 200.
        scrollView = new ScrollView(Rect.create(0, 0, 100, 100));
        scrollView.setContentSize(100, 300);
        // The delegate records the start of a drag and its end with the decelerate flag, in call
        // order.
        scrollView.setDelegate(new ScrollViewDelegate() {
            @Override public void scrollViewWillBeginDragging(ScrollView scrollView) { calls.add("begin"); }
            @Override public void scrollViewDidEndDragging(ScrollView scrollView, boolean decelerate) { calls.add("end " + decelerate); }
        });
    }

    @After
    public void tearDown() {
        platform.dispose();
    }

    static PointerEvent pointer(EventType type, float x, float y) {
        // Builds a primary pointer event at the given window location; the view sits at the
        // origin, so these are also its own coordinates.
        return new PointerEventBuilder().type(type).locationInWindow(x, y).primary(true).build();
    }

    @Test
    public void dragFollowsPointerAndClampsToContent() {
        // With stretch off, the offset is clamped to the content bounds rather than pulled past
        // them.
        scrollView.setStretchEnabled(false);
        scrollView.pointerStart(pointer(EventType.POINTER_START, 50, 200));
        // A move inside the threshold is left to the subviews.
        PointerEvent small = pointer(EventType.POINTER_MOVE, 50, 195);
        // This move is 5 points from the start, which is under the threshold, so the event stays
        // uncaptured.
        scrollView.pointerMove(small);
        assertFalse(small.isPointerCaptured());
        // Past the threshold the view takes the pointer and the drag starts from there.
        PointerEvent past = pointer(EventType.POINTER_MOVE, 50, 150);
        // This move is 50 points from the start. The view captures the pointer and takes y 150 as
        // the drag origin, so the next move, to 100, gives an offset of 150 - 100 = 50 rather than
        // 100.
        scrollView.pointerMove(past);
        assertTrue(past.isPointerCaptured());
        scrollView.pointerMove(pointer(EventType.POINTER_MOVE, 50, 100));
        assertEquals(Point.create(0, 50), scrollView.getContentOffset());
        // The content ends 200 below its top: 300 high in a view 100 high.
        scrollView.pointerMove(pointer(EventType.POINTER_MOVE, 50, -300));
        assertEquals(Point.create(0, 200), scrollView.getContentOffset());
        scrollView.pointerEnd(pointer(EventType.POINTER_END, 50, -300));
        assertEquals(Point.create(0, 200), scrollView.getContentOffset());
        // The drag began once and ended without deceleration, since the offset was already at a
        // bound.
        assertEquals(Arrays.asList("begin", "end false"), calls);
    }

    @Test
    public void stretchedDragReturnsInsideBounds() {
        // Stretch is left as constructed, which this test shows to be enabled.
        scrollView.pointerStart(pointer(EventType.POINTER_START, 50, 100));
        scrollView.pointerMove(pointer(EventType.POINTER_MOVE, 50, 120));
        // The drag starts at 120 once the threshold is passed. Moving 60 points down pulls the
        // content above its top to an offset of -60, which is halved to -30.
        scrollView.pointerMove(pointer(EventType.POINTER_MOVE, 50, 180));
        // Beyond the top the content follows half the pointer's way.
        assertEquals(Point.create(0, -30), scrollView.getContentOffset());
        scrollView.pointerEnd(pointer(EventType.POINTER_END, 50, 180));
        // On release the offset returns to 0, the nearest bound, and the view reports that it is
        // decelerating.
        assertEquals(Point.create(0, 0), scrollView.getContentOffset());
        assertTrue(scrollView.isDecelerating());
    }

    @Test
    public void contentNoLargerThanViewIsNotDragged() {
        // The content is exactly as high as the view, so there is no range to scroll.
        scrollView.setContentSize(100, 100);
        scrollView.pointerStart(pointer(EventType.POINTER_START, 50, 100));
        PointerEvent move = pointer(EventType.POINTER_MOVE, 50, 10);
        scrollView.pointerMove(move);
        // Even a 90-point move is not captured and the offset stays at zero.
        assertFalse(move.isPointerCaptured());
        assertEquals(Point.ZERO, scrollView.getContentOffset());
    }
}
