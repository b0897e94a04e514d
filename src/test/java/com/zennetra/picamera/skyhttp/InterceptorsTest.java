package com.zennetra.picamera.skyhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.zennetra.picamera.login.SignedIn;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

import standin.CloudServer;

/** The client's interceptors for a signed-in app: the app headers and session token, and a refresh on code 401. */
@RunWith(RobolectricTestRunner.class)
public class InterceptorsTest {

    @Test
    public void anExpiredTokenIsRefreshedAndTheCallRepeated() throws Exception {
        SignedIn.session();
        String before = LoginBusiness2.getInstance().getAccessToken();
        CloudServer.get().expireAccessTokens();
        assertEquals(200, ApiClient.getService().getUserFriendList().execute().body().getCode());
        assertNotEquals(before, LoginBusiness2.getInstance().getAccessToken());
    }

    @Test
    public void requestsCarryTheAppHeadersAndTheSessionToken() throws Exception {
        SignedIn.session();
        Headers[] seen = new Headers[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            seen[0] = ex.getRequestHeaders();
            byte[] body = "{\"code\":200}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            System.setProperty(ApiClient.CLOUD_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            ApiClient.getService().getUserFriendList().execute();
        } finally {
            server.stop(0);
        }
        assertEquals("androidPhone", seen[0].getFirst("clientType"));
        assertEquals("com.xpt.picamera", seen[0].getFirst("appIdentity"));
        assertTrue(seen[0].getFirst("Blade-Auth").endsWith(LoginBusiness2.getInstance().getAccessToken()));
    }
}
