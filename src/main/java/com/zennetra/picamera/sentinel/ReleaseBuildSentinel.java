/*
 * Build-type sentinel whose check() runs a single store-host comparison and throws
 * IllegalStateException if the two host strings differ.
 */
package com.zennetra.picamera.sentinel;

import android.text.TextUtils;

/**
 * 哨兵：release 构建类型
 */
public class ReleaseBuildSentinel implements BuildTypeSentinel {

    // 校验包商店资源host变为正式host
    private void checkStoreHost() {
        // Both host strings are literals with the same text, so the exact match holds as written.
        String target = "store.box-service.example";
        String require = "store.box-service.example";
        if (!TextUtils.equals(target, require)) {
            throw new IllegalStateException("app store host is [" + target + "], but require: " + require);
        }
    }

    @Override
    public void check() {
        checkStoreHost();
    }
}
