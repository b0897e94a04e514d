/*
 * Stand-in for the app's cloud (user accounts, device bindings, friends and shares, device
 * contacts, unattended settings, alarm sounds, app and firmware upgrade information, policies),
 * which cannot be had here. A small HTTP server on 127.0.0.1 and a free port that answers the
 * paths the Retrofit interfaces (skyhttp/api, ota) and the RequestBuilder2 request beans name, in
 * the JSON shapes their response classes read, from an in-memory store that the requests fill.
 * Paid services (cloud-storage VIP, call minutes, data plans, licences) answer unpaid or refuse;
 * only test code may set one paid (setPaid).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class CloudServer {

    /** Code the cloud sends for a missing or expired access token (the client refreshes). */
    public static final int CODE_TOKEN_EXPIRED = 401;
    /** Code the cloud sends for a refresh token that is no longer valid (sign in again). */
    public static final int CODE_TOKEN_INVALID = 13200;
    /** Code of a captcha asked for again too soon; limitInfo.waitTime tells the seconds left. */
    public static final int CODE_CAPTCHA_LIMIT = 11144;
    /** Seconds between two captcha messages to one phone. */
    public static final int CAPTCHA_INTERVAL = 60;

    private static CloudServer current;

    private final HttpServer server;
    private final String baseUrl;
    private final Gson gson = new Gson();
    final Store store = new Store();

    private CloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-standin");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Starts a cloud stand-in with a fresh store (the account and its devices) on 127.0.0.1 and a
     * free port, stopping the one started before, and returns its base URL.
     */
    public static synchronized String start() {
        if (current != null) {
            current.server.stop(0);
        }
        try {
            current = new CloudServer();
        } catch (IOException e) {
            throw new IllegalStateException("cloud stand-in could not start", e);
        }
        return current.baseUrl;
    }

    /** The running stand-in (started if none runs). */
    public static synchronized CloudServer get() {
        if (current == null) {
            start();
        }
        return current;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    // ---------------------------------------------------------------- the store

    /** One account of the cloud. */
    static final class Account {
        String userId;
        String phone;
        String password;
        String nickName;
        String email = "";
        String avatar = "";
        String taobaoAccountId;
        long createTime = System.currentTimeMillis();
        String authCode;             // signs the account in to the device service (IoT stand-in)
        final Map<String, Object> friends = new LinkedHashMap<>();
    }

    static final class Store {
        final Map<String, Account> accountsByPhone = new LinkedHashMap<>();
        final Map<String, String> accessTokens = new HashMap<>();   // token -> userId
        final Map<String, String> refreshTokens = new HashMap<>();  // token -> userId
        final Map<String, String[]> captchas = new HashMap<>();     // phone -> {code, sentAtMillis}
        final Map<String, byte[]> files = new HashMap<>();
        final Map<Integer, JsonObject> contacts = new LinkedHashMap<>();
        final Map<String, JsonObject> voices = new LinkedHashMap<>();
        final Map<String, JsonObject> unattended = new HashMap<>();  // deviceKey -> settings
        final Map<String, JsonObject> remindTimes = new HashMap<>(); // deviceKey|type -> schedule
        final Map<String, JsonArray> callLogs = new HashMap<>();     // deviceKey -> records
        final Map<String, Map<String, JsonArray>> shares = new LinkedHashMap<>(); // iotId -> friend userId -> privileges
        final Set<String> paid = new HashSet<>();
        final List<JsonObject> reports = new ArrayList<>();
        final List<String> logs = new ArrayList<>();   // uploaded app logs, as sent
        final List<JsonObject> transfers = new ArrayList<>();   // device transfer log, newest last
        JsonObject apk;            // newest app package, null: none published
        JsonObject firmware;       // newest firmware, null: none published
        JsonObject adConfig;       // the operator's splash-ad configuration, null: none
        final JsonArray banners = new JsonArray();   // Home's banners, as the operator published them
        final Map<String, JsonArray> pageBanners = new HashMap<>();   // a page's banners by banner type
        final Map<String, String> models = new HashMap<>();         // serial number -> model (the vendor's register)
        final AtomicInteger ids = new AtomicInteger(1);

        Store() {
            // the account that can sign in, and the other owners, come from the stand-in world
            World.Account w = World.get().getAccount();
            Account a = new Account();
            a.userId = w.userId;
            a.phone = w.phone;
            a.password = w.password;
            a.nickName = w.nickName;
            a.authCode = w.authCode;
            accountsByPhone.put(a.phone, a);
            for (World.Owner o : World.get().otherOwners) {
                Account other = new Account();
                other.userId = o.userId;
                other.phone = o.phone;
                other.password = "";
                other.nickName = o.phone;
                accountsByPhone.put(other.phone, other);
            }
            // the app store holds the version of this build until test code publishes a newer one
            apk = new JsonObject();
            apk.addProperty("packageName", "com.xpt.picamera");
            apk.addProperty("versionCode", 10001);
            apk.addProperty("versionName", "1.0.1");
        }

        Account byUserId(String userId) {
            for (Account a : accountsByPhone.values()) {
                if (a.userId.equals(userId)) {
                    return a;
                }
            }
            return null;
        }
    }

    // ---------------------------------------------------------------- what tests and runs use


    /**
     * Signs the account in as the login API does and returns the token JSON (access_token,
     * refresh_token, user_id ...), for a run or test that starts signed in.
     */
    public synchronized JsonObject signIn(String phone, String password) {
        if (password == null || password.isEmpty()) {
            return null;
        }
        Account a = store.accountsByPhone.get(phone);
        if (a == null || !a.password.equals(password)) {
            return null;
        }
        return issueTokens(a);
    }

    /** The last captcha sent to a phone (the message a user would read), or null. */
    public synchronized String lastCaptcha(String phone) {
        String[] c = store.captchas.get(phone);
        return c == null ? null : c[0];
    }

    /** Makes every access token expire, as time does; refresh tokens stay valid. */
    public synchronized void expireAccessTokens() {
        store.accessTokens.clear();
    }

    /** Test code only: marks a paid service of a device (or the account) as bought. */
    public synchronized void setPaid(String deviceOrService, boolean paid) {
        if (paid) {
            store.paid.add(deviceOrService);
        } else {
            store.paid.remove(deviceOrService);
        }
    }

    /**
     * Logs a reminder call the unattended service placed for a device (deviceKey: its device
     * name), as its call log lists it: alarmName, gmtCreateTime, phone, callState, duration ...
     */
    public synchronized void logUnattendedCall(String deviceKey, JsonObject record) {
        store.callLogs.computeIfAbsent(deviceKey, k -> new JsonArray()).add(record.deepCopy());
    }

    /** Publishes an app package, as the app store would: a newer versionCode is an update. */
    public synchronized void publishApk(String packageName, int versionCode, String versionName, byte[] apk) {
        String name = "apk-" + versionCode + ".apk";
        store.files.put(name, apk);
        JsonObject o = new JsonObject();
        o.addProperty("packageName", packageName);
        o.addProperty("versionCode", versionCode);
        o.addProperty("versionName", versionName);
        o.addProperty("downloadUrl", baseUrl + "files/" + name);
        o.addProperty("md5", Util.md5(apk));
        o.addProperty("size", apk.length);
        store.apk = o;
    }

    /** Publishes a firmware package for every device: version and download. */
    public synchronized void publishFirmware(String version, String description, byte[] image) {
        String name = "fw-" + version + ".bin";
        store.files.put(name, image);
        JsonObject o = new JsonObject();
        o.addProperty("version", version);
        o.addProperty("url", baseUrl + "files/" + name);
        o.addProperty("md5", Util.md5(image));
        o.addProperty("size", image.length);
        o.addProperty("description", description);
        store.firmware = o;
    }

    /** Publishes a banner for the app's home screen: its picture and what a tap does (2 page, 3 cloud market, 5 browser). */
    public synchronized void publishBanner(String imageUrl, int actionType, String jumpUrl) {
        JsonObject o = new JsonObject();
        o.addProperty("imageUrl", imageUrl);
        o.addProperty("actionType", actionType);
        o.addProperty("jumpUrl", jumpUrl);
        store.banners.add(o);
    }

    /** Publishes a banner of a camera page by its type (DetailRecommend: the live view's recommendation), shown for countdownSeconds. */
    public synchronized void publishPageBanner(String bannerType, String imageUrl, int countdownSeconds) {
        JsonObject o = new JsonObject();
        o.addProperty("imageUrl", imageUrl);
        o.addProperty("countdownSeconds", countdownSeconds);
        o.addProperty("dayDisplayNum", 1);
        o.addProperty("deviceDisplayNum", 1);
        store.pageBanners.computeIfAbsent(bannerType, k -> new JsonArray()).add(o);
    }

    /** The vendor registers a device it made (a LAN camera): its serial number and model. */
    public synchronized void registerDevice(String serial, String model) {
        store.models.put(serial, model);
    }

    /** A stored file (an uploaded avatar, a published package) by its URL, or null. */
    public synchronized byte[] file(String url) {
        int i = url.lastIndexOf("/files/");
        return i < 0 ? null : store.files.get(url.substring(i + 7));
    }

    /** The user id of the account the cloud issued this IoT auth code to, or null. */
    public synchronized String userIdOfAuthCode(String authCode) {
        for (Account a : store.accountsByPhone.values()) {
            if (authCode != null && authCode.equals(a.authCode)) {
                return a.userId;
            }
        }
        return null;
    }

    /** A copy of the account's state as JSON (userId, phone, nickName, email, avatar). */
    public synchronized JsonObject account(String phone) {
        Account a = store.accountsByPhone.get(phone);
        return a == null ? null : userJson(a);
    }

    /** The device contacts stored for a device, as the list API returns them. */
    public synchronized JsonArray contacts(String iotId) {
        JsonArray out = new JsonArray();
        for (JsonObject c : store.contacts.values()) {
            if (iotId == null || iotId.equals(Util.str(c, "iotId"))) {
                out.add(c.deepCopy());
            }
        }
        return out;
    }

    /** The reports (app start, ads) the app sent. */
    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(store.reports);
    }

    /** Sets the ad configuration the operator published (the JSON AdConfig reads); null: none. */
    public synchronized void setAdvertiserConfig(JsonObject config) {
        store.adConfig = config == null ? null : config.deepCopy();
    }

    /** The app logs uploaded (LogUploadApi.uploadLog), as sent. */
    public synchronized List<String> uploadedLogs() {
        return new ArrayList<>(store.logs);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** One request as the routes see it. */
    static final class Req {
        String method;
        String path;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];
        String contentType = "";
        Account user;

        JsonObject json() {
            if (body.length == 0) {
                return new JsonObject();
            }
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        String q(String name) {
            return query.get(name);
        }
    }

    interface Route {
        Object answer(Req req) throws IOException;
    }

    private void handle(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                req.query.put(k, v);
            }
        }
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            req.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        req.contentType = req.headers.getOrDefault("content-type", "");
        req.body = readAll(ex.getRequestBody());
        Object answer;
        int status = 200;
        synchronized (this) {
            req.user = userOf(req);
            try {
                answer = route(req);
            } catch (RuntimeException e) {
                answer = Util.fail(500, "server error: " + e);
            }
        }
        if (answer == null) {
            status = 404;
            answer = Util.fail(404, "no such path: " + req.path);
        }
        byte[] out;
        String type;
        if (answer instanceof byte[]) {
            out = (byte[]) answer;
            type = "application/octet-stream";
        } else {
            out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /** The signed-in account of the request's Blade-Auth token ("bearer TOKEN"), or null. */
    private Account userOf(Req req) {
        String auth = req.headers.get("blade-auth");
        if (auth == null) {
            return null;
        }
        String token = auth.startsWith("bearer ") ? auth.substring(7) : auth;
        String userId = store.accessTokens.get(token);
        return userId == null ? null : store.byUserId(userId);
    }

    private JsonObject issueTokens(Account a) {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        store.accessTokens.put(access, a.userId);
        store.refreshTokens.put(refresh, a.userId);
        JsonObject t = new JsonObject();
        t.addProperty("access_token", access);
        t.addProperty("refresh_token", refresh);
        t.addProperty("token_type", "bearer");
        t.addProperty("expires_in", 7200);
        t.addProperty("user_id", a.userId);
        t.addProperty("account", a.phone);
        t.addProperty("authCode", a.authCode);
        t.addProperty("create_time", a.createTime);
        t.addProperty("user_name", a.phone);
        t.addProperty("nick_name", a.nickName);
        t.addProperty("avatar", a.avatar);
        t.addProperty("tenant_id", "000000");
        return t;
    }

    private JsonObject userJson(Account a) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", a.userId);
        u.addProperty("phone", a.phone);
        u.addProperty("mobile", a.phone);
        u.addProperty("nickName", a.nickName);
        u.addProperty("userEmail", a.email);
        u.addProperty("avatar", a.avatar);
        return u;
    }

    // ---------------------------------------------------------------- the routes

    /** Paths open without a token; every other path needs a signed-in account. */
    private static final Set<String> OPEN = new HashSet<>(java.util.Arrays.asList(
            "/skyworthNorthbound/v1/user/account/login",
            "/skyworthNorthbound/v1/user/v2/account/login",
            "/skyworthNorthbound/v1/user/login",
            "/skyworthNorthbound/v1/user/emailLogin",
            "/skyworthNorthbound/v1/user/account/userLogin",
            "/skyworthNorthbound/v1/user/refreshToken",
            "/skyworthNorthbound/v1/user/captcha",
            "/skyworthNorthbound/v1/user/captcha/check",
            "/skyworthNorthbound/v1/user/phone/check",
            "/skyworthUser/consumerUser/consumerUserRegMobileCheck",
            "/skyworthUser/consumerUser/consumerUserRegister",
            "/skyworthUser/consumerUser/passwordFound",
            "/skyworthOperation/v1/app/report",
            "/skyworthOperation/v1/ad/report",
            "/skyworthOperation/advertiser/v1/getAdvertiserConf",
            "/appstore/api/queryAppByPkgName",
            "/privacypolicy/api/getLastPolicy",
            "/otav2/checkupgrade",
            "/otav2/checkupgradeNvrSubset",
            "/devicev2/publicInterface/findDeviceInfo"));

    private Object route(Req r) throws IOException {
        String p = r.path;
        if (p.startsWith("/files/")) {
            return store.files.get(p.substring(7));
        }
        Route route = routes().get(p);
        if (route == null) {
            return iotGateway(r);
        }
        if (!OPEN.contains(p) && r.user == null) {
            return Util.fail(CODE_TOKEN_EXPIRED, "token expired");
        }
        return route.answer(r);
    }

    private Map<String, Route> routes;

    private Map<String, Route> routes() {
        if (routes != null) {
            return routes;
        }
        Map<String, Route> m = new HashMap<>();
        // sign in, tokens
        Route login = this::login;
        m.put("/skyworthNorthbound/v1/user/account/login", login);
        m.put("/skyworthNorthbound/v1/user/v2/account/login", login);
        m.put("/skyworthNorthbound/v1/user/login", login);
        m.put("/skyworthNorthbound/v1/user/account/userLogin", login);
        m.put("/skyworthNorthbound/v1/user/emailLogin", login);
        m.put("/skyworthNorthbound/v1/user/refreshToken", r -> {
            String userId = store.refreshTokens.remove(r.q("refresh_token"));
            Account a = userId == null ? null : store.byUserId(userId);
            return a == null ? Util.fail(CODE_TOKEN_INVALID, "refresh token invalid") : Util.ok(issueTokens(a));
        });
        m.put("/skyworthNorthbound/v1/checkToken/checkTokenTime", r -> Util.ok(null));
        m.put("/skyworthNorthbound/v1/user/logout", r -> {
            store.accessTokens.values().removeIf(id -> id.equals(r.user.userId));
            store.refreshTokens.values().removeIf(id -> id.equals(r.user.userId));
            return Util.ok(null);
        });
        // captcha, phone
        m.put("/skyworthNorthbound/v1/user/captcha", this::sendCaptcha);
        m.put("/skyworthNorthbound/v1/user/captcha/check", r -> checkCaptcha(r.q("phone"), r.q("captcha")));
        Route registered = r -> {
            String phone = r.q("mobile") != null ? r.q("mobile") : r.q("phone");
            return store.accountsByPhone.containsKey(phone) ? Util.ok(null) : Util.fail(400, "phone not registered");
        };
        m.put("/skyworthUser/consumerUser/consumerUserRegMobileCheck", registered);
        m.put("/skyworthNorthbound/v1/user/phone/check", registered);
        m.put("/skyworthUser/consumerUser/consumerUserRegister", this::register);
        m.put("/skyworthUser/consumerUser/passwordFound", r -> {
            JsonObject b = r.json();
            String phone = Util.str(b, "phone");
            JsonObject check = checkCaptcha(phone, Util.str(b, "captcha"));
            if (Util.code(check) != 200) {
                return check;
            }
            store.accountsByPhone.get(phone).password = Util.str(b, "password");
            return Util.ok(null);
        });
        // the account
        m.put("/skyworthNorthbound/v1/user/consumerUserDetailId", r -> Util.ok(userJson(r.user)));
        m.put("/skyworthUser/v1/userRelation/getInfo", r -> Util.ok(userJson(r.user)));
        m.put("/skyworthNorthbound/v1/user/appUserUpdate", this::updateUser);
        m.put("/skyworthNorthbound/v1/user/newPhoneUpdate", r -> {
            String oldPhone = r.q("phone");
            String newPhone = r.q("newphone");
            if (!r.user.phone.equals(oldPhone)) {
                return Util.fail(400, "not the account's phone");
            }
            if (store.accountsByPhone.containsKey(newPhone)) {
                return Util.fail(400, "phone already registered");
            }
            JsonObject check = checkCaptcha(oldPhone, r.q("captcha"));
            if (Util.code(check) != 200) {
                return check;
            }
            check = checkCaptcha(newPhone, r.q("newcaptcha"));
            if (Util.code(check) != 200) {
                return check;
            }
            store.accountsByPhone.remove(oldPhone);
            r.user.phone = newPhone;
            store.accountsByPhone.put(newPhone, r.user);
            return Util.ok(null);
        });
        m.put("/skyworthUser/consumerUser/v1/passwordNullCheck", r ->
                r.user.password == null || r.user.password.isEmpty() ? Util.fail(400, "no password set") : Util.ok(null));
        m.put("/skyworthUser/consumerUser/v1/setUpPassword", r -> {
            r.user.password = Util.str(r.json(), "password");
            return Util.ok(null);
        });
        m.put("/skyworthUser/consumerUser/v1/userUpdatePassword", r -> {
            JsonObject b = r.json();
            if (!r.user.password.equals(Util.str(b, "oldPassword"))) {
                return Util.fail(400, "old password wrong");
            }
            r.user.password = Util.str(b, "newPassword");
            return Util.ok(null);
        });
        m.put("/skyworthNorthbound/v1/user/unregister", r -> {
            store.accountsByPhone.remove(r.user.phone);
            store.accessTokens.values().removeIf(id -> id.equals(r.user.userId));
            store.refreshTokens.values().removeIf(id -> id.equals(r.user.userId));
            for (World.Device d : World.get().boundTo(r.user.userId)) {
                World.get().unbind(d.iotId);
            }
            return Util.ok(null);
        });
        m.put("/skyworthUser/v1/fileUpload/uploadImg", r -> {
            JsonObject d = new JsonObject();
            d.addProperty("url", saveUpload(r, "img"));
            return Util.ok(d);
        });
        m.put("/skyworthNorthbound/uploadFile", r -> {
            String url = saveUpload(r, "file");
            JsonObject d = new JsonObject();
            d.addProperty("fileName", url.substring(url.lastIndexOf('/') + 1));
            d.addProperty("objectUrl", url);
            return Util.ok(d);
        });
        // reports
        Route report = r -> {
            JsonObject b = r.json();
            b.addProperty("sign", r.headers.get("sign"));
            store.reports.add(b);
            return Util.ok(null);
        };
        m.put("/skyworthOperation/v1/app/report", report);
        m.put("/skyworthOperation/v1/ad/report", report);
        m.put("/skyworthSystemMessagePush/phoneReportInfo/reportInfo", report);
        // device contacts
        m.put("/skyworthUser/deviceContacts/v1/app/list", r -> Util.ok(contacts(r.q("iotId"))));
        m.put("/skyworthUser/deviceContacts/v1/save", r -> {
            JsonObject c = r.json();
            int id = store.ids.getAndIncrement();
            c.addProperty("id", id);
            c.addProperty("userId", r.user.userId);
            c.addProperty("createTime", System.currentTimeMillis());
            c.addProperty("updateTime", System.currentTimeMillis());
            store.contacts.put(id, c);
            return Util.ok(null);
        });
        m.put("/skyworthUser/deviceContacts/v1/update", r -> {
            JsonObject c = r.json();
            JsonObject old = store.contacts.get(c.has("id") ? c.get("id").getAsInt() : -1);
            if (old == null) {
                return Util.fail(400, "no such contact");
            }
            for (Map.Entry<String, JsonElement> e : c.entrySet()) {
                if (!e.getValue().isJsonNull()) {
                    old.add(e.getKey(), e.getValue());
                }
            }
            old.addProperty("updateTime", System.currentTimeMillis());
            return Util.ok(null);
        });
        m.put("/skyworthUser/deviceContacts/v1/remove", r ->
                store.contacts.remove(Integer.parseInt(r.q("id"))) == null ? Util.fail(400, "no such contact") : Util.ok(null));
        // friends and shares
        Friends.routes(this, m);
        // devices and bindings
        Devices.routes(this, m);
        // unattended (phone call reminders), alarm sounds
        Unattended.routes(this, m);
        // paid services: answered unpaid or refused unless test code set them paid
        Paid.routes(this, m);
        // cloud recordings (paid cloud storage only)
        CloudRecords.routes(this, m);
        // adding cameras, alarm messages
        Binding.routes(this, m);
        MessageCenter.routes(this, m);
        // app and firmware upgrade, policies, ads, banners
        m.put("/appstore/api/queryAppByPkgName", this::queryApp);
        m.put("/otav2/checkupgrade", this::checkFirmware);
        m.put("/otav2/checkupgradeNvrSubset", this::checkFirmware);
        m.put("/otaUpgradeService/queryOtaInfo", this::queryOtaInfo);
        m.put("/devicev2/publicInterface/findDeviceInfo", r -> {
            // a LAN camera's model by its serial number, as the vendor registered it (code 0: found)
            String model = store.models.get(r.q("snNo"));
            if (model == null) {
                return Util.fail(1, "unknown device");
            }
            JsonObject d = new JsonObject();
            d.addProperty("model", model);
            JsonObject o = Util.ok(d);
            o.addProperty("code", 0);
            return o;
        });
        m.put("/thing/ota/upgrade/info", this::firmwareInfo);
        m.put("/thing/ota/firmware/get", this::firmwareInfo);   // an NVR channel's check (UpgradeChecker)
        m.put("/thing/ota/upgrade/confirm", this::confirmFirmware);
        m.put("/privacypolicy/api/getLastPolicy", r -> {
            JsonObject v = new JsonObject();
            v.addProperty("policyType", r.q("policyType"));
            v.addProperty("version", "1");
            return Util.ok(v);
        });
        m.put("/skyworthOperation/advertiser/v1/getAdvertiserConf", r -> Util.ok(store.adConfig));
        Route banners = r -> {
            JsonObject b = new JsonObject();
            b.add("banners", new JsonArray());
            return Util.ok(b);
        };
        m.put("/skyworthOperation/v1/appOperation/bannerConfig", r -> {
            JsonObject b = new JsonObject();
            synchronized (this) {
                b.add("banners", store.pageBanners.getOrDefault(r.q("bannerType"), new JsonArray()).deepCopy());
            }
            return Util.ok(b);
        });
        m.put("/skyworthOperation/v1/appOperation/playBannerConfig", banners);
        m.put("/skyworthOperation/v1/appOperation/allBannerConfig", r -> {
            // {"result": {"bannerList": {"banners": [...]}}}: the banners published, none at first
            JsonObject bannerList = new JsonObject();
            synchronized (this) {
                bannerList.add("banners", store.banners.deepCopy());
            }
            JsonObject result = new JsonObject();
            result.add("bannerList", bannerList);
            JsonObject data = new JsonObject();
            data.add("result", result);
            return Util.ok(data);
        });
        // linked third-party (Taobao) account, IoT account
        m.put("/account/thirdparty/get", r -> {
            JsonObject a = new JsonObject();
            if (r.user.taobaoAccountId != null) {
                a.addProperty("accountId", r.user.taobaoAccountId);
                a.addProperty("accountType", "TAOBAO");
            }
            return Util.ok(a);
        });
        m.put("/account/taobao/bind", r -> {
            String code = Util.str(r.json(), "authCode");
            if (code == null || code.isEmpty()) {
                return Util.fail(400, "no auth code");
            }
            r.user.taobaoAccountId = "tb-" + Integer.toHexString(code.hashCode());
            JsonObject a = new JsonObject();
            a.addProperty("accountId", r.user.taobaoAccountId);
            a.addProperty("accountType", "TAOBAO");
            return Util.ok(a);
        });
        m.put("/account/thirdparty/unbind", r -> {
            if (r.user.taobaoAccountId == null) {
                return Util.fail(400, "no linked account");
            }
            r.user.taobaoAccountId = null;
            return Util.ok(null);
        });
        m.put("/account/unregister", r -> Util.ok(null));
        // the app's log upload: kept as sent
        m.put("/monitor/api/uploadLogManually", r -> {
            store.logs.add(new String(r.body, StandardCharsets.UTF_8));
            return Util.ok(null);
        });
        routes = m;
        return m;
    }

    /**
     * The IoT API paths (device bindings, properties, OTA, messages ...) that the app's request
     * beans name are answered by the IoT gateway stand-in (IoTAPIClient) from the same world; a
     * path it doesn't know either is answered 404.
     */
    private Object iotGateway(Req r) {
        Map<String, Object> params = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : r.json().entrySet()) {
            params.put(e.getKey(), gson.fromJson(e.getValue(), Object.class));
        }
        com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest request = new com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder()
                .setPath(r.path)
                .setApiVersion(r.headers.getOrDefault("apiver", "1.0.0"))
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        final JsonObject[] reply = new JsonObject[1];
        new com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory().getClient().send(request,
                new com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback() {
                    @Override
                    public void onFailure(com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest req, Exception e) {
                        reply[0] = Util.fail(500, String.valueOf(e));
                    }

                    @Override
                    public void onResponse(com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest req,
                                           com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse response) {
                        JsonObject o = JsonParser.parseString(new String(response.getRawData(), StandardCharsets.UTF_8)).getAsJsonObject();
                        o.addProperty("msg", response.getMessage());
                        o.addProperty("localizedMsg", response.getLocalizedMsg());
                        o.addProperty("id", response.getId());
                        reply[0] = o;
                    }
                });
        if (reply[0] == null || (Util.code(reply[0]) == 404 && String.valueOf(Util.str(reply[0], "msg")).startsWith("no such API"))) {
            return null;
        }
        return reply[0];
    }

    private Object login(Req r) {
        JsonObject b = r.json();
        String phone = Util.firstStr(b, "phone", "account", "mobile", "userName", "username");
        String email = Util.str(b, "email");
        Account a = null;
        if (phone != null) {
            a = store.accountsByPhone.get(phone);
        } else if (email != null) {
            for (Account x : store.accountsByPhone.values()) {
                if (email.equals(x.email)) {
                    a = x;
                }
            }
        }
        if (a == null) {
            return Util.fail(400, "account not registered");
        }
        String captcha = Util.str(b, "captcha");
        if (captcha != null) {
            JsonObject check = checkCaptcha(a.phone, captcha);
            if (Util.code(check) != 200) {
                return check;
            }
        } else if (a.password == null || a.password.isEmpty() || !a.password.equals(Util.str(b, "password"))) {
            return Util.fail(400, "wrong account or password");
        }
        return Util.ok(issueTokens(a));
    }

    private Object sendCaptcha(Req r) {
        String phone = Util.str(r.json(), "phone");
        if (phone == null || phone.isEmpty()) {
            return Util.fail(400, "no phone");
        }
        long now = System.currentTimeMillis();
        String[] last = store.captchas.get(phone);
        if (last != null) {
            long waited = (now - Long.parseLong(last[1])) / 1000;
            if (waited < CAPTCHA_INTERVAL) {
                JsonObject o = Util.fail(CODE_CAPTCHA_LIMIT, "too frequent");
                JsonObject limit = new JsonObject();
                limit.addProperty("waitTime", String.valueOf(CAPTCHA_INTERVAL - waited));
                o.add("limitInfo", limit);
                return o;
            }
        }
        String code = String.format("%06d", (int) (Math.random() * 1000000));
        store.captchas.put(phone, new String[]{code, String.valueOf(now)});
        return Util.ok(null);
    }

    JsonObject checkCaptcha(String phone, String captcha) {
        String[] c = phone == null ? null : store.captchas.get(phone);
        if (c == null || !c[0].equals(captcha)) {
            return Util.fail(11145, "wrong captcha");
        }
        return Util.ok(null);
    }

    private Object register(Req r) {
        JsonObject b = r.json();
        String phone = Util.firstStr(b, "phone", "mobile");
        if (store.accountsByPhone.containsKey(phone)) {
            return Util.fail(400, "phone already registered");
        }
        JsonObject check = checkCaptcha(phone, Util.str(b, "captcha"));
        if (Util.code(check) != 200) {
            return check;
        }
        Account a = new Account();
        a.userId = String.valueOf(20000 + store.ids.getAndIncrement());
        a.phone = phone;
        a.password = Util.str(b, "password");
        a.nickName = phone;
        a.authCode = "authcode-" + a.userId;
        store.accountsByPhone.put(phone, a);
        return Util.ok(null);
    }

    private Object updateUser(Req r) {
        JsonObject b = r.json();
        String nick = Util.str(b, "nickName");
        String email = Util.str(b, "userEmail");
        String avatar = Util.str(b, "avatar");
        if (nick != null) {
            r.user.nickName = nick;
        }
        if (email != null) {
            r.user.email = email;
        }
        if (avatar != null) {
            r.user.avatar = avatar;
        }
        return Util.ok(userJson(r.user));
    }

    /** Keeps the file of a multipart upload and returns its URL. */
    private String saveUpload(Req r, String prefix) {
        byte[] data = Util.multipartFile(r.body, r.contentType);
        String name = prefix + "-" + store.ids.getAndIncrement() + ".jpg";
        store.files.put(name, data);
        return baseUrl + "files/" + name;
    }

    private Object queryApp(Req r) {
        JsonObject apk = store.apk;
        if (apk == null || !Util.str(apk, "packageName").equals(r.q("packageName"))) {
            return Util.fail(1, "no such app");
        }
        JsonObject app = new JsonObject();
        app.addProperty("packageName", Util.str(apk, "packageName"));
        JsonObject version = apk.deepCopy();
        JsonObject details = new JsonObject();
        details.add("app", app);
        details.add("appVersion", version);
        JsonObject o = Util.ok(null);
        o.addProperty("code", 0);
        o.add("data", details);
        return o;
    }

    /**
     * A device's firmware as the IoT stand-in reports it, with the newest released version: the
     * published package, or the device's own version while none is published.
     */
    private Object firmwareInfo(Req r) {
        Object answer = iotGateway(r);
        if (answer instanceof JsonObject && Util.code((JsonObject) answer) == 200 && ((JsonObject) answer).get("data").isJsonObject()) {
            JsonObject d = ((JsonObject) answer).getAsJsonObject("data");
            if (store.firmware == null) {
                d.addProperty("version", Util.str(d, "currentVersion"));
            } else {
                for (String k : new String[]{"version", "url", "md5", "size"}) {
                    d.add(k, store.firmware.get(k));
                }
                d.addProperty("desc", Util.str(store.firmware, "description"));
                if (!Util.str(store.firmware, "version").equals(Util.str(d, "currentVersion"))) {
                    d.addProperty("newVersion", Util.str(store.firmware, "version"));
                    d.addProperty("description", Util.str(store.firmware, "description"));
                }
            }
        }
        return answer;
    }

    /** A confirmed upgrade installs the published firmware when the request names no version. */
    private Object confirmFirmware(Req r) {
        JsonObject body = r.json();
        if (store.firmware != null && Util.str(body, "version") == null) {
            body.addProperty("version", Util.str(store.firmware, "version"));
            r.body = body.toString().getBytes(StandardCharsets.UTF_8);
        }
        return iotGateway(r);
    }

    private Object checkFirmware(Req r) {
        if (store.firmware == null) {
            JsonObject o = Util.fail(1, "no new version");
            return o;
        }
        JsonObject o = Util.ok(store.firmware.deepCopy());
        o.addProperty("code", 0);
        o.addProperty("newVersion", Util.str(store.firmware, "version"));
        o.addProperty("version", Util.str(store.firmware, "version"));
        o.addProperty("description", Util.str(store.firmware, "description"));
        return o;
    }

    /** A JCP camera's check (its sysinfo as the query): the published package when its version differs, else no URL. */
    private Object queryOtaInfo(Req r) {
        JsonObject info = new JsonObject();
        if (store.firmware != null && !Util.str(store.firmware, "version").equals(r.q("version"))) {
            info.addProperty("upgradeVersion", Util.str(store.firmware, "version"));
            info.addProperty("upgradeURL", Util.str(store.firmware, "url"));
            info.addProperty("md5", Util.str(store.firmware, "md5"));
            info.addProperty("upgradeLog", Util.str(store.firmware, "description"));
        }
        return Util.ok(info);
    }
}
