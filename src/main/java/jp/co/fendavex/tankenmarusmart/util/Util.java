/*
 * Static helpers that build a ControlState set and read the current network's SSID.
 */
package jp.co.fendavex.tankenmarusmart.util;

import appfront.net.NetworkInformation;
import appfront.ui.ControlState;

import java.util.HashSet;
import java.util.Set;

public class Util {


	public static Set<ControlState> makeSet(ControlState ... state) {
		HashSet<ControlState> ret = new HashSet<ControlState>();
		// Duplicates collapse, and calling with no arguments gives an empty set.
		for (int i = 0; i < state.length; i++) ret.add(state[i]);
		return ret;
	}


	public static String getConnectedSSID() {

		NetworkInformation[] infoList = NetworkInformation.getCurrentNetworkInformations();

		for (NetworkInformation target : infoList) {
			String ssid = target.getSSID();

			// Returns the first SSID that is neither null nor the literal "<unknown ssid>", or
			// null if no entry qualifies.
			if (ssid != null && !"<unknown ssid>".equals(ssid)) {
				return ssid;
			}
		}

		return null;
	}
}
