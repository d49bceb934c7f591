package com.me.opstor.discovery.util;

import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;
import com.me.opstor.common.SANLogger;
import com.me.opstor.utils.SANUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;

/**
 * Tests a storage device's credentials: SNMP by a GET of sysDescr.0, any other protocol by a TCP connection
 * to the credential's port. The storage device's own API is not spoken here.
 */
public class SANDiscoveryUtil {

    private static SANLogger out = new SANLogger(SANDiscoveryUtil.class.getName());

    private static final String SYS_DESCR_OID = ".1.3.6.1.2.1.1.1.0";

    /**
     * @param props the credential names: snmpv1 or snmpv3 for SNMP, cli or credentialName for the other protocols
     * @param providers the protocols the device template needs, joined by "-"
     * @param credName the credential of a protocol that props names none for
     * @return true when the device answers on every protocol
     */
    public boolean testConnection(Properties props, String ipAddress, String providers, String deviceTemplate, String credName) {
        for (String protocol : providers.split("-")) {
            boolean connected = false;
            try {
                if (protocol.equals("SNMP")) {
                    connected = testSnmp(ipAddress, props.getProperty("snmpv1", props.getProperty("snmpv3", credName)));
                } else {
                    connected = testPort(ipAddress, protocol, props.getProperty("cli", props.getProperty("credentialName", credName)));
                }
            } catch (Exception e) {
                out.throwing(e);
            }
            if (!connected) {
                out.warning("[ SANDiscoveryUtil - testConnection ] " + protocol + " connection failed for " + deviceTemplate + " device " + ipAddress);
                return false;
            }
        }
        return true;
    }

    private boolean testSnmp(String ipAddress, String credName) throws Exception {
        DataObject credentialDO = CredentialsUtil.getInstance().getSnmpCredentialDO(credName);
        Properties snmpProps = new Properties();
        Row row = credentialDO.getRow("SnmpCredentialDetails");
        if (row != null) {
            snmpProps.setProperty("snmpversion", "v1/v2");
            snmpProps.setProperty("COMMUNITY", (String) row.get("READCOMMUNITY"));
            for (String column : new String[]{"PORT", "TIMEOUT", "RETRIES"}) {
                snmpProps.setProperty(column, String.valueOf(row.get(column)));
            }
        } else {
            row = credentialDO.getRow("SNMPV3CREDENTIALDETAILS");
            if (row == null) {
                return false;
            }
            snmpProps.setProperty("snmpversion", "v3");
            for (String column : new String[]{"USERNAME", "CONTEXTNAME", "PORT", "TIMEOUT", "RETRIES", "SECURITYLEVEL", "AUTHPROTOCOL", "AUTHPASSWORD", "PRIVPROTOCOL", "PRIVPASSWORD"}) {
                if (row.get(column) != null) {
                    snmpProps.put(column, row.get(column));
                }
            }
        }
        snmpProps.setProperty("ipAddress", ipAddress);
        SnmpTarget target = new SANUtil().buildSNMPTarget(snmpProps);
        target.setObjectID(SYS_DESCR_OID);
        return target.snmpGet() != null;
    }

    private boolean testPort(String ipAddress, String protocol, String credName) throws Exception {
        Row credential = CredentialsUtil.getInstance().getOpStorCredentials(protocol, credName);
        if (credential == null) {
            return false;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ipAddress, (Integer) credential.get("PORT")), (Integer) credential.get("TIMEOUT") * 1000);
            return true;
        } catch (IOException e) {
            out.fine("[ SANDiscoveryUtil - testPort ] " + protocol + " port not reachable at " + ipAddress + ". Message = " + e.getMessage());
            return false;
        }
    }
}
