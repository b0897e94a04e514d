package com.sky.clientcommon;

import okhttp3.HttpUrl;

public final class UrlValidator {
    private UrlValidator() {
    }

    /** True for an http or https URL with a host. */
    public static boolean isValidUrl(String url) {
        return url != null && HttpUrl.parse(url) != null;
    }
}
