/*
 * An UpgradeTask whose execute does nothing; VersionCheckTask runs it on first launch.
 */
package com.zennetra.picamera.versionupgrade;

public class EmptyUpgradeTask implements UpgradeTask {

    @Override
    public void execute() {

    }
}
