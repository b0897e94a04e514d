package com.zennetra.picamera.bean;

/**
 * Size class of a storage card by its capacity in MB; a format of a larger card takes longer.
 */
public enum StorageCapacityLevel {
    LEVEL_16G(16 * 1024L), LEVEL_32G(32 * 1024L), LEVEL_64G(64 * 1024L), LEVEL_128G(128 * 1024L), LEVEL_256G(Long.MAX_VALUE);

    private final long maxMegabytes;

    StorageCapacityLevel(long maxMegabytes) {
        this.maxMegabytes = maxMegabytes;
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
