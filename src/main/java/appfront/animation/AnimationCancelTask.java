/*
 * Runnable that reports a cancelled stop by calling the delegate's animationDidStop with false;
 * the end task passes true instead.
 */
package appfront.animation;

class AnimationCancelTask implements Runnable {

    final Animation animation;
    private final AnimationDelegate delegate;

    AnimationCancelTask(Animation animation, AnimationDelegate delegate) {
        this.animation = animation;
        this.delegate = delegate;
    }

    @Override
    public void run() {
        delegate.animationDidStop(animation, false);
    }
}
