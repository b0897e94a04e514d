package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.capability.RxResponse;
import com.zennetra.picamera.skyhttp.ApiClient;

import java.util.Map;

import io.reactivex.Single;
import retrofit2.Response;

/**
 * A product's setup details: where its network setup guide (light and reset pictures, config mode)
 * is published, the guide once loaded, and the product's picture files by name.
 */
public class DeviceDetail {
    @SerializedName("productKey")
    private String productKey;
    @SerializedName("deviceName")
    private String deviceName;
    @SerializedName("networkConfigUrl")
    private String networkConfigUrl;
    @SerializedName("networkConfig")
    private NetworkConfig networkConfig;
    @SerializedName("fileUrlMap")
    private Map<String, String> fileUrlMap;

    public String getProductKey() { return productKey; }
    public void setProductKey(String productKey) { this.productKey = productKey; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public String getNetworkConfigUrl() { return networkConfigUrl; }
    public void setNetworkConfigUrl(String networkConfigUrl) { this.networkConfigUrl = networkConfigUrl; }
    public NetworkConfig getNetworkConfig() { return networkConfig; }
    public void setNetworkConfig(NetworkConfig networkConfig) { this.networkConfig = networkConfig; }
    public Map<String, String> getFileUrlMap() { return fileUrlMap; }
    public void setFileUrlMap(Map<String, String> fileUrlMap) { this.fileUrlMap = fileUrlMap; }

    /** Loads the network setup guide from where it is published and keeps it. */
    public Single<RxResponse<NetworkConfig>> fetchNetworkConfig() {
        return Single.fromCallable(() -> {
            RxResponse<NetworkConfig> result = new RxResponse<>();
            if (networkConfigUrl == null) {
                result.setCode(404);
                result.setMessage("no network setup guide for " + productKey);
                return result;
            }
            Response<NetworkConfig> response = ApiClient.getDownloadApi().getCachedStatus(networkConfigUrl).execute();
            result.setCode(response.code());
            if (response.isSuccessful() && response.body() != null) {
                networkConfig = response.body();
                result.setSuccess(true);
                result.setData(networkConfig);
            } else {
                result.setMessage(response.message());
            }
            return result;
        });
    }
}
