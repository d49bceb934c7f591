package com.me.opmanager.server.cache;

/** Stand-in for the server's cached device. */
public class DeviceCache {

    private final String name;

    DeviceCache(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
