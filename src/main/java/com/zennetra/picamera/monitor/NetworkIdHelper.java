package com.zennetra.picamera.monitor;

import android.net.Network;

/**
 * The numeric id of a Network: its text form is that id.
 */
public class NetworkIdHelper {
    /** The network's id, or -1 when there is none. */
    public static int getNetworkId(Network network) {
        if (network == null) {
            return -1;
        }
        try {
            return Integer.parseInt(network.toString());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
