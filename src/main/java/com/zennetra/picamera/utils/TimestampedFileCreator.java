/*
 * Creates an empty file named parentPath/prefix_yy-MM-dd_HH-mm-ss followed by sufix, making parent
 * directories as needed. If that name is taken, it appends (1), (2) and so on. It returns null
 * when the directory or the file can't be created. Choosing the name and creating the file both
 * happen under the class lock, so concurrent callers in this process get distinct files.
 */
package com.zennetra.picamera.utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import com.sky.clientcommon.Logger;

public class TimestampedFileCreator {
    private static final String TAG = "m1";
    public static File generateFileByTime(String parentPath, String prefix, String sufix) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd_HH-mm-ss");
        // sufix is appended directly, so it carries its own dot: prefix cam and sufix .jpg give
        // cam_<time>.jpg.
        String extSDCardPath = parentPath + File.separator + prefix + "_" + simpleDateFormat.format(Calendar.getInstance().getTime()) + sufix;
        File file = new File(extSDCardPath);
        if (!file.getParentFile().exists()) {
            try {
                FileUtils.forceMkdirParent(file);
            } catch (IOException e) {
                e.printStackTrace();
                Logger.error(TAG, "generateFileByTime make parent directory failed, file: " + file.getAbsolutePath());
                return null;
            }
        }
        // 相同文件名添加后缀例如： 00001(1).jpg
        synchronized (TimestampedFileCreator.class) {
            int aFixedSuffixLength = 1;
            while (file.exists()) {
                String fileNameWithoutExt = FilenameUtils.getBaseName(file.getName());
                String fileNewName = "";
                // Text from the first "(" on is replaced, so "cam_t(1)" becomes "cam_t(2)" rather
                // than "cam_t(1)(2)"; a "(" already in the prefix would be cut here too.
                int bracketIndex = fileNameWithoutExt.indexOf("(");
                if (-1 != bracketIndex) {
                    fileNewName = fileNameWithoutExt.substring(0, bracketIndex) + "(" + aFixedSuffixLength + ")";
                } else {
                    fileNewName = fileNameWithoutExt + "(" + aFixedSuffixLength + ")";
                }
                File newFileName = new File(file.getParent(), fileNewName + "." + FilenameUtils.getExtension(file.getName()));
                file = newFileName;
                aFixedSuffixLength++;
            }
            try {
                // Created while still holding the lock, so the chosen name is claimed before
                // another caller can test it.
                file.createNewFile();
            } catch (IOException e) {
                Logger.error(TAG, "generateFileByTime create file failed, file: " + file.getAbsolutePath());
                e.printStackTrace();
                return null;
            }
        }
        return file;
    }
}
