package com.adventnet.nms.poll;

/** Stand-in for the server's poll: what the server polls of a device. */
public class PolledData {

    private long id;
    private String name;
    private String protocol;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }
}
