/*
 * Wraps a recording list received under the JSON key RecordList, on top of the BaseResponse
 * fields. The list elements are RecordListResult.RecordFile objects. The nested RecordEntry is a
 * separate type describing one file, with the PascalCase keys FileName, BeginTime, EndTime, Size
 * and Type.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;
import com.zennetra.picamera.api.RecordListResult.RecordFile;

import java.util.List;

public class RecordListResponse extends BaseResponse {

    /**
     * Null when the payload has no RecordList key, so callers must check before iterating.
     */
    @SerializedName("RecordList")
    private List<RecordFile> recordList;

    public List<RecordFile> getRecordList() {
        return recordList;
    }

    public void setRecordList(List<RecordFile> recordList) {
        this.recordList = recordList;
    }

    @TargetJsonORM
    public static class RecordEntry{

        @SerializedName("FileName")
        private String fileName;
        /**
         * Times are longs and Size is an int, in whatever units the device sends. Nothing here
         * checks that EndTime is not before BeginTime.
         */
        @SerializedName("BeginTime")
        private long beginTime;
        @SerializedName("EndTime")
        private long endTime;
        @SerializedName("Size")
        private int size;
        @SerializedName("Type")
        private int type;

        public long getBeginTime() {
            return beginTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getFileName() {
            return fileName;
        }

        public int getSize() {
            return size;
        }

        public int getType() {
            return type;
        }

        public void setBeginTime(long beginTime) {
            this.beginTime = beginTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
