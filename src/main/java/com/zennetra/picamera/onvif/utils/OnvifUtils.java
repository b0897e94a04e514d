package com.zennetra.picamera.onvif.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.onvif.bean.DeviceInformation;
import com.zennetra.picamera.onvif.bean.GetStreamUriResponse;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.OnvifProfiles;
import com.zennetra.picamera.onvif.bean.OnvifResponse;
import com.zennetra.picamera.onvif.bean.Profile;
import com.zennetra.picamera.onvif.bean.image.ImagingOptions;
import com.zennetra.picamera.onvif.bean.image.ImagingSettings;
import com.zennetra.picamera.onvif.bean.videoencoder.OnvifVideoEncoderList;
import com.zennetra.picamera.onvif.bean.videoencoder.OnvifVideoEncoderOptions;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * ONVIF requests (SOAP 1.2 over HTTP) to a camera's device service URL: device information,
 * media profiles and stream URIs, imaging, video encoder, PTZ and OSD, plus the camera's vendor
 * call that carries the JSON SK_SETTING_* commands. Every call blocks: run it off the main
 * thread. A device with needAuth signs each request with a WS-Security UsernameToken digest.
 */
public final class OnvifUtils {
    private static final String TAG = "OnvifUtils";

    public static final String NS_SOAP = "http://www.w3.org/2003/05/soap-envelope";
    public static final String NS_DEVICE = "http://www.onvif.org/ver10/device/wsdl";
    public static final String NS_MEDIA = "http://www.onvif.org/ver10/media/wsdl";
    public static final String NS_PTZ = "http://www.onvif.org/ver20/ptz/wsdl";
    public static final String NS_IMAGING = "http://www.onvif.org/ver20/imaging/wsdl";
    public static final String NS_SCHEMA = "http://www.onvif.org/ver10/schema";
    public static final String NS_SKY = "urn:sky:systemdata";
    private static final String NS_WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    private static final String NS_WSU = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
    private static final String DIGEST_TYPE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest";

    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 8000;

    private OnvifUtils() {
    }

    public static DeviceInformation getDeviceInformation(OnvifDevice device) {
        DeviceInformation info = new DeviceInformation();
        Element r = call(device, "<tds:GetDeviceInformation/>", info);
        if (r != null) {
            info.setManufacturer(text(r, "Manufacturer"));
            info.setModel(text(r, "Model"));
            info.setFirmwareVersion(text(r, "FirmwareVersion"));
            info.setSerialNumber(text(r, "SerialNumber"));
            info.setHardwareId(text(r, "HardwareId"));
        }
        return info;
    }

    public static OnvifProfiles getProfiles(OnvifDevice device) {
        OnvifProfiles profiles = new OnvifProfiles();
        Element r = call(device, "<trt:GetProfiles/>", profiles);
        if (r != null) {
            List<Profile> list = new ArrayList<>();
            for (Element e : children(r, "Profiles")) {
                Profile p = new Profile();
                p.setToken(e.getAttribute("token"));
                p.setName(text(e, "Name"));
                Element source = first(e, "VideoSourceConfiguration");
                if (source != null) {
                    p.setVideoSourceToken(text(source, "SourceToken"));
                }
                Element encoder = first(e, "VideoEncoderConfiguration");
                if (encoder != null) {
                    p.setVideoEncoderToken(encoder.getAttribute("token"));
                    p.setWidth(toInt(text(encoder, "Width")));
                    p.setHeight(toInt(text(encoder, "Height")));
                }
                list.add(p);
            }
            profiles.setProfileList(list);
        }
        return profiles;
    }

    public static GetStreamUriResponse getStreamUri(OnvifDevice device, String protocol, String profileToken) {
        GetStreamUriResponse response = new GetStreamUriResponse();
        Element r = call(device, "<trt:GetStreamUri><trt:StreamSetup><tt:Stream>RTP-Unicast</tt:Stream>"
                + "<tt:Transport><tt:Protocol>" + esc(protocol) + "</tt:Protocol></tt:Transport></trt:StreamSetup>"
                + "<trt:ProfileToken>" + esc(profileToken) + "</trt:ProfileToken></trt:GetStreamUri>", response);
        if (r != null) {
            response.setUrl(text(r, "Uri"));
            if (TextUtils.isEmpty(response.getUrl())) {
                response.setSuccess(false);
            }
        }
        return response;
    }

