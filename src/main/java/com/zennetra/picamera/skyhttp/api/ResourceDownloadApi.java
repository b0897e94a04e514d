package com.zennetra.picamera.skyhttp.api;

import com.zennetra.picamera.resource.CacheableListItem;
import com.zennetra.picamera.bean.FeatureIntro;
import com.zennetra.picamera.bean.NetworkConfig;
import com.zennetra.picamera.bean.ProductDetail;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 资源下载相关 API 接口
 *
 */
public interface ResourceDownloadApi {

    /**
     * 获取资源列表（带缓存，1小时）
     * @param url      资源列表 URL
     * @param cacheKey If-None-Match 标识
     */
    @GET
    @Headers("Cache-Control: public, max-age=3600")
    Call<List<CacheableListItem>> getCachedList(
            @Url String url,
            @Header("If-None-Match") String cacheKey);

    /**
     * 以流方式下载资源（不带缓存）
     * @param url      资源 URL
     */
    @GET
    @Streaming
    Call<ResponseBody> downloadStream(@Url String url);

    /**
     * 获取资源（带缓存，1小时）
     * @param url      资源 URL
     */
    @GET
    @Headers("Cache-Control: public, max-age=3600")
    Call<NetworkConfig> getCachedStatus(@Url String url);

    /**
     * 获取资源（带缓存，1小时）
     * @param url      资源 URL
     */
    @GET
    @Headers("Cache-Control: public, max-age=3600")
    Call<FeatureIntro> getCachedInfo(@Url String url);

    /**
     * 获取资源（带缓存，1小时）
     * @param url      资源 URL
     */
    @GET
    @Headers("Cache-Control: public, max-age=3600")
    Call<ProductDetail> getCachedDetail(@Url String url);

    /**
     * 以流方式下载资源（带 If-None-Match 条件）
     * @param url      资源 URL
     */
    @GET
    @Streaming
    Call<ResponseBody> downloadStreamConditional(
            @Url String url,
            @Header("If-None-Match") String eTag);
}
