package appfront.ui;

/** KeyRepeatTask moves the focus again while a direction key is held. */
class KeyRepeatTask implements Runnable {
  final KeyNavigator navigator;
  private final KeyDirection direction;
  
  KeyRepeatTask(KeyNavigator navigator, KeyDirection direction) {
    this.navigator = navigator;
    this.direction = direction;
  }
  
  @Override
  public void run() {
    // Runs on each tick while the key is held. Passing true selects smooth scrolling.
    navigator.moveFocus(direction, true);
  }
}
