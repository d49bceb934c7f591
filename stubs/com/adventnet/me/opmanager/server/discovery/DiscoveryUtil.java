package com.adventnet.me.opmanager.server.discovery;

/** Stand-in for OpManager's discovery: the server's interface discovery is not rebuilt. */
public class DiscoveryUtil {

    private static final DiscoveryUtil INSTANCE = new DiscoveryUtil();

    public static DiscoveryUtil getInstance() {
        return INSTANCE;
    }

    /** The server adds the device's default interface here; this stand-in keeps no interfaces. */
    public void addDefaultInterface(String name, String ipAddress, String netmask) {
    }
}
