package appfront.animation;

/**
 * Task that forces an animation to complete. It checks that it is still the
 * animation's completion callback before calling
 * {@link ActiveAnimation#forceCompletion}.
 */
class CompletionTask implements Runnable {
  /**
   * Animation completion that may need to be forced.
   */
  final ActiveAnimation owner;

  CompletionTask(ActiveAnimation owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    // Identity check: after deactivate or a new activation this task no longer matches and does
    // nothing.
    if (owner.completionCallback == this) {
      owner.forceCompletion(true);
    }
  }
}
