/*
 * Stand-in for a LAN (ONVIF) camera, played on this machine (127.0.0.1 only). It answers:
 * WS-Discovery probes on UDP 3702; the JCP SEARCH and ethcfg datagrams on UDP 8002; the ONVIF
 * SOAP requests OnvifUtils sends (device information, profiles, stream URIs, video sources,
 * imaging, video encoder, PTZ, presets, OSD and the vendor SystemData call that carries the JSON
 * SK_SETTING_* commands) over HTTP on a free port; and a firmware push on TCP 8006. It keeps what
 * it is set to. Requests need the WS-Security digest of its account while its login mode is "1".
 * Its initial state is standin/lan/camera.json on the classpath.
 */
package standin.lan;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public final class LanCamera {
    public static final String HOST = "127.0.0.1";
    public static final int DISCOVERY_PORT = 3702;
    public static final int JCP_PORT = 8002;
    public static final int FIRMWARE_PORT = 8006;

    private static LanCamera instance;

    /** Everything the camera is set to (camera.json, then every change). */
    private final JsonObject state;
    private final List<String> log = new ArrayList<>();
    private byte[] lastFirmware;
    private HttpServer http;
    private DatagramSocket discovery;
    private DatagramSocket jcp;
    private ServerSocket firmware;
    private volatile boolean running;

    private LanCamera(JsonObject state) {
        this.state = state;
    }

    /** Starts the camera (once per JVM; a second call returns the running one). */
    public static synchronized LanCamera start() throws IOException {
        if (instance != null) {
            return instance;
        }
        System.setProperty("picamera.lan.host", HOST);
        InputStream in = LanCamera.class.getClassLoader().getResourceAsStream("standin/lan/camera.json");
        JsonObject state = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        LanCamera camera = new LanCamera(state);
        camera.open();
        instance = camera;
        return camera;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    private void open() throws IOException {
        running = true;
        InetAddress host = InetAddress.getByName(HOST);
        http = HttpServer.create(new InetSocketAddress(host, 0), 0);
        http.createContext("/onvif/device_service", this::handleSoap);
        http.start();
        discovery = udp(host, DISCOVERY_PORT);
        jcp = udp(host, JCP_PORT);
        firmware = new ServerSocket();
        firmware.setReuseAddress(true);
        firmware.bind(new InetSocketAddress(host, FIRMWARE_PORT));
        thread("lan-discovery", this::discoveryLoop);
        thread("lan-jcp", this::jcpLoop);
        thread("lan-firmware", this::firmwareLoop);
    }

    private static DatagramSocket udp(InetAddress host, int port) throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(host, port));
        return socket;
    }

    private static void thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void close() {
        running = false;
        http.stop(0);
        discovery.close();
        jcp.close();
        try {
            firmware.close();
        } catch (IOException ignored) {
        }
    }

    // ---- what tests read back ----

    /** The device service URL the camera announces. */
    public String getServiceUrl() {
        return "http://" + HOST + ":" + http.getAddress().getPort() + "/onvif/device_service";
    }

    public synchronized JsonObject getState() {
        return state.deepCopy();
    }

    /** The requests it served, one line each ("GetProfiles", "ContinuousMove 0.5 0.0", ...). */
    public synchronized List<String> getLog() {
        return new ArrayList<>(log);
    }

    public synchronized byte[] getLastFirmware() {
        return lastFirmware;
    }

    private synchronized void log(String line) {
        log.add(line);
    }

    private JsonObject device() {
        return state.getAsJsonObject("device");
    }

    // ---- WS-Discovery ----

    private void discoveryLoop() {
        byte[] buffer = new byte[16 * 1024];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                discovery.receive(packet);
                String probe = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (!probe.contains("Probe") || !probe.contains("NetworkVideoTransmitter")) {
                    continue;
                }
                String messageId = between(probe, "MessageID>", "</");
                log("Probe");
                byte[] reply = probeMatch(messageId).getBytes(StandardCharsets.UTF_8);
                discovery.send(new DatagramPacket(reply, reply.length, InetAddress.getByName(HOST), packet.getPort()));
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private synchronized String probeMatch(String relatesTo) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\""
                + " xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\""
                + " xmlns:dn=\"http://www.onvif.org/ver10/network/wsdl\"><s:Header>"
                + "<a:MessageID>uuid:" + java.util.UUID.randomUUID() + "</a:MessageID>"
                + "<a:RelatesTo>" + esc(relatesTo) + "</a:RelatesTo>"
                + "<a:Action>http://schemas.xmlsoap.org/ws/2005/04/discovery/ProbeMatches</a:Action>"
                + "</s:Header><s:Body><d:ProbeMatches><d:ProbeMatch><a:EndpointReference><a:Address>urn:uuid:"
                + str(device(), "uuid") + "</a:Address></a:EndpointReference>"
                + "<d:Types>dn:NetworkVideoTransmitter</d:Types>"
                + "<d:Scopes>onvif://www.onvif.org/name/" + esc(str(device(), "name")) + "</d:Scopes>"
                + "<d:XAddrs>" + getServiceUrl() + "</d:XAddrs><d:MetadataVersion>1</d:MetadataVersion>"
                + "</d:ProbeMatch></d:ProbeMatches></s:Body></s:Envelope>";
    }

    // ---- JCP ----

    private void jcpLoop() {
        byte[] buffer = new byte[16 * 1024];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                jcp.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (text.startsWith("SEARCH")) {
                    Matcher m = Pattern.compile("LOCALPORT=(\\d+)").matcher(text);
                    int port = m.find() ? Integer.parseInt(m.group(1)) : packet.getPort();
                    log("JCP SEARCH");
                    byte[] reply = jcpReply().getBytes(StandardCharsets.UTF_8);
                    jcp.send(new DatagramPacket(reply, reply.length, InetAddress.getByName(HOST), port));
                } else if (text.startsWith("JCPMETHOD")) {
                    jcpMethod(text);
                }
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private synchronized String jcpReply() {
        JsonObject net = state.getAsJsonObject("network");
        return "HDS/1.0 200 OK\nDevice-IP=" + str(net, "ip") + "\nDevice-SubMask=" + str(net, "mask")
                + "\nDevice-GateWay=" + str(net, "gateway") + "\nDevice-ID=" + str(device(), "serial")
                + "\nDevice-DevType=" + str(device(), "model") + "\nDevice-VerServer=" + str(device(), "firmware") + "\n";
    }

    /** "ID=<id>#JcpCmd=ethcfg -act set -ethip A -ethmask M -ethgw G #": applies to this camera's id only. */
    private synchronized void jcpMethod(String text) {
        String id = between(text, "ID=", "#");
        if (!str(device(), "serial").equals(id)) {
            return;
        }
        Matcher m = Pattern.compile("-ethip (\\S+) -ethmask (\\S+) -ethgw (\\S+)").matcher(text);
        if (m.find()) {
            JsonObject net = state.getAsJsonObject("network");
            net.addProperty("ip", m.group(1));
            net.addProperty("mask", m.group(2));
            net.addProperty("gateway", m.group(3));
            log.add("JCP ethcfg " + m.group(1));
        }
    }

    // ---- firmware ----

    /**
     * Takes the whole package (the stream ends when the sender closes). A package whose first line
     * reads "VERSION=x" makes x the firmware version, as the camera reports it after its restart.
     */
    private void firmwareLoop() {
        while (running) {
            try (Socket socket = firmware.accept()) {
                byte[] data = readAll(socket.getInputStream());
                synchronized (this) {
                    lastFirmware = data;
                    String head = new String(data, 0, Math.min(data.length, 128), StandardCharsets.UTF_8);
                    if (head.startsWith("VERSION=")) {
                        device().addProperty("firmware", head.substring(8).split("[\\r\\n]")[0].trim());
                    }
                    log.add("firmware " + data.length);
                }
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    // ---- ONVIF SOAP ----

    private void handleSoap(HttpExchange exchange) throws IOException {
        byte[] request = readAll(exchange.getRequestBody());
        int code = 200;
        String body;
        try {
            Document doc = parse(request);
            Element bodyElement = first(doc.getDocumentElement(), "Body");
            Element call = firstChild(bodyElement);
            synchronized (this) {
                if (!authorized(doc)) {
                    code = 400;
                    body = fault("ter:NotAuthorized", "Sender not Authorized");
                    log.add("denied " + call.getLocalName());
                } else {
                    body = answer(call);
                    if (body == null) {
                        code = 400;
                        body = fault("ter:ActionNotSupported", "Unknown action " + call.getLocalName());
                    }
                }
            }
        } catch (Exception e) {
            code = 400;
            body = fault("ter:WellFormed", String.valueOf(e));
        }
        byte[] reply = envelope(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/soap+xml; charset=utf-8");
        exchange.sendResponseHeaders(code, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** While login mode is "1", the UsernameToken digest must match the account and password. */
    private boolean authorized(Document doc) throws Exception {
        JsonObject sky = state.getAsJsonObject("sky");
        String loginMode = str(sky.getAsJsonObject("LOGINMODE"), "loginmode");
        if (!"1".equals(loginMode)) {
            return true;
        }
        String user = text(doc, "Username");
        String digest = text(doc, "Password");
        String nonce = text(doc, "Nonce");
        String created = text(doc, "Created");
        if (user == null || digest == null || nonce == null || created == null
                || !user.equals(str(device(), "account"))) {
            return false;
        }
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(Base64.getDecoder().decode(nonce));
        sha1.update(created.getBytes(StandardCharsets.UTF_8));
        sha1.update(str(sky.getAsJsonObject("PASSWORD"), "password").getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(sha1.digest()).equals(digest);
    }

    private String answer(Element call) {
        String action = call.getLocalName();
        JsonObject dev = device();
        switch (action) {
            case "GetDeviceInformation":
                log.add(action);
                return "<tds:GetDeviceInformationResponse><tds:Manufacturer>" + esc(str(dev, "manufacturer"))
                        + "</tds:Manufacturer><tds:Model>" + esc(str(dev, "model")) + "</tds:Model><tds:FirmwareVersion>"
                        + esc(str(dev, "firmware")) + "</tds:FirmwareVersion><tds:SerialNumber>" + esc(str(dev, "serial"))
                        + "</tds:SerialNumber><tds:HardwareId>" + esc(str(dev, "hardware"))
                        + "</tds:HardwareId></tds:GetDeviceInformationResponse>";
            case "GetProfiles": {
                log.add(action);
                StringBuilder sb = new StringBuilder("<trt:GetProfilesResponse>");
                for (JsonElement e : state.getAsJsonArray("profiles")) {
                    JsonObject p = e.getAsJsonObject();
                    JsonObject enc = encoder(str(p, "encoder"));
                    sb.append("<trt:Profiles token=\"").append(esc(str(p, "token"))).append("\" fixed=\"true\"><tt:Name>")
                            .append(esc(str(p, "name"))).append("</tt:Name><tt:VideoSourceConfiguration token=\"vsc\">")
                            .append("<tt:SourceToken>").append(esc(str(state, "videoSource"))).append("</tt:SourceToken>")
                            .append("</tt:VideoSourceConfiguration>").append(encoderXml("tt:VideoEncoderConfiguration", enc))
                            .append("</trt:Profiles>");
                }
                return sb.append("</trt:GetProfilesResponse>").toString();
            }
            case "GetStreamUri": {
                String token = text(call, "ProfileToken");
                log.add(action + " " + token);
                JsonObject p = profile(token);
                if (p == null) {
                    return null;
                }
                return "<trt:GetStreamUriResponse><trt:MediaUri><tt:Uri>" + esc(str(p, "rtsp"))
                        + "</tt:Uri><tt:InvalidAfterConnect>false</tt:InvalidAfterConnect><tt:InvalidAfterReboot>false"
                        + "</tt:InvalidAfterReboot><tt:Timeout>PT0S</tt:Timeout></trt:MediaUri></trt:GetStreamUriResponse>";
            }
            case "GetVideoSources":
                log.add(action);
                return "<trt:GetVideoSourcesResponse><trt:VideoSources token=\"" + esc(str(state, "videoSource"))
                        + "\"><tt:Framerate>25</tt:Framerate></trt:VideoSources></trt:GetVideoSourcesResponse>";
            case "GetOptions": {
                log.add(action);
                JsonObject o = state.getAsJsonObject("imagingOptions");
                StringBuilder sb = new StringBuilder("<timg:GetOptionsResponse><timg:ImagingOptions>");
                for (String key : new String[]{"Brightness", "ColorSaturation", "Contrast", "Sharpness"}) {
                    JsonArray range = o.getAsJsonArray(key);
                    sb.append("<tt:").append(key).append("><tt:Min>").append(range.get(0).getAsFloat())
                            .append("</tt:Min><tt:Max>").append(range.get(1).getAsFloat()).append("</tt:Max></tt:")
                            .append(key).append(">");
                }
                return sb.append("</timg:ImagingOptions></timg:GetOptionsResponse>").toString();
            }
            case "GetImagingSettings": {
                log.add(action);
                JsonObject o = state.getAsJsonObject("imaging");
                StringBuilder sb = new StringBuilder("<timg:GetImagingSettingsResponse><timg:ImagingSettings>");
                for (String key : new String[]{"Brightness", "ColorSaturation", "Contrast", "Sharpness"}) {
                    sb.append("<tt:").append(key).append(">").append(o.get(key).getAsFloat()).append("</tt:").append(key).append(">");
                }
                return sb.append("</timg:ImagingSettings></timg:GetImagingSettingsResponse>").toString();
            }
            case "SetImagingSettings": {
                JsonObject o = state.getAsJsonObject("imaging");
                Element settings = first(call, "ImagingSettings");
                for (String key : new String[]{"Brightness", "ColorSaturation", "Contrast", "Sharpness"}) {
                    String v = text(settings, key);
                    if (v != null) {
                        o.addProperty(key, Float.parseFloat(v));
                    }
                }
                log.add(action + " " + o);
                return "<timg:SetImagingSettingsResponse/>";
            }
            case "GetVideoEncoderConfigurations": {
                log.add(action);
                StringBuilder sb = new StringBuilder("<trt:GetVideoEncoderConfigurationsResponse>");
                for (JsonElement e : state.getAsJsonArray("encoders")) {
                    sb.append(encoderXml("trt:Configurations", e.getAsJsonObject()));
                }
                return sb.append("</trt:GetVideoEncoderConfigurationsResponse>").toString();
            }
            case "GetVideoEncoderConfigurationOptions": {
                JsonObject enc = encoder(text(call, "ConfigurationToken"));
                log.add(action);
                if (enc == null) {
                    return null;
                }
                JsonObject o = enc.getAsJsonObject("options");
                StringBuilder sb = new StringBuilder("<trt:GetVideoEncoderConfigurationOptionsResponse><trt:Options>");
                for (JsonElement codec : o.getAsJsonArray("encodings")) {
                    sb.append("<tt:").append(codec.getAsString()).append(">");
                    for (JsonElement r : o.getAsJsonArray("resolutions")) {
                        String[] wh = r.getAsString().split("x");
                        sb.append("<tt:ResolutionsAvailable><tt:Width>").append(wh[0]).append("</tt:Width><tt:Height>")
                                .append(wh[1]).append("</tt:Height></tt:ResolutionsAvailable>");
                    }
                    sb.append(range("GovLengthRange", o.getAsJsonArray("gop")))
                            .append(range("FrameRateRange", o.getAsJsonArray("fps")))
                            .append("</tt:").append(codec.getAsString()).append(">");
                }
                sb.append("<tt:Extension><tt:H264>").append(range("BitrateRange", o.getAsJsonArray("bitrate")))
                        .append("</tt:H264></tt:Extension>");
                return sb.append("</trt:Options></trt:GetVideoEncoderConfigurationOptionsResponse>").toString();
            }
            case "SetVideoEncoderConfiguration": {
                Element c = first(call, "Configuration");
                JsonObject enc = encoder(c.getAttribute("token"));
                if (enc == null) {
                    return null;
                }
                enc.addProperty("encoding", text(c, "Encoding"));
                enc.addProperty("width", Integer.parseInt(text(c, "Width")));
                enc.addProperty("height", Integer.parseInt(text(c, "Height")));
                enc.addProperty("cbr", !"false".equals(first(c, "RateControl").getAttribute("ConstantBitRate")));
                enc.addProperty("fps", Integer.parseInt(text(c, "FrameRateLimit")));
                enc.addProperty("bitrate", Integer.parseInt(text(c, "BitrateLimit")));
                enc.addProperty("gop", Integer.parseInt(text(c, "GovLength")));
                log.add(action + " " + enc.get("token").getAsString());
                return "<trt:SetVideoEncoderConfigurationResponse/>";
            }
            case "ContinuousMove": {
                Element pt = first(call, "PanTilt");
                JsonObject ptz = state.getAsJsonObject("ptz");
                ptz.addProperty("moving", true);
                ptz.addProperty("x", Float.parseFloat(pt.getAttribute("x")));
                ptz.addProperty("y", Float.parseFloat(pt.getAttribute("y")));
                log.add(action + " " + pt.getAttribute("x") + " " + pt.getAttribute("y"));
                return "<tptz:ContinuousMoveResponse/>";
            }
            case "Stop":
                state.getAsJsonObject("ptz").addProperty("moving", false);
                log.add(action);
                return "<tptz:StopResponse/>";
            case "GetPresets": {
                log.add(action);
                StringBuilder sb = new StringBuilder("<tptz:GetPresetsResponse>");
                for (JsonElement e : state.getAsJsonObject("ptz").getAsJsonArray("presets")) {
                    JsonObject p = e.getAsJsonObject();
                    sb.append("<tptz:Preset token=\"").append(esc(str(p, "token"))).append("\"><tt:Name>")
                            .append(esc(str(p, "name"))).append("</tt:Name></tptz:Preset>");
                }
                return sb.append("</tptz:GetPresetsResponse>").toString();
            }
            case "GotoPreset": {
                String token = text(call, "PresetToken");
                state.getAsJsonObject("ptz").addProperty("preset", token);
                log.add(action + " " + token);
                return "<tptz:GotoPresetResponse/>";
            }
            case "GetOSDs":
                log.add(action);
                return "<trt:GetOSDsResponse><trt:OSDs token=\"osd0\"><tt:VideoSourceConfigurationToken>vsc"
                        + "</tt:VideoSourceConfigurationToken><tt:Type>Text</tt:Type><tt:TextString><tt:Type>Plain"
                        + "</tt:Type><tt:PlainText>" + esc(str(dev, "name")) + "</tt:PlainText></tt:TextString>"
                        + "</trt:OSDs></trt:GetOSDsResponse>";
            case "SystemData":
                return "<sky:SystemDataResponse><sky:Data>" + esc(systemData(text(call, "Data")))
                        + "</sky:Data></sky:SystemDataResponse>";
            default:
                log.add("unknown " + action);
                return null;
        }
    }

    /**
     * SK_SETTING_GET_X answers the stored X; SK_SETTING_SET_X stores every field it carries into X
     * (arrays element by element; format:1 in a storage entry empties the card). Anything else is
     * a protocol error (N0101).
     */
    private String systemData(String json) {
        JsonObject request = JsonParser.parseString(json).getAsJsonObject();
        String cmd = str(request, "cmd_name");
        log.add(cmd);
        JsonObject sky = state.getAsJsonObject("sky");
        JsonObject reply = new JsonObject();
        reply.addProperty("cmd_name", cmd);
        if (cmd.startsWith("SK_SETTING_GET_") && sky.has(cmd.substring(15))) {
            for (Map.Entry<String, JsonElement> e : sky.getAsJsonObject(cmd.substring(15)).entrySet()) {
                reply.add(e.getKey(), e.getValue().deepCopy());
            }
            reply.addProperty("code", "0");
        } else if (cmd.startsWith("SK_SETTING_SET_")) {
            String topic = cmd.substring(15);
            if (!sky.has(topic)) {
                sky.add(topic, new JsonObject());
            }
            merge(sky.getAsJsonObject(topic), request);
            reply.addProperty("code", "0");
        } else {
            reply.addProperty("code", "N0101");
        }
        return reply.toString();
    }

    private static final List<String> HEADER = java.util.Arrays.asList("cmd_name", "code", "msg", "protocol", "service_type", "ver");

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            if (HEADER.contains(e.getKey()) || e.getValue().isJsonNull()) {
                continue;
            }
            JsonElement old = into.get(e.getKey());
            if (e.getValue().isJsonArray() && old != null && old.isJsonArray()) {
                JsonArray olds = old.getAsJsonArray();
                JsonArray news = e.getValue().getAsJsonArray();
                for (int i = 0; i < news.size(); i++) {
                    if (i < olds.size() && olds.get(i).isJsonObject() && news.get(i).isJsonObject()) {
                        JsonObject item = news.get(i).getAsJsonObject().deepCopy();
                        if (item.has("format") && item.get("format").getAsInt() == 1) {
                            item.remove("format");
                            JsonObject card = olds.get(i).getAsJsonObject();
                            card.add("remaincapacity", card.get("totalcapacity"));
                        }
                        merge(olds.get(i).getAsJsonObject(), item);
                    } else if (i < olds.size()) {
                        olds.set(i, news.get(i).deepCopy());
                    } else {
                        olds.add(news.get(i).deepCopy());
                    }
                }
            } else {
                into.add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }

    private JsonObject profile(String token) {
        for (JsonElement e : state.getAsJsonArray("profiles")) {
            if (str(e.getAsJsonObject(), "token").equals(token)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject encoder(String token) {
        for (JsonElement e : state.getAsJsonArray("encoders")) {
            if (str(e.getAsJsonObject(), "token").equals(token)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String encoderXml(String tag, JsonObject enc) {
        String codec = str(enc, "encoding");
        return "<" + tag + " token=\"" + esc(str(enc, "token")) + "\"><tt:Name>" + esc(str(enc, "token"))
                + "</tt:Name><tt:UseCount>1</tt:UseCount><tt:Encoding>" + esc(codec) + "</tt:Encoding><tt:Resolution><tt:Width>"
                + enc.get("width").getAsInt() + "</tt:Width><tt:Height>" + enc.get("height").getAsInt()
                + "</tt:Height></tt:Resolution><tt:Quality>4</tt:Quality><tt:RateControl ConstantBitRate=\""
                + enc.get("cbr").getAsBoolean() + "\"><tt:FrameRateLimit>" + enc.get("fps").getAsInt()
                + "</tt:FrameRateLimit><tt:EncodingInterval>1</tt:EncodingInterval><tt:BitrateLimit>"
                + enc.get("bitrate").getAsInt() + "</tt:BitrateLimit></tt:RateControl><tt:" + esc(codec)
                + "><tt:GovLength>" + enc.get("gop").getAsInt() + "</tt:GovLength></tt:" + esc(codec) + "></" + tag + ">";
    }

    private static String range(String tag, JsonArray minMax) {
        return "<tt:" + tag + "><tt:Min>" + minMax.get(0).getAsInt() + "</tt:Min><tt:Max>" + minMax.get(1).getAsInt()
                + "</tt:Max></tt:" + tag + ">";
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:tds=\"http://www.onvif.org/ver10/device/wsdl\" xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\""
                + " xmlns:tptz=\"http://www.onvif.org/ver20/ptz/wsdl\" xmlns:timg=\"http://www.onvif.org/ver20/imaging/wsdl\""
                + " xmlns:tt=\"http://www.onvif.org/ver10/schema\" xmlns:ter=\"http://www.onvif.org/ver10/error\""
                + " xmlns:sky=\"urn:sky:systemdata\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    private static String fault(String subcode, String reason) {
        return "<s:Fault><s:Code><s:Value>s:Sender</s:Value><s:Subcode><s:Value>" + subcode
                + "</s:Value></s:Subcode></s:Code><s:Reason><s:Text xml:lang=\"en\">" + esc(reason)
                + "</s:Text></s:Reason></s:Fault>";
    }

    // ---- small helpers ----

    private static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static Element first(Object parent, String name) {
        NodeList list = parent instanceof Document ? ((Document) parent).getElementsByTagNameNS("*", name)
                : ((Element) parent).getElementsByTagNameNS("*", name);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    private static Element firstChild(Element parent) {
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("empty body");
    }

    private static String text(Object parent, String name) {
        Element e = first(parent, name);
        return e == null ? null : e.getTextContent().trim();
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String between(String s, String start, String end) {
        int i = s.indexOf(start);
        if (i < 0) {
            return "";
        }
        i += start.length();
        int j = s.indexOf(end, i);
        return j < 0 ? s.substring(i) : s.substring(i, j);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
