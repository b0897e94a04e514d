/*
 * Describes up to two disks by name, total size and free size, plus a schedule string. Its keys
 * are bound with Gson's SerializedName rather than JCPSerializedName, so the field names follow
 * Gson naming. hasDisk is the only derived value, and everything else is a plain accessor.
 */
package com.zennetra.picamera.alarm;

import com.google.gson.annotations.SerializedName;

public class StorageInfo {
    @SerializedName("schedule")
    private String schedule;
    @SerializedName("diskname0")
    private String diskName0;
    @SerializedName("disktotal0")
    private long diskTotal0;
    @SerializedName("diskfree0")
    private long diskFree0;
    @SerializedName("diskname1")
    private String diskName1;
    @SerializedName("disktotal1")
    private long diskTotal1;
    @SerializedName("diskfree1")
    private long diskFree1;

    public long getDiskFree0() {
        return diskFree0;
    }

    public long getDiskFree1() {
        return diskFree1;
    }

    public String getDiskName0() {
        return diskName0;
    }

    public String getDiskName1() {
        return diskName1;
    }

    public long getDiskTotal0() {
        return diskTotal0;
    }

    public long getDiskTotal1() {
        return diskTotal1;
    }

    public String getSchedule() {
        return schedule;
    }

    /**
     * True when either disk reports a positive total: totals 0 and 32000 give true, while two
     * totals that are both zero or negative give false. Free sizes and names are not checked.
     */
    public boolean hasDisk(){
        return diskTotal0>0||diskTotal1>0;
    }

    public void setDiskFree0(long diskFree0) {
        this.diskFree0 = diskFree0;
    }

    public void setDiskFree1(long diskFree1) {
        this.diskFree1 = diskFree1;
    }

    public void setDiskName0(String diskName0) {
        this.diskName0 = diskName0;
    }

    public void setDiskName1(String diskName1) {
        this.diskName1 = diskName1;
    }

    public void setDiskTotal0(long diskTotal0) {
        this.diskTotal0 = diskTotal0;
    }

    public void setDiskTotal1(long diskTotal1) {
        this.diskTotal1 = diskTotal1;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }
}
