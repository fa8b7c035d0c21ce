/*
 * Disposable view of the shared default center: it reports disposed once the static slot no longer
 * holds its owner, and disposing clears that slot only while it does.
 */
package appfront.event;

import appfront.runtime.Disposable;

class DefaultCenterDisposable implements Disposable {
  final DefaultNotificationCenter center;
  private final NotificationCenterImpl owner;

  DefaultCenterDisposable(DefaultNotificationCenter center,
      NotificationCenterImpl owner) {
    this.center = center;
    this.owner = owner;
  }

  @Override
  public boolean isDisposed() {
    return NotificationCenter.instance != owner;
  }

  @Override
  public void dispose() {
    if (NotificationCenter.instance == owner) {
      NotificationCenter.instance = null;
    }
  }
}
