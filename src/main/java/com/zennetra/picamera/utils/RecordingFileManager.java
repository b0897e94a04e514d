/*
 * Finds recorded mp4 videos and groups them by the day they were last changed. getMediaDirName
 * picks the folder again on each call: removable or USB storage when mounted, otherwise
 * record_videos under the public Downloads folder. listMediaFiles scans that folder for
 * loadRecords, which rebuilds recordsByDay. createVideoFile names new recordings in the same
 * folder.
 */
package com.zennetra.picamera.utils;

import android.content.Context;
import android.os.Environment;
import android.util.ArrayMap;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.record.model.RecordFile;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class RecordingFileManager extends CameraMediaSource {

    private Context context = null;

    /**
     * A shared empty array is the result for a missing or non-folder path. It also gives toArray
     * its element type.
     */
    private File[] noFiles = new File[0];
    private DateFormat dateFormat = new SimpleDateFormat("yy-MM-dd_HH-mm-ss");

    private Map<String, List<RecordFile>> recordsByDay = new ArrayMap<>();
    private List<File> fileList = new ArrayList<>();

    public RecordingFileManager(Context context) {
        this.context = context;
    }

    @Override
    public File[] listMediaFiles() {
        File dir = new File(getMediaDirName());
        if (!dir.exists()) {
            return noFiles;
        }

        if (!dir.isDirectory()) {
            return noFiles;
        }
        String[] extensions = {"mp4"};
        // The search goes into subfolders. The extension is given without its dot.
        Collection<File> files = FileUtils.listFiles(dir, extensions, true);

        return files.toArray(noFiles);
    }

    @Override
    public String getMediaDirName() {
        File recordVideoDir;

        // Priority to sdcard
        if (DeviceUtils.isSdCardMounted() || DeviceUtils.isUsbMounted()) {
            recordVideoDir = DeviceUtils.getStorageDir(context);
        } else {
            recordVideoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),"record_videos");
        }
        Logger.info("PhoneRecordManager", "PhoneRecord path:"+(recordVideoDir != null ? recordVideoDir.getAbsolutePath() : "null"));
        try {
            // The folder is created on every call. If that fails, the stack trace is printed and
            // the path is still returned.
            FileUtils.forceMkdir(recordVideoDir);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return recordVideoDir.getAbsolutePath();
    }

    public File createVideoFile(String prefix) {
        return TimestampedFileCreator.generateFileByTime(getMediaDirName(), prefix, ".mp4");
    }

    public Map<String, List<RecordFile>> getRecordsByDate() {
        // The map is loaded only while it is empty, so files added later stay unseen until
        // loadRecords is called directly.
        if (recordsByDay == null || recordsByDay.isEmpty()) {
            loadRecords();
        }
        return recordsByDay;
    }

    public void loadRecords() {
        recordsByDay.clear();
        DateFormat date_format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        File[] files = listMediaFiles();
        if (files != null) {
            for (File file : files) {
                // Files are keyed by the local calendar day of their last-modified time, so
                // recordings from one day share one list.
                String date = date_format.format(file.lastModified());
                List<RecordFile> records = recordsByDay.get(date);
                if (records == null) {
                    records = new ArrayList<>();
                    recordsByDay.put(date, records);
                }

                RecordFile record = new RecordFile(file);
                records.add(record);
            }
        }

        for (String date : recordsByDay.keySet()) {
            // Each day's list is sorted by RecordFile's own ordering after all files are placed.
            Collections.sort(recordsByDay.get(date));
        }
    }
}
