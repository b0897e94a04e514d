package com.zennetra.picamera.bean;

/**
 * Size class of a storage card by its capacity in MB; a format of a larger card takes longer.
 */
public enum StorageCapacityLevel {
    LEVEL_16G(16 * 1024L, 3000), LEVEL_32G(32 * 1024L, 5000), LEVEL_64G(64 * 1024L, 8000), LEVEL_128G(128 * 1024L, 12000), LEVEL_256G(Long.MAX_VALUE, 20000);

    private final long maxMegabytes;
    /** How long the format progress runs toward its end for a card of this size (ms). */
    private final int formatMillis;

    StorageCapacityLevel(long maxMegabytes, int formatMillis) {
        this.maxMegabytes = maxMegabytes;
        this.formatMillis = formatMillis;
    }

    public int getDuration() {
        return formatMillis;
    }

    /** The smallest level whose size holds the capacity (MB). */
    public static StorageCapacityLevel fromCapacity(long megabytes) {
        for (StorageCapacityLevel level : values()) {
            if (megabytes <= level.maxMegabytes) {
                return level;
            }
        }
        return LEVEL_256G;
    }
}
