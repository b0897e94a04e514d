/*
 * Helpers for the refresh interceptor. readResponseBody copies a 200 response body into a string,
 * unzipping it when the header says gzip, and leaves the original response unconsumed.
 * parseResponseCode then pulls a numeric top-level code out of that JSON text.
 */
package com.zennetra.picamera.skyhttp.interceptor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.Logger;

import java.io.IOException;
import java.util.zip.GZIPInputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

public class ResponseUtils {
    private static final String TAG = "b";

    /**
     * 解析http response，返回response中的code值
     *
     * @param content
     * @return 获取response中的code值，解析失败则返回null
     */
    public static Integer parseResponseCode(String content) {
        JsonParser parser = new JsonParser();
        JsonElement parsed = null;
        try {
            parsed = parser.parse(content);
            if (parsed.isJsonObject()) {
                JsonObject root = parsed.getAsJsonObject();
                JsonElement codeElement = root.get("code");
                // Only a top-level numeric code counts: {"code":401} gives 401, while
                // {"code":"401"}, a nested code or a JSON array gives null.
                if (codeElement != null && codeElement.isJsonPrimitive() && codeElement.getAsJsonPrimitive().isNumber()) {
                    return codeElement.getAsInt();
                }
            }
        } catch (JsonSyntaxException jsonSyntaxException) {
            // Malformed JSON is printed and results in null instead of the exception being
            // propagated.
            jsonSyntaxException.printStackTrace();
        }
        return null;
    }
    /**
     * 读取服务器返回的响应体内容（支持gzip）
     * 如果网络请求失败或者http code!=200，则返回空字符串
     *
     * @param response
     * @return 响应体内容，读取失败则返回空字符串
     * @throws IOException
     */
    public static String readResponseBody(final Response response) throws IOException {
        if (!response.isSuccessful()) { // 网络状况异常
            return "";
        }
        if (response.code() != 200) { // code!=200
            return "";
        }
        // 使用peekBody读取，不消耗原response的响应体
        ResponseBody responseBody = response.peekBody(Integer.MAX_VALUE);
        Source source = null;
        try {
            String contentEncoding = response.header("Content-Encoding");
            // The header must equal gzip after trimming; any other encoding is read as plain
            // bytes.
            if (contentEncoding != null && "gzip".equals(contentEncoding.trim())) {
                source = Okio.source(new GZIPInputStream(responseBody.byteStream()));
            } else {
                source = Okio.source(responseBody.byteStream());
            }
            BufferedSource buffer = Okio.buffer(source);
            String content = "";
            try {
                content = buffer.readUtf8();
            } catch (IOException e) {
                Logger.error(TAG, "peekBodyContent error:" + e);
                e.printStackTrace();
            }
            return content;
        } finally {
            // Closing the source closes only the stream of the peeked copy; the original response
            // body stays open for the caller.
            if (source != null) {
                source.close();
            }
        }
    }
}
