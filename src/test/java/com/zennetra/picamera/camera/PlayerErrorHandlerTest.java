package com.zennetra.picamera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayerErrorHandlerTest {
    private final List<Long> retries = new ArrayList<>();
    private final List<PlayerException> failures = new ArrayList<>();

    private PlayerErrorHandler handler(int maxRetries) {
        PlayerErrorHandler h = new PlayerErrorHandler("test", maxRetries);
        h.setListener(new PlayerCallback() {
            @Override
            public void onPlayerError(PlayerException e) {
                failures.add(e);
            }

            @Override
            public void onPlaybackStopped() {
            }

            @Override
            public void onPlayerErrorRetry(PlayerException e, long retryDelayMs) {
                retries.add(retryDelayMs);
            }
        });
        return h;
    }

    @Test
    public void retriesUntilTheLimitThenReportsAndStartsOver() {
        PlayerErrorHandler h = handler(3);
        // the error itself counts: with 3 allowed, the first two retry
        for (int i = 0; i < 2; i++) h.onError(new PlayerException(7, 1000, "render"));
        assertEquals(2, retries.size());
        assertTrue(h.hasPendingError());
        h.onError(new PlayerException(7, 1000, "render"));
        assertEquals(1, failures.size());
        assertFalse(h.hasPendingError());
        // counting starts again after a reported failure
        h.onError(new PlayerException(7, 1000, "render"));
        assertEquals(3, retries.size());
    }

    @Test
    public void sourceErrorsBySubCode() {
        PlayerErrorHandler h = handler(3);
        // not found: the delay grows with each retry
        h.onError(new PlayerException(6, 1009, "not found"));
        h.onError(new PlayerException(6, 1009, "not found"));
        assertEquals(Long.valueOf(2000), retries.get(0));
        assertEquals(Long.valueOf(3000), retries.get(1));
        // 1008 and 1007 fail at once; unknown codes are ignored
        h.onError(new PlayerException(6, 1008, "denied"));
        h.onError(new PlayerException(9, 1, "other"));
        assertEquals(1, failures.size());
        assertEquals(2, retries.size());
        // unexpected 1100 waits the configured delay
        h.unexpectedRetryDelay = 500;
        h.onError(new PlayerException(8, 1100, "unexpected"));
        assertEquals(Long.valueOf(500), retries.get(2));
    }
}
