/*
 * Runnable that calls the delegate's animationDidStart for its animation, wrapping the callback as
 * an executor task.
 */
package appfront.animation;

class AnimationStartTask implements Runnable {

    final Animation animation;
    private final AnimationDelegate delegate;

    AnimationStartTask(Animation animation, AnimationDelegate delegate) {
        this.animation = animation;
        this.delegate = delegate;
    }

    @Override
    public void run() {
        delegate.animationDidStart(animation);
    }
}
