/*
 * Runnable that calls the delegate's animationDidStop with true for its animation; the cancel task
 * passes false instead.
 */
package appfront.animation;

class AnimationEndTask implements Runnable {

    final Animation animation;
    private final AnimationDelegate delegate;

    AnimationEndTask(Animation animation, AnimationDelegate delegate) {
        this.animation = animation;
        this.delegate = delegate;
    }

    @Override
    public void run() {
        delegate.animationDidStop(animation, true);
    }
}
