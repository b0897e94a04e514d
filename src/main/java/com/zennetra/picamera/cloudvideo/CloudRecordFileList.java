/*
 * Video data manager typed to cloud record file items, built with the fixed key string
 * "CloudRecordFileTimeItem".
 */
package com.zennetra.picamera.cloudvideo;

import com.zennetra.picamera.pvr.VideoDataManager;

public class CloudRecordFileList extends VideoDataManager<CloudRecordFileItem> {

    public CloudRecordFileList() {
        super("CloudRecordFileTimeItem");
    }

}
