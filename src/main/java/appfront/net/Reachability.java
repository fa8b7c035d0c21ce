/*
 * Wraps a platform reachability monitor created for either the active internet connection or local
 * Wi-Fi. startNotifier and stopNotifier toggle monitoring under a private lock and pass the
 * monitor the current executor and this object; the flag records whether starting succeeded.
 * Status queries go straight to the monitor without taking the lock.
 */
package appfront.net;

import appfront.executor.Executor;
import appfront.runtime.AdaptableObject;

import com.lanrotro.appfront.NetworkServices;
import com.lanrotro.appfront.ReachabilityMonitor;

import javax.annotation.Nonnull;

/**
 * Determines and notifies client code about network reachability.
 */
public class Reachability extends AdaptableObject {

    @Nonnull
    public static Reachability createForInternetConnection() {
        return new Reachability(NetworkServices.getProvider().createActiveMonitor());
    }

    @Nonnull
    public static Reachability createForLocalWiFi() {
        return new Reachability(NetworkServices.getProvider().createWifiMonitor());
    }

    private boolean notifierStarted;

    @Nonnull
    private Object lock = new Object();

    @Nonnull
    private ReachabilityMonitor peer;

    private Reachability(@Nonnull ReachabilityMonitor peer) {
        super();
        this.peer = peer;
    }

    public boolean startNotifier() {
        synchronized(lock) {
            // A second start while monitoring is running returns false without restarting.
            if(notifierStarted) {
                return false;
            }

            // If the monitor refuses to start, the flag stays false, so a later call can try
            // again.
            this.notifierStarted = peer.startMonitoring(Executor.currentExecutor(), this);
            return notifierStarted;
        }
    }

    public void stopNotifier() {
        synchronized(lock) {
            // Stopping when not started does nothing, so an extra stop does not reach the monitor.
            if(notifierStarted) {
                notifierStarted = false;
                this.peer.stopMonitoring();
            }
        }
    }

    @Nonnull
    public ReachabilityStatus getReachabilityStatus() {
        return peer.getReachabilityStatus();
    }

    public boolean isConnectionRequired() {
        return peer.isUnreachableButAvailable();
    }
}
