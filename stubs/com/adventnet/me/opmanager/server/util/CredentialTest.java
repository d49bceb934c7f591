package com.adventnet.me.opmanager.server.util;

import com.me.opstor.discovery.util.SANDiscoveryUtil;

import java.util.Properties;

/** Stand-in for OpManager's credential test: an SNMP credential is tested as OpStor's discovery tests it. */
public class CredentialTest {

    /** "true" when the device answers an SNMP GET of sysDescr.0 with the credential. */
    public String checkSnmp(String ipAddress, String credentialName) {
        return String.valueOf(new SANDiscoveryUtil().testConnection(new Properties(), ipAddress, "SNMP", null, credentialName));
    }
}