    /**
     * The token of the first video source, or null.
     */
    public static String getVideoSourceToken(OnvifDevice device) {
        Element r = call(device, "<trt:GetVideoSources/>", new OnvifResponse());
        Element source = r == null ? null : first(r, "VideoSources");
        return source == null ? null : source.getAttribute("token");
    }

    public static ImagingOptions getImageOptions(OnvifDevice device, String videoSourceToken) {
        ImagingOptions options = new ImagingOptions();
        Element r = call(device, "<timg:GetOptions><timg:VideoSourceToken>" + esc(videoSourceToken)
                + "</timg:VideoSourceToken></timg:GetOptions>", options);
        if (r != null) {
            Element e = first(r, "Brightness");
            options.setBrightnessMin(toFloat(text(e, "Min")));
            options.setBrightnessMax(toFloat(text(e, "Max")));
            e = first(r, "ColorSaturation");
            options.setColorSaturationMin(toFloat(text(e, "Min")));
            options.setColorSaturationMax(toFloat(text(e, "Max")));
            e = first(r, "Contrast");
            options.setContrastMin(toFloat(text(e, "Min")));
            options.setContrastMax(toFloat(text(e, "Max")));
            e = first(r, "Sharpness");
            options.setSharpnessMin(toFloat(text(e, "Min")));
            options.setSharpnessMax(toFloat(text(e, "Max")));
        }
        return options;
    }

    public static ImagingSettings getImagingSettings(OnvifDevice device, String videoSourceToken) {
        ImagingSettings settings = new ImagingSettings();
        Element r = call(device, "<timg:GetImagingSettings><timg:VideoSourceToken>" + esc(videoSourceToken)
                + "</timg:VideoSourceToken></timg:GetImagingSettings>", settings);
        if (r != null) {
            settings.setBrightness(toFloat(text(r, "Brightness")));
            settings.setColorSaturation(toFloat(text(r, "ColorSaturation")));
            settings.setContrast(toFloat(text(r, "Contrast")));
            settings.setSharpness(toFloat(text(r, "Sharpness")));
        }
        return settings;
    }

    public static boolean setImagingSettings(OnvifDevice device, String videoSourceToken, ImagingSettings settings) {
        return call(device, "<timg:SetImagingSettings><timg:VideoSourceToken>" + esc(videoSourceToken)
                + "</timg:VideoSourceToken><timg:ImagingSettings>"
                + "<tt:Brightness>" + settings.getBrightness() + "</tt:Brightness>"
                + "<tt:ColorSaturation>" + settings.getColorSaturation() + "</tt:ColorSaturation>"
                + "<tt:Contrast>" + settings.getContrast() + "</tt:Contrast>"
                + "<tt:Sharpness>" + settings.getSharpness() + "</tt:Sharpness>"
                + "</timg:ImagingSettings><timg:ForcePersistence>true</timg:ForcePersistence>"
                + "</timg:SetImagingSettings>", new OnvifResponse()) != null;
    }

