package com.zennetra.picamera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaFileNamesTest {

    @Test
    public void snapshotsAndRecordingsShareTheMediaDirectoryNamedByTime() {
        Application app = RuntimeEnvironment.getApplication();
        RecordingFileManager manager = new RecordingFileManager(app);
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);

        String first = ImageSaver.getInstance(app).save(frame);
        String second = ImageSaver.getInstance(app).save(frame);
        File video = manager.createVideoFile("cam");

        String dir = manager.getMediaDirName();
        assertEquals(dir, new File(first).getParent());
        assertTrue(new File(first).getName().matches("IMG_\\d{2}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}(\\(\\d+\\))?\\.jpg"));
        assertNotEquals(first, second);
        assertTrue(new File(second).length() > 0);
        assertTrue(video.getName().matches("cam_\\d{2}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}\\.mp4"));
        assertEquals(dir, video.getParent());
    }

    @Test
    public void presetThumbnailsAreKeptPerPositionAndDeleted() {
        String path = PresetImageStore.getFileName("dev1", 3, 3);
        assertTrue(path.endsWith("dev1_3_3.jpg"));
        assertTrue(PresetImageStore.save(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), path));
        assertTrue(Arrays.asList(PresetImageStore.getDirectory().list()).contains("dev1_3_3.jpg"));
        assertTrue(PresetImageStore.delete(path));
        assertTrue(!new File(path).exists());
    }
}
