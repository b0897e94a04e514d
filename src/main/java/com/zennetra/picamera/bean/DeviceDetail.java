package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.capability.RxResponse;

import java.util.Map;

import io.reactivex.Single;

/**
 * What the cloud tells about a product for adding it: its network setup config and the addresses
 * of the pictures the setup screens show (by file name).
 */
public class DeviceDetail {
    @SerializedName("network_config")
    private NetworkConfig networkConfig;
    @SerializedName("file_url_map")
    private Map<String, String> fileUrlMap;

    public NetworkConfig getNetworkConfig() {
        return networkConfig;
    }

    public Map<String, String> getFileUrlMap() {
        return fileUrlMap;
    }

    /**
     * The network config of these details, as a reply: failed when the product has none.
     */
    public Single<RxResponse<NetworkConfig>> fetchNetworkConfig() {
        return Single.fromCallable(() -> {
            RxResponse<NetworkConfig> response = new RxResponse<>();
            response.setData(networkConfig);
            response.setSuccess(networkConfig != null);
            response.setCode(networkConfig != null ? 200 : 404);
            if (networkConfig == null) {
                response.setMessage("product has no network config");
            }
            return response;
        });
    }
}