    public static OnvifVideoEncoderList getVideoEncoderConfigurations(OnvifDevice device) {
        OnvifVideoEncoderList list = new OnvifVideoEncoderList();
        Element r = call(device, "<trt:GetVideoEncoderConfigurations/>", list);
        if (r != null) {
            List<OnvifVideoEncoderList.VideoEncoder> encoders = new ArrayList<>();
            for (Element e : children(r, "Configurations")) {
                OnvifVideoEncoderList.VideoEncoder encoder = new OnvifVideoEncoderList.VideoEncoder();
                encoder.setToken(e.getAttribute("token"));
                encoder.setName(text(e, "Name"));
                encoder.setEncode(text(e, "Encoding"));
                encoder.setWidth(toInt(text(e, "Width")));
                encoder.setHeight(toInt(text(e, "Height")));
                Element rate = first(e, "RateControl");
                if (rate != null) {
                    encoder.setRateControl("false".equals(rate.getAttribute("ConstantBitRate")) ? "VBR" : "CBR");
                    encoder.setFps(toInt(text(rate, "FrameRateLimit")));
                    encoder.setBitrate(toInt(text(rate, "BitrateLimit")));
                }
                encoder.setGop(toInt(text(e, "GovLength")));
                encoders.add(encoder);
            }
            list.setEncoderList(encoders);
        }
        return list;
    }

    public static OnvifVideoEncoderOptions getVideoEncoderConfigurationOptions(OnvifDevice device, String encoderToken) {
        OnvifVideoEncoderOptions options = new OnvifVideoEncoderOptions();
        Element r = call(device, "<trt:GetVideoEncoderConfigurationOptions><trt:ConfigurationToken>"
                + esc(encoderToken) + "</trt:ConfigurationToken></trt:GetVideoEncoderConfigurationOptions>", options);
        if (r != null) {
            for (String encoding : new String[]{"H264", "H265", "JPEG"}) {
                if (first(r, encoding) != null) {
                    options.getEncodeList().add(encoding);
                }
            }
            for (Element e : descendants(r, "ResolutionsAvailable")) {
                String resolution = text(e, "Width") + "x" + text(e, "Height");
                if (!options.getResolutionList().contains(resolution)) {
                    options.getResolutionList().add(resolution);
                }
            }
            Element e = first(r, "FrameRateRange");
            options.setFpsMin(toInt(text(e, "Min")));
            options.setFpsMax(toInt(text(e, "Max")));
            e = first(r, "BitrateRange");
            options.setBitrateMin(toInt(text(e, "Min")));
            options.setBitrateMax(toInt(text(e, "Max")));
            e = first(r, "GovLengthRange");
            options.setGopMin(toInt(text(e, "Min")));
            options.setGopMax(toInt(text(e, "Max")));
        }
        return options;
    }

    public static Boolean setVideoEncoderConfiguration(OnvifDevice device, String token, String encode, int width,
                                                       int height, String rateControl, int fps, int bitrate, int gop) {
        String codec = TextUtils.isEmpty(encode) ? "H264" : encode;
        return call(device, "<trt:SetVideoEncoderConfiguration><trt:Configuration token=\"" + esc(token) + "\">"
                + "<tt:Name>" + esc(token) + "</tt:Name><tt:UseCount>1</tt:UseCount>"
                + "<tt:Encoding>" + esc(codec) + "</tt:Encoding>"
                + "<tt:Resolution><tt:Width>" + width + "</tt:Width><tt:Height>" + height + "</tt:Height></tt:Resolution>"
                + "<tt:RateControl ConstantBitRate=\"" + !"VBR".equals(rateControl) + "\">"
                + "<tt:FrameRateLimit>" + fps + "</tt:FrameRateLimit><tt:EncodingInterval>1</tt:EncodingInterval>"
                + "<tt:BitrateLimit>" + bitrate + "</tt:BitrateLimit></tt:RateControl>"
                + "<tt:" + esc(codec) + "><tt:GovLength>" + gop + "</tt:GovLength></tt:" + esc(codec) + ">"
                + "</trt:Configuration><trt:ForcePersistence>true</trt:ForcePersistence>"
                + "</trt:SetVideoEncoderConfiguration>", new OnvifResponse()) != null;
    }

    /**
     * Pan and tilt speeds in -1..1: negative x is left, positive y is up. The camera keeps moving
     * until stopPtzMove.
     */
    public static boolean startPtzMove(OnvifDevice device, String profileToken, float x, float y) {
        return call(device, "<tptz:ContinuousMove><tptz:ProfileToken>" + esc(profileToken) + "</tptz:ProfileToken>"
                + "<tptz:Velocity><tt:PanTilt x=\"" + x + "\" y=\"" + y + "\"/></tptz:Velocity>"
                + "</tptz:ContinuousMove>", new OnvifResponse()) != null;
    }

