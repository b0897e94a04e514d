package com.zennetra.picamera.onvif.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.onvif.bean.BaseDevice;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Finds ONVIF cameras on the LAN with a WS-Discovery Probe to 239.255.255.250:3702 and reports
 * each ProbeMatch (its uuid and device service URL) as an OnvifDevice. Every callback runs on the
 * main thread; onDiscoveryFinished comes once each round's timeout passes.
 */
public class DeviceDiscoverer {
    private static final String TAG = "DeviceDiscoverer";
    private static final String MULTICAST_ADDRESS = "239.255.255.250";
    private static final int PORT = 3702;

    private final DiscoveryListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;
    private volatile DatagramSocket socket;

    public DeviceDiscoverer(DiscoveryListener listener) {
        this.listener = listener;
    }

    /**
     * One round of timeoutMs; with repeat, a new round follows each finished one until stop().
     */
    public void start(final int timeoutMs, final boolean repeat) {
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                do {
                    probe(timeoutMs);
                } while (repeat && !stopped);
            }
        }, TAG).start();
    }

    public void stop() {
        stopped = true;
        DatagramSocket s = socket;
        if (s != null) {
            s.close();
        }
    }

    private void probe(int timeoutMs) {
        DatagramSocket socket = null;
        String messageId = "uuid:" + UUID.randomUUID();
        try {
            socket = new DatagramSocket();
            this.socket = socket;
            byte[] probe = buildProbe(messageId).getBytes(StandardCharsets.UTF_8);
            InetAddress target = InetAddress.getByName(LanHost.resolve(MULTICAST_ADDRESS));
            socket.send(new DatagramPacket(probe, probe.length, target, PORT));
            long end = System.currentTimeMillis() + timeoutMs;
            byte[] buffer = new byte[16 * 1024];
            while (!stopped) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                socket.setSoTimeout((int) left);
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                OnvifDevice device = parseProbeMatch(Arrays.copyOf(packet.getData(), packet.getLength()), messageId);
                if (device != null) {
                    post(device);
                }
            }
        } catch (final IOException e) {
            if (!stopped) {
                Logger.error(TAG, "discovery failed:" + e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDiscoveryError(e.getMessage());
                    }
                });
            }
            return;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        if (!stopped) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDiscoveryFinished();
                }
            });
        }
    }

    private void post(final BaseDevice device) {
        if (stopped) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDeviceFound(device);
            }
        });
    }

    /**
     * A WS-Discovery Probe for network video transmitters.
     */
    public static String buildProbe(String messageId) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\""
                + " xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\""
                + " xmlns:dn=\"http://www.onvif.org/ver10/network/wsdl\">"
                + "<s:Header><a:MessageID>" + messageId + "</a:MessageID>"
                + "<a:To>urn:schemas-xmlsoap-org:ws:2005:04:discovery</a:To>"
                + "<a:Action>http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe</a:Action></s:Header>"
                + "<s:Body><d:Probe><d:Types>dn:NetworkVideoTransmitter</d:Types></d:Probe></s:Body>"
                + "</s:Envelope>";
    }

    /**
     * The device of a ProbeMatches reply to our probe: uuid from the endpoint address (without
     * "urn:uuid:"), address = the first XAddr. Null for anything else (other messages, replies
     * to another probe, no XAddrs).
     */
    public static OnvifDevice parseProbeMatch(byte[] reply, String messageId) {
        try {
            Document doc = OnvifUtils.parse(reply);
            if (messageId != null && !TextUtils.equals(messageId, OnvifUtils.text(doc, "RelatesTo"))) {
                return null;
            }
            Element match = OnvifUtils.first(doc, "ProbeMatch");
            String xaddrs = OnvifUtils.text(match, "XAddrs");
            if (match == null || TextUtils.isEmpty(xaddrs)) {
                return null;
            }
            String uuid = OnvifUtils.text(match, "Address");
            if (uuid != null && uuid.startsWith("urn:uuid:")) {
                uuid = uuid.substring("urn:uuid:".length());
            }
            return new OnvifDevice(uuid, xaddrs.trim().split("\\s+")[0]);
        } catch (Exception e) {
            Logger.warn(TAG, "not a probe match:" + e);
            return null;
        }
    }
}
