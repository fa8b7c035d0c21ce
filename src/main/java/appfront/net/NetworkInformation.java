package appfront.net;

import com.lanrotro.appfront.NetworkServices;
import com.lanrotro.appfront.WifiIdentity;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The NetworkInformation class provides information about the active network
 * for the application.
 */
public class NetworkInformation {
    /**
     * Either identifier may be null when the platform does not report it.
     */
    @Nullable
    private final String ssid;
    @Nullable
    private final String bssid;

    /**
     * Private, so instances come only from getCurrentNetworkInformations.
     */
    private NetworkInformation(
            @Nullable String ssid,
            @Nullable String bssid) {
        this.ssid = ssid;
        this.bssid = bssid;
    }

    /**
     * The SSID of this network, if available.
     */
    @Nullable
    public String getSSID() {
        return ssid;
    }

    /**
     * The BSSID of this network, if available.
     */
    @Nullable
    public String getBSSID() {
        return bssid;
    }

    /**
     * Returns the information for the active networks.
     *
     * @return an array of network informations; may be empty.
     */
    @Nonnull
    public static NetworkInformation[] getCurrentNetworkInformations() {
        // Produces one entry per reported Wi-Fi identity, in the same order. If no identity is
        // reported, the array is empty.
        WifiIdentity[] identities =
                NetworkServices.getProvider().getWifiInfos();
        NetworkInformation[] informations =
                new NetworkInformation[identities.length];
        for(int i = 0; i < identities.length; ++i) {
            informations[i] =
                    new NetworkInformation(
                            identities[i].ssid,
                            identities[i].bssid);
        }
        return informations;
    }
}
