package com.adventnet.me.opmanager.server.discovery;

import com.adventnet.me.opmanager.server.util.BulkOperationsUtil;
import com.adventnet.persistence.Row;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.util.Properties;

/** Stand-in for OpManager's SNMP v3 credentials: a device's settings from a v3 credential. */
public class SnmpV3CredentialManager {

    private static final SnmpV3CredentialManager INSTANCE = new SnmpV3CredentialManager();

    public static SnmpV3CredentialManager getInstance() {
        return INSTANCE;
    }

    /** The device's SNMP properties of a SNMPV3CREDENTIALDETAILS row. */
    public Properties getV3Props(Row v3Row) {
        Properties props = new Properties();
        for (String column : new String[]{"USERNAME", "CONTEXTNAME", "PORT", "TIMEOUT", "RETRIES"}) {
            props.setProperty(column.toLowerCase(), String.valueOf(v3Row.get(column)));
        }
        props.setProperty("isSNMP", "true");
        return props;
    }

    public void updateMOandChildElements(long moID, Properties props) throws Exception {
        BulkOperationsUtil.getInstance().updateSnmpPropForMOandChildElements(DeviceCacheHandler.getInstance().getDevice(moID).getName(), props);
    }
}
