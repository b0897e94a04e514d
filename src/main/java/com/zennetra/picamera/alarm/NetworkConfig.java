/*
 * Holds Ethernet settings (interface name, IP, mask, gateway, DHCP flag, IP auto flag, DNS and
 * MAC) under JCPSerializedName keys. The second constructor converts from the response class of
 * the same simple name. It copies strings as they are and parses the two flags, which arrive as
 * strings, into ints.
 */
package com.zennetra.picamera.alarm;

import android.text.TextUtils;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class NetworkConfig {
    @JCPSerializedName("nic")
    private String nic;
    @JCPSerializedName("ethip")
    private String ethIp;
    @JCPSerializedName("ethmask")
    private String ethMask;
    @JCPSerializedName("ethgw")
    private String ethGateway;
    @JCPSerializedName("ethdhcp")
    private int ethDhcp;
    @JCPSerializedName("ipadaen")
    private int ipAutoEnable;
    @JCPSerializedName("dns")
    private String dns;
    @JCPSerializedName("ethmac")
    private String ethMac;

    public NetworkConfig(){

    }

    /**
     * The parameter type is fully qualified because it shares this class's simple name. A null
     * argument leaves everything at its default.
     */
    public NetworkConfig(com.zennetra.picamera.bean.response.NetworkConfig networkConfig){
        if(networkConfig!=null){
            this.nic = networkConfig.getNic();
            this.ethIp = networkConfig.getEthIp();
            this.ethMask = networkConfig.getEthMask();
            this.ethGateway = networkConfig.getEthGateway();
            // Both parses share one try block. A bad DHCP string such as "abc" therefore skips the
            // IP auto flag too, leaving it at 0, and the exception is only printed.
            try {
                // Null or empty strings are skipped and keep 0, while "1" parses to 1.
                if (!TextUtils.isEmpty(networkConfig.getEthDhcp())) {
                    this.ethDhcp = Integer.parseInt(networkConfig.getEthDhcp());
                }

                if (!TextUtils.isEmpty(networkConfig.getIpAutoEnable())) {
                    this.ipAutoEnable = Integer.parseInt(networkConfig.getIpAutoEnable());
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // These run after the try block, so DNS and MAC are copied even when parsing fails.
            this.dns = networkConfig.getDns();
            this.ethMac = networkConfig.getEthMac();
        }
    }

    public String getDns() {
        return dns;
    }

    public int getEthDhcp() {
        return ethDhcp;
    }

    public String getEthGateway() {
        return ethGateway;
    }

    public String getEthIp() {
        return ethIp;
    }

    public String getEthMac() {
        return ethMac;
    }

    public String getEthMask() {
        return ethMask;
    }

    public int getIpAutoEnable() {
        return ipAutoEnable;
    }

    public String getNic() {
        return nic;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public void setEthDhcp(int ethDhcp) {
        this.ethDhcp = ethDhcp;
    }

    public void setEthGateway(String ethGateway) {
        this.ethGateway = ethGateway;
    }

    public void setEthIp(String ethIp) {
        this.ethIp = ethIp;
    }

    public void setEthMac(String ethMac) {
        this.ethMac = ethMac;
    }

    public void setEthMask(String ethMask) {
        this.ethMask = ethMask;
    }

    public void setIpAutoEnable(int ipAutoEnable) {
        this.ipAutoEnable = ipAutoEnable;
    }

    public void setNic(String nic) {
        this.nic = nic;
    }
}
