/*
 * Stand-in (not an SDK): the one shared world behind the IoT and cloud stand-ins: the account, its
 * cameras and each camera's state. Loaded from standin/world.json on the classpath (or the file
 * named by the system property picamera.world); a run or test may replace it with load().
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class World {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static World instance;

    /** The signed-up user the stand-ins sign in. */
    public static class Account {
        public String userId;
        public String phone;
        public String password;
        public String nickName;
        public String openId;
        public String authCode;
        public String iotToken;
        public String identityId;
    }

    /** Another user, known only as the owner of a device bound elsewhere. */
    public static class Owner {
        public String userId;
        public String phone;
    }

    /** One camera, NVR, channel or TV, with the state its stand-in device keeps. */
    public static class Device {
        public String iotId;
        public String productKey;
        public String deviceName;
        public String nickName;
        /** "IPC" or "NVR". */
        public String deviceType;
        /** "DEVICE", "GATEWAY" (NVR) or "SUB" (a channel or lens of a parent). */
        public String nodeType;
        /** "03": thing-model camera; "22": JCP / JSON setting camera. */
        public String manufacturerCode;
        /** "8": two-lens camera; "7": TV; others: plain camera. */
        public String productType;
        public int productMorphology;
        /** The user it is bound to; null while it waits to be bound. */
        public String owner;
        /** 1 online, 3 offline. */
        public int status = 1;
        /** JCP protocol name ("" for JCP text, "SKYWORTH2.0" for JSON settings). */
        public String protocol = "";
        public String parentIotId;
        public int channel;
        public String firmwareVersion;
        /** How its product is given the Wi-Fi ("QRCode", "SoundWave", "Wired"); null: by its morphology. */
        public String networkConfigMode;
        /** Token the camera announces on the LAN while it waits to be bound. */
        public String token;
        /** Thing-model properties: name -> value. */
        public JsonObject properties = new JsonObject();
        /** JCP configuration: command -> {key: value}. */
        public JsonObject jcp = new JsonObject();
        /** JSON settings: SK_SETTING name (without GET_/SET_) -> object. */
        public JsonObject settings = new JsonObject();
        /** SD-card records: {"FileName", "BeginTime", "EndTime", "Size", "Type"}, times in s. */
        public JsonArray records = new JsonArray();
        /** SIM cards the cloud lists for the device: {"simIndex", "iccid", "simStateKey", "selected"}. */
        public JsonArray simCards = new JsonArray();
        /** Capabilities: name -> value ("1" = has it). */
        public Map<String, String> abilities = new LinkedHashMap<>();
        /** Services invoked on the device, in order: {"identifier", "args", "time"}. */
        public transient List<JsonObject> serviceLog = new ArrayList<>();

        public boolean isBound() {
            return owner != null;
        }
    }

    public Account account;
    public List<Owner> otherOwners = new ArrayList<>();
    public List<Device> devices = new ArrayList<>();

    private World() {
    }

    /** The world in use; loaded on first use. */
    public static synchronized World get() {
        if (instance == null) {
            instance = loadDefault();
        }
        return instance;
    }

    /** Drops any change: the next get() loads the world file again. */
    public static synchronized void reset() {
        instance = null;
    }

    /** Replaces the world with the one read from in. */
    public static synchronized World load(InputStream in) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            World world = GSON.fromJson(reader, World.class);
            for (Device d : world.devices) {
                d.serviceLog = new ArrayList<>();
                if (d.properties == null) d.properties = new JsonObject();
                if (d.jcp == null) d.jcp = new JsonObject();
                if (d.settings == null) d.settings = new JsonObject();
                if (d.records == null) d.records = new JsonArray();
                if (d.abilities == null) d.abilities = new LinkedHashMap<>();
            }
            instance = world;
            return world;
        }
    }

    private static World loadDefault() {
        String file = System.getProperty("picamera.world");
        try (InputStream in = file != null ? new FileInputStream(file)
                : World.class.getClassLoader().getResourceAsStream("standin/world.json")) {
            if (in == null) {
                throw new IllegalStateException("standin/world.json not on the classpath");
            }
            return load(in);
        } catch (IOException e) {
            throw new IllegalStateException("world file unreadable", e);
        }
    }

    public synchronized Account getAccount() {
        return account;
    }

    public synchronized List<Device> getDevices() {
        return new ArrayList<>(devices);
    }

    public synchronized Device device(String iotId) {
        for (Device d : devices) {
            if (d.iotId.equals(iotId)) return d;
        }
        return null;
    }

    public synchronized Device device(String productKey, String deviceName) {
        for (Device d : devices) {
            if (d.productKey.equals(productKey) && d.deviceName.equals(deviceName)) return d;
        }
        return null;
    }

    /** Top-level devices bound to userId (channels and lenses come with their parent). */
    public synchronized List<Device> boundTo(String userId) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices) {
            if (d.parentIotId == null && userId != null && userId.equals(d.owner)) list.add(d);
        }
        return list;
    }

    /** Top-level devices waiting to be bound. */
    public synchronized List<Device> unbound() {
        List<Device> list = new ArrayList<>();
        for (Device d : devices) {
            if (d.parentIotId == null && d.owner == null) list.add(d);
        }
        return list;
    }

    public synchronized List<Device> children(String parentIotId) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices) {
            if (parentIotId.equals(d.parentIotId)) list.add(d);
        }
        return list;
    }

    public synchronized Owner owner(String userId) {
        for (Owner o : otherOwners) {
            if (o.userId.equals(userId)) return o;
        }
        return null;
    }

    /**
     * Binds a device (and its channels or lenses) to userId. Returns the device, or null when no
     * such device exists or another user holds it.
     */
    public synchronized Device bind(String productKey, String deviceName, String userId) {
        Device d = device(productKey, deviceName);
        if (d == null || (d.owner != null && !d.owner.equals(userId))) {
            return null;
        }
        d.owner = userId;
        for (Device c : children(d.iotId)) {
            c.owner = userId;
        }
        return d;
    }

    public synchronized boolean unbind(String iotId) {
        Device d = device(iotId);
        if (d == null || d.owner == null) return false;
        d.owner = null;
        for (Device c : children(iotId)) {
            c.owner = null;
        }
        return true;
    }

    public synchronized JsonElement getProperty(String iotId, String name) {
        Device d = device(iotId);
        return d == null ? null : d.properties.get(name);
    }

    public synchronized void setProperty(String iotId, String name, JsonElement value) {
        Device d = device(iotId);
        if (d != null) d.properties.add(name, value);
    }

    /** A copy of the world as JSON, for a run to save. */
    public synchronized String toJson() {
        return GSON.toJson(this);
    }
}
