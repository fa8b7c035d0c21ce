package appfront.layout.mig;

import static org.junit.Assert.assertEquals;

import appfront.executor.ExecutorInternal;
import appfront.layer.Layer;
import appfront.math.Rect;

import com.lanrotro.appfront.ExecutorLoop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sublayers get the frames that their constraints and the container's constraints give.
 */
@RunWith(RobolectricTestRunner.class)
public class MigLayoutTest {
	private ExecutorInternal executor;

	@Before
	public void setUp() {
		executor = new ExecutorInternal(true);
		executor.setSignal(new ExecutorLoop() {
			@Override public void scheduleDelayed(double dispatchTime) {}
			@Override public void handleUncaught(Throwable t) { throw new AssertionError(t); }
		});
	}

	@After
	public void tearDown() {
		executor.shutdownNow();
	}

	private static Layer add(Layer container, String constraints) {
		Layer layer = new Layer();
		container.addSublayer(layer);
		MigLayout.setComponentConstraints(layer, constraints);
		return layer;
	}

	@Test
	public void wrapGapsGrowFillAndAlignmentPlaceTheSublayers() {
		Layer container = new Layer();
		container.setFrame(0, 0, 300, 200);
		// Two columns per row: a fixed 80-point one and one that takes the remaining width.
		container.setLayoutManager(new MigLayout("insets 10, gap 5, wrap 2", "[80!][grow, fill]", ""));
		Layer label = add(container, "growx, h 30!");
		Layer field = add(container, "h 30!");
		Layer button = add(container, "span 2, w 60!, h 20!, alignx right");
		container.layoutIfNeeded();

		assertEquals(Rect.create(10, 10, 80, 30), label.getFrame());
		// 300 less the insets, the first column and the gap.
		assertEquals(Rect.create(95, 10, 195, 30), field.getFrame());
		// Next row, after the gap, at the right edge of both columns.
		assertEquals(Rect.create(230, 45, 60, 20), button.getFrame());
	}
}
