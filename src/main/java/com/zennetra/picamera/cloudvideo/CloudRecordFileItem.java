/*
 * Wraps one cloud recording record as a value record item. Its start and end times are the
 * record's begin and end times, formatted by CloudRecordInfo.formatTime.
 */
package com.zennetra.picamera.cloudvideo;

import com.zennetra.picamera.bean.aliprotocol.CloudRecordInfo;
import com.zennetra.picamera.pvr.ValueRecordItem;

public class CloudRecordFileItem extends ValueRecordItem<CloudRecordInfo> {

    public CloudRecordFileItem(CloudRecordInfo data) {
        super(data);

        setStartTime(CloudRecordInfo.formatTime(data.getBeginTime()));
        setEndTime(CloudRecordInfo.formatTime(data.getEndTime()));
    }
}
