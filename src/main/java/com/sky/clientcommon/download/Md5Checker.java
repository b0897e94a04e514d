package com.sky.clientcommon.download;

import com.sky.clientcommon.FileHashUtils;

import java.io.File;

public final class Md5Checker {
    private Md5Checker() {
    }

    /** True when the file exists, has the expected size (if size > 0) and its MD5 equals md5. */
    public static boolean check(String path, String md5, long size) {
        if (path == null || md5 == null) {
            return false;
        }
        File file = new File(path);
        if (!file.isFile() || (size > 0 && file.length() != size)) {
            return false;
        }
        String hash = FileHashUtils.getFileHash(file);
        return hash != null && hash.equalsIgnoreCase(md5.trim());
    }
}
