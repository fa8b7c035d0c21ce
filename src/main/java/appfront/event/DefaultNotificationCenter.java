/*
 * Center type created by defaultCenter; it also adapts to Disposable, returning a new handle each
 * time that can release the shared slot.
 */
package appfront.event;

import appfront.runtime.Disposable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class DefaultNotificationCenter extends NotificationCenterImpl {

  @Override
  @Nullable
  public <T> T getAdapter(@Nonnull Class<T> adapter) {
    if (adapter == Disposable.class) {
      return adapter.cast(new DefaultCenterDisposable(this, this));
    }
    return super.getAdapter(adapter);
  }

}
