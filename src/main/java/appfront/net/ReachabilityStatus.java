/*
 * Reachability states: unreachable, or reachable via Wi-Fi, WWAN or an unknown path.
 */
package appfront.net;

import javax.annotation.Nonnull;

public enum ReachabilityStatus {
    @Nonnull
    NOT_REACHABLE,
    @Nonnull
    REACHABLE_VIA_WIFI,
    @Nonnull
    REACHABLE_VIA_WWAN,
    @Nonnull
    REACHABLE_VIA_UNKNOWN
}
