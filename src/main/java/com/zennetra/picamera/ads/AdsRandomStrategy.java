/*
 * Decides whether an ad position may show an ad and which advertiser serves it. shouldSkipAds
 * checks the global switches, then the position's rule, then its show record against the minimum
 * interval and daily cap. chooseAdvertiser picks at random among the advertisers open for the
 * position, in proportion to their weights. Either call needs a config to be set first.
 */
package com.zennetra.picamera.ads;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 广告随机投放策略。按权重比例分配。
 */
public class AdsRandomStrategy implements AdvertiserStrategy {

    private static final String TAG = "AdsRandomStrategy";
    private final Random random = new SecureRandom();
    private AdConfig config;
    private List<AdShowRecord> showRecords;

    public AdsRandomStrategy() {
        // On SecureRandom, setSeed adds to the existing seed rather than replacing it, so picks
        // cannot be replayed from the clock value.
        random.setSeed(System.currentTimeMillis());
        showRecords = new ArrayList<>();
    }

    public AdsRandomStrategy(AdConfig config) {
        this();
        this.config = config;
    }

    @Override
    public AdvertiserConfig chooseAdvertiser(AdPosition type) {
        Log.d(TAG, "choiceAdvertiser: all ads size = " + config.getAdvertisers().size());
        List<AdvertiserConfig> ads = getAvailableAdvertisers(type);
        Log.d(TAG, "choiceAdvertiser: filtered size = " + ads.size());

        // nextInt(MAX_VALUE) yields 0 to MAX_VALUE-1, never negative, so after the modulo pick
        // falls in 0 to totalWeight-1.
        int pick = random.nextInt(Integer.MAX_VALUE);
        // Example: weights A=2 and B=3 give totalWeight 5, and a raw pick of 7 becomes 7 % 5 = 2.
        int totalWeight = 0;
        for (AdvertiserConfig advertiser : ads) {
            totalWeight += advertiser.getWeight();
        }
        // Reached when no advertiser qualifies or all weights are 0, so callers must handle a null
        // result.
        if (totalWeight == 0) {
            return null;
        }
        pick = pick % (totalWeight);

        Log.d(TAG, "choiceAdvertiser: total weight = " + totalWeight + ",hash = " + pick);

        totalWeight = 0;
        for (AdvertiserConfig advertiser : ads) {
            int weight = advertiser.getWeight();
            // Each advertiser owns the range from the running total up to, but not including,
            // running total + weight: A covers 0-1 and B covers 2-4, so pick 2 returns B, and a
            // weight of 0 owns nothing.
            if (totalWeight <= pick && pick < totalWeight + weight) {
                return advertiser;
            }
            totalWeight += weight;
        }

        // With non-negative weights the ranges cover 0 to totalWeight-1, so this line is not
        // reached.
        return null;
    }

    public List<AdvertiserConfig> getAvailableAdvertisers(AdPosition type) {
        List<AdvertiserConfig> ads = new ArrayList<>();
        for (AdvertiserConfig advertiser : config.getAdvertisers()) {
            if (advertiser.isOpen()) {
                for (AdvertiserConfig.PositionSwitch position : advertiser.getPositions()) {
                    if (TextUtils.equals(type.getName(), position.getDeliveryType())) {
                        if (position.isOpen()) {
                            // An advertiser is added once per matching open position entry, so a
                            // duplicated deliveryType entry counts its weight twice.
                            ads.add(advertiser);
                        }
                    }
                }
            }
        }
        return ads;
    }

    public List<AdShowRecord> getShowRecords() {
        return showRecords;
    }

    public void clear() {

    }

    public void setConfig(AdConfig config) {
        this.config = config;
    }


    public void replaceShowRecords(List<AdShowRecord> records) {
        this.showRecords.clear();
        this.showRecords.addAll(records);
    }

    /*
   * 频控控制是否跳过广告展示
   * @param type 广告位名称 如启动屏 播放开始前等，相应合法的名称在AdPosition中有
   * true: 跳过本次展示，false: 需要广告展示
   * */
    public boolean shouldSkipAds(AdPosition type) {

        if (config == null || !config.isOpen() || config.isNewUserProtect() || config.isWhiteList()) {
            Log.d(TAG, "skipAds: ads config is null or Ad off has been set");
            return true;
        }
        AdFrequencyRule switchInfo = null;
        // The first matching rule wins because of the break.
        for (AdFrequencyRule entity : config.getSpaces()) {
            if (TextUtils.equals(type.getName(), entity.getDeliveryType())) {
                switchInfo = entity;
                break;
            }
        }
        if (switchInfo == null || !switchInfo.isOpen()) {
            Log.d(TAG, "skipAds: ads pos has been set off");
            return true;
        }

        AdShowRecord typeRecord = null;
        // There is no break here, so when several records share a type the last one is used.
        for (AdShowRecord record : showRecords) {
            if (TextUtils.equals(type.getName(), record.getType())) {
                typeRecord = record;
            }
        }

        if (typeRecord == null) {
            Log.d(TAG, "skipAds: ads pos has never displayed ads");
            return false;
        }

        long currentTime = System.currentTimeMillis();
        long lastShow = typeRecord.getLastShow();
        // 60L keeps the product a long; with an interval of 5, a show 2 minutes ago gives 120000 <
        // 300000 ms, so the position is skipped.
        if (currentTime - lastShow < switchInfo.getMinLaunchInterval() * 60L * 1000L) {
            Log.d(TAG, "skipAds: does not meet the minimum delivery interval");
            return true;
        }

        // Runs after the interval check and resets the shared record in place, so yesterday's
        // shows no longer count toward today's cap; isToday uses the device's local day.
        if (!DateUtils.isToday(lastShow)) {
            typeRecord.setTimes(0);
        }
        int dailyLimit = switchInfo.getDayFrequency();

        Log.d(TAG, "Daily frequency control:" + typeRecord.getTimes() + " < " + dailyLimit);

        // With dayFrequency 3, times 2 lets the ad show and times 3 skips it.
        if (typeRecord.getTimes() >= dailyLimit) {
            return true;
        } else {
            return false;
        }

    }
}
