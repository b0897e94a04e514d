package com.zennetra.picamera.utils;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Network checks of the LAN tools.
 */
public final class NetUtils {
    private NetUtils() {
    }

    /**
     * Whether a host answers: up to count tries, each waiting timeoutSeconds. Used to tell a taken
     * address from a free one before handing it to a camera.
     */
    public static boolean ping(String host, int count, long timeoutSeconds) {
        try {
            InetAddress address = InetAddress.getByName(host);
            for (int i = 0; i < count; i++) {
                if (address.isReachable((int) (timeoutSeconds * 1000))) {
                    return true;
                }
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }
}
