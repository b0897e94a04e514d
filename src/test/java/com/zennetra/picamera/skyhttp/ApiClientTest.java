package com.zennetra.picamera.skyhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.zennetra.picamera.api.tmall.AuthorizeRequest;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;
import com.zennetra.picamera.utils.AppConstants;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import standin.CloudServer;
import standin.World;

/** The cloud client: its base URL setting and how requests report replies and failures. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Before
    public void startCloud() {
        System.setProperty(ApiClient.CLOUD_URL_PROPERTY, CloudServer.start());
    }

    @After
    public void clearSetting() {
        System.clearProperty(ApiClient.CLOUD_URL_PROPERTY);
    }

    @Test
    public void apiCallsGoToTheConfiguredCloud() throws Exception {
        assertEquals(200, ApiClient.getUserAccountApi().checkMobileRegistered(World.get().getAccount().phone).execute().body().getCode());
        assertEquals(400, ApiClient.getUserAccountApi().checkMobileRegistered("19900000000").execute().body().getCode());
    }

    @Test
    public void requestsCarryTheVendorSignatureOnce() throws Exception {
        final List<List<String>> seen = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            seen.add(ex.getRequestHeaders().get("Authorization"));
            byte[] body = "{\"code\":200}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            System.setProperty(ApiClient.CLOUD_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            ApiClient.getUserAccountApi().checkMobileRegistered("13800138000").execute();
        } finally {
            server.stop(0);
        }
        assertEquals("[[" + AppConstants.VENDOR_SIGN_SECRET + "]]", seen.toString());
    }

    /** A request for a path that no server answers. */
    public static class UnknownRequest {
        public static final String PATH = "/no/such/api";
    }

    /** Records the hooks a request calls. */
    private static class Recorder<Req> implements RequestCallback<Req, Object> {
        final List<String> hooks = new ArrayList<>();
        int code;

        @Override
        public void onResponse(RequestTask<Req> task, ApiResponse<Object> response) {
            hooks.add("response");
            code = response.getCode();
        }

        @Override
        public void onFailed(RequestTask<Req> task, Exception e) {
            hooks.add("failed");
        }

        @Override
        public void onConnectFailed(RequestTask<Req> task) {
            hooks.add("connect");
        }

        @Override
        public void onTimeout(RequestTask<Req> task) {
            hooks.add("timeout");
        }
    }

    private static <Req> Recorder<Req> send(Req request) throws InterruptedException {
        Recorder<Req> recorder = new Recorder<>();
        new RequestBuilder2<Req, Object>().setRequest(request).execute(recorder);
        for (int i = 0; i < 250 && recorder.hooks.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return recorder;
    }

    @Test
    public void requestsReportReplyCodesHttpErrorsAndNetworkFailures() throws Exception {
        // the server answers, with a code that is not success (no session): a reply, not a failure
        Recorder<AuthorizeRequest> noSession = send(new AuthorizeRequest());
        assertEquals("[response]", noSession.hooks.toString());
        assertEquals(401, noSession.code);

        // an HTTP error (a path the cloud doesn't serve, with the IoT session on): a failure, but
        // not a network failure
        LoginBusiness.authCodeLogin(World.get().getAccount().authCode, new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
            }

            @Override
            public void onLoginFailed(int code, String message) {
            }
        });
        Recorder<UnknownRequest> httpError = send(new UnknownRequest());
        assertEquals("[failed]", httpError.hooks.toString());

        // nothing listens at the address: a network failure
        int freePort;
        try (ServerSocket s = new ServerSocket(0)) {
            freePort = s.getLocalPort();
        }
        System.setProperty(ApiClient.CLOUD_URL_PROPERTY, "http://127.0.0.1:" + freePort + "/");
        Recorder<AuthorizeRequest> down = send(new AuthorizeRequest());
        assertTrue(down.hooks.toString(), down.hooks.contains("failed") && down.hooks.contains("connect"));
        assertFalse(down.hooks.contains("response"));
    }

    /** A reply bean whose data is an object. */
    public static class Named {
        String name;
    }

    @Test
    public void aReplyWhoseDataIsATextStillReachesACallbackThatExpectsAnObject() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "{\"code\":500,\"msg\":\"busy\",\"data\":\"try again later\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        Recorder<UnknownRequest> named = new Recorder<UnknownRequest>() {
            @Override
            @SuppressWarnings("unchecked")
            public Class<Object> getResponseClass() {
                return (Class<Object>) (Class<?>) Named.class;
            }
        };
        try {
            System.setProperty(ApiClient.CLOUD_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            new RequestBuilder2<UnknownRequest, Object>().setRequest(new UnknownRequest()).execute(named);
            for (int i = 0; i < 250 && named.hooks.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop(0);
        }
        assertEquals("[response]", named.hooks.toString());
        assertEquals(500, named.code);
    }
}