    public static boolean stopPtzMove(OnvifDevice device, String profileToken) {
        return call(device, "<tptz:Stop><tptz:ProfileToken>" + esc(profileToken) + "</tptz:ProfileToken>"
                + "<tptz:PanTilt>true</tptz:PanTilt><tptz:Zoom>true</tptz:Zoom></tptz:Stop>", new OnvifResponse()) != null;
    }

    /**
     * Looks the preset up by name among the profile's presets and moves there. False when no
     * preset has that name.
     */
    public static boolean gotoPreset(OnvifDevice device, String profileToken, String presetName) {
        Element r = call(device, "<tptz:GetPresets><tptz:ProfileToken>" + esc(profileToken)
                + "</tptz:ProfileToken></tptz:GetPresets>", new OnvifResponse());
        if (r == null) {
            return false;
        }
        for (Element preset : children(r, "Preset")) {
            if (TextUtils.equals(presetName, text(preset, "Name"))) {
                return call(device, "<tptz:GotoPreset><tptz:ProfileToken>" + esc(profileToken)
                        + "</tptz:ProfileToken><tptz:PresetToken>" + esc(preset.getAttribute("token"))
                        + "</tptz:PresetToken></tptz:GotoPreset>", new OnvifResponse()) != null;
            }
        }
        return false;
    }

    /**
     * The text of the first plain-text OSD, or null.
     */
    public static String getOsdName(OnvifDevice device) {
        Element r = call(device, "<trt:GetOSDs/>", new OnvifResponse());
        if (r == null) {
            return null;
        }
        for (Element e : descendants(r, "PlainText")) {
            if (!TextUtils.isEmpty(e.getTextContent())) {
                return e.getTextContent().trim();
            }
        }
        return null;
    }

    /**
     * Sends one JSON SK_SETTING_* command through the camera's vendor call and returns the JSON
     * reply, or null when the call fails.
     */
    public static String callSkySystemData(OnvifDevice device, String json) {
        Element r = call(device, "<sky:SystemData><sky:Data>" + esc(json) + "</sky:Data></sky:SystemData>",
                new OnvifResponse());
        return r == null ? null : text(r, "Data");
    }

    // ---- SOAP ----

