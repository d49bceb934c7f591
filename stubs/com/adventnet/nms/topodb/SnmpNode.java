package com.adventnet.nms.topodb;

/** Stand-in for the server's SNMP node: a topology object with an IP address. */
public class SnmpNode extends TopoObject {

    String ipAddress;
    String netmask;

    public String getIpAddress() {
        return ipAddress;
    }

    public String getNetmask() {
        return netmask;
    }

    @Override
    protected boolean setProperty(String key, String value) {
        switch (key) {
            case "ipAddress":
                ipAddress = value;
                return true;
            case "netmask":
                netmask = value;
                return true;
            default:
                return super.setProperty(key, value);
        }
    }
}
