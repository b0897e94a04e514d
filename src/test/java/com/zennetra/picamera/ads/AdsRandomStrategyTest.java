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
}