    /**
     * The whole envelope for one request body. With an account, the header carries a
     * UsernameToken whose digest is Base64(SHA-1(nonce + created + password)).
     */
    public static String buildEnvelope(String account, String password, String body) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<s:Envelope xmlns:s=\"").append(NS_SOAP).append("\" xmlns:tds=\"").append(NS_DEVICE)
                .append("\" xmlns:trt=\"").append(NS_MEDIA).append("\" xmlns:tptz=\"").append(NS_PTZ)
                .append("\" xmlns:timg=\"").append(NS_IMAGING).append("\" xmlns:tt=\"").append(NS_SCHEMA)
                .append("\" xmlns:sky=\"").append(NS_SKY).append("\">");
        if (!TextUtils.isEmpty(account)) {
            byte[] nonce = new byte[16];
            new SecureRandom().nextBytes(nonce);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String created = format.format(new Date());
            sb.append("<s:Header><wsse:Security s:mustUnderstand=\"1\" xmlns:wsse=\"").append(NS_WSSE)
                    .append("\" xmlns:wsu=\"").append(NS_WSU).append("\"><wsse:UsernameToken>")
                    .append("<wsse:Username>").append(esc(account)).append("</wsse:Username>")
                    .append("<wsse:Password Type=\"").append(DIGEST_TYPE).append("\">")
                    .append(passwordDigest(nonce, created, password)).append("</wsse:Password>")
                    .append("<wsse:Nonce>").append(Base64.encodeToString(nonce, Base64.NO_WRAP)).append("</wsse:Nonce>")
                    .append("<wsu:Created>").append(created).append("</wsu:Created>")
                    .append("</wsse:UsernameToken></wsse:Security></s:Header>");
        }
        sb.append("<s:Body>").append(body).append("</s:Body></s:Envelope>");
        return sb.toString();
    }

    public static String passwordDigest(byte[] nonce, String created, String password) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(nonce);
            sha1.update(created.getBytes(StandardCharsets.UTF_8));
            sha1.update((password == null ? "" : password).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(sha1.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Posts the body to the device and returns the first element inside the reply's Body, or
     * null on any failure; the outcome (and whether the device refused the login) goes into
     * result.
     */
    private static Element call(OnvifDevice device, String body, OnvifResponse result) {
        result.setSuccess(false);
        if (device == null || TextUtils.isEmpty(device.getAddress())) {
            result.setMessage("no device address");
            return null;
        }
        String account = device.isNeedAuth() ? device.getAccount() : null;
        HttpURLConnection connection = null;
        try {
            byte[] request = buildEnvelope(account, device.getPassword(), body).getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(device.getAddress()).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] reply = in == null ? new byte[0] : readAll(in);
            return parseReply(code, reply, result);
        } catch (Exception e) {
            Logger.error(TAG, "request failed:" + device.getAddress() + ", " + e);
            result.setMessage(e.toString());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads one SOAP reply: a fault (or a non-2xx status) fails the result, and a fault whose
     * subcode is NotAuthorized, or status 401, marks an auth error.
     */
    public static Element parseReply(int httpCode, byte[] reply, OnvifResponse result) {
        Element bodyContent = null;
        String fault = null;
        try {
            if (reply.length > 0) {
                Document doc = parse(reply);
                Element body = first(doc.getDocumentElement(), "Body");
                Node child = body == null ? null : body.getFirstChild();
                while (child != null && child.getNodeType() != Node.ELEMENT_NODE) {
                    child = child.getNextSibling();
                }
                bodyContent = (Element) child;
                if (bodyContent != null && "Fault".equals(bodyContent.getLocalName())) {
                    Element subcode = first(bodyContent, "Subcode");
                    fault = subcode != null ? text(subcode, "Value") : text(bodyContent, "Text");
                    result.setMessage(text(bodyContent, "Text"));
                    bodyContent = null;
                }
            }
        } catch (Exception e) {
            result.setMessage("bad reply: " + e);
            bodyContent = null;
        }
        if (httpCode == 401 || (fault != null && fault.contains("NotAuthorized"))) {
            result.setAuthError(true);
        }
        if (httpCode / 100 != 2 || bodyContent == null) {
            if (result.getMessage() == null) {
                result.setMessage("http " + httpCode);
            }
            return null;
        }
        result.setSuccess(true);
        return bodyContent;
    }

    public static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setExpandEntityReferences(false);
        javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(null);
        return builder.parse(new ByteArrayInputStream(xml));
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }

    /** The first descendant with this local name, or null. */
    public static Element first(Node parent, String localName) {
        if (parent == null) {
            return null;
        }
        NodeList list = parent instanceof Document ? ((Document) parent).getElementsByTagNameNS("*", localName)
                : ((Element) parent).getElementsByTagNameNS("*", localName);
        return list.getLength() > 0 ? (Element) list.item(0) : null;
    }

    /** The trimmed text of the first descendant with this local name, or null. */
    public static String text(Node parent, String localName) {
        Element e = first(parent, localName);
        return e == null ? null : e.getTextContent().trim();
    }

    private static List<Element> descendants(Element parent, String localName) {
        List<Element> result = new ArrayList<>();
        NodeList list = parent.getElementsByTagNameNS("*", localName);
        for (int i = 0; i < list.getLength(); i++) {
            result.add((Element) list.item(i));
        }
        return result;
    }

    private static List<Element> children(Element parent, String localName) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName())) {
                result.add((Element) n);
            }
        }
        return result;
    }

    public static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int toInt(String s) {
        try {
            return s == null ? 0 : (int) Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static float toFloat(String s) {
        try {
            return s == null ? 0 : Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
