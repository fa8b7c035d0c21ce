/*
 * Checks that an ActivityIndicatorView starts a position animation on its frame strip once an
 * image is set. A later startAnimating() keeps that same animation, but one after a duration
 * change replaces it. The strip is reached as the first sublayer of the view's containerLayer, and
 * its animation is looked up by the position property's name.
 */
package appfront.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import appfront.animation.Animation;
import appfront.graphics.Image;
import appfront.layer.Layer;
import appfront.math.Point;
import appfront.math.Rect;
import appfront.math.Size;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An activity indicator plays its frames and keeps playing them through later passes.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityIndicatorViewTest {
    private TestScreen platform;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new screen with a window, and tearDown disposes it.
        platform = new TestScreen();
        platform.createWindow();
    }

    @After
    public void tearDown() {
        platform.dispose();
    }

    @Test
    public void animationRestartsOnlyWhenTheDurationChanges() {
        platform.useAndroidGraphics();
        ActivityIndicatorView view = new ActivityIndicatorView(Rect.create(0, 0, 20, 20));
        // A 40x20 strip holding two 20x20 frames at x 0 and x 20.
        view.setImage(new Image(40, 20, 1, false), Size.create(20, 20), new Point[] {Point.ZERO, Point.create(20, 0)});
        Layer strip = view.containerLayer.getFirstSublayer();
        // The animation is already running once the image is set, with no startAnimating() call
        // yet.
        Animation playing = strip.getAnimationFor(Layer.positionProperty.getName());
        assertNotNull(playing);

        // With the default duration, a later pass keeps the running animation.
        view.startAnimating();
        assertSame(playing, strip.getAnimationFor(Layer.positionProperty.getName()));

        // A new duration makes the next startAnimating() replace the running animation.
        view.setDuration(2);
        view.startAnimating();
        assertNotSame(playing, strip.getAnimationFor(Layer.positionProperty.getName()));
    }
}
