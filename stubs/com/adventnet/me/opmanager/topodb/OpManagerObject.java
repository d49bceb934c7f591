package com.adventnet.me.opmanager.topodb;

import com.adventnet.nms.topodb.SnmpNode;

/** Stand-in for OpManager's device object: an SNMP node with a category. */
public class OpManagerObject extends SnmpNode {

    private String category;
    private String pollUsingIPAddress;

    public String getCategory() {
        return category;
    }

    public void setPollUsingIPAddress(String pollUsingIPAddress) {
        this.pollUsingIPAddress = pollUsingIPAddress;
    }

    @Override
    protected boolean setProperty(String key, String value) {
        if ("category".equals(key)) {
            category = value;
            return true;
        }
        return super.setProperty(key, value);
    }
}
