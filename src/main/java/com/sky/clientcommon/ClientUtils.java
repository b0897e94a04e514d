package com.sky.clientcommon;

import java.io.Closeable;
import java.io.IOException;

public final class ClientUtils {
    private ClientUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** An integer Java system property, or def when it is unset or not a number. */
    public static int getIntProperty(String key, int def) {
        String value = System.getProperty(key);
        if (isEmpty(value)) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
