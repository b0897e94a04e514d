/*
 * Discovers devices on the local network by sending one text SEARCH request to a multicast group
 * and to the broadcast address, then collecting the replies on the same socket in a background
 * thread. run builds the request from the first non-loopback IPv4 address and its interface's MAC,
 * opens and joins the socket, starts the receiver and only then sends. The receiver parses each
 * reply into key/value pairs, fills a JcoDevice and passes it to the listener. It loops until a
 * receive throws, for example when no reply arrives within the timeout, and then leaves the group
 * and closes the socket. The socket field is shared by both threads.
 */
package com.zennetra.picamera.onvif.net;

import android.text.TextUtils;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.codec.jcp.JcpParser;
import com.zennetra.picamera.onvif.bean.JcoDevice;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Map;

public class DeviceDiscoveryTask implements Runnable {

    private static final String TAG = "JcoDiscoveryTask";
    private static final String MULTICAST_GROUP = LanHost.resolve("230.230.230.230");
    private static final String BROADCAST_ADDRESS = LanHost.resolve("255.255.255.255");
    private static final int PORT = 8002;
    private static final int LOCAL_PORT = 2010;
    /**
     * Filled in order with the local IPv4 text, LOCAL_PORT and the colon-separated MAC, giving
     * "SEARCH * HDS/1.0 LOCALIP=<ip>#LOCALPORT=2010#LOCALMAC=<mac>#".
     */
    private static final String SEARCH_TEMPLATE = "SEARCH * HDS/1.0 LOCALIP=%s#LOCALPORT=%d#LOCALMAC=%s#";

    private DiscoveryListener listener;
    private InetAddress groupAddress;
    /**
     * Assigned in run and cleared by the receiver thread when it exits. run closes it itself only
     * if sending fails before the receiver has started.
     */
    private MulticastSocket socket = null;
    private byte[] payload;
    /**
     * Passed to setSoTimeout, in milliseconds. It bounds each wait in receive, so the receiver
     * stops after this long without a reply. With 0 it waits indefinitely.
     */
    private int timeout;

