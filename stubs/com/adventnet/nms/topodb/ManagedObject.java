package com.adventnet.nms.topodb;

import java.util.Properties;

/** Stand-in for the server's managed object: the fields SANUtil sets and reads, and the user properties. */
public class ManagedObject {

    Long moID;
    String name;
    String displayName;
    String type;
    String parentKey;
    boolean managed = true;
    boolean isContainer;
    long probeID;
    long siteID;
    String tester;
    String uClass;
    boolean statusPollEnabled = true;
    final Properties userProperties = new Properties();

    public Long getMoID() {
        return moID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    public void setManaged(boolean managed) {
        this.managed = managed;
    }

    public void setIsContainer(boolean isContainer) {
        this.isContainer = isContainer;
    }

    public long getProbeID() {
        return probeID;
    }

    public void setProbeID(long probeID) {
        this.probeID = probeID;
    }

    public long getSiteID() {
        return siteID;
    }

    public void setSiteID(long siteID) {
        this.siteID = siteID;
    }

    public void setTester(String tester) {
        this.tester = tester;
    }

    public void setUClass(String uClass) {
        this.uClass = uClass;
    }

    public void setStatusPollEnabled(boolean statusPollEnabled) {
        this.statusPollEnabled = statusPollEnabled;
    }

    public String getUserProperty(String key) {
        return userProperties.getProperty(key);
    }

    /** Sets the fields the properties name; the rest (of text values) are kept as user properties. */
    public void setProperties(Properties props) {
        for (String key : props.stringPropertyNames()) {
            if (!setProperty(key, props.getProperty(key))) {
                userProperties.setProperty(key, props.getProperty(key));
            }
        }
    }

    /** Sets the field of that property name; false when there is none. */
    protected boolean setProperty(String key, String value) {
        switch (key) {
            case "name":
                name = value;
                return true;
            case "displayName":
                displayName = value;
                return true;
            case "type":
                type = value;
                return true;
            case "parentKey":
                parentKey = value;
                return true;
            case "managed":
                managed = Boolean.parseBoolean(value);
                return true;
            case "isContainer":
                isContainer = Boolean.parseBoolean(value);
                return true;
            default:
                return false;
        }
    }
}
