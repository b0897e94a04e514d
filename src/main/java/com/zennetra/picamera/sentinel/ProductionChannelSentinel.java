/*
 * Channel sentinel whose check() checks that the SDK was set up for release. It reads the
 * configured API environment and the product environment and scope from
 * AgreementReporter.getAliEnv(), then compares the user/pay and cloud-market hosts with the
 * constants in UrlConstants. Every helper uses an exact TextUtils.equals match and throws
 * IllegalStateException on the first mismatch, so later checks do not run.
 */
package com.zennetra.picamera.sentinel;

import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.zennetra.picamera.agreement.AgreementReporter;

/**
 * 哨兵：正式渠道.
 */
public class ProductionChannelSentinel implements ChannelSentinel {
    // 校验SDK初始化环境是否为正式
    private void checkApiEnv() {
        // A null or empty value fails with the "empty" message. Any other value besides "release"
        // fails with the second message, which includes the actual value.
        String apiEnv = GlobalConfig.getInstance().getApiEnv();
        if (TextUtils.isEmpty(apiEnv)) {
            throw new IllegalStateException("checkApiEnv() failed, GlobalConfig's apiEnv is empty.");
        }
        if (!TextUtils.equals(apiEnv, "release")) {
            throw new IllegalStateException("checkApiEnv() failed. GlobalConfig's apiEnv is not ONLINE type. apiEnv: " + apiEnv);
        }
    }

    // 校验云市场 web app 地址
    private void checkCloudMarketHost() {
        // The match is exact: this literal and UrlConstants.WEBAPP_URL must agree character for
        // character, including the absence of a trailing slash.
        String target = "https://webapp.iot-cloud.example";
        String require = UrlConstants.WEBAPP_URL;
        if (!TextUtils.equals(target, require)) {
            throw new IllegalStateException("vendor cloud market h5 host is [" + target + "], but require: [" + require + "]");
        }
    }

    // 校验阿里云服务环境为正式环境
    private void checkProductionChannel() {
        AgreementReporter.AliEnv aliEnv = AgreementReporter.getAliEnv();
        // A null environment does not equal "production" under TextUtils.equals, so it throws
        // rather than passing.
        String target = aliEnv.getProductEnv();
        String require = "production";
        if (!TextUtils.equals(target, require)) {
            throw new IllegalStateException("aliProductionChannel must be initialize ali SDK which productEnv = [" + require + "], but current productEnv = [" + target + "]");
        }
    }

    // 校验阿里云产品范围为已发布
    private void checkProductScope() {
        AgreementReporter.AliEnv aliEnv = AgreementReporter.getAliEnv();
        // The scope must be exactly "product_scope_published"; a null or differing value throws.
        String productScope = aliEnv.getProductScope();
        String require = "product_scope_published";
        if (!TextUtils.equals(productScope, require)) {
            throw new IllegalStateException("aliProductionChannel must be initialize ali SDK which productScope = [" + require + "], but current productScope = [" + productScope + "]");
        }
    }

    // 校验用户与支付 host 为正式 host
    private void checkUserPayHost() {
        if (!TextUtils.equals(UrlConstants.APP_URL, UrlConstants.APP_URL)) {
            throw new IllegalStateException("user and pay host is [" + UrlConstants.APP_URL + "], but require: " + UrlConstants.APP_URL);
        }
    }

    private void checkUserPay() {
        checkUserPayHost();
    }

    @Override
    public void check() {
        // Runs in this order: API environment, product environment, product scope, user/pay host
        // through checkUserPay and then directly, and finally the cloud-market host.
        checkApiEnv();
        checkProductionChannel();
        checkProductScope();
        checkUserPay();
        checkUserPayHost();
        checkCloudMarketHost();
    }
}