    public DeviceDiscoveryTask(int timeout, DiscoveryListener receiver) {
        this.timeout = timeout;
        listener = receiver;
        try {
            // A resolution failure is only logged, and groupAddress stays null.
            groupAddress = InetAddress.getByName(MULTICAST_GROUP);
        } catch (UnknownHostException e) {
            Logger.info(TAG, "get group InetAddress error:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 获取SEARCH消息体
     *
     * @return SEARCH消息体
     */
    private String buildSearchMessage() {
        try {
            // Returns on the first match, so the first interface in enumeration order that has a
            // non-loopback IPv4 address supplies both the IP and the MAC. IPv6 and loopback
            // addresses are skipped. The method returns null if there is no such address or the
            // enumeration throws.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                // Read once per interface before its addresses are scanned, so the reported MAC
                // always belongs to the same interface as the reported IP.
                String mac = getMacAddress(networkInterface);
                for (Enumeration<InetAddress> enumInetAddress = networkInterface.getInetAddresses(); enumInetAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enumInetAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return String.format(SEARCH_TEMPLATE, inetAddress.getHostAddress(), LOCAL_PORT, mac);
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取Mac地址
     *
     * @return mac
     */
    private String getMacAddress(NetworkInterface networkInterface) {
        // Returned when there is no interface, the hardware address is null, or it has zero bytes.
        String defaultMac = "02:00:00:00:00:00";
        if (networkInterface == null) {
            return defaultMac;
        }
        byte[] mac = new byte[0];
        try {
            mac = networkInterface.getHardwareAddress();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        if (mac == null) {
            return defaultMac;
        }
        StringBuilder buffer = new StringBuilder();
        for (byte aMac : mac) {
            // Each byte becomes two uppercase hex digits and a colon; a negative byte is formatted
            // unsigned. For the bytes 0x0A and 0xFF the buffer holds "0A:FF:", and the trailing
            // colon is removed below to give "0A:FF".
            buffer.append(String.format("%02X:", aMac));
        }
        if (buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
            defaultMac = buffer.toString();
        }
        return defaultMac;
    }

    /**
     * 启动线程处理JCP应答消息
     */
    private void startReceiver() {
        // 16 KiB receive buffer. A longer datagram is truncated to this size. The packet is reused
        // for every reply, and getLength gives the size of the current one.
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 16);
        final DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.capacity());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.info(TAG, "receive start");
                    while (true) {
                        socket.receive(packet);
                        // Decoded with the platform default charset.
                        String jcpMessage = new String(packet.getData(), 0, packet.getLength());
                        Logger.info(TAG, "find device:" + jcpMessage);
                        // The reply is split into lines. A reply that yields no pairs is logged
                        // and skipped, and the loop keeps listening.
                        Map<String, String> resultMap = JcpParser.parseToMap(jcpMessage, "\n");
                        if (resultMap == null || resultMap.isEmpty()) {
                            Logger.error(TAG, "resultMap:" + resultMap);
                            continue;
                        }

                        JcoDevice device = new JcoDevice();
                        device.setAddress(resultMap.get("Device-IP"));
                        device.setSubMask(resultMap.get("Device-SubMask"));
                        device.setGateway(resultMap.get("Device-GateWay"));
                        device.setId(resultMap.get("Device-ID"));
                        device.setModel(resultMap.get("Device-DevType"));
                        device.setFirmwareVersion(resultMap.get("Device-VerServer"));
                        // The listener runs on this receiver thread, not on the caller's thread,
                        // while holding the task's monitor.
                        synchronized (DeviceDiscoveryTask.this) {
                            listener.onDeviceFound(device);
                        }
                    }
                } catch (IOException e) {
                    Logger.error(TAG, "receiver error:" + e.toString());
                    e.printStackTrace();
                } finally {
                    try {
                        if (socket != null) {
                            LanHost.leaveGroup(socket, groupAddress);
                            socket.close();
                            socket = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void run() {
        // The message is only logged, never thrown.
        String throwMessage;
        if (listener == null) {
            throwMessage = "listener not allow null";
        } else {
            String data = buildSearchMessage();
            Logger.info(TAG, "data:" + data);
            if (!TextUtils.isEmpty(data)) {
                payload = data.getBytes();
                // Set once the receiver thread owns the socket. After that, a failed send must not
                // close the socket, because the receiver closes it when it stops.
                boolean receiving = false;
                try {
                    socket = new MulticastSocket(LOCAL_PORT);
                    LanHost.joinGroup(socket, groupAddress);
                    socket.setSoTimeout(timeout);
                    // true disables local loopback of multicast, so this host does not read its
                    // own SEARCH back as a reply.
                    socket.setLoopbackMode(true);
                    socket.setBroadcast(true);
                    // Started before the first send so that a fast reply is not missed.
                    startReceiver();
                    receiving = true;
                    Logger.info(TAG, "jcp discovery, send multicast");
                    DatagramPacket packetMulti = new DatagramPacket(payload, payload.length, groupAddress, PORT);
                    socket.send(packetMulti);
                    Logger.info(TAG, "jcp discovery, send broadcast");
                    // The same payload is also broadcast to reach devices that do not listen on
                    // the group.
                    DatagramPacket packetBroad = new DatagramPacket(payload, payload.length, InetAddress.getByName(BROADCAST_ADDRESS), PORT);
                    socket.send(packetBroad);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.info(TAG, "exception:" + e.toString());
                    if (!receiving && socket != null) {
                        socket.close();
                        socket = null;
                    }
                }
                // Returns without further logging, whether the sends succeeded or a caught
                // exception occurred.
                return;
            } else {
                // Reached when no usable IPv4 address was found.
                throwMessage = App.getInstance().getString(R.string.get_ip_address_failed);
            }
        }
        Logger.error(TAG, throwMessage);
    }
}
