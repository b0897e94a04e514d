package com.sky.clientcommon;

/**
 * The settings screens' second name for Logger: the same levels, written through Logger.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void debug(Object tag, Object... msg) {
        Logger.debug(tag, msg);
    }

    public static void info(Object tag, Object... msg) {
        Logger.info(tag, msg);
    }

    public static void warn(Object tag, Object... msg) {
        Logger.warn(tag, msg);
    }

    public static void error(Object tag, Object... msg) {
        Logger.error(tag, msg);
    }
}
