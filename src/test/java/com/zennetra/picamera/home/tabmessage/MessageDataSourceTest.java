package com.zennetra.picamera.home.tabmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennetra.picamera.Start;
import com.zennetra.picamera.login.SignedIn;
import com.zennetra.picamera.skyhttp.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.CloudServer;

/** The Messages tab's paging: a first page of limit, then pages of pageSize, by devices and time. */
@RunWith(RobolectricTestRunner.class)
public class MessageDataSourceTest {

    @Test
    public void pagesFollowTheLimitsAndTheFilters() throws Exception {
        System.setProperty(ApiClient.CLOUD_URL_PROPERTY, CloudServer.start());
        Start.storeSession();
        MessageDataSource source = new MessageDataSource();
        List<String> cameras = Arrays.asList("iot-sky-ipc-01", "iot-jco-ipc-01");
        // the cloud keeps three alarms per camera, of the last three days
        source.filterByDevices(cameras, 4, 1);
        SignedIn.idleUntil(() -> source.getCount() == 4);
        assertTrue(source.hasMore());
        source.loadMore();
        SignedIn.idleUntil(() -> source.getCount() == 5);
        source.loadMore();
        SignedIn.idleUntil(() -> source.getCount() == 6);
        assertFalse(source.hasMore());
        for (int i = 1; i < 6; i++) {
            assertTrue(source.getRecord(i - 1).getGmtCreate() >= source.getRecord(i).getGmtCreate());
        }

        long newest = source.getRecord(0).getGmtCreate();
        source.filterByDevicesAndDate(cameras.subList(0, 1), newest - 3600_000L, newest + 1, 10, 10);
        SignedIn.idleUntil(() -> source.getCount() == 1);
        assertEquals("iot-sky-ipc-01", source.getRecord(0).getIotId());
        assertFalse(source.hasMore());
    }
}
