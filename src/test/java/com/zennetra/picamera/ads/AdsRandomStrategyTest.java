package com.zennetra.picamera.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsRandomStrategyTest {

    private static AdConfig openConfig() {
        AdConfig config = new AdConfig();
        config.setOpen(true);
        config.setAdvertisers(new ArrayList<>());
        config.setSpaces(new ArrayList<>());
        return config;
    }

    @Test
    public void closedConfigOrMissingRuleSkipsTheAd() {
        AdsRandomStrategy strategy = new AdsRandomStrategy(null);
        assertTrue(strategy.shouldSkipAds(AdPosition.SPLASH));
        strategy.setConfig(openConfig());
        assertTrue(strategy.shouldSkipAds(AdPosition.SPLASH));
    }

    @Test
    public void zeroWeightsChooseNobody() {
        AdConfig config = openConfig();
        AdvertiserConfig advertiser = new AdvertiserConfig();
        advertiser.setOpen(true);
        advertiser.setWeight(0);
        AdvertiserConfig.PositionSwitch position = new AdvertiserConfig.PositionSwitch();
        position.setOpen(true);
        position.setDeliveryType(AdPosition.SPLASH.getName());
        advertiser.setPositions(Collections.singletonList(position));
        config.setAdvertisers(Collections.singletonList(advertiser));
        AdsRandomStrategy strategy = new AdsRandomStrategy(config);
        assertFalse(strategy.getAvailableAdvertisers(AdPosition.SPLASH).isEmpty());
        assertNull(strategy.chooseAdvertiser(AdPosition.SPLASH));
    }

    @Test
    public void dailyFrequencyAndIntervalDecideTheSplashAd() {
        AdConfig config = openConfig();
        AdFrequencyRule rule = new AdFrequencyRule();
        rule.setOpen(true);
        rule.setDeliveryType(AdPosition.SPLASH.getName());
        rule.setDayFrequency(2);
        rule.setMinLaunchInterval(0);
        config.setSpaces(Collections.singletonList(rule));
        // the framework's clock (DateUtils.isToday) follows the app's
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        AdsRandomStrategy strategy = new AdsRandomStrategy(config);
        // never shown: shown
        assertFalse(strategy.shouldSkipAds(AdPosition.SPLASH));

        AdShowRecord record = new AdShowRecord(2);
        record.setType(AdPosition.SPLASH.getName());
        java.util.Calendar midnight = java.util.Calendar.getInstance();
        midnight.set(java.util.Calendar.HOUR_OF_DAY, 0);
        midnight.set(java.util.Calendar.MINUTE, 0);
        midnight.set(java.util.Calendar.SECOND, 1);
        record.setLastShow(Math.max(midnight.getTimeInMillis(), System.currentTimeMillis() - 40 * 60 * 1000L));
        strategy.replaceShowRecords(Collections.singletonList(record));
        // shown twice today, daily limit 2: skipped
        assertTrue(strategy.shouldSkipAds(AdPosition.SPLASH));

        rule.setMinLaunchInterval(30);
        record.setTimes(1);
        record.setLastShow(System.currentTimeMillis() - 10 * 60 * 1000L);
        // within the 30-minute interval: skipped
        assertTrue(strategy.shouldSkipAds(AdPosition.SPLASH));

        record.setTimes(5);
        record.setLastShow(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
        // last shown two days ago: today's count starts again
        assertFalse(strategy.shouldSkipAds(AdPosition.SPLASH));
        assertTrue(record.getTimes() == 0);
    }
}
