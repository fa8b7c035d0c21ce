/*
 * Defines animated transitions between an outgoing and an incoming view, each built from layer
 * animations on opacity or position. Callers pick a shared instance, call execute to start the
 * animations and later call cleanup to drop the ones held on the outgoing view. shouldInsertAbove
 * tells them whether the incoming view goes above or below the outgoing one. The outgoing view's
 * animations are kept after they finish and hold their end values, so cleanup must follow execute
 * before that view's layer loses them.
 */
package appfront.ui;

import appfront.animation.FillMode;
import appfront.layer.Layer;
import appfront.math.Position;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class ViewTransition {      
    @Nonnull
    public static final ViewTransition DEFAULT = new FadeTransition();
    
    @Nonnull
    public static final ViewTransition NAVIGATION_PUSH = new PushPopTransition(false);

    @Nonnull
    public static final ViewTransition NAVIGATION_POP = new PushPopTransition(true);
    
    @Nonnull
    public static final ViewTransition MODAL = new SlideUpTransition();
    
    @Nonnull
    public static final ViewTransition CROSS_DISSOLVE = new FadeTransition();
    
    
    protected ViewTransition() {
    }
    
    /**
     * By default the incoming view goes above the outgoing one; the push/pop transition overrides
     * this for pops.
     */
    public boolean shouldInsertAbove() {
        return true;
    }
    
    /**
     * Either view may be null; each subclass here skips a null view before touching its layer.
     */
    public abstract void cleanup(@Nullable View fromView, @Nullable View toView);
    
    public abstract void execute(@Nullable View fromView, @Nullable View toView, @Nonnull ViewTransitionOptions options);
        
        
    private static class FadeTransition extends ViewTransition {
        public FadeTransition() {
        }
        
        @Override
        public void execute(View from, View to, ViewTransitionOptions options) {
            if (from != null) {
                // Fades the outgoing view to transparent and keeps that end state after the
                // animation ends, so it stays hidden until cleanup removes the animation.
                from.getLayer().addAnimation(Layer.opacityProperty.basicAnimationBuilder()
                        .toValue(0.0f)
                        .removedOnCompletion(false)
                        .fillMode(FillMode.FORWARDS)
                        .build());
            }
            if (to != null) {
                // Only a start value is given, so the incoming view fades in from transparent.
                to.getLayer().addAnimation(Layer.opacityProperty.basicAnimationBuilder()
                        .fromValue(0.0f)
                        .build());
            }
        }

        @Override
        public void cleanup(View from, View to) {
            // Only the outgoing view's animation was set to persist, so only it is removed here,
            // looked up by the opacity property's name.
            if (from != null) {
                from.getLayer().removeAnimationFor(Layer.opacityProperty.getName());
            }
        }
    }
    
    
    private static class SlideUpTransition extends ViewTransition {
        public SlideUpTransition() {
        }
        
        @Override
        public void execute(View from, View to, ViewTransitionOptions options) {
            if (from != null) {
                // The target is the current center moved by one full height in y: a center y of
                // 300 and a height of 600 give 900, moving the view by its own height.
                Position position = Position.create(
                        from.getCenter().x(), 
                        from.getCenter().y() + from.getSize().height());
                from.getLayer().addAnimation(Layer.positionProperty.basicAnimationBuilder()
                        .toValue(position)
                        .removedOnCompletion(false)
                        .fillMode(FillMode.FORWARDS)
                        .build());
            }
            if (to != null) {
                // The incoming view starts offset by its own height in y, the same offset the
                // outgoing view ends at, and animates from there.
                Position position = Position.create(
                        to.getCenter().x(), 
                        to.getCenter().y() + to.getSize().height());
                to.getLayer().addAnimation(Layer.positionProperty.basicAnimationBuilder()
                        .fromValue(position)
                        .build());
            }
        }

        @Override
        public void cleanup(View from, View to) {
            if (from != null) {
                from.getLayer().removeAnimationFor(Layer.positionProperty.getName());
            }
        }
    }
    
    
    private static class PushPopTransition extends ViewTransition {
        /**
         * True for a pop. It flips the direction of both slides and places the incoming view below
         * the outgoing one.
         */
        private boolean pop;
        
        public PushPopTransition(boolean pop) {
            this.pop = pop;
        }
        
        @Override
        public void execute(View from, View to, ViewTransitionOptions options) {
            if (from != null) {
                float x = from.getCenter().x();
                // The outgoing view moves half its width, right for a pop and left for a push.
                // With center x 100 and width 200, a push ends at 0 and a pop ends at 200.
                Position position = Position.create(
                        x + ((pop) ? 1 : -1) * from.getSize().width() / 2.0f, 
                        from.getCenter().y());
                from.getLayer().addAnimation(Layer.positionProperty.basicAnimationBuilder()
                        .toValue(position)
                        .removedOnCompletion(false)
                        .fillMode(FillMode.FORWARDS)
                        .build());
                // The fade runs alongside the slide and is also held at its end value until
                // cleanup.
                from.getLayer().addAnimation(Layer.opacityProperty.basicAnimationBuilder()
                        .toValue(0.0f)
                        .removedOnCompletion(false)
                        .fillMode(FillMode.FORWARDS)
                        .build());
            }
            if (to != null) {
                Position position = Position.create(
                        to.getCenter().x() + ((!pop) ? 1 : -1) * to.getSize().width() / 2.0f, 
                        to.getCenter().y());
                to.getLayer().addAnimation(Layer.positionProperty.basicAnimationBuilder()
                        .fromValue(position)
                        .build());
                to.getLayer().addAnimation(Layer.opacityProperty.basicAnimationBuilder()
                        .fromValue(0.0f)
                        .build());
            }
        }

        @Override
        public void cleanup(View from, View to) {
            // Removes both held animations by property name; the incoming view's animations are
            // not touched.
            if (from != null) {
                from.getLayer().removeAnimationFor(Layer.positionProperty.getName());
                from.getLayer().removeAnimationFor(Layer.opacityProperty.getName());
            }
        }
        
        @Override
        public boolean shouldInsertAbove() {
            // A push puts the new view on top. A pop returns false, so the view being revealed
            // goes beneath the one leaving.
            return !pop;
        }
    }
}
