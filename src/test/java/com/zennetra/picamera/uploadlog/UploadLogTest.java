package com.zennetra.picamera.uploadlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.Start;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.login.SignedIn;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;

import cn.beevideo.WatchLog;
import standin.CloudServer;

/** Upload log (settings tab): the log files the log watcher wrote reach the cloud. */
@RunWith(RobolectricTestRunner.class)
public class UploadLogTest {

    @Test
    public void theSettingsTabsUploadSendsTheLogFilesToTheCloud() throws Exception {
        Start.bindServices(App.getInstance());   // Home binds the push service
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, SignedIn.session()).setup().get();
        // what the log watcher App started writes into its directory
        FileUtils.writeStringToFile(new File(WatchLog.getLogPath(home), "picamera_0.log"), "I/Home: cameras 5\n", StandardCharsets.UTF_8);
        home.findViewById(R.id.view_settings).performClick();
        home.findViewById(R.id.view_upload_log).performClick();
        Intent open = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(UploadLogActivity.class.getName(), open.getComponent().getClassName());
        UploadLogActivity upload = Robolectric.buildActivity(UploadLogActivity.class, open).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) upload.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(1).performClick();
        TextView result = (TextView) root.getChildAt(2);
        SignedIn.idleUntil(() -> result.getText().length() > 0);
        assertEquals(upload.getString(R.string.upload_success), result.getText().toString());
        assertEquals(1, CloudServer.get().uploadedLogs().size());
        assertTrue(CloudServer.get().uploadedLogs().get(0).contains("picamera_0.log\nI/Home: cameras 5"));
    }
}
