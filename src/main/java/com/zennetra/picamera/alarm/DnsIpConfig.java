/*
 * Holds a DNS server string and an Ethernet IP string under the keys Dns_Server and Eth_ip, with
 * plain accessors declared before the fields.
 */
package com.zennetra.picamera.alarm;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class DnsIpConfig {
    public String getDnsServer() {
        return dnsServer;
    }

    public String getEthIp() {
        return ethIp;
    }

    public void setDnsServer(String dnsServer) {
        this.dnsServer = dnsServer;
    }

    public void setEthIp(String ethIp) {
        this.ethIp = ethIp;
    }

    @JCPSerializedName("Dns_Server") //dns 信息
    private String dnsServer;

    @JCPSerializedName("Eth_ip") //IP地址
    private String ethIp;
}
