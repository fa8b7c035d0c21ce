/*
 * Notification carrying one reachability status; every instance reports the single static TYPE as
 * its type, and dispatch calls an observer's reachabilityDidChange with the notification itself as
 * sender.
 */
package appfront.net;

import appfront.event.Notification;
import appfront.event.NotificationType;

import javax.annotation.Nonnull;

public class ReachabilityNotification extends Notification<ReachabilityObserver>
{
    @Nonnull
    public final static NotificationType<ReachabilityObserver> TYPE = new NotificationType<>();

    @Nonnull
    private ReachabilityStatus status;

    public ReachabilityNotification(@Nonnull ReachabilityStatus status) {
        super();
        this.status = status;
    }

    @Override
    @Nonnull
    public NotificationType<ReachabilityObserver> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(@Nonnull ReachabilityObserver observer) {
        observer.reachabilityDidChange(this);
    }

    @Nonnull
    public ReachabilityStatus getReachabilityStatus() {
        return status;
    }
}
