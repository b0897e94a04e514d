/*
 * Chooses one build-type sentinel and one channel sentinel by comparing fixed build and channel
 * names against fixed strings, then runs both checks. runChecks is the only public entry point.
 * Any IllegalStateException from a sentinel, or IllegalArgumentException from a factory,
 * propagates to the caller unchanged.
 */
package com.zennetra.picamera.sentinel;

import android.text.TextUtils;

/**
 * 运行检查哨兵的运行器
 */
public class SentinelRunner {

    // 生成渠道哨兵
    private static ChannelSentinel createChannelSentinel() {
        // Each branch compares one channel name with "aliPublicChannel". Only the sixth branch has
        // equal strings, so this returns a DevelopChannelSentinel, whose check does nothing.
        if (TextUtils.equals("aliDevelopChannel", "aliPublicChannel")) {
            return new DevelopChannelSentinel();
        } else if (TextUtils.equals("aliProductionChannel", "aliPublicChannel")) {
            return new ProductionChannelSentinel();
        } else if (TextUtils.equals("aliOverseaDevelop", "aliPublicChannel")) {
            return new OverseaDevelopSentinel();
        } else if (TextUtils.equals("aliOverseaProduction", "aliPublicChannel")) {
            return new OverseaProductionSentinel();
        } else if (TextUtils.equals("aliCustomerChannel", "aliPublicChannel")) {
            return new DevelopChannelSentinel();
        } else if (TextUtils.equals("aliPublicChannel", "aliPublicChannel")) {
            return new DevelopChannelSentinel();
        } else if (TextUtils.equals("quickDevelopment", "aliPublicChannel")) {
            return new PublicChannelSentinel();
        } else {
            // Reached only if no branch above matches.
            throw new IllegalArgumentException("create AliChannelSentinelInterface failed. unknown buildType: [aliPublicChannel]");
        }
    }

    // 生成构建哨兵
    private static BuildTypeSentinel createBuildTypeSentinel() {
        // "release" matches in the second branch, so this returns a ReleaseBuildSentinel.
        if (TextUtils.equals("debug", "release")) {
            return new DebugBuildSentinel();
        } else if (TextUtils.equals("release", "release")) {
            return new ReleaseBuildSentinel();
        } else {
            throw new IllegalArgumentException("create BuildTypeSentinelInterface failed. unknown buildType: [aliPublicChannel]");
        }
    }

    /**
     * The build-type check runs before the channel check. If it throws, the channel sentinel is
     * never created.
     */
    public static void runChecks() {
        createBuildTypeSentinel().check();
        createChannelSentinel().check();
    }
}
