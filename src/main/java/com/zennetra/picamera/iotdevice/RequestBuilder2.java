package com.zennetra.picamera.iotdevice;

/**
 * The service-call builder under the names CameraSettings uses (service name, typed params).
 */
public class RequestBuilder2 extends ServiceRequestBuilder {

    public RequestBuilder2 setServiceName(String serviceName) {
        setMethod(serviceName);
        return this;
    }

    public RequestBuilder2 putInt(String key, int value) {
        addParam(key, value);
        return this;
    }

    public RequestBuilder2 putString(String key, String value) {
        addParam(key, value);
        return this;
    }

    public RequestBuilder2 putObject(String key, Object value) {
        addParam(key, value);
        return this;
    }
}
