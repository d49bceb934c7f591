package com.adventnet.nms.topodb;

/** Stand-in for the server's topology object: a managed object that may answer SNMP. */
public class TopoObject extends ManagedObject {

    boolean isSNMP;
    String community;

    public void setIsSNMP(boolean isSNMP) {
        this.isSNMP = isSNMP;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    @Override
    protected boolean setProperty(String key, String value) {
        switch (key) {
            case "isSNMP":
                isSNMP = Boolean.parseBoolean(value);
                return true;
            case "community":
                community = value;
                return true;
            default:
                return super.setProperty(key, value);
        }
    }
}
