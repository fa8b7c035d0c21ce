/*
 * Callback base class that receives reachability notifications through reachabilityDidChange.
 */
package appfront.net;

import javax.annotation.Nonnull;

public abstract class ReachabilityObserver {
    public abstract void reachabilityDidChange(@Nonnull ReachabilityNotification sender);
}
