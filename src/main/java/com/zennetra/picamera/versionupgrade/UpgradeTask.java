package com.zennetra.picamera.versionupgrade;

/**
 * A step of the version upgrade, run by {@link VersionCheckTask}.
 */
public interface UpgradeTask {
    /**
     * Performs one upgrade step. VersionCheckTask calls it at most once per run.
     */
    void execute();
}
