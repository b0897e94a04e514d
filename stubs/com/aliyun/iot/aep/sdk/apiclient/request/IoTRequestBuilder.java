/* Stand-in for the Aliyun IoT API client SDK: builds an IoTRequest. */
package com.aliyun.iot.aep.sdk.apiclient.request;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.LinkedHashMap;
import java.util.Map;

public class IoTRequestBuilder {
    private Scheme scheme = Scheme.HTTPS;
    private String path;
    private String apiVersion;
    private String authType;
    private final Map<String, Object> params = new LinkedHashMap<>();

    public IoTRequestBuilder setScheme(Scheme scheme) { this.scheme = scheme; return this; }
    public IoTRequestBuilder setPath(String path) { this.path = path; return this; }
    public IoTRequestBuilder setApiVersion(String apiVersion) { this.apiVersion = apiVersion; return this; }
    public IoTRequestBuilder setAuthType(String authType) { this.authType = authType; return this; }

    public IoTRequestBuilder setParams(Map<String, ?> params) {
        this.params.clear();
        if (params != null) this.params.putAll(params);
        return this;
    }

    public IoTRequestBuilder addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public IoTRequest build() {
        return new IoTRequest(scheme, path, apiVersion, authType, new LinkedHashMap<>(params));
    }
}
