/* Stand-in for the Aliyun IoT API client SDK: the scheme of a request. */
package com.aliyun.iot.aep.sdk.apiclient.emuns;

public enum Scheme {
    HTTP, HTTPS
}
