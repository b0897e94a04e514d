package com.zennetra.picamera.record.model;

import java.io.File;

/** A video recorded on the phone; ordered by time, newest first. */
public class RecordFile implements Comparable<RecordFile> {
    private File file;

    public RecordFile() {
    }

    public RecordFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @Override
    public int compareTo(RecordFile other) {
        return Long.compare(other.file.lastModified(), file.lastModified());
    }
}
