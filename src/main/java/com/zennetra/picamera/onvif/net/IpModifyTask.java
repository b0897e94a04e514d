/*
 * Gives a list of devices new IPv4 settings by multicasting one configuration command per device
 * ID. For each device it pings candidates from a base address upward in the last octet and takes
 * the first that does not answer. After each command the base moves one past the address just
 * assigned, so devices receive distinct, increasing addresses. The listener's onStart comes first,
 * and onFinish comes after the socket is closed, whether the list was finished, addresses ran out
 * or an exception occurred.
 */
package com.zennetra.picamera.onvif.net;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.utils.NetUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class IpModifyTask implements Runnable {

    private static final String TAG = "JcoCommandTask";
    private static final String MULTICAST_GROUP = LanHost.resolve("230.230.230.230");
    private static final int PORT = 8002;
    /**
     * Filled with the device ID, the new IP, the mask and the gateway. Mask and gateway are the
     * same for every device.
     */
    private static final String COMMAND_TEMPLATE = "JCPMETHOD * HDS/1.0\r\nID=%s#JcpCmd=ethcfg -act set -ethip %s -ethmask %s -ethgw %s #";

    private InetAddress groupAddress;
    private MulticastSocket socket = null;
    private byte[] payload;
    private String baseIp;
    private String netmask;
    private String gateway;
    /**
     * A copy of the caller's list taken at construction, so later changes to that list do not
     * affect the run.
     */
    private List<String> targetIds = new ArrayList<>();
    private IpModifyListener listener;

    public IpModifyTask(List<String> targetIps, String startIp, String subMask, String gateway, IpModifyListener listener) {
        this.baseIp = startIp;
        this.netmask = subMask;
        this.gateway = gateway;
        this.listener = listener;
        targetIds.addAll(targetIps);
        try {
            groupAddress = InetAddress.getByName(MULTICAST_GROUP);
        } catch (UnknownHostException e) {
            Logger.info(TAG, "get group InetAddress error:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Offset 0 tests the base itself, and each address that answers the ping moves the search up
     * by one. Example: with a base ending in .250, where .250 and .251 answer, the result ends in
     * .252. The method returns null once the last octet would pass 254.
     */
    private String findIdleIp(String baseIps) {
        String candidateIp = baseIps;
        int i = 0;
        while (true) {
            candidateIp = offsetIp(baseIps, i);
            if (candidateIp == null) {
                // 未找到空闲ip
                Logger.d(TAG, "not found idle ip:" + baseIps);
                return null;
            }

            if (NetUtils.ping(candidateIp, 3, 4L)) {
                i++;
                continue;
            }

            Logger.d(TAG, "find idle ip:" + candidateIp);
            break;
        }

        return candidateIp;

    }

    /**
     * 获取偏移IP
     *
     * @param baseIp 基准ip
     * @return 偏移ip, 失败null
     */
    private String offsetIp(String baseIp, int offset) {
        if (offset == 0) {
            return baseIp;
        }
        int lastDot = baseIp.lastIndexOf(".");
        if (lastDot < 0) {
            return null;
        }

        try {
            String prefix = baseIp.substring(0, lastDot);
            String lastOctetText = baseIp.substring(lastDot + 1);
            int lastOctet = Integer.valueOf(lastOctetText);
            lastOctet += offset;
            if (lastOctet > 254) {
                return null;
            }

            return prefix + "." + lastOctet;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return baseIp;
    }

    @Override
    public void run() {
        Logger.d(TAG, "JcoModifyIpTask run");
        if (listener != null) {
            listener.onStart();
        }
        try {
            // Bound to the same port the commands are sent to.
            socket = new MulticastSocket(PORT);
            LanHost.joinGroup(socket, groupAddress);
            socket.setSoTimeout(0);
            socket.setLoopbackMode(true);
            socket.setBroadcast(true);
            for (String deviceId : targetIds) {
                // Each device starts a new ping scan from the current base.
                String newIp = findIdleIp(baseIp);
                if (newIp == null) {
                    Logger.d(TAG, "not found idle ip for:" + deviceId);
                    break;
                }
                payload = String.format(COMMAND_TEMPLATE, deviceId, newIp, netmask,
                        gateway).getBytes();
                DatagramPacket packet = new DatagramPacket(payload, payload.length, groupAddress, PORT);
                socket.send(packet);
                // The next search starts one past the address just assigned. If that address ended
                // in .254 this returns null, and the remaining devices are skipped.
                baseIp = offsetIp(newIp, 1);
                if (baseIp == null) {
                    Logger.d(TAG, "not found next baseIp:" + newIp);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(TAG, "exception:" + e.toString());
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
        // Called after cleanup even when an exception ended the loop.
        if (listener != null) {
            listener.onFinish();
        }
    }

    public interface IpModifyListener {
        void onStart();
        void onFinish();
    }
}
