/*
 * Gson-mapped progress record for one device: a step, a description, success and confirmation
 * flags, and an upgrade status number.
 */
package com.zennetra.picamera.upgrade;

import com.google.gson.annotations.SerializedName;

public class UpgradeTask {
    /**
     * Five status values 0 to 4 with no meaning stated here; upgradeStatus is a plain int and
     * nothing restricts it to them.
     */
    public static final int UPGRADE_STATUS_0 = 0;
    public static final int UPGRADE_STATUS_1 = 1;
    public static final int UPGRADE_STATUS_2 = 2;
    public static final int UPGRADE_STATUS_3 = 3;
    public static final int UPGRADE_STATUS_4 = 4;
    /**
     * The JSON key iotId is stored as deviceId.
     */
    @SerializedName("iotId")
    private String deviceId;
    @SerializedName("step")
    private int step;
    @SerializedName("desc")
    private String description;
    /**
     * Both booleans are false when their keys are missing, so an absent key reads the same as an
     * explicit false.
     */
    @SerializedName("success")
    private boolean success;
    @SerializedName("needConfirm")
    private boolean needConfirm;
    /**
     * Compared against the UPGRADE_STATUS constants; a missing key gives 0, which equals
     * UPGRADE_STATUS_0.
     */
    @SerializedName("upgradeStatus")
    private int upgradeStatus;

    public String getDescription() {
        return this.description;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public int getStep() {
        return this.step;
    }

    public int getUpgradeStatus() {
        return this.upgradeStatus;
    }

    public boolean isNeedConfirm() {
        return this.needConfirm;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setNeedConfirm(boolean needConfirm) {
        this.needConfirm = needConfirm;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setUpgradeStatus(int upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }
}
