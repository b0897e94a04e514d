/*
 * Lists the storage devices a response reports under the key storage, each mapped to a
 * StorageDevice. A device has a name, a type, a status, a filesystem, total and remaining
 * capacity, and a record mode. Capacities are read as longs, while status and recordMode are raw
 * ints that this class does not interpret.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StorageInfo extends BaseResponse{

    /**
     * Null when the key is absent and empty when the array is empty. getStorages returns this same
     * list instance, so a caller's changes to it show here.
     */
    @SerializedName("storage")
    private List<StorageDevice> storages;

    public List<StorageDevice> getStorages() {
        return storages;
    }

    public void setStorages(List<StorageDevice> storages) {
        this.storages = storages;
    }

    public class StorageDevice {
        @SerializedName("name")
        private String name;

        @SerializedName("type")
        private String type;

        /**
         * 0 when the key is missing, which cannot be told apart from a reported 0.
         */
        @SerializedName("status")
        private int status;

        @SerializedName("filesystem")
        private String filesystem;

        /**
         * Keys are all lowercase (totalcapacity, remaincapacity). Units follow the payload, and
         * nothing checks that remaining capacity is at most total.
         */
        @SerializedName("totalcapacity")
        private long totalCapacity;

        @SerializedName("remaincapacity")
        private long remainCapacity;

        @SerializedName("recordmode")
        private int recordMode;

        public String getFilesystem() {
            return filesystem;
        }

        public String getName() {
            return name;
        }

        public int getRecordMode() {
            return recordMode;
        }

        public long getRemainCapacity() {
            return remainCapacity;
        }

        public int getStatus() {
            return status;
        }

        public long getTotalCapacity() {
            return totalCapacity;
        }

        public String getType() {
            return type;
        }

        public void setFilesystem(String filesystem) {
            this.filesystem = filesystem;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRecordMode(int recordMode) {
            this.recordMode = recordMode;
        }

        public void setRemainCapacity(long remainCapacity) {
            this.remainCapacity = remainCapacity;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTotalCapacity(long totalCapacity) {
            this.totalCapacity = totalCapacity;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
