package com.me.opstor.utils.storageapi;

import java.util.HashMap;
import java.util.Map;

public class StorageAPIConstants {

    // credential type to the table that associates a device (MOID) with a credential (CREDENTIALID)
    private static final Map<String, String> CREDENTIAL_TYPE_VS_TABLE = new HashMap<String, String>() {{
        put("SNMP", "DeviceSNMPCredentials");
        put("CLI", "DeviceCLICredentials");
        put("StorageAPI", "DeviceStorageAPICredentials");
        put("SMI", "DeviceSMICredentials");
        put("NetAppAPI", "DeviceNetAppAPICredentials");
    }};

    public static Map getCredentialTypeVsTableMap() {
        return CREDENTIAL_TYPE_VS_TABLE;
    }
}
