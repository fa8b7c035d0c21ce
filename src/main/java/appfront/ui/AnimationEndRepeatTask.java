/*
 * Scheduled at a fixed rate once a smooth scroll animation ends, each run repeats the held-key
 * focus move through the callback's navigator.
 */
package appfront.ui;

class AnimationEndRepeatTask implements Runnable {
  final ScrollAnimationCallback completion;
  private final KeyDirection direction;
  
  AnimationEndRepeatTask(ScrollAnimationCallback completion, KeyDirection direction) {
    this.completion = completion;
    this.direction = direction;
  }
  
  @Override
  public void run() {
    completion.navigator.moveFocus(direction, true);
  }
}
